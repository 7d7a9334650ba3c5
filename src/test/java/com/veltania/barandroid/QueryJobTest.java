/*
 * Drives the inventory query, stock move, stock attribute change and goods barcode upkeep screens
 * under Robolectric, then checks the rows that the fake `wms` server holds in its store. Each test
 * reaches its screen from the main menu through a helper such as `queryScreen`, `moveScreen`,
 * `attributeScreen` or `goodsList`, works the widgets, and waits on server call counts, toasts or
 * list sizes before it asserts anything. Replies arrive asynchronously, so `idle` and `settle` let
 * pending work reach the main looper. `enter` spaces scans apart, and `filter` counts earlier
 * `requestUnitConvert` calls so that it waits for the one its own scan causes.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.AddGoodsBarCodeActivity;
import com.veltania.barandroid.activity.GoodsMaintainActivity;
import com.veltania.barandroid.activity.InventoryQueryActivity;
import com.veltania.barandroid.activity.InventoryQueryAttrChangeActivity;
import com.veltania.barandroid.activity.InventoryQueryDetailActivity;
import com.veltania.barandroid.activity.InventoryQueryDetailInfoActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.model.Client;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.model.GoodsMaintain;
import com.veltania.barandroid.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs: inventory query (and a move from it), change stock attributes, goods barcode and unit upkeep. */
public class QueryJobTest extends WmsTestBase {

	// ---------- helpers ----------

	private void idle() {
		// Moves the paused main looper clock forward 300 ms and runs whatever is due by then, such
		// as posted UI updates and handler delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A scan after a pause: the field takes one Enter per half second. */
	private void enter(EditText field, String text) {
		// Real time must pass, because the field's Enter throttle reads the clock. Idling the
		// looper does not advance that clock.
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test instead of letting a scan go through too early.
			throw new AssertionError(e);
		}
		scan(field, text);
	}

	/** Lets a reply under way land. */
	private void settle() {
		// Eight rounds of a 50 ms real sleep followed by a looper idle give about 400 ms of wall
		// time, so off-thread replies can finish. They also give 2400 ms of looper time, so the
		// callbacks those replies posted get run.
		for (int i = 0; i < 8; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	private void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** The latest dialog once it shows the text in its content (the app's own dialogs). */
	private Dialog dialogSaying(String text) {
		// The dialog must be showing, must have the app's `content` view, and that view's text
		// must match exactly. Dialogs without that view never match.
		waitUntil("a dialog saying " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView content = d == null ? null : d.findViewById(R.id.content);
			return content != null && d.isShowing() && text.equals(content.getText().toString());
		});
		// Fetched again instead of captured inside the lambda. The latest dialog at this point is
		// the one that satisfied the wait.
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in, opens the menu, clicks the entry and starts what it opens. */
	private <A extends Activity> A fromMenu(int entry) {
		// The login state is set before the menu activity starts, so the menu opens as a logged-in
		// user.
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(entry).performClick();
		// Takes the intent the click started, then builds and runs that activity with `follow`.
		return follow(nextStarted(menu));
	}

	private Intent waitForStart(Activity from, Class<?> type) {
		// Only peeks, so the intent stays queued for `nextStarted`, which consumes it. The class
		// check then catches a start of the wrong screen.
		waitUntil(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The inventory query screen from the menu, once its client and area lists are in. */
	private InventoryQueryActivity queryScreen() {
		InventoryQueryActivity query = fromMenu(R.id.rl_inventory_query);
		// Picking a client loads the areas. The area label changes to the first area once that
		// list is in, and that is the signal the screen is ready.
		TextView area = query.findViewById(R.id.warehouse_area_select_type);
		// a query needs a client picked (the list is in once its drop-down fills)
		pick(query, R.id.user_select_type, "华东商贸");
		waitUntil("the area list", () -> "A区".equals(area.getText().toString()));
		return query;
	}

	/** Opens a drop-down of the query screen; its list once filled. */
	private ListView choices(Activity screen, int dropdown) {
		screen.findViewById(dropdown).performClick();
		// The drop-down opens as a popup window, so its list is found in the latest popup's
		// content view and not in the activity.
		ListView list = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_tab);
		// The adapter is filled asynchronously. Reading rows before it has any would find nothing
		// to pick.
		waitUntil("the choices", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Opens a drop-down of the query screen and picks the row that reads text. */
	private void pick(Activity screen, int dropdown, String text) {
		ListView list = choices(screen, dropdown);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row view for each position to read its label. That same view is
			// handed to `performItemClick` as the clicked row.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			if (text.equals(row.getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Failing here, instead of leaving the old choice in place, keeps a missing option from
		// passing silently.
		throw new AssertionError("no choice " + text);
	}

	/** Clicks next and follows to the detail list once it holds count rows. */
	private InventoryQueryDetailActivity next(InventoryQueryActivity query, int count) {
		query.findViewById(R.id.next).performClick();
		// The detail screen starts only after the server answers the query, so this waits for the
		// start instead of reading it at once.
		InventoryQueryDetailActivity detail = follow(waitForStart(query, InventoryQueryDetailActivity.class));
		rows(detail, count);
		return detail;
	}

	private ExpandableListView rows(Activity detail, int count) {
		ExpandableListView list = detail.findViewById(R.id.ListView);
		// Waits for the exact group count. A list that first shows a different number of rows
		// keeps the wait going.
		waitUntil(count + " rows", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == count);
		// Lets any posting left over from the adapter update run before callers build row views.
		idle();
		return list;
	}

	/** What a row of the detail list shows: goods, quantity, location. */
	private String shown(ExpandableListView list, int group) {
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		// Joins goods name, quantity and location with single spaces. For example, the first test
		// expects a goods name, then "5(5箱)", then "A-01-01".
		return ((TextView) row.findViewById(R.id.GoodsName)).getText() + " " + ((TextView) row.findViewById(R.id.Num)).getText()
				+ " " + ((TextView) row.findViewById(R.id.Location)).getText();
	}

	/** Ticks the row of the detail list that stands for the stock row. */
	private void tick(ExpandableListView list, String stockinfoid) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Matches on the `GetStockInfo` behind each group rather than on position, so row
			// order does not matter.
			if (stockinfoid.equals(((GetStockInfo) adapter.getGroup(i)).getStockinfoid())) {
				// The tick is done on a newly built group view's `select` control. This relies on
				// that control updating state shared with the adapter.
				adapter.getGroupView(i, false, null, list).findViewById(R.id.select).performClick();
				return;
			}
		}
		throw new AssertionError("no row of " + stockinfoid);
	}

	private JSONObject stock(String stockinfoid) {
		// Reads the current stock row from the fake server's store, so the amounts asserted after
		// a flow reflect what the server saved.
		return wms.store().find("stock", "stockinfoid", stockinfoid);
	}

	// ---------- inventory query and a move from it ----------

	@Test
	public void inventoryQueryFromTheMenuListsTheGoodsStockAndMovesPartOfIt() {
		InventoryQueryActivity query = queryScreen();
		((EditText) query.findViewById(R.id.good_barcode_input)).setText("6901234500011");
		// Querying by barcode alone, with the client picked, returns the single stock row S001.
		InventoryQueryDetailActivity detail = next(query, 1);
		assertEquals(app.getString(R.string.toast_find_success), ShadowToast.getTextOfLatestToast());
		ExpandableListView list = rows(detail, 1);
		assertEquals("矿泉水550ml 5(5箱) A-01-01", shown(list, 0));

		tick(list, "S001");
		// The move needs a ticked row. Without one, the query-by-date test shows the button only
		// toasts.
		detail.findViewById(R.id.Position).performClick();
		InventoryQueryDetailInfoActivity move = follow(nextStarted(detail));
		Spinner units = move.findViewById(R.id.unitSpinner);
		waitUntil("the units", () -> units.getAdapter() != null);
		idle();
		// Order matters. The source location is scanned first, then the quantity triggers
		// `checkOutWhitem`, and only then does the target trigger `checkInWhitem`. A target
		// scanned before the quantity is refused (see the test below).
		scan(move.findViewById(R.id.trueOutWhitemid), "A-01-01");
		scan(move.findViewById(R.id.number), "1");
		waitForCall("checkOutWhitem", 1);
		scan(move.findViewById(R.id.trueInWhitemid), "A-01-02");
		waitForCall("checkInWhitem", 1);
		((Spinner) move.findViewById(R.id.statusSpinner)).setSelection(1);
		idle();
		move.findViewById(R.id.submit).performClick();
		Intent again = waitForStart(move, InventoryQueryDetailActivity.class);

		// The toast ends with the moved count, here 1.
		assertEquals(app.getString(R.string.mbld_1) + "1件!", ShadowToast.getTextOfLatestToast());
		assertEquals("2", again.getStringExtra("limit"));
		// S001 held 120 base units shown as 5 cases, so one case is 24. Moving 1 case leaves 96,
		// and the new row at location L02 gets 24.
		assertEquals("96", stock("S001").getString("amount"));
		List<JSONObject> moved = wms.store().where("stock", "goodsid", "G001", "whitemid", "L02");
		assertEquals(1, moved.size());
		assertEquals("24", moved.get(0).getString("amount"));
		assertEquals("CC", moved.get(0).getString("stockstatus"));
		// The detail list is reloaded from the returned intent and now holds 2 rows. Group 1 is
		// the moved case at A-01-02.
		assertEquals("矿泉水550ml 1(1箱) A-01-02", shown(rows(follow(again), 2), 1));
	}

	@Test
	public void queryInputMistakesAndAnUnknownBarcodeGiveTheScreensMessages() {
		InventoryQueryActivity query = queryScreen();
		// Picking the placeholder entry clears the client, so `next` is refused before any request
		// is sent.
		pick(query, R.id.user_select_type, "请选择");
		query.findViewById(R.id.next).performClick();
		assertEquals("请选择用户", ShadowToast.getTextOfLatestToast());

		pick(query, R.id.user_select_type, "华东商贸");
		// An attribute value without an attribute type is refused on the screen.
		type(query, R.id.good_attr_value_input, "B2608");
		query.findViewById(R.id.next).performClick();
		assertEquals("请选择商品属性！", ShadowToast.getTextOfLatestToast());

		type(query, R.id.good_attr_value_input, "");
		type(query, R.id.good_barcode_input, "6900000000000");
		query.findViewById(R.id.next).performClick();
		waitForToast("商品条码不存在或非该仓库商品!");
		// An unknown barcode gives a server toast, and no detail screen is started.
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void queryFiltersByClientAreaAndProductionDateAndTheDetailWantsARowTicked() {
		InventoryQueryActivity query = queryScreen();
		pick(query, R.id.user_select_type, "华东商贸");
		// Client, area and production date together narrow the query to one row.
		pick(query, R.id.warehouse_area_select_type, "查询区");
		pick(query, R.id.goods_attr_select_type, "生产日期");
		type(query, R.id.good_attr_value_input, "2026-10-01");
		InventoryQueryDetailActivity detail = next(query, 1);
		assertEquals("洗发水400ml 2(2箱) QA-01-02", shown(rows(detail, 1), 0));

		detail.findViewById(R.id.Position).performClick();
		// Pressing the move button with no row ticked only toasts. No screen starts.
		assertEquals(app.getString(R.string.mbll_1), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void queryFiltersByEntryDate() {
		InventoryQueryActivity query = queryScreen();
		// Same query screen, with the entry date as the attribute type this time.
		pick(query, R.id.goods_attr_select_type, "入库日期");
		type(query, R.id.good_attr_value_input, "2026-09-10");
		InventoryQueryDetailActivity detail = next(query, 1);
		assertTrue(shown(rows(detail, 1), 0).endsWith(" QA-01-01"));
	}

	/** The move screen for a ticked row of a goods query. */
	private InventoryQueryDetailInfoActivity moveScreen(String barcode, String stockinfoid) {
		InventoryQueryActivity query = queryScreen();
		type(query, R.id.good_barcode_input, barcode);
		InventoryQueryDetailActivity detail = next(query, 1);
		tick(rows(detail, 1), stockinfoid);
		detail.findViewById(R.id.Position).performClick();
		InventoryQueryDetailInfoActivity move = follow(nextStarted(detail));
		Spinner units = move.findViewById(R.id.unitSpinner);
		waitUntil("the units", () -> units.getAdapter() != null);
		idle();
		return move;
	}

	@Test
	public void aMoveFromTheWrongLocationOrToAnUnknownOneIsRefused() {
		InventoryQueryDetailInfoActivity move = moveScreen("6901234500011", "S001");
		// A.-01-02 is not where S001 sits, so the source scan is refused at once with a toast.
		scan(move.findViewById(R.id.trueOutWhitemid), "A-01-02");
		assertEquals(app.getString(R.string.gsd_2), ShadowToast.getTextOfLatestToast());

		scan(move.findViewById(R.id.trueOutWhitemid), "A-01-01");
		idle();
		scan(move.findViewById(R.id.number), "1");
		waitForCall("checkOutWhitem", 1);
		idle();
		EditText target = move.findViewById(R.id.trueInWhitemid);
		scan(target, "Z-99-99");
		waitForToast("库位Z-99-99不存在");
		// A target that the server does not know is cleared from the field after the toast.
		assertEquals("", target.getText().toString());
		// Typing the location directly skips the scan check. Submit then catches it with a dialog
		// and clears the field again.
		target.setText("Z-99-99");
		move.findViewById(R.id.submit).performClick();
		dialogSaying("库位Z-99-99不存在");
		assertEquals("", target.getText().toString());
		// The refused move leaves S001 at its full 120.
		assertEquals("120", stock("S001").getString("amount"));
	}

	@Test
	public void aTargetLocationScannedBeforeTheQuantityAsksForTheQuantity() {
		InventoryQueryDetailInfoActivity move = moveScreen("6901234500011", "S001");
		scan(move.findViewById(R.id.trueOutWhitemid), "A-01-01");
		idle();
		// With the quantity empty, the target scan toasts and must not reach the server.
		scan(move.findViewById(R.id.trueInWhitemid), "A-01-02"); // the quantity left empty
		assertEquals(app.getString(R.string.mbld_7), ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to arrive, so the zero count that follows means no call was
		// made, not just that one was late.
		settle();
		assertEquals(0, wms.calls().stream().filter("checkInWhitem"::equals).count());
	}

	// ---------- change stock attributes ----------

	/** The attribute change screen for the stock row, reached from a query by goods and location. */
	private InventoryQueryAttrChangeActivity attributeScreen(String barcode, String location, String stockinfoid) {
		InventoryQueryActivity query = queryScreen();
		((EditText) query.findViewById(R.id.warehouse_barcode_input)).setText(location);
		((EditText) query.findViewById(R.id.good_barcode_input)).setText(barcode);
		InventoryQueryDetailActivity detail = next(query, 1);
		tick(rows(detail, 1), stockinfoid);
		detail.findViewById(R.id.AttrChange).performClick();
		InventoryQueryAttrChangeActivity change = follow(nextStarted(detail));
		// The screen loads the attribute template and the units from the server, one call each,
		// before it can be used.
		waitForCall("Attribute", 1);
		waitForCall("getUnit", 1);
		idle();
		return change;
	}

	@Test
	public void changingAttributesMovesPartOfAStockRowToARowWithTheNewAttributes() {
		InventoryQueryAttrChangeActivity change = attributeScreen("6901234517011", "QA-01-01", "QS01");
		EditText batch = change.findViewById(R.id.param1e);
		// The batch field turns enabled only once the template has arrived.
		waitUntil("the template", () -> batch.isEnabled());
		assertEquals("批次:", ((TextView) change.findViewById(R.id.param1)).getText().toString());
		// QS01 holds 36 base units. With 12 per case ("400ml*12") that is shown as 3 cases.
		assertEquals("3(3箱)", ((TextView) change.findViewById(R.id.avalnum)).getText().toString());
		assertEquals("400ml*12", ((TextView) change.findViewById(R.id.pres)).getText().toString());

		((EditText) change.findViewById(R.id.et_amount)).setText("1");
		batch.setText("B2701");
		((EditText) change.findViewById(R.id.expiration_dateE)).setText("2028-12-01");
		// Changing 1 case moves 12 units. QS01 keeps 24, and a new row with batch B2701 gets 12.
		change.findViewById(R.id.submit).performClick();
		Intent back = waitForStart(change, InventoryQueryDetailActivity.class);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("24", stock("QS01").getString("amount"));
		// The new row stays at the same location and keeps the production date. It takes the batch
		// and expiration date typed here.
		JSONObject changed = wms.store().find("stock", "goodsid", "QG01", "attribute1", "B2701");
		assertEquals("12", changed.getString("amount"));
		assertEquals("QL01", changed.getString("whitemid"));
		assertEquals("2026-08-01", changed.getString("produceddate"));
		assertEquals("2028-12-01", changed.getString("expirationdate"));
		ExpandableListView list = rows(follow(back), 2);
		// After the reload, the split row QS01 shows 1 case left at QA-01-01, as group 1 of 2.
		assertEquals("洗发水400ml 1(1箱) QA-01-01", shown(list, 1));
	}

	@Test
	public void attributeChangeQuantityMistakesAndRefusalsShowTheirMessages() {
		InventoryQueryAttrChangeActivity change = attributeScreen("6901234517011", "QA-01-01", "QS01");
		EditText number = change.findViewById(R.id.number);
		// The quantity is checked on each scan: empty and zero are refused on the screen, and 4 is
		// more than the 3 cases available.
		scan(number, "");
		assertEquals(app.getString(R.string.mbld_7), ShadowToast.getTextOfLatestToast());
		scan(number, "0");
		assertEquals(app.getString(R.string.mbld_8), ShadowToast.getTextOfLatestToast());
		scan(number, "4");
		waitForToast("移库数量超过可用数量3");
		// The over-limit quantity is cleared from the field.
		assertEquals("", number.getText().toString());

		waitUntil("the template", () -> ((EditText) change.findViewById(R.id.param1e)).isEnabled());
		type(change, R.id.et_amount, "1");
		change.findViewById(R.id.submit).performClick();
		// With no attribute changed, the dialog is dismissed through its own submit button before
		// the next try.
		dialogSaying("属性没有变化").findViewById(R.id.submit).performClick();
		type(change, R.id.et_amount, "4");
		type(change, R.id.param1e, "B2701");
		// The new batch makes the change real, but 4 still exceeds the 3 cases, so the server
		// refuses it in a dialog.
		change.findViewById(R.id.submit).performClick();
		dialogSaying("调整数量超过可用数量3");
		assertEquals("36", stock("QS01").getString("amount"));
		// After both refusals the stock is untouched, and no row has the new batch.
		assertNull(wms.store().find("stock", "attribute1", "B2701"));
	}

	@Test
	public void anAttributeChangeWithoutAQuantityIsRefusedByTheServer() {
		InventoryQueryAttrChangeActivity change = attributeScreen("6901234517011", "QA-01-01", "QS01");
		waitUntil("the template", () -> ((EditText) change.findViewById(R.id.param1e)).isEnabled());
		type(change, R.id.param1e, "B2701");
		change.findViewById(R.id.submit).performClick();
		// With the amount left empty, the server refuses the change. Stock stays at 36.
		dialogSaying("调整数量不正确");
		assertEquals("36", stock("QS01").getString("amount"));
	}

	// ---------- goods barcode and unit upkeep ----------

	/** The goods list, once its first page is in. */
	private GoodsMaintainActivity goodsList(Activity from) {
		// A null `from` opens the list from the menu. Otherwise it follows the list screen that
		// `from` started.
		GoodsMaintainActivity list = from == null ? fromMenu(R.id.goods_maintain)
				: follow(waitForStart(from, GoodsMaintainActivity.class));
		waitUntil("the goods list", () -> records(list).getAdapter() != null);
		return list;
	}

	private XListView records(Activity list) {
		return list.findViewById(R.id.list_goods_miantain);
	}

	/** Types a filter and presses Enter; the list once it holds count records. */
	private List<GoodsMaintain> filter(GoodsMaintainActivity list, String text, int count) {
		// Counts earlier lookups so the wait below is for the one this filter causes, not for a
		// call that already happened.
		int calls = (int) wms.calls().stream().filter("requestUnitConvert"::equals).count();
		enter(list.findViewById(R.id.receiptcode_edit), text);
		waitForCall("requestUnitConvert", calls + 1);
		// The count is waited on separately, because the call can be logged before the adapter
		// shows the new records.
		waitUntil(count + " records", () -> shownRecords(list).size() == count);
		return shownRecords(list);
	}

	private List<GoodsMaintain> shownRecords(GoodsMaintainActivity list) {
		List<GoodsMaintain> out = new ArrayList<GoodsMaintain>();
		ListAdapter adapter = records(list).getAdapter();
		// The null check sits in the loop condition, so a list with no adapter yet gives an empty
		// result.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Header and footer rows of the XListView are not `GoodsMaintain` items, so they are
			// skipped.
			if (adapter.getItem(i) instanceof GoodsMaintain) {
				out.add((GoodsMaintain) adapter.getItem(i));
			}
		}
		return out;
	}

	/** The view of a record in the list. */
	private View record(GoodsMaintainActivity list, int position) {
		XListView view = records(list);
		// Record positions are shifted past the XListView's header views to reach the adapter
		// position.
		int at = position + view.getHeaderViewsCount();
		return view.getAdapter().getView(at, null, view);
	}

	/** Picks a client in the client drop-down the view opens. */
	private void pickClient(View dropdown, String name) {
		dropdown.performClick();
		ListView clients = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_spinnerpopuwindow);
		waitUntil("the clients", () -> clients.getAdapter() != null);
		for (int i = 0; i < clients.getAdapter().getCount(); i++) {
			// Matches by client name on the adapter's `Client` items, not by row text.
			if (name.equals(((Client) clients.getAdapter().getItem(i)).getCname())) {
				clients.performItemClick(clients.getAdapter().getView(i, null, clients), i, i);
				return;
			}
		}
		throw new AssertionError("no client " + name);
	}

	@Test
	public void goodsUpkeepFromTheMenuAddsABarcodeInANewUnitToTheGoods() {
		GoodsMaintainActivity list = goodsList(null);
		// The first page holds 10 records.
		assertEquals(10, shownRecords(list).size());
		list.findViewById(R.id.add_goods_barcode).performClick();
		AddGoodsBarCodeActivity add = follow(nextStarted(list));
		pickClient(add.findViewById(R.id.clinet_name), "华东商贸");
		scan(add.findViewById(R.id.merchant_bar_code), "SKU-Q01");
		Spinner units = add.findViewById(R.id.sp_number_nunit);
		// The unit spinner is filled with the found goods' unit names. Its first entry is the sign
		// that the lookup has been applied.
		waitUntil("the goods' unit names", () -> "瓶".equals(units.getAdapter().getItem(0)));
		// the focus then moves to the barcode, which looks the merchant code up again
		waitForCall("requestUnitConvert", 3);
		settle();
		// Picks the unit at position 2. It is saved as unit code "T" on the new barcode and its
		// unit row.
		units.setSelection(2);
		idle();
		type(add, R.id.et_number, "120");
		type(add, R.id.goods_bar_code, "6901234517042");
		type(add, R.id.et_length, "120");
		type(add, R.id.et_width, "100");
		type(add, R.id.et_height, "150");
		type(add, R.id.et_weight, "80");
		add.findViewById(R.id.bt_submit).performClick();
		waitForToast(app.getString(R.string.save_success));

		// Both a barcode row and a unit row for goods QG01 are written. The length is stored in
		// decimal form.
		assertEquals("T", wms.store().find("barcodes", "cbarcode", "6901234517042").getString("unit"));
		JSONObject pallet = wms.store().find("units", "goodsid", "QG01", "unitcode", "T");
		assertEquals("120", pallet.getString("unitamount"));
		assertEquals("120.0", pallet.getString("length"));
		// After saving, the barcode field is emptied.
		assertEquals("", ((EditText) add.findViewById(R.id.goods_bar_code)).getText().toString());

		add.findViewById(R.id.back_to).performClick();
		GoodsMaintainActivity again = goodsList(add);
		// Filtering by the new barcode finds one record, under the merchant code it was added for.
		GoodsMaintain shown = filter(again, "6901234517042", 1).get(0);
		assertEquals("SKU-Q01", shown.getOuterid());
		TextView unit = record(again, 0).findViewById(R.id.number_unit);
		assertEquals(app.getString(R.string.list_layout_goods_maintain_text_1) + "托", unit.getText().toString());
	}

	@Test
	public void editingTheTickedRecordChangesTheGoodsBarcode() {
		GoodsMaintainActivity list = goodsList(null);
		filter(list, "6901234517028", 1);
		list.findViewById(R.id.update_goods).performClick();
		// Update with nothing ticked toasts and does not open the editor.
		assertEquals(app.getString(R.string.gm_1), ShadowToast.getTextOfLatestToast());

		record(list, 0).findViewById(R.id.checked).performClick();
		list.findViewById(R.id.update_goods).performClick();
		AddGoodsBarCodeActivity edit = follow(nextStarted(list));
		EditText barcode = edit.findViewById(R.id.goods_bar_code);
		assertEquals("6901234517028", barcode.getText().toString());
		// The editor opens filled with the ticked record's barcode and unit count.
		assertEquals("12", ((EditText) edit.findViewById(R.id.et_number)).getText().toString());
		barcode.setText("6901234517059");
		edit.findViewById(R.id.bt_submit).performClick();
		waitForToast(app.getString(R.string.update_success));
		waitForStart(edit, GoodsMaintainActivity.class);

		// The old barcode row is gone. The new one keeps the goods and unit of the old one.
		assertNull(wms.store().find("barcodes", "cbarcode", "6901234517028"));
		JSONObject changed = wms.store().find("barcodes", "cbarcode", "6901234517059");
		assertEquals("QG01", changed.getString("goodsid"));
		assertEquals("X", changed.getString("unit"));
	}

	@Test
	public void deletingTheTickedRecordTakesItsBarcodeAway() {
		GoodsMaintainActivity list = goodsList(null);
		filter(list, "6901234500042", 1);
		record(list, 0).findViewById(R.id.checked).performClick();
		list.findViewById(R.id.delete_goodsmaintain).performClick();
		// Waits on the `error_input` toast. The success toast is checked among all toasts shown,
		// since it need not be the latest.
		waitForToast(app.getString(R.string.error_input));
		assertTrue(ShadowToast.showedToast("删除成功1条"));
		assertEquals(0, shownRecords(list).size());
		assertNull(wms.store().find("barcodes", "cbarcode", "6901234500042"));
		// Deleting a barcode leaves the goods' unit row in place.
		assertEquals(1, wms.store().where("units", "goodsid", "G002", "unitcode", "X").size());
	}

	@Test
	public void theListFiltersByClientAndMerchantCodeAndPagesTenAtATime() {
		GoodsMaintainActivity list = goodsList(null);
		pickClient(list.findViewById(R.id.cb_client), "鞋服旗舰店");
		int shoes = 0;
		// Expects one record per barcode of the client's goods, capped at a 10-record first page.
		for (JSONObject goods : wms.store().where("goods", "clientid", "CL02")) {
			shoes += wms.store().where("barcodes", "goodsid", goods.getString("goodsid")).size();
		}
		int expected = Math.min(10, shoes);
		waitUntil(expected + " records of the client", () -> shownRecords(list).size() == expected);
		for (GoodsMaintain shown : shownRecords(list)) {
			assertEquals("鞋服旗舰店", shown.getCname());
		}

		list.findViewById(R.id.select_type).performClick();
		ListView types = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// Type option 1 is the one under which the text filter matches merchant codes. Here
		// SKU-Q01 matches two barcodes.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		pickClient(list.findViewById(R.id.cb_client), "华东商贸");
		waitUntil("the client's records", () -> shownRecords(list).stream().allMatch(g -> "华东商贸".equals(g.getCname())));
		List<GoodsMaintain> byCode = filter(list, "SKU-Q01", 2);
		assertEquals("6901234517011", byCode.get(0).getCbarcode());
		assertEquals("6901234517028", byCode.get(1).getCbarcode());

		type(list, R.id.receiptcode_edit, "");
		// The filter text is cleared before choosing all clients, so the list returns to
		// unfiltered pages of 10.
		pickClient(list.findViewById(R.id.cb_client), "全部");
		waitForCall("requestUnitConvert", 5);
		waitUntil("10 records", () -> shownRecords(list).size() == 10);
		int all = wms.store().table("barcodes").size();
		ListAdapter rows = records(list).getAdapter();
		// Clicking the last adapter row, the list footer, loads the next page. That gives 20
		// records, or every barcode if there are fewer.
		rows.getView(rows.getCount() - 1, null, records(list)).performClick();
		waitUntil(Math.min(20, all) + " records", () -> shownRecords(list).size() == Math.min(20, all));
	}

	@Test
	public void theFirstPageLoadsMoreAndTheBarcodeTypeFiltersByBarcode() {
		GoodsMaintainActivity list = goodsList(null);
		waitUntil("10 records", () -> shownRecords(list).size() == 10);
		int all = wms.store().table("barcodes").size();
		ListAdapter rows = records(list).getAdapter();
		rows.getView(rows.getCount() - 1, null, records(list)).performClick();
		waitUntil(Math.min(20, all) + " records", () -> shownRecords(list).size() == Math.min(20, all));

		list.findViewById(R.id.select_type).performClick();
		ListView types = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// Type option 0 shows the `gm_5` label and makes the filter match barcodes.
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		assertEquals(app.getString(R.string.gm_5), ((TextView) list.findViewById(R.id.select_type)).getText().toString());
		List<GoodsMaintain> byBarcode = filter(list, "6901234517028", 1);
		assertEquals("SKU-Q01", byBarcode.get(0).getOuterid());
	}

	@Test
	public void theEditorChecksClientMerchantCodeAndBarcodeAndShowsARefusal() {
		GoodsMaintainActivity list = goodsList(null);
		list.findViewById(R.id.add_goods_barcode).performClick();
		AddGoodsBarCodeActivity add = follow(nextStarted(list));
		// Submitting before a client is picked is refused with a toast.
		add.findViewById(R.id.bt_submit).performClick();
		assertEquals(app.getString(R.string.select_client), ShadowToast.getTextOfLatestToast());

		pickClient(add.findViewById(R.id.clinet_name), "华东商贸");
		// An unknown merchant code toasts. `enter` then waits out the Enter throttle before the
		// next scan.
		scan(add.findViewById(R.id.merchant_bar_code), "SKU-NONE");
		waitForToast("商家编码不存在");
		enter(add.findViewById(R.id.merchant_bar_code), "SKU-001");
		// found: the focus moves to the barcode, which looks the merchant code up again
		waitForCall("requestUnitConvert", 4);
		settle();
		// A found goods fills the size fields, here with a length of 0.0.
		assertEquals("0.0", ((EditText) add.findViewById(R.id.et_length)).getText().toString());
		type(add, R.id.et_number, "1");
		add.findViewById(R.id.bt_submit).performClick();
		// With a count but no barcode, the save is refused with a toast.
		assertEquals(app.getString(R.string.add_barcode), ShadowToast.getTextOfLatestToast());

		type(add, R.id.goods_bar_code, "6901234500028");
		add.findViewById(R.id.bt_submit).performClick();
		// A barcode that already exists is refused by the server. Its row keeps unit "X".
		waitForToast("条码6901234500028已存在");
		assertEquals("X", wms.store().find("barcodes", "cbarcode", "6901234500028").getString("unit"));
	}
}
