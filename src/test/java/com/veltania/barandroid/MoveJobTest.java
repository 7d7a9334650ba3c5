/*
 * Drives the app's stock-moving screens end to end under Robolectric: move by goods, move by
 * location, transfer orders, withdraw move tasks and replenishment. Each test logs in and taps a
 * main-menu entry through fromMenu, then types or scans into the screens and follows each activity
 * they start. It checks both what the screens show and the rows the wms store holds afterwards.
 * Screens answer after calls, so steps wait on waitUntil, waitForCall, waitForToast or the loading
 * dialog before reading results, and repeated scans into one field are spaced with pause. Some
 * tests change store rows before opening a screen so that the screen reads the changed data.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.CollectReplenishdetailActivity;
import com.veltania.barandroid.activity.GetReplenishDownListActivity;
import com.veltania.barandroid.activity.GetReplenishDownTaskdInfoActivity;
import com.veltania.barandroid.activity.GetReplenishUpListActivity;
import com.veltania.barandroid.activity.GetReplenishUpTaskdInfoActivity;
import com.veltania.barandroid.activity.GetStockinfoActivity;
import com.veltania.barandroid.activity.GetStockinfoDetailActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.activity.MoveByGoodsActivity;
import com.veltania.barandroid.activity.MoveByLocationActivity;
import com.veltania.barandroid.activity.MoveByLocationDetailActivity;
import com.veltania.barandroid.activity.MoveByLocationListviewActivity;
import com.veltania.barandroid.activity.MoveByWhitemAndGoodsActivity;
import com.veltania.barandroid.activity.SelectReplenishMenuActivity;
import com.veltania.barandroid.activity.WithdrawLocationMoveActivity;
import com.veltania.barandroid.activity.WLMTaskdInfoPreviewActivity;
import com.veltania.barandroid.activity.WithdrawLocationMoveDetailActivity;
import com.veltania.barandroid.model.GetStockInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs: move stock, transfer orders, withdraw move tasks, replenishment. */
public class MoveJobTest extends WmsTestBase {

	/** Logs in, opens the menu, taps the entry and follows to the screen it starts. */
	private <A extends Activity> A fromMenu(int entry) {
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(entry).performClick();
		// The entry's click only records an intent; nextStarted takes it and follow creates that
		// screen, typed as the caller expects, so the wrong entry shows up as a ClassCastException
		// where the result is assigned.
		return follow(nextStarted(menu));
	}

	/**
	 * Here the next screen may start only after the current one hears back from a call. So the
	 * method first polls with peekNextStartedActivity, which leaves the intent in place, and only
	 * then lets nextStarted take it; calling nextStarted at once could find nothing yet.
	 */
	private <A extends Activity> A followWhenStarted(Activity from) {
		waitUntil("a screen to start from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(nextStarted(from));
	}

	/** Waits until the loading dialog showing now has been dismissed (the screen's call answered). */
	private void waitForLoading() {
		// The dialog is taken once, before the wait, so the wait follows the dialog showing now. A
		// loading dialog must already be up when this is called, and a result dialog shown later
		// does not end the wait.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil("the loading dialog to go", () -> !loading.isShowing());
	}

	/** A moment between two scans into a field (the screens drop an Enter within 500 ms of the last). */
	private void pause() {
		try {
			// Sleeping moves the system clock and idleFor moves the main looper's clock by the
			// same 600 ms, so the gap passes the 500 ms window whichever clock a screen reads. An
			// interrupt ends the sleep early but keeps the thread's interrupt flag set.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private String dialogText() {
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		// Gives null, not an exception, when the newest dialog has no content view, so waits such
		// as dialogText() != null keep polling until a message dialog is the latest one.
		return content == null ? null : content.getText().toString();
	}

	private JSONObject line(String taskdid) {
		// Each call looks the replenishment line up again by its taskdid, so an assert made after
		// a step sees the status at that moment.
		return wms.store().find("replenishTaskds", "taskdid", taskdid);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private JSONObject stock(String whitemid, String goodsid) {
		// Stock rows are found by location id and goods id, while the screens use location codes;
		// the assertions below map A-01-01 to L01, A-01-02 to L02 and B-02-01 to L03.
		return wms.store().find("stock", "whitemid", whitemid, "goodsid", goodsid);
	}

	/** Move by goods up to the detail of the goods' row on a location. */
	private GetStockinfoDetailActivity moveDetail(String barcode, String location) {
		// Chains three screens: the goods barcode opens the goods' stock rows, the location
		// scanned there opens that row's detail, and the detail is returned once its unit spinner
		// has an adapter, which these tests take as the sign that the detail's data arrived.
		MoveByGoodsActivity byGoods = fromMenu(R.id.main_goods_move);
		scan((EditText) byGoods.findViewById(R.id.fromcode), barcode);
		GetStockinfoActivity rows = followWhenStarted(byGoods);
		ExpandableListView list = (ExpandableListView) rows.findViewById(R.id.ListView);
		// The rows must be loaded before the location scan, which picks one of them.
		waitUntil("the stock rows", () -> list.getExpandableListAdapter() != null);
		scan((EditText) rows.findViewById(R.id.fromcode), location);
		GetStockinfoDetailActivity detail = followWhenStarted(rows);
		Spinner units = (Spinner) detail.findViewById(R.id.unitSpinner);
		waitUntil("units", () -> units.getAdapter() != null);
		return detail;
	}

	@Test
	public void moveByGoodsTakesAllOfARowToAnotherLocation() {
		// Barcode ...011 on A-01-01 is row S001 with 120 pieces; the detail shows 5 available
		// units, so moving 5 takes the whole row.
		GetStockinfoDetailActivity detail = moveDetail("6901234500011", "A-01-01");
		waitUntil("the recommended location", () -> !text(detail, R.id.recommendedLocation).isEmpty());
		assertEquals("A-01-01", text(detail, R.id.recommendedLocation));
		assertEquals("A-01-01", text(detail, R.id.trueOutWhitemid));
		assertEquals("5(5箱)", text(detail, R.id.avalnum));

		// Each scan is followed by a wait for its own check call, so the quantity is checked
		// before the target is scanned and the target before submit.
		scan((EditText) detail.findViewById(R.id.number), "5");
		waitForCall("checkOutWhitem", 1);
		scan((EditText) detail.findViewById(R.id.trueInWhitemid), "B-02-01");
		waitForCall("checkInWhitem", 1);
		detail.findViewById(R.id.submit).performClick();
		// Because all available units moved, the source row S001 is gone entirely, and L03 then
		// holds 120 of G001 with stock status ZC.
		waitForToast(app.getString(R.string.mbld_1) + "5.0件!");

		assertEquals(app.getString(R.string.gsd_7), dialogText());
		assertNull(wms.store().find("stock", "stockinfoid", "S001"));
		assertEquals("120", stock("L03", "G001").getString("amount"));
		assertEquals("ZC", stock("L03", "G001").getString("stockstatus"));
	}

	@Test
	public void moveByLocationMovesPartOfAScannedGoods() {
		MoveByLocationActivity byLocation = fromMenu(R.id.main_location_move);
		// The detail loads the location's rows behind a loading dialog, which must close before
		// any goods barcode is scanned.
		scan((EditText) byLocation.findViewById(R.id.fromcode), "A-01-02");
		MoveByLocationDetailActivity detail = followWhenStarted(byLocation);
		waitForLoading();

		scan((EditText) detail.findViewById(R.id.fromcode), "6901234500042");
		Spinner units = (Spinner) detail.findViewById(R.id.unitSpinner);
		waitUntil("units", () -> units.getAdapter() != null);
		assertEquals("抽纸三层", text(detail, R.id.shortname1));
		assertEquals("5(5箱)", text(detail, R.id.avalnum1));
		// Worked numbers: barcode ...042 counts in boxes of 10 (5 boxes shown for the 50 pieces on
		// L02), so moving 2 takes 20 pieces; L02 falls from 50 to 30 and L01 rises from 0 to 20.
		scan((EditText) detail.findViewById(R.id.number), "2");
		waitForCall("checkOutWhitem", 1);
		// The target location goes into the field taskdid1.
		scan((EditText) detail.findViewById(R.id.taskdid1), "A-01-01");
		waitForCall("checkInWhitem", 1);
		detail.findViewById(R.id.submit).performClick();
		waitForCall("saveMove", 1);
		waitUntil("the result", () -> dialogText() != null);
		assertEquals(app.getString(R.string.mbld_1) + "2件!", dialogText());
		// Confirming the result dialog returns to the location scan screen, checked through the
		// class of the next intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals(MoveByLocationActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		assertEquals("30", stock("L02", "G002").getString("amount"));
		assertEquals("20", stock("L01", "G002").getString("amount"));
	}

	@Test
	public void transferOrderAssignsTheGoodsOnTheSourceLocation() {
		MoveByWhitemAndGoodsActivity transfer = fromMenu(R.id.whitem_move);
		// A transfer order needs the source, the target and a goods barcode; the order is written
		// when the barcode is scanned, and the source field is then cleared for the next order.
		scan((EditText) transfer.findViewById(R.id.fromcode), "A-01-01");
		scan((EditText) transfer.findViewById(R.id.tocode), "B-02-01");
		scan((EditText) transfer.findViewById(R.id.barcode), "6901234500011");
		waitForToast("创建移库单成功!");
		assertEquals("", text(transfer, R.id.fromcode));

		// The order from L01 to L03 holds a line for all of row S001, so its 120 pieces leave
		// avalnum at 0 and sit in assignedamount until the move is done.
		JSONObject order = wms.store().find("transfers", "fromwhitemid", "L01", "towhitemid", "L03");
		JSONObject line = wms.store().find("transferDetails", "transferid", order.getString("transferid"));
		assertEquals("S001", line.getString("stockinfoid"));
		assertEquals("120", line.getString("amount"));
		assertEquals("0", stock("L01", "G001").getString("avalnum"));
		assertEquals("120", stock("L01", "G001").getString("assignedamount"));
	}

	@Test
	public void withdrawMoveTaskPutsItsGoodsBackOnTheLocation() {
		// Exactly one open withdraw task is listed, and tapping it opens its detail.
		WithdrawLocationMoveActivity tasks = fromMenu(R.id.withdraw_move);
		ListView list = (ListView) tasks.findViewById(R.id.listview_WLM);
		waitUntil("the open tasks", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		WithdrawLocationMoveDetailActivity detail = followWhenStarted(tasks);

		// Scanning the goods shows the location to put them back on (A-01-02); that location is
		// then scanned into the field doneamount, which takes a location code here.
		scan((EditText) detail.findViewById(R.id.fromcode), "6901234500035");
		assertEquals("A-01-02", text(detail, R.id.wbarcode));
		scan((EditText) detail.findViewById(R.id.doneamount), "A-01-02");
		// A result dialog comes first and, once confirmed, a second saying the task is done;
		// confirming that returns to the task list. Line CHTD01 puts its 4 pieces back, so L02's
		// G002 goes from 50 to 54.
		waitForCall("ChykTaskd", 1);
		waitUntil("the result", () -> app.getString(R.string.gti_5).equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitUntil("the task to be done", () -> app.getString(R.string.gti_9_1).equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals(WithdrawLocationMoveActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		assertEquals("54", stock("L02", "G002").getString("amount"));
		assertEquals("4", wms.store().find("chykTaskds", "taskdid", "CHTD01").getString("doneamount"));
		assertEquals("3", wms.store().find("chykTasks", "taskid", "CHT01").getString("status"));
	}

	@Test
	public void replenishmentLineIsClaimedTakenDownAndPutUp() {
		// Two open lines are offered; ticking the first and claiming all triggers a second
		// getReplenishmenTaskd call that reloads the list to the one line left, and RPD01's status
		// becomes 1.
		SelectReplenishMenuActivity menu = fromMenu(R.id.replenish_stock);
		menu.findViewById(R.id.selfget).performClick();
		CollectReplenishdetailActivity claim = follow(nextStarted(menu));
		ListView claimList = (ListView) claim.findViewById(R.id.ListView);
		waitUntil("the lines to claim", () -> claimList.getAdapter() != null);
		assertEquals(2, claimList.getAdapter().getCount());
		claimList.getAdapter().getView(0, null, claimList).findViewById(R.id.select).performClick();
		claim.findViewById(R.id.AllPosition).performClick();
		waitForCall("getReplenishmenTaskd", 2);
		waitForLoading();
		assertEquals(1, claimList.getAdapter().getCount());
		assertEquals("1", line("RPD01").getString("status"));

		claim.findViewById(R.id.Unreceive).performClick();
		GetReplenishDownListActivity downList = follow(nextStarted(claim));
		ListView downRows = (ListView) downList.findViewById(R.id.ListView);
		waitUntil("the lines to take down", () -> downRows.getAdapter() != null);
		downRows.performItemClick(null, 0, 0);
		GetReplenishDownTaskdInfoActivity down = follow(nextStarted(downList));
		// Take-down takes three scans: goods barcode, source location A-01-01 in doneamount, and
		// the quantity 24 in taskdid2. L01's G001 then falls from 120 to 96 (120 - 24) and RPD01
		// moves to status 2.
		scan((EditText) down.findViewById(R.id.goodsid1), "6901234500011");
		scan((EditText) down.findViewById(R.id.doneamount), "A-01-01");
		scan((EditText) down.findViewById(R.id.taskdid2), "24");
		down.findViewById(R.id.submit).performClick();
		waitForToast("下架成功");
		assertEquals("96", stock("L01", "G001").getString("amount"));
		assertEquals("2", line("RPD01").getString("status"));

		// After the take-down the screen returns to its list; the null check proves only one list
		// screen was started. Back from that list reopens the replenishment menu for the put-up.
		GetReplenishDownListActivity back = follow(nextStarted(down));
		assertNull("the list opens once", shadowOf(down).getNextStartedActivity());
		back.onBackPressed();
		SelectReplenishMenuActivity again = follow(nextStarted(back));
		again.findViewById(R.id.selfup).performClick();
		GetReplenishUpListActivity upList = follow(nextStarted(again));
		ListView upRows = (ListView) upList.findViewById(R.id.ListView);
		waitUntil("the lines to put up", () -> upRows.getAdapter() != null);
		upRows.performItemClick(null, 0, 0);
		GetReplenishUpTaskdInfoActivity up = follow(nextStarted(upList));
		// Put-up repeats the three scans onto A-01-02, so L02 holds the 24 pieces and RPD01
		// reaches status 3.
		scan((EditText) up.findViewById(R.id.goodsid1), "6901234500011");
		scan((EditText) up.findViewById(R.id.doneamount), "A-01-02");
		scan((EditText) up.findViewById(R.id.taskdid2), "24");
		up.findViewById(R.id.submit).performClick();
		waitForToast("上架成功");
		assertEquals(GetReplenishUpListActivity.class.getName(), nextStarted(up).getComponent().getClassName());
		assertNull("the list opens once", shadowOf(up).getNextStartedActivity());
		assertEquals("24", stock("L02", "G001").getString("amount"));
		assertEquals("3", line("RPD01").getString("status"));
	}

	@Test
	public void moveByGoodsRefusesMissingUnknownAndAssignedGoods() {
		// The empty scan is refused at once with no getStockinfo call; pause separates the scans
		// so the field does not drop the next Enter.
		MoveByGoodsActivity byGoods = fromMenu(R.id.main_goods_move);
		EditText barcode = (EditText) byGoods.findViewById(R.id.fromcode);
		scan(barcode, "");
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		assertFalse(wms.calls().contains("getStockinfo"));
		pause();
		scan(barcode, "6900000000000");
		waitForToast("商品条码6900000000000不存在");
		// The store changes before the third scan, so the screen's lookup reads S001 with avalnum
		// 0 and refuses the scan with mbld_4.
		wms.store().find("stock", "stockinfoid", "S001").put("avalnum", "0");
		pause();
		scan(barcode, "6901234500028");
		waitForToast(app.getString(R.string.mbld_4));
	}

	@Test
	public void moveDetailChecksSourceQuantityAndTarget() {
		GetStockinfoDetailActivity detail = moveDetail("6901234500011", "A-01-01");
		// A source other than the row's A-01-01 is refused and cleared, and btn_fill_in puts the
		// row's own location back.
		EditText source = (EditText) detail.findViewById(R.id.trueOutWhitemid);
		scan(source, "A-01-02");
		assertEquals(app.getString(R.string.gsd_2), ShadowToast.getTextOfLatestToast());
		assertEquals("", source.getText().toString());
		detail.findViewById(R.id.btn_fill_in).performClick();
		assertEquals("A-01-01", source.getText().toString());

		EditText number = (EditText) detail.findViewById(R.id.number);
		// 6 is more than the 5 available and is cleared; 2 is accepted.
		scan(number, "6");
		waitForToast("移库数量超过可用数量5");
		assertEquals("", number.getText().toString());
		scan(number, "2");
		EditText target = (EditText) detail.findViewById(R.id.trueInWhitemid);
		scan(target, "Z-09-09");
		waitForToast("库位Z-09-09不存在");
		assertEquals("", target.getText().toString());
		// Typing without a scan skips the field's own check, so the unknown location reaches
		// submit; its refusal then comes as a dialog, the field is cleared again, and S001 keeps
		// its 120 pieces.
		target.setText("Z-09-09");
		detail.findViewById(R.id.submit).performClick();
		waitUntil("the refusal", () -> "库位Z-09-09不存在".equals(dialogText()));
		assertEquals("", target.getText().toString());
		assertEquals("120", wms.store().find("stock", "stockinfoid", "S001").getString("amount"));
	}

	@Test
	public void moveByLocationRefusesUnknownLocationsAndGoodsNotOnIt() {
		MoveByLocationActivity byLocation = fromMenu(R.id.main_location_move);
		EditText location = (EditText) byLocation.findViewById(R.id.fromcode);
		// An empty code is refused at once, an unknown one after a lookup; once A-01-02 is open,
		// barcode ...011 (G001) is not on that location and the detail refuses it with mbld_2.
		scan(location, "");
		assertEquals(app.getString(R.string.mbl_2), ShadowToast.getTextOfLatestToast());
		scan(location, "C-01-01");
		waitForToast("库位C-01-01不存在");

		scan(location, "A-01-02");
		MoveByLocationDetailActivity detail = followWhenStarted(byLocation);
		waitForLoading();
		scan((EditText) detail.findViewById(R.id.fromcode), "6901234500011");
		assertEquals(app.getString(R.string.mbld_2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveByLocationTakesARowPickedFromTheLocationList() {
		MoveByLocationActivity byLocation = fromMenu(R.id.main_location_move);
		scan((EditText) byLocation.findViewById(R.id.fromcode), "A-01-02");
		MoveByLocationDetailActivity detail = followWhenStarted(byLocation);
		waitForLoading();
		// The intent that opens the row list is kept so the list's result can be handed back to
		// the detail for that same request.
		detail.findViewById(R.id.taskdInfo).performClick();
		Intent open = nextStarted(detail);
		MoveByLocationListviewActivity rows = follow(open);
		ExpandableListView list = (ExpandableListView) rows.findViewById(R.id.ListView);
		waitUntil("the location's rows", () -> list.getExpandableListAdapter() != null);
		// Ticking the first group and submitting sets RESULT_OK with the chosen row in the result
		// intent.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.select).performClick();
		rows.findViewById(R.id.submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(rows).getResultCode());

		// Robolectric does not pass results between activities on its own, so the test hands the
		// list's result back to the detail; the detail then loads the row, and goodsid1 shows all
		// of the row's barcodes joined by commas.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(rows).getResultIntent());
		Spinner units = (Spinner) detail.findViewById(R.id.unitSpinner);
		waitUntil("units", () -> units.getAdapter() != null);
		assertEquals("抽纸三层", text(detail, R.id.shortname1));
		assertEquals("6901234500035,6901234500042", text(detail, R.id.goodsid1));
	}

	@Test
	public void moveByLocationTakesTheRowFoundByBarcodeOverAnEarlierTick() {
		MoveByLocationActivity byLocation = fromMenu(R.id.main_location_move);
		// QA-01-02 holds two rows, so one row can be ticked while the other is found by barcode.
		scan((EditText) byLocation.findViewById(R.id.fromcode), "QA-01-02");
		MoveByLocationDetailActivity detail = followWhenStarted(byLocation);
		waitForLoading();
		detail.findViewById(R.id.taskdInfo).performClick();
		MoveByLocationListviewActivity rows = follow(nextStarted(detail));
		ExpandableListView list = (ExpandableListView) rows.findViewById(R.id.ListView);
		waitUntil("the location's rows", () -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		GetStockInfo first = (GetStockInfo) list.getExpandableListAdapter().getGroup(0);
		list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.select).performClick();
		// Row 1 is ticked first, then the first of row 0's comma-joined barcodes is scanned; the
		// row submitted must be row 0, the one found by barcode.
		scan((EditText) rows.findViewById(R.id.fromcode), first.getCbarcode().split(",")[0]);
		list.getExpandableListAdapter().getGroupView(0, false, null, list); // the list draws its rows again
		rows.findViewById(R.id.submit).performClick();
		GetStockInfo taken = (GetStockInfo) shadowOf(rows).getResultIntent().getSerializableExtra("data_return");
		assertEquals(first.getStockinfoid(), taken.getStockinfoid());
	}

	@Test
	public void transferOrderChecksItsLocations() {
		MoveByWhitemAndGoodsActivity transfer = fromMenu(R.id.whitem_move);
		EditText from = (EditText) transfer.findViewById(R.id.fromcode);
		EditText to = (EditText) transfer.findViewById(R.id.tocode);
		EditText barcode = (EditText) transfer.findViewById(R.id.barcode);
		// An empty source is refused; with a source but no target, the barcode scan is refused
		// before any lookup.
		scan(from, "");
		assertEquals("请输入待移库库位条码!", ShadowToast.getTextOfLatestToast());
		pause();
		scan(from, "A-01-02");
		scan(barcode, "");
		assertEquals("请检查输入库位信息!", ShadowToast.getTextOfLatestToast());

		// After a pause, equal source and target are refused; then the locations differ, but
		// A-01-02 has nothing to move, the source field keeps its value and no transfer is
		// written.
		scan(to, "A-01-02");
		pause();
		scan(barcode, "");
		waitForToast("移出库位和移入库位不能相同");
		pause();
		scan(to, "A-01-01");
		scan(barcode, "6901234500011");
		waitForToast("库位A-01-02没有可移库存");
		assertEquals("A-01-02", from.getText().toString());
		assertTrue(wms.store().table("transfers").isEmpty());
	}

	@Test
	public void withdrawPreviewFindsALineByGoodsNumber() {
		// The client's industry is changed before any screen loads it; in the preview, the tab
		// opens a popup of search modes, and picking its second entry (position 1) switches to
		// goods number, under which SKU-002 is found.
		wms.store().find("clients", "clientid", "CL01").put("industry", "1");
		WithdrawLocationMoveActivity tasks = fromMenu(R.id.withdraw_move);
		ListView list = (ListView) tasks.findViewById(R.id.listview_WLM);
		waitUntil("the open tasks", () -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		WithdrawLocationMoveDetailActivity detail = followWhenStarted(tasks);
		waitForCall("getChykTaskdInfo", 1);
		detail.findViewById(R.id.taskdInfo).performClick();
		WLMTaskdInfoPreviewActivity preview = followWhenStarted(detail);

		preview.findViewById(R.id.tab).performClick();
		ListView modes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_tab);
		modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
		assertEquals(app.getString(R.string.goodsNo), text(preview, R.id.tab));
		scan((EditText) preview.findViewById(R.id.fromcode), "SKU-002");
		assertEquals(app.getString(R.string.querySuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawBarcodeOnTwoLinesListsEachLinesGoodsToChooseFrom() {
		// Adds goods G0W with the same barcode ...035 and task line CHTD09 on the same task and
		// location L02, so one scan matches two lines and a dialog lists both goods to choose
		// from.
		JSONObject other = JSONObject.parseObject("{\"goodsid\":\"G0W\",\"clientid\":\"CL01\",\"gname\":\"抽纸两层\","
				+ "\"outerid\":\"SKU-0W\",\"size\":\"L\",\"carry\":\"1\"}");
		wms.store().insert("goods", other);
		wms.store().insert("barcodes", JSONObject.parseObject("{\"goodsid\":\"G0W\",\"cbarcode\":\"6901234500035\",\"unit\":\"J\"}"));
		wms.store().insert("chykTaskds", JSONObject.parseObject("{\"taskdid\":\"CHTD09\",\"taskid\":\"CHT01\","
				+ "\"goodsid\":\"G0W\",\"clientid\":\"CL01\",\"amount\":\"2\",\"doneamount\":\"0\",\"whitemid\":\"L02\"}"));
		WithdrawLocationMoveActivity tasks = fromMenu(R.id.withdraw_move);
		ListView list = (ListView) tasks.findViewById(R.id.listview_WLM);
		waitUntil("the open tasks", () -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		WithdrawLocationMoveDetailActivity detail = followWhenStarted(tasks);

		scan((EditText) detail.findViewById(R.id.fromcode), "6901234500035");
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.clientlist);
		assertEquals(2, choices.getAdapter().getCount());
		// Row 1 is the added goods G0W with its item number, name and size L; row 0 is the
		// existing SKU-002.
		View row = choices.getAdapter().getView(1, null, choices);
		assertEquals("SKU-0W", ((TextView) row.findViewById(R.id.outerid)).getText().toString());
		assertEquals("抽纸两层", ((TextView) row.findViewById(R.id.gname)).getText().toString());
		assertEquals("L", ((TextView) row.findViewById(R.id.attribute3)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutAttribute3).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layoutAttribute4).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layoutProducedDate).getVisibility());
		assertEquals("SKU-002", ((TextView) choices.getAdapter().getView(0, null, choices).findViewById(R.id.outerid)).getText().toString());
	}

	@Test
	public void withdrawByWaybillToAnotherLocationAfterConfirming() {
		WithdrawLocationMoveActivity tasks = fromMenu(R.id.withdraw_move);
		// The task list must have loaded before a waybill is scanned: empty is refused locally, an
		// unknown waybill finds no goods to withdraw, and SF1000000099 opens its detail directly.
		waitForCall("getChykTaskList", 1);
		EditText code = (EditText) tasks.findViewById(R.id.fromcode);
		scan(code, "");
		assertEquals(app.getString(R.string.WLM_Toast_1), ShadowToast.getTextOfLatestToast());
		scan(code, "SF0000000000");
		waitForToast("待撤回移库商品为空");
		scan(code, "SF1000000099");
		WithdrawLocationMoveDetailActivity detail = followWhenStarted(tasks);

		scan((EditText) detail.findViewById(R.id.fromcode), "6901234500042");
		EditText location = (EditText) detail.findViewById(R.id.doneamount);
		// The unknown Z-09-09 brings up gti_10, and confirming shows gti_4 so another location can
		// be scanned; A-01-01 is then confirmed, so the 4 pieces go to L01 while L02 stays at 50.
		scan(location, "Z-09-09");
		assertEquals(app.getString(R.string.gti_10), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.gti_4));
		pause();
		scan(location, "A-01-01");
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitUntil("the result", () -> app.getString(R.string.gti_5).equals(dialogText()));
		assertEquals("4", stock("L01", "G002").getString("amount"));
		assertEquals("50", stock("L02", "G002").getString("amount"));
	}

	@Test
	public void replenishmentRefusesEmptyClaimsWrongScansAndShortStock() {
		// Claiming with nothing ticked is refused. Scanning A-01-02 narrows the list to its one
		// line, which is ticked and claimed with a third getReplenishmenTaskd call.
		SelectReplenishMenuActivity menu = fromMenu(R.id.replenish_stock);
		menu.findViewById(R.id.selfget).performClick();
		CollectReplenishdetailActivity claim = follow(nextStarted(menu));
		ListView claimList = (ListView) claim.findViewById(R.id.ListView);
		waitUntil("the lines to claim", () -> claimList.getAdapter() != null);
		claim.findViewById(R.id.AllPosition).performClick();
		assertEquals("没有选择补货任务明细", ShadowToast.getTextOfLatestToast());
		scan((EditText) claim.findViewById(R.id.fromcode), "A-01-02");
		waitForCall("getReplenishmenTaskd", 2);
		waitForLoading();
		assertEquals(1, claimList.getAdapter().getCount());
		claimList.getAdapter().getView(0, null, claimList).findViewById(R.id.select).performClick();
		claim.findViewById(R.id.AllPosition).performClick();
		waitForCall("getReplenishmenTaskd", 3);

		claim.findViewById(R.id.Unreceive).performClick();
		GetReplenishDownListActivity downList = follow(nextStarted(claim));
		ListView downRows = (ListView) downList.findViewById(R.id.ListView);
		waitUntil("the lines to take down", () -> downRows.getAdapter() != null);
		downRows.performItemClick(null, 0, 0);
		GetReplenishDownTaskdInfoActivity down = follow(nextStarted(downList));
		EditText goods = (EditText) down.findViewById(R.id.goodsid1);
		// ...011 is not the claimed line's goods and is refused. With ...035, A-01-02 and 80
		// pieces, the take-down fails because L02 holds only 50, so nothing changes: RPD02 stays
		// at 1, the unclaimed RPD01 at 0.
		scan(goods, "6901234500011");
		assertEquals("商品条码扫码错误", ShadowToast.getTextOfLatestToast());
		scan(goods, "6901234500035");
		scan((EditText) down.findViewById(R.id.doneamount), "A-01-02");
		scan((EditText) down.findViewById(R.id.taskdid2), "80");
		down.findViewById(R.id.submit).performClick();
		waitForToast("下架库位A-01-02库存不足");
		assertEquals("1", line("RPD02").getString("status"));
		assertEquals("0", line("RPD01").getString("status"));
		assertEquals("50", stock("L02", "G002").getString("amount"));
	}
}
