/*
 * Drives the receiving screens end to end, the way a user would reach them from the main menu:
 * receiving against a scanned inbound order, receiving without an order, and quick
 * receive-and-shelve. Each test clicks and scans through a chain of activities and follows each
 * started intent into the next screen. It waits for the named server calls, toasts and dialogs the
 * screens produce, then checks the records left in the `wms` store. The private helpers each open
 * one screen or repeat one input, so the tests can share the common starting paths.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.GoodsList_SetActivity;
import com.veltania.barandroid.activity.GoodsReceiptMainActivity;
import com.veltania.barandroid.activity.GoodsReceiptRuleActivity;
import com.veltania.barandroid.activity.GoodsReceiptfindActivity;
import com.veltania.barandroid.activity.Goodslist_Activity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.activity.NoInstockReceiveInformationActivity;
import com.veltania.barandroid.activity.NoInstockReceivePreviewActivity;
import com.veltania.barandroid.activity.NoInstockReceiveSelectUserActivity;
import com.veltania.barandroid.activity.QuickWarehousingActivity;
import com.veltania.barandroid.activity.QuickWarehousingDetailActivity;
import com.veltania.barandroid.activity.SeriallistActivity;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.common.SharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Jobs: receive against an inbound order, without one, and quick receive-and-shelve. */
public class ReceiveJobTest extends WmsTestBase {

	/** Starts the menu and clicks an entry; the screen it starts. */
	private <A extends Activity> A fromMenu(int entry) {
		// The menu only opens for a logged-in session, so the login state is set before the menu
		// activity starts.
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(entry).performClick();
		// The return type is inferred at the call site, so the caller's variable type decides
		// which activity class it is cast to.
		return follow(nextStarted(menu));
	}

	/**
	 * The next screen is started only after asynchronous work ends, so this polls until the
	 * activity has a started intent instead of reading it at once.
	 */
	private Intent waitForNext(Activity from) {
		waitUntil("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return nextStarted(from);
	}

	/**
	 * All three checks are needed: a dialog that was shown earlier, or a different one, stays the
	 * latest until replaced, so the wanted view id proves it is the expected dialog.
	 */
	private Dialog waitForDialog(int viewId) {
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * EditText is also a TextView, so this reads both labels and input fields.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The order screen of an inbound order, reached from the menu by scanning its code. */
	private GoodsReceiptfindActivity orderScreen(String fromcode) {
		// The order code is scanned only after the main screen's own detail request, so the scan
		// cannot race the list loading.
		GoodsReceiptMainActivity main = fromMenu(R.id.main_goods_receipts);
		// Waits until the requestInstockDetail call has been made once.
		waitForCall("requestInstockDetail", 1);
		scan((EditText) main.findViewById(R.id.receiptcode_edit), fromcode);
		GoodsReceiptfindActivity find = follow(waitForNext(main));
		waitForCall("getIndustry", 1);
		return find;
	}

	@Test
	public void receivesPartOfAnOrderLineOnAPallet() {
		// the device's clock shows a time past 14:00
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone so local time reads 14 o'clock. For example, at 03:xx UTC the
		// offset is 14-3=11, giving "GMT+11:00"; at 20:xx UTC it is -6, giving "GMT-06:00". %+03d
		// always prints the sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
		GoodsReceiptfindActivity find = orderScreen("RK20261201001");
		// the box barcode of G001 counts one box (24 pieces)
		scan((EditText) find.findViewById(R.id.goodcode_edit), "6901234500028");
		// Scanning a box barcode fills the amount with the box's piece count, 24, rather than 1.
		waitUntil("the counted amount", () -> "24".equals(text(find, R.id.inamount)));
		assertEquals("矿泉水550ml", text(find, R.id.gname));
		// 24 is less than the 48 still waiting on the line, so Next shows a part-receipt
		// confirmation instead of moving on.
		find.findViewById(R.id.next).performClick();
		// 24 of 48 waiting: the screen asks to confirm a part receipt
		waitForDialog(R.id.submit).findViewById(R.id.submit).performClick();

		// Confirming in the dialog starts the rule screen, which asks for its rules with
		// getSJGZRule.
		GoodsReceiptRuleActivity rule = follow(nextStarted(find));
		waitForCall("getSJGZRule", 1);
		// the pallet code is made from the time, hour of the 24-hour clock
		assertEquals(new SimpleDateFormat("yyyyMMddHH").format(new Date()), text(rule, R.id.containerno).substring(0, 10));
		// Passing null restores the JVM's own default zone, so later tests do not run with the
		// shifted clock.
		TimeZone.setDefault(null);
		((EditText) rule.findViewById(R.id.toitem)).setText("A-01-01");
		rule.findViewById(R.id.next).performClick();
		// The success dialog is told apart from the earlier confirmation by its tv_number view.
		TextView done = (TextView) waitForDialog(R.id.tv_number).findViewById(R.id.tv_number);
		assertEquals(app.getString(R.string.sh_seccessful) + "24件" + app.getString(R.string.grr_4), done.getText().toString());

		// Exactly one reception row shows that the part receipt wrote one record for line ID001,
		// not one per piece.
		List<JSONObject> reces = wms.store().where("instockreces", "instockid", "I001");
		assertEquals(1, reces.size());
		assertEquals("ID001", reces.get(0).getString("instockdetailid"));
		assertEquals("24", reces.get(0).getString("amount"));
		assertEquals("200", reces.get(0).getString("recestatus"));
		// Location A-01-01, typed on the rule screen, is stored under its id L01.
		assertEquals("L01", reces.get(0).getString("whitemid"));
		assertEquals(text(rule, R.id.containerno), reces.get(0).getString("containerno"));
		assertEquals("24", wms.store().find("instockDetails", "instockdetailid", "ID001").getString("receivedamount"));
		// The order's first status is 100 while it is only partly received; receiving all of an
		// order gives 200, as the serial test shows.
		assertEquals("100", wms.store().find("instocks", "instockid", "I001").getString("firststatus"));
	}

	/** Scans again into a field: the screens ignore a second Enter within half a second. */
	private void scanAgain(EditText field, String text) {
		// 600 ms is past the screens' 500 ms guard, so the second Enter is not dropped.
		pause(600);
		scan(field, text);
	}

	/** Clicks a button again: its listener ignores clicks within 800 ms of the last one. */
	private void clickAgain(View button) {
		// 900 ms clears the 800 ms guard on the button's listener.
		pause(900);
		button.performClick();
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, so the test runner can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

	/** Scans a goods code on the order screen and waits until its line shows with the counted amount. */
	private void scanGoods(GoodsReceiptfindActivity find, String code, String counted) {
		scan((EditText) find.findViewById(R.id.goodcode_edit), code);
		// Waiting on the amount, not on the scan, covers the server round trip that fills the
		// line.
		waitUntil("the line of " + code, () -> counted.equals(text(find, R.id.inamount)));
	}

	/** The rule screen (pallet and location) the screen started, once asked for its rules. */
	private GoodsReceiptRuleActivity ruleScreen(Activity from) {
		// Reads the intent already started, so callers must have triggered the start first.
		GoodsReceiptRuleActivity rule = follow(nextStarted(from));
		waitForCall("getSJGZRule", 1);
		return rule;
	}

	@Test
	public void serialGoodsReceiveTheWholeOrder() {
		GoodsReceiptfindActivity find = orderScreen("RK20261202001");
		// 6901234500059 is the goods G003 that the last assertion checks, and it counts one piece
		// per scan.
		scanGoods(find, "6901234500059", "1");
		((EditText) find.findViewById(R.id.inamount)).setText("2");
		find.findViewById(R.id.next).performClick();
		GoodsReceiptRuleActivity rule = ruleScreen(find);
		// Goods received with serials go from the rule screen to the serial list, not straight to
		// a done dialog.
		rule.findViewById(R.id.next).performClick();

		SeriallistActivity serials = follow(nextStarted(rule));
		EditText serial = (EditText) serials.findViewById(R.id.serial_edit);
		scan(serial, "");
		// An empty scan is refused on the device, so the toast can be read at once with no wait.
		assertEquals(app.getString(R.string.orderNumberCannotBeNull), ShadowToast.getTextOfLatestToast());
		scan(serial, "SN-0001");
		// An existing serial is only found by asking the server, hence the wait for the toast.
		waitForToast("序列号SN-0001已存在");
		scan(serial, "SN-1001");
		// The counter reads scanned/planned, here 1 of the 2 entered as the amount.
		waitUntil("one serial", () -> "1/2".equals(text(serials, R.id.cound)));
		scan(serial, "SN-1001");
		// A serial repeated within this list is caught on the device, before any server call.
		assertEquals(app.getString(R.string.orderNumberRepetition), ShadowToast.getTextOfLatestToast());
		scan(serial, "SN-1002");
		waitUntil("two serials", () -> "2/2".equals(text(serials, R.id.cound)));
		serials.findViewById(R.id.next).performClick();

		TextView done = (TextView) waitForDialog(R.id.tv_number).findViewById(R.id.tv_number);
		assertEquals(app.getString(R.string.instockIsDone), done.getText().toString());
		// The whole order is now received, so its first status is 200, not the 100 of a part
		// receipt.
		assertEquals("200", wms.store().find("instocks", "instockid", "RCI01").getString("firststatus"));
		JSONObject rece = wms.store().find("instockreces", "instockdetailid", "RCD01");
		assertEquals("2", rece.getString("amount"));
		// Serials are linked to the reception by its instockreceid, one row per scanned number.
		assertEquals(2, wms.store().where("serials", "instockreceid", rece.getString("instockreceid")).size());
		assertNotNull(wms.store().find("serials", "serialnumber", "SN-1002", "goodsid", "G003"));
	}

	@Test
	public void overReceiptAndATypedPalletAreSetInTheListSettings() {
		// opening receiving resets the receiving switches but keeps the printer settings
		SharedUtil.putBoolean(app, "GoodsReceive/syxcs", true);
		PrintConfigUtil.saveSocket("127.0.0.1:8082", app);
		GoodsReceiptfindActivity find = orderScreen("RK20261201001");
		// The printer socket saved before opening survives, unlike the receiving switch set above.
		assertEquals("127.0.0.1:8082", PrintConfigUtil.loadSocket(app));
		scanGoods(find, "6901234500011", "1");
		((EditText) find.findViewById(R.id.inamount)).setText("60");
		find.findViewById(R.id.next).performClick();
		// 60 exceeds the 48 waiting on the line, and over-receipt is off, so Next refuses with
		// grf_9.
		assertEquals(app.getString(R.string.grf_9), ShadowToast.getTextOfLatestToast());

		find.findViewById(R.id.receiptslist).performClick();
		Goodslist_Activity list = follow(nextStarted(find));
		waitForCall("getInstockShopMessageList", 1);
		list.findViewById(R.id.set_receiptslist).performClick();
		GoodsList_SetActivity set = follow(nextStarted(list));
		set.findViewById(R.id.overcharge_selecet).performClick();
		set.findViewById(R.id.LPN_selecet).performClick();
		// Going back from the settings starts a new list screen rather than returning to the old
		// one, so the new intent is followed.
		set.onBackPressed();
		Goodslist_Activity list2 = follow(nextStarted(set));
		ListView rows = (ListView) list2.findViewById(R.id.expandableListViewGoods);
		waitUntil("the order lines", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// The list carries a header view, so the row count comes from the wrapped adapter; this
		// order has 2 lines.
		ListAdapter lines = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertEquals(2, lines.getCount());
		// Ticking the first row's checkbox chooses line ID001 for the next screen.
		lines.getView(0, null, rows).findViewById(R.id.f_select).performClick();
		list2.findViewById(R.id.ok_next).performClick();

		GoodsReceiptfindActivity find2 = follow(nextStarted(list2));
		// getUnit has now been called twice: once for the first scan and once for the chosen line.
		waitForCall("getUnit", 2);
		// The amount field only becomes editable once the chosen line has loaded.
		waitUntil("the chosen line", () -> find2.findViewById(R.id.inamount).isEnabled());
		find2.findViewById(R.id.setcbarcode).performClick();
		((EditText) find2.findViewById(R.id.inamount)).setText("60");
		// With over-receipt now on, the same 60 passes, 12 above the 48 planned.
		find2.findViewById(R.id.next).performClick();
		GoodsReceiptRuleActivity rule = ruleScreen(find2);
		// the pallet code is typed, not made
		assertEquals("", text(rule, R.id.containerno));
		((EditText) rule.findViewById(R.id.containerno)).setText("P-0001");
		rule.findViewById(R.id.next).performClick();
		waitForDialog(R.id.tv_number);
		assertEquals("60", wms.store().find("instockDetails", "instockdetailid", "ID001").getString("receivedamount"));
		assertEquals("P-0001", wms.store().find("instockreces", "instockid", "I001").getString("containerno"));
		// 60 received on a 48-piece line still leaves the order at 100, since its status stays
		// 100.
		assertEquals("100", wms.store().find("instocks", "instockid", "I001").getString("firststatus"));
	}

	@Test
	public void inputMistakesGetTheScreensMessages() {
		GoodsReceiptMainActivity main = fromMenu(R.id.main_goods_receipts);
		scan((EditText) main.findViewById(R.id.receiptcode_edit), "RK00000000000");
		// An order code the server does not know gives grm_1 and starts no screen, so the test can
		// go on from this screen.
		waitForToast(app.getString(R.string.grm_1));

		GoodsReceiptfindActivity find = orderScreen("RK20261201001");
		scan((EditText) find.findViewById(R.id.goodcode_edit), "6901234500059");
		// 6901234500059 belongs to G003, which is not on order RK20261201001, so it is refused
		// with grf_1.
		waitForToast(app.getString(R.string.grf_1));
		// The goods field takes scans that come less than half a second apart only through
		// scanAgain.
		scanAgain((EditText) find.findViewById(R.id.goodcode_edit), "6901234500011");
		waitUntil("the line of G001", () -> "1".equals(text(find, R.id.inamount)));
		EditText cbarcode = (EditText) find.findViewById(R.id.cbarcode);
		// A confirmation barcode that differs from the goods' own barcode is refused with niri_1.
		cbarcode.setText("6901234500035");
		find.findViewById(R.id.next).performClick();
		assertEquals(app.getString(R.string.niri_1), ShadowToast.getTextOfLatestToast());
		cbarcode.setText("6901234500011");
		((EditText) find.findViewById(R.id.inamount)).setText("");
		// The second click on the same button must wait out its 800 ms guard to be handled.
		clickAgain(find.findViewById(R.id.next));
		assertEquals(app.getString(R.string.niri_2), ShadowToast.getTextOfLatestToast());
		// Neither mistake reached the server, so no reception was written for order I001.
		assertTrue(wms.store().where("instockreces", "instockid", "I001").isEmpty());
	}

	@Test
	public void theStandInRefusesAnUnknownLocationAndAnAmountNoLongerWaiting() {
		GoodsReceiptfindActivity find = orderScreen("RK20261201001");
		scanGoods(find, "6901234500028", "24");
		find.findViewById(R.id.next).performClick();
		waitForDialog(R.id.submit).findViewById(R.id.submit).performClick();
		GoodsReceiptRuleActivity rule = ruleScreen(find);
		EditText toitem = (EditText) rule.findViewById(R.id.toitem);
		toitem.setText("Z-99-99");
		rule.findViewById(R.id.next).performClick();
		// The server rejects the unknown location, and the screen clears the field.
		waitForToast("库位Z-99-99不存在");
		assertEquals("", toitem.getText().toString());

		// meanwhile another device received 40 of the 48
		wms.store().find("instockDetails", "instockdetailid", "ID001").put("receivedamount", "40");
		// Location A-01-01 is not typed again here, since the rule screen keeps the earlier one.
		rule.findViewById(R.id.next).performClick();
		waitForToast("收货数量超过待收货数量");
		// Both refusals left the store without a reception for the order.
		assertTrue(wms.store().where("instockreces", "instockid", "I001").isEmpty());
	}

	@Test
	public void shoeClientFindsGoodsByItemNumber() {
		GoodsReceiptfindActivity find = orderScreen("RK20261202003");
		TextView type = (TextView) find.findViewById(R.id.select_type);
		// The lookup-type choice only shows once the order's industry has been loaded, as it is
		// for this shoe client's order.
		waitUntil("the item-number choice", () -> type.getVisibility() == View.VISIBLE);
		type.performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		// Choosing the third entry (index 2) switches the lookup to item number, labelled grf_7;
		// position and id are both 2.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		assertEquals(app.getString(R.string.grf_7), type.getText().toString());

		// With item-number lookup, HX-2026 is matched against the goods' industryattr1 instead of
		// a barcode.
		scanGoods(find, "HX-2026", "1");
		assertEquals("帆布鞋", text(find, R.id.gname));
		assertEquals("HX-2026", text(find, R.id.tv_receipt_huohao));
	}

	@Test
	public void anItemNumberOnTwoLinesListsTheirSizesAndColours() {
		// A second goods with the same item number HX-2026, in size 40 and black, is added on its
		// own line of order RCI03, so a scan matches two lines.
		wms.store().insert("goods", JSONObject.parseObject("{\"goodsid\":\"RCG03\",\"clientid\":\"CL02\",\"gname\":\"帆布鞋\","
				+ "\"outerid\":\"SHOE-RC03\",\"carry\":\"1\",\"inserial\":\"0\",\"industryattr1\":\"HX-2026\","
				+ "\"industryattr2\":\"40\",\"industryattr3\":\"黑色\"}"));
		wms.store().insert("instockDetails", JSONObject.parseObject("{\"instockdetailid\":\"RCD09\",\"instockid\":\"RCI03\","
				+ "\"goodsid\":\"RCG03\",\"planamount\":\"4\",\"receivedamount\":\"0\",\"stockstatus\":\"ZC\"}"));
		GoodsReceiptfindActivity find = orderScreen("RK20261202003");
		TextView type = (TextView) find.findViewById(R.id.select_type);
		waitUntil("the item-number choice", () -> type.getVisibility() == View.VISIBLE);
		type.performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);

		scan((EditText) find.findViewById(R.id.goodcode_edit), "HX-2026");
		// With more than one match the screen shows a dialog listing the lines to choose from.
		ListView lines = (ListView) waitForDialog(R.id.list_dialog_fragemnt).findViewById(R.id.list_dialog_fragemnt);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			View line = lines.getAdapter().getView(i, null, lines);
			shown.add(((TextView) line.findViewById(R.id.tv_size)).getText() + "/"
					+ ((TextView) line.findViewById(R.id.tv_color)).getText());
		}
		// Sorting makes the check independent of the order in which the adapter lists the lines.
		Collections.sort(shown);
		assertEquals("[39/白色, 40/黑色]", shown.toString());
	}

	@Test
	public void palletAndDatesFollowTheGoodsRules() {
		// Stock of RCG01 already on A-01-01 with production date 2027-01-01 is the reference for
		// the date check below.
		wms.store().insert("stock", JSONObject.parseObject("{\"stockinfoid\":\"RCS01\",\"warehouseid\":\"W01\","
				+ "\"whitemid\":\"L01\",\"wibarcode\":\"A-01-01\",\"goodsid\":\"RCG01\",\"clientid\":\"CL01\","
				+ "\"amount\":\"10\",\"produceddate\":\"2027-01-01\"}"));
		GoodsReceiptfindActivity find = orderScreen("RK20261202002");
		scanGoods(find, "6901234500103", "1");
		// The goods' rules label the second parameter "SSCC:", and Next refuses with niri_3 while
		// it is empty.
		assertEquals("SSCC:", text(find, R.id.param2));
		find.findViewById(R.id.next).performClick();
		assertEquals(app.getString(R.string.niri_3), ShadowToast.getTextOfLatestToast());

		// a GS1 pallet label fills the SSCC and the batch
		scan((EditText) find.findViewById(R.id.scan_attr_text), "00" + "169012340000000017" + "10" + "LOT20261");
		assertEquals("169012340000000017", text(find, R.id.param2e));
		assertEquals("LOT20261", text(find, R.id.param1e));
		// stock with a later production date asks first; no clears the date
		EditText produced = (EditText) find.findViewById(R.id.produced_dateE);
		scan(produced, "2026-12-01");
		// 2026-12-01 is before the stock's 2027-01-01, so the screen asks first; cancelling clears
		// the date.
		waitForDialog(R.id.button_dialog_cancel).findViewById(R.id.button_dialog_cancel).performClick();
		assertEquals("", produced.getText().toString());
		scanAgain(produced, "2027-02-01");
		// Production 2027-02-01 yields expiry 2029-01-31, the day before the date two years on.
		waitUntil("the expiry date", () -> "2029-01-31".equals(text(find, R.id.expiration_dateE)));

		// this pallet has been received on the order already
		JSONObject earlier = new JSONObject();
		earlier.put("instockid", "RCI02");
		earlier.put("attribute2", "169012340000000017");
		wms.store().insert("instockreces", earlier);
		((EditText) find.findViewById(R.id.inamount)).setText("100");
		clickAgain(find.findViewById(R.id.next));
		waitForToast("该托盘号在当前单据重已存在");
		// The refusal starts no rule screen.
		assertEquals(null, shadowOf(find).peekNextStartedActivity());
	}

	/** From the menu, client 华东商贸 (the first), a box of G001 received on location A-01-02. */
	private GoodsReceiptRuleActivity receiveWithoutOrder() {
		// The intent is followed at once here, unlike in the next step, since the menu starts its
		// screen on the click.
		NoInstockReceiveSelectUserActivity select = fromMenu(R.id.main_goods_receipts_no_instock);
		waitForCall("requestClientinfo", 1);
		// The first client in the loaded list is shown by default, so submitting without choosing
		// picks 华东商贸.
		waitUntil("the client list", () -> "华东商贸".equals(text(select, R.id.selectUser)));
		select.findViewById(R.id.submit).performClick();
		NoInstockReceiveInformationActivity info = follow(waitForNext(select));
		return receiveBox(info);
	}

	/**
	 * The screen after the rule screen differs by case (done dialog or serial list), so the rule
	 * screen is returned for callers to follow.
	 */
	private GoodsReceiptRuleActivity receiveBox(NoInstockReceiveInformationActivity info) {
		scan((EditText) info.findViewById(R.id.fromcode), "6901234500028");
		waitUntil("the box", () -> "24".equals(text(info, R.id.inamount)));
		info.findViewById(R.id.submit).performClick();
		GoodsReceiptRuleActivity rule = ruleScreen(info);
		((EditText) rule.findViewById(R.id.toitem)).setText("A-01-02");
		rule.findViewById(R.id.next).performClick();
		return rule;
	}

	@Test
	public void receivesWithoutAnOrderAndGeneratesOne() {
		GoodsReceiptRuleActivity rule = receiveWithoutOrder();
		// The cancel button only appears on the no-order done dialog, which tells it apart from
		// other dialogs.
		Dialog done = waitForDialog(R.id.cancel);
		assertEquals(app.getString(R.string.sh_seccessful) + "24件" + app.getString(R.string.goods),
				((TextView) done.findViewById(R.id.tv_number)).getText().toString());
		// The generated order's id is kept in shared preferences while the receipt is pending.
		String instockid = LoginSetInfoUtil.getSharedP(app, "NoInstockReceive/instockid");
		// A generated order stays at status 10 until the preview is finished.
		assertEquals("10", wms.store().find("instocks", "instockid", instockid).getString("firststatus"));
		done.findViewById(R.id.cancel).performClick();

		NoInstockReceivePreviewActivity preview = follow(nextStarted(rule));
		ListView rows = (ListView) preview.findViewById(R.id.expandableListViewInstock);
		waitUntil("the received lines", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("24", ((TextView) row.findViewById(R.id.amount)).getText().toString());
		// The row must be ticked before edit opens, since edit works on the selected lines.
		row.findViewById(R.id.f_select).performClick();
		preview.findViewById(R.id.edit).performClick();
		Dialog edit = waitForDialog(R.id.save);
		((EditText) edit.findViewById(R.id.amount)).setText("30");
		edit.findViewById(R.id.save).performClick();
		waitForToast(app.getString(R.string.edit_success));
		// Finishing the preview moves the order to 200 and returns to client selection.
		preview.findViewById(R.id.next).performClick();
		waitForToast(app.getString(R.string.sh_seccessful));
		assertEquals(NoInstockReceiveSelectUserActivity.class.getName(), nextStarted(preview).getComponent().getClassName());

		JSONObject order = wms.store().find("instocks", "instockid", instockid);
		assertEquals("200", order.getString("firststatus"));
		assertEquals("CL01", order.getString("clientid"));
		JSONObject rece = wms.store().find("instockreces", "instockid", instockid);
		assertEquals("30", rece.getString("amount"));
		assertEquals("L02", rece.getString("whitemid"));
		assertEquals("200", rece.getString("recestatus"));
		// Finishing clears the pending id, so the next visit starts a new receipt.
		assertEquals(null, LoginSetInfoUtil.getSharedP(app, "NoInstockReceive/instockid"));
	}

	@Test
	public void aPendingReceiptResumesAfterLeavingOrIsDiscarded() {
		GoodsReceiptRuleActivity rule = receiveWithoutOrder();
		// Submit in the done dialog goes on receiving on the same order, back to the information
		// screen.
		waitForDialog(R.id.submit).findViewById(R.id.submit).performClick();
		assertEquals(NoInstockReceiveInformationActivity.class.getName(), nextStarted(rule).getComponent().getClassName());
		String instockid = LoginSetInfoUtil.getSharedP(app, "NoInstockReceive/instockid");

		// back from the menu later: the screen offers to go on with the pending receipt
		NoInstockReceiveSelectUserActivity select = fromMenu(R.id.main_goods_receipts_no_instock);
		// With a pending id stored, opening the screen first offers to resume, naming the pending
		// client.
		Dialog resume = waitForDialog(R.id.tv_number);
		assertEquals(app.getString(R.string.nirsu_1) + "华东商贸" + app.getString(R.string.nirsu_2),
				((TextView) resume.findViewById(R.id.tv_number)).getText().toString());
		resume.findViewById(R.id.submit).performClick();
		receiveBox(follow(nextStarted(select)));
		waitForDialog(R.id.cancel);
		// wdshAddInstock ran once in all, so the resumed receipt added a second line to the
		// existing order instead of creating another.
		assertEquals(1, wms.calls().stream().filter("wdshAddInstock"::equals).count());
		assertEquals(2, wms.store().where("instockDetails", "instockid", instockid).size());

		// or discards it
		fromMenu(R.id.main_goods_receipts_no_instock);
		// Cancelling the offer discards the pending receipt through wdshClearData.
		waitForDialog(R.id.tv_number).findViewById(R.id.cancel).performClick();
		waitForCall("wdshClearData", 1);
		// The id is removed after the server call returns, hence the wait.
		waitUntil("the pending receipt to be forgotten", () -> LoginSetInfoUtil.getSharedP(app, "NoInstockReceive/instockid") == null);
		// Discarding removes the order and all its lines from the store.
		assertEquals(null, wms.store().find("instocks", "instockid", instockid));
		assertTrue(wms.store().where("instockDetails", "instockid", instockid).isEmpty());
	}

	@Test
	public void serialGoodsWithoutAnOrderAreReceivedAtTheFirstPress() {
		NoInstockReceiveSelectUserActivity select = fromMenu(R.id.main_goods_receipts_no_instock);
		waitUntil("the client list", () -> "华东商贸".equals(text(select, R.id.selectUser)));
		select.findViewById(R.id.selectUser).performClick();
		ListView clients = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_tab);
		// The second client (index 1) is chosen, which the order's clientid later shows as CL02.
		clients.performItemClick(clients.getAdapter().getView(1, null, clients), 1, 1);
		select.findViewById(R.id.submit).performClick();
		NoInstockReceiveInformationActivity info = follow(waitForNext(select));
		scan((EditText) info.findViewById(R.id.fromcode), "6901234500059");
		waitUntil("the goods", () -> "1".equals(text(info, R.id.inamount)));
		info.findViewById(R.id.submit).performClick();
		GoodsReceiptRuleActivity rule = ruleScreen(info);
		((EditText) rule.findViewById(R.id.toitem)).setText("A-01-02");
		rule.findViewById(R.id.next).performClick();

		SeriallistActivity serials = follow(waitForNext(rule));
		EditText serial = (EditText) serials.findViewById(R.id.serial_edit);
		scan(serial, "SN-2001");
		waitUntil("the serial", () -> "1/1".equals(text(serials, R.id.cound)));
		// One press of Next on the serial list finishes the receipt; the done dialog follows
		// without a preview step.
		serials.findViewById(R.id.next).performClick();
		waitForDialog(R.id.tv_number);
		String instockid = LoginSetInfoUtil.getSharedP(app, "NoInstockReceive/instockid");
		assertEquals("CL02", wms.store().find("instocks", "instockid", instockid).getString("clientid"));
		// The serial is stored with the generated order's id.
		assertNotNull(wms.store().find("serials", "serialnumber", "SN-2001", "instockid", instockid));
	}

	@Test
	public void inputMistakesWithoutAnOrderGetTheScreensMessages() {
		NoInstockReceiveSelectUserActivity select = fromMenu(R.id.main_goods_receipts_no_instock);
		waitUntil("the client list", () -> "华东商贸".equals(text(select, R.id.selectUser)));
		select.findViewById(R.id.submit).performClick();
		NoInstockReceiveInformationActivity info = follow(waitForNext(select));
		EditText code = (EditText) info.findViewById(R.id.fromcode);
		scan(code, "");
		// An empty goods code is refused on the device with toast_input_goodsbar1.
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		scan(code, "6901234500059");
		// 6901234500059 is not among the goods of the default first client, so the server refuses
		// it.
		waitForToast("该货主没有此商品");
		scan(code, "6901234500011");
		waitUntil("the goods", () -> "1".equals(text(info, R.id.inamount)));
		((EditText) info.findViewById(R.id.cbarcodeEdit)).setText("6901234500035");
		info.findViewById(R.id.submit).performClick();
		assertEquals(app.getString(R.string.niri_1), ShadowToast.getTextOfLatestToast());
		// None of the three mistakes started the next screen.
		assertEquals(null, shadowOf(info).peekNextStartedActivity());
	}

	/** The quick receipt screen of an inbound order, reached from the menu by scanning its code. */
	private QuickWarehousingDetailActivity quickScreen(String fromcode) {
		QuickWarehousingActivity quick = fromMenu(R.id.quick_warehousing);
		// Same order as the normal receiving path: wait for the list's detail request before
		// scanning the order code.
		waitForCall("requestInstockDetail", 1);
		scan((EditText) quick.findViewById(R.id.receiptcode_edit), fromcode);
		QuickWarehousingDetailActivity detail = follow(waitForNext(quick));
		waitForCall("getIndustry", 1);
		return detail;
	}

	@Test
	public void quickReceiptPutsTheGoodsOnTheLocation() {
		QuickWarehousingDetailActivity detail = quickScreen("RK20261201001");
		scan((EditText) detail.findViewById(R.id.goodcode_edit), "6901234500028");
		waitUntil("the box", () -> "24".equals(text(detail, R.id.inamount)));
		// The screen suggests A-01-01, but the typed location B-02-01 is the one used.
		assertEquals("A-01-01", text(detail, R.id.recommendedLocation));
		((EditText) detail.findViewById(R.id.wbarcode)).setText("B-02-01");
		detail.findViewById(R.id.next).performClick();
		Dialog confirm = waitForDialog(R.id.submit);
		assertEquals("是否上架到B-02-01库位", ((TextView) confirm.findViewById(R.id.tv_number)).getText().toString());
		confirm.findViewById(R.id.submit).performClick();
		waitForToast("上架完成");

		// B-02-01 is stored as location L03; the quick receipt puts the 24 pieces straight into
		// stock there, owned by client CL01.
		JSONObject stock = wms.store().find("stock", "whitemid", "L03", "goodsid", "G001");
		assertEquals("24", stock.getString("amount"));
		assertEquals("CL01", stock.getString("clientid"));
		assertEquals("24", wms.store().find("instockDetails", "instockdetailid", "ID001").getString("receivedamount"));
		// 24 of 48 leaves the order only partly received, at 100.
		assertEquals("100", wms.store().find("instocks", "instockid", "I001").getString("firststatus"));
	}

	@Test
	public void quickReceiptNeedsAKnownLocationAndEndsWithTheOrder() {
		QuickWarehousingDetailActivity detail = quickScreen("RK20261202003");
		scan((EditText) detail.findViewById(R.id.goodcode_edit), "6901234500110");
		waitUntil("the goods", () -> "1".equals(text(detail, R.id.inamount)));
		((EditText) detail.findViewById(R.id.inamount)).setText("6");
		detail.findViewById(R.id.next).performClick();
		// An empty location is refused on the device, with no server call.
		assertEquals("请输入上架库位", ShadowToast.getTextOfLatestToast());
		EditText location = (EditText) detail.findViewById(R.id.wbarcode);
		location.setText("Z-99-99");
		clickAgain(detail.findViewById(R.id.next));
		waitForToast("库位Z-99-99不存在");
		// The refused location created no stock.
		assertEquals(null, wms.store().find("stock", "goodsid", "RCG02"));

		location.setText("A-01-02");
		clickAgain(detail.findViewById(R.id.next));
		// The 6 pieces finish the order, so the screen reports it done and returns to the
		// order-code screen.
		waitForToast("该单入库完成");
		assertEquals(QuickWarehousingActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertEquals("6", wms.store().find("stock", "whitemid", "L02", "goodsid", "RCG02").getString("amount"));
		JSONObject order = wms.store().find("instocks", "instockid", "RCI03");
		// Finishing a quick receipt sets both statuses to 500, not the 200 of plain receiving.
		assertEquals("500", order.getString("firststatus"));
		assertEquals("500", order.getString("laststatus"));
	}

	@Test
	public void aClientsOrdersAreListedAndATapOpensOne() {
		GoodsReceiptMainActivity main = fromMenu(R.id.main_goods_receipts);
		ListView orders = (ListView) main.findViewById(R.id.list_receipttable);
		// Before a client is chosen, the list shows every client's orders awaiting receipt.
		waitUntil("all orders awaiting receipt", () -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
		waitForCall("requestClientinfos", 1);
		main.findViewById(R.id.selectUser).performClick();
		ListView clients = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_tab);
		// The client popup holds 3 entries once loaded.
		waitUntil("the clients", () -> clients.getAdapter() != null && clients.getAdapter().getCount() == 3);
		// The current wrapped adapter is kept so its replacement can be detected by identity.
		ListAdapter rows = ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter();
		clients.performItemClick(clients.getAdapter().getView(2, null, clients), 2, 2);
		// Choosing a client replaces the adapter asynchronously, so the wait is for a new adapter
		// object, not a count.
		waitUntil("the orders of 鞋服旗舰店", () -> ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter() != rows);
		View chosen = null;
		int at = 0;
		// Position 0 is the header, so data rows run from 1 to the wrapped count inclusive.
		for (int i = 1; i <= ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getCount(); i++) {
			View row = orders.getAdapter().getView(i, null, orders);
			assertEquals("鞋服旗舰店", ((TextView) row.findViewById(R.id.nameI)).getText().toString());
			if ("RK20261202003".equals(((TextView) row.findViewById(R.id.fromcodeI)).getText().toString())) {
				chosen = row;
				at = i;
			}
		}
		// The row's position and id both serve as the click's position and id.
		orders.performItemClick(chosen, at, at);

		follow(nextStarted(main));
		// Opening an order saves its client and order code in shared preferences for the order
		// screen.
		assertEquals("CL02", SharedUtil.getString(app, "GoodsReceive/clientid"));
		assertEquals("RK20261202003", SharedUtil.getString(app, "GoodsReceive/fromcode"));
	}
}
