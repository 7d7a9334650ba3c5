/*
 * Drives the picking screens end to end under Robolectric: tests reach a task list, order list or
 * cart screen through fromMenu, or start one with the extras a list tap sends. They then choose
 * the xianjian or bianjian mode, scan locations and barcodes, and finish through dialogs. Each
 * result is checked both on screen, through the texts and rows helpers, and in wms store tables
 * such as pickTaskds, pickTasks, printJobs and autoPrintTasks. Screens answer from timers and
 * calls and limit how often fields and buttons react, so tests wait on rows, toasts and dialogs
 * and sleep between steps; printerAt saves the printer settings the print flows read.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.DefinedPackingOrderActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.activity.PackingBJActivity;
import com.veltania.barandroid.activity.PackingCNActivity;
import com.veltania.barandroid.activity.PackingOrderListActivity;
import com.veltania.barandroid.activity.PackingXJActivity;
import com.veltania.barandroid.activity.PickUpTruckPackingActivity;
import com.veltania.barandroid.activity.PreviewActivity;
import com.veltania.barandroid.activity.TaskPackingActivity;
import com.veltania.barandroid.activity.TaskPackingBhActivity;
import com.veltania.barandroid.activity.TaskPackingCnActivity;
import com.veltania.barandroid.activity.TruckPackingOrderListActivity;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.model.packingOrder4;

import cpcl.PrinterHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Jobs: pick and sow outbound orders, store-processing picking, replenishment-picking list. */
public class PickJobTest extends WmsTestBase {

	// ---------------------------------------------------------------- helpers

	/** Logged in as zhangsan in W01, the menu entry clicked; the screen it starts. */
	private <A extends Activity> A fromMenu(int entry) {
		// Session first, then the menu; the click only records an intent, which nextStarted takes
		// and follow starts.
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(entry).performClick();
		return follow(nextStarted(menu));
	}

	/** Waits for the screen to start another one, and starts it. */
	private <A extends Activity> A next(Activity from) {
		// peekNextStartedActivity leaves the intent in place so nextStarted can take it after the
		// wait; needed where a screen starts the next one only once a call answers.
		waitUntil("the next screen from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(nextStarted(from));
	}

	/**
	 * Flattens a view tree into one string: a TextView gives its own text, a ViewGroup gives each
	 * child's text followed by '|', and any other view gives an empty string. For example, a row
	 * holding TextViews A and B gives "A|B|", and each nested group adds its own bars.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
			}
		}
		return sb.toString();
	}

	/** What a list shows, row by row. */
	private static List<String> rows(ListView list) {
		// A list without an adapter reads as no rows. Each row is built fresh by getView with no
		// recycled view, so it shows the adapter's current data.
		ListAdapter adapter = list.getAdapter();
		return IntStream.range(0, adapter == null ? 0 : adapter.getCount())
				.mapToObj(i -> texts(adapter.getView(i, null, list))).collect(Collectors.toList());
	}

	/** The row shows each of these texts. */
	private static void assertRow(ListView list, int i, String... parts) {
		// Matching is by substring, so a part can sit inside a longer text of the row.
		String row = rows(list).get(i);
		for (String part : parts) {
			assertTrue("row " + i + " " + row + " shows " + part, row.contains(part));
		}
	}

	private void waitForRows(ListView list, int count) {
		// The message is built once, when the wait begins, so a failure reports the rows as they
		// were then, not at the timeout.
		waitUntil(count + " rows (now " + rows(list) + ")",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** Taps the row showing this text. */
	private static void tapRow(ListView list, String text) {
		// The first row containing the text wins, so a text found in several rows taps the
		// earliest; the click passes the row's position as both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The showing dialog that holds a view of this id. */
	private Dialog dialogWith(int id) {
		// Waits for any showing dialog with the view, then returns the newest one by scanning the
		// shown dialogs from the end. The final throw is reached only if that dialog closed
		// between the wait and the scan.
		waitUntil("a dialog with view " + id, () -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && d.findViewById(id) != null));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError();
	}

	private void click(View view) {
		// Idling the main looper after the click runs what the click posted, so the next assertion
		// sees its effect.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject row(String table, String key, String value) {
		return wms.store().find(table, key, value);
	}

	/** The picking screen (XJ or BJ) showing the location to pick from. */
	private void waitForLocation(Activity screen, String location) {
		// The label fromitemcode shows the location to pick next; a change to another code means
		// the previous location was completed.
		waitUntil("location " + location, () -> location.equals(text(screen, R.id.fromitemcode)));
	}

	/** Scans the location and the goods barcode on a picking screen. */
	private void scanLocationAndGoods(Activity screen, String location, String barcode) throws InterruptedException {
		Thread.sleep(600); // the fields take one Enter per half second
		scan((EditText) screen.findViewById(R.id.fromitemcode_e), location);
		waitForToast(app.getString(R.string.toast_packing_kuwei_true)); // these toasts show from a timer
		scan((EditText) screen.findViewById(R.id.cbarcode_e), barcode);
	}

	/** Printer settings as the printer screen keeps them: the print agent at the stand-in. */
	private void printerAt(boolean orders, boolean waves) {
		// The orders and waves flags, the print agent address at the local port wms reports, and
		// the printer, staff and warehouse ids are all saved to the app's settings before any
		// screen reads them.
		PrintConfigUtil.save(orders, app);
		PrintConfigUtil.save2(waves, app);
		PrintConfigUtil.saveSocket("127.0.0.1:" + wms.port(), app);
		PrintConfigUtil.saveConfigID("P801", app);
		PrintConfigUtil.saveStaffID("S01", app);
		PrintConfigUtil.saveWareHouseID("W01", app);
	}

	/** The order list of task JH-PK-001 as a tap on the task list opens it. */
	private PackingOrderListActivity ordersOfFirstTask() {
		// The list must show the task's 2 orders before callers use it.
		Intent intent = new Intent(app, PackingOrderListActivity.class);
		intent.putExtra("task_packing_name", "JH-PK-001");
		intent.putExtra("isTaskName", "true");
		intent.putExtra("isSendcode", "sendcode");
		PackingOrderListActivity orders = start(PackingOrderListActivity.class, intent);
		waitForRows((ListView) orders.findViewById(R.id.list_packing_order), 2);
		return orders;
	}

	/** Picking first (XJ) the orders of task JH-PK-001, as its order list opens it. */
	private PackingXJActivity pickFirstTask() {
		PackingOrderListActivity orders = ordersOfFirstTask();
		// The mode is chosen before next_to, and the picking screen is returned once it shows the
		// first location, A-01-01.
		click(orders.findViewById(R.id.xianjian));
		click(orders.findViewById(R.id.next_to));
		PackingXJActivity xj = follow(nextStarted(orders));
		waitForLocation(xj, "A-01-01");
		return xj;
	}

	/** Picks while sowing (BJ) the list's orders at their one location, scans printer P801 in the
	 *  finish dialog; the wave id the auto-print task got. */
	private String sowOneLocationAndPrintTheWave(Activity orders, String location, String barcode) throws Exception {
		// The wave id is read from the first autoPrintTasks row, so that table must be empty when
		// this runs; the printer code is scanned into the finish dialog's field rather than
		// confirmed with submit.
		click(orders.findViewById(R.id.bianjian));
		click(orders.findViewById(R.id.next_to));
		PackingBJActivity bj = follow(nextStarted(orders));
		waitForLocation(bj, location);
		scanLocationAndGoods(bj, location, barcode);
		click(bj.findViewById(R.id.next_to));
		scan((EditText) dialogWith(R.id.et_print_number).findViewById(R.id.et_print_number), "P801");
		waitForToast("已提交打印");
		return wms.store().table("autoPrintTasks").get(0).getString("waveid");
	}

	/** Picks a row of the popup list last shown. */
	private void pickFromPopup(String text) {
		// The popup's list rows are matched by text, as in tapRow.
		PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
		tapRow((ListView) popup.getContentView().findViewById(R.id.listview), text);
	}

	private long calls(String operation) {
		// Counts how often the operation's name appears in the recorded calls; 0 means the screen
		// never reached that call.
		return wms.calls().stream().filter(operation::equals).count();
	}

	// ---------------------------------------------------------------- pick by task, pick first then sow

	@Test
	public void pickingTaskPickedFirstThenSownFromTheMenu() throws Exception {
		// Three tasks are listed, the first waiting and the third completed; JH-PK-001 opens with
		// its 2 orders.
		TaskPackingActivity tasks = fromMenu(R.id.main_task_picking);
		ListView list = (ListView) tasks.findViewById(R.id.list_task_packing);
		waitForRows(list, 3);
		assertRow(list, 0, "JH-PK-001", "JJ-PK-001", app.getString(R.string.text_wait));
		assertRow(list, 2, "JH-PK-003", app.getString(R.string.text_completed));
		tapRow(list, "JH-PK-001");

		PackingOrderListActivity orders = follow(nextStarted(tasks));
		ListView orderList = (ListView) orders.findViewById(R.id.list_packing_order);
		waitForRows(orderList, 2);
		assertRow(orderList, 0, "张家便利店", "FH-PK-001");
		click(orders.findViewById(R.id.xianjian));
		click(orders.findViewById(R.id.next_to));

		PackingXJActivity xj = follow(nextStarted(orders));
		waitForLocation(xj, "A-01-01");
		scanLocationAndGoods(xj, "A-01-01", "6901234500011");
		click(xj.findViewById(R.id.next_to)); // PKD01 and PKD02: 3 pieces for two orders
		// Between the two locations PKD02 has done 1 and task PKT1 is at status 2.
		waitForLocation(xj, "A-01-02");
		waitForToast(app.getString(R.string.toast_kuwei_all_packing_complete));
		assertEquals("1", row("pickTaskds", "taskdid", "PKD02").getString("doneamount"));
		assertEquals("2", row("pickTasks", "taskid", "PKT1").getString("status"));

		Thread.sleep(2300); // the complete button takes one click per two seconds
		scanLocationAndGoods(xj, "A-01-02", "6901234500035");
		click(xj.findViewById(R.id.next_to));
		Dialog finish = dialogWith(R.id.et_print_number);
		String message = ((TextView) finish.findViewById(R.id.tv_number)).getText().toString();
		assertTrue(message, message.endsWith("JH-PK-001拣货完成"));
		click(finish.findViewById(R.id.submit));
		assertEquals(TaskPackingActivity.class.getName(), nextStarted(xj).getComponent().getClassName());

		// After the finish dialog all three lines and the task reach status 3, and both orders get
		// next flow step 500.
		for (String id : new String[] { "PKD01", "PKD02", "PKD03" }) {
			assertEquals("3", row("pickTaskds", "taskdid", id).getString("status"));
		}
		assertEquals("3", row("pickTasks", "taskid", "PKT1").getString("status"));
		assertEquals("500", row("outstocks", "outstockid", "PK-O01").getString("nextflowstepcode"));
		assertEquals("500", row("outstocks", "outstockid", "PK-O02").getString("nextflowstepcode"));
	}

	@Test
	public void ordersFoundByTrackingNumberSownAndTheirWaveSentToAPrinter() throws Exception {
		for (String id : new String[] { "PKD01", "PKD03" }) { // the task's other order is picked
			row("pickTaskds", "taskdid", id).put("doneamount", row("pickTaskds", "taskdid", id).get("amount"));
		}
		TaskPackingActivity tasks = fromMenu(R.id.main_task_picking);
		waitForRows((ListView) tasks.findViewById(R.id.list_task_packing), 3);
		click(tasks.findViewById(R.id.select_type));
		pickFromPopup(app.getString(R.string.text_tracking_number));
		scan((EditText) tasks.findViewById(R.id.main_task_packing_edit), "SF-PK-002");
		// With PKD01 and PKD03 done in the store, finding SF-PK-002 by tracking number opens its
		// order list directly, and its wave PKW1 is the one queued for printer P801.
		assertEquals("PKW1", sowOneLocationAndPrintTheWave(next(tasks), "A-01-01", "6901234500011"));
	}

	// ---------------------------------------------------------------- pick by own order list, sow while picking

	@Test
	public void ownOrderListSownWhilePickingAndItsOrdersPrinted() throws Exception {
		// Orders flag on, waves off. Two dispatch codes are added one at a time, one row each;
		// bianjian then next_to asks for a confirmation before the sowing screen opens.
		printerAt(true, false);
		DefinedPackingOrderActivity defined = fromMenu(R.id.main_defined_picking);
		ListView list = (ListView) defined.findViewById(R.id.list_ss);
		EditText code = (EditText) defined.findViewById(R.id.dispatchcode_e);
		scan(code, "FH-PK-001");
		waitForRows(list, 1);
		scan(code, "FH-PK-002");
		waitForRows(list, 2);
		assertRow(list, 1, "李记超市", "FH-PK-002", "SF-PK-002", "2");
		click(defined.findViewById(R.id.bianjian));
		click(defined.findViewById(R.id.next_to));
		click(dialogWith(R.id.tv_tx).findViewById(R.id.submit));

		PackingBJActivity bj = follow(nextStarted(defined));
		waitForLocation(bj, "A-01-01");
		assertEquals("1-(2) 2-(1) ", text(bj, R.id.basket)); // basket = place in the list, pieces
		scanLocationAndGoods(bj, "A-01-01", "6901234500011");
		click(bj.findViewById(R.id.next_to));
		waitForLocation(bj, "A-01-02");
		// After A-01-01, only basket 1 still needs 1 piece at A-01-02.
		assertEquals("1-(1) ", text(bj, R.id.basket));
		Thread.sleep(2300);
		scanLocationAndGoods(bj, "A-01-02", "6901234500035");
		click(bj.findViewById(R.id.next_to));

		// The finish dialog first takes a printer code for the wave's pick list; its submit then
		// queues one order print job for both orders with template P801 and returns to the
		// own-list screen.
		Dialog finish = dialogWith(R.id.et_print_number);
		assertEquals("拣货完成开始打印", ((TextView) finish.findViewById(R.id.tv_number)).getText().toString());
		scan((EditText) finish.findViewById(R.id.et_print_number), "P801"); // the wave's pick list on a printer
		waitForToast("已提交打印");
		assertEquals("PKW1", wms.store().table("autoPrintTasks").get(0).getString("waveid"));
		click(finish.findViewById(R.id.submit));
		waitForToast("已提交至待打印列表，请核实打印状态和数量");
		assertEquals(DefinedPackingOrderActivity.class.getName(), nextStarted(bj).getComponent().getClassName());
		JSONObject job = wms.store().table("printJobs").get(0);
		assertEquals("order", job.getString("type"));
		JSONObject body = JSONObject.parseObject(job.getString("body"));
		assertEquals("[\"PK-O01\",\"PK-O02\"]", body.getJSONArray("outstockids").toJSONString());
		assertEquals("P801", body.getString("templateid"));
		assertEquals("3", row("pickTasks", "taskid", "PKT1").getString("status"));
	}

	// ---------------------------------------------------------------- pick by picking cart

	@Test
	public void pickingCartTaskPickedFromTheMenu() throws Exception {
		PickUpTruckPackingActivity truck = fromMenu(R.id.pickup_trunk_picking);
		scan((EditText) truck.findViewById(R.id.pickup_trunk_packing_edit), "CART-01");
		// The scanned cart number is shown on the screen, and get-order opens the cart's one
		// order, FH-PK-003, once the call answers.
		assertEquals("CART-01", text(truck, R.id.trunk_num));
		click(truck.findViewById(R.id.btn_trunk_get_order));

		TruckPackingOrderListActivity orders = next(truck);
		ListView list = (ListView) orders.findViewById(R.id.list_packing_order);
		waitForRows(list, 1);
		assertRow(list, 0, "城南小卖部", "FH-PK-003");
		click(orders.findViewById(R.id.xianjian));
		click(orders.findViewById(R.id.next_to));

		PackingXJActivity xj = follow(nextStarted(orders));
		waitForLocation(xj, "A-01-02");
		scanLocationAndGoods(xj, "A-01-02", "6901234500035");
		click(xj.findViewById(R.id.next_to));
		Dialog finish = dialogWith(R.id.et_print_number);
		assertEquals("拣货完成", ((TextView) finish.findViewById(R.id.tv_number)).getText().toString());
		click(finish.findViewById(R.id.submit));
		assertEquals(PickUpTruckPackingActivity.class.getName(), nextStarted(xj).getComponent().getClassName());
		// Finishing returns to the cart screen; task PKT2 ends at status 3 and order PK-O03's flow
		// step becomes 400.
		assertEquals("3", row("pickTasks", "taskid", "PKT2").getString("status"));
		assertEquals("400", row("outstocks", "outstockid", "PK-O03").getString("flowstepcode"));
	}

	@Test
	public void pickingCartOrdersSownAndTheirWaveSentToAPrinter() throws Exception {
		PickUpTruckPackingActivity truck = fromMenu(R.id.pickup_trunk_picking);
		scan((EditText) truck.findViewById(R.id.pickup_trunk_packing_edit), "CART-01");
		click(truck.findViewById(R.id.btn_trunk_get_order));
		TruckPackingOrderListActivity orders = next(truck);
		waitForRows((ListView) orders.findViewById(R.id.list_packing_order), 1);
		assertEquals("PKW2", sowOneLocationAndPrintTheWave(orders, "A-01-02", "6901234500035"));
	}

	@Test
	public void pickingCartWavePrintTappedBeforeTheOrdersCameDoesNothing() {
		// Waves flag on, so the print button is active on the cart's order list.
		printerAt(false, true);
		PickUpTruckPackingActivity truck = fromMenu(R.id.pickup_trunk_picking);
		scan((EditText) truck.findViewById(R.id.pickup_trunk_packing_edit), "CART-01");
		click(truck.findViewById(R.id.btn_trunk_get_order));
		waitUntil("the order list", () -> shadowOf(truck).peekNextStartedActivity() != null);
		TruckPackingOrderListActivity orders;
		synchronized (wms.store()) { // the stand-in holds its answer: the orders have not come yet
			orders = follow(nextStarted(truck));
			click(orders.findViewById(R.id.print_to));
		}
		// Once the monitor is released the row arrives, and getPrintStatus still has no calls, so
		// the early tap did nothing.
		waitForRows((ListView) orders.findViewById(R.id.list_packing_order), 1);
		assertEquals(0, calls("getPrintStatus"));
	}

	// ---------------------------------------------------------------- store-processing picking

	@Test
	public void storeProcessingTaskPickedFromTheMenu() throws Exception {
		// Two processing tasks are listed; JG-PK-001 opens at A-01-01 with 2 to pick. The fields
		// are filled with setText rather than scanned, and next_to completes the location.
		TaskPackingCnActivity tasks = fromMenu(R.id.main_task_cnjgjh);
		ListView list = (ListView) tasks.findViewById(R.id.list_task_packing);
		waitForRows(list, 2);
		assertRow(list, 0, "JG-PK-001", "JGD-PK-001", app.getString(R.string.text_wait));
		tapRow(list, "JG-PK-001");

		PackingCNActivity cn = follow(nextStarted(tasks));
		waitForLocation(cn, "A-01-01");
		assertEquals("2", text(cn, R.id.amount));
		((EditText) cn.findViewById(R.id.fromitemcode_e)).setText("A-01-01");
		((EditText) cn.findViewById(R.id.cbarcode_e)).setText("6901234500011");
		((EditText) cn.findViewById(R.id.amount_e)).setText("2");
		click(cn.findViewById(R.id.next_to));
		waitForLocation(cn, "A-01-02");
		waitForToast("拣货成功");
		// Between the locations the task is at status 2; after the second, the screen returns to
		// the task list with PKJD2 at 1 done and the task at status 3.
		assertEquals("2", row("storeProcessTasks", "taskid", "PKJ1").getString("status"));

		Thread.sleep(2300);
		((EditText) cn.findViewById(R.id.fromitemcode_e)).setText("A-01-02");
		((EditText) cn.findViewById(R.id.cbarcode_e)).setText("6901234500035");
		((EditText) cn.findViewById(R.id.amount_e)).setText("1");
		click(cn.findViewById(R.id.next_to));
		waitForToast("拣货完成");
		assertEquals(TaskPackingCnActivity.class.getName(), nextStarted(cn).getComponent().getClassName());
		assertEquals("1", row("storeProcessTaskds", "taskdid", "PKJD2").getString("doneamount"));
		assertEquals("3", row("storeProcessTasks", "taskid", "PKJ1").getString("status"));
	}

	@Test
	public void storeProcessingTaskListOpensTheTaskAsTypedOrScanned() {
		TaskPackingCnActivity tasks = fromMenu(R.id.main_task_cnjgjh);
		waitForRows((ListView) tasks.findViewById(R.id.list_task_packing), 2);
		EditText input = (EditText) tasks.findViewById(R.id.main_task_packing_edit);
		// The completed JG-PK-002 is refused, and JG-PK-001 starts its task with refercode
		// JGD-PK-001; after the mode is switched in the popup, the processing order code opens the
		// same task.
		scan(input, "JG-PK-002");
		assertEquals(app.getString(R.string.error_order_complete), ShadowToast.getTextOfLatestToast());
		scan(input, "JG-PK-001");
		assertEquals("JGD-PK-001", nextStarted(tasks).getStringExtra("refercode"));

		click(tasks.findViewById(R.id.select_type));
		pickFromPopup("加工单号");
		scan(input, "JGD-PK-001");
		Intent next = nextStarted(tasks);
		assertEquals(PackingCNActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("JG-PK-001", next.getStringExtra("name"));
	}

	// ---------------------------------------------------------------- replenishment-picking list (no menu entry)

	@Test
	public void replenishmentPickingListOpensItsTaskOrders() {
		loggedIn();
		// Started directly, with no menu entry; its one task BH-PK-001 opens one order, and
		// next_to is enabled.
		TaskPackingBhActivity tasks = start(TaskPackingBhActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.list_task_packing);
		waitForRows(list, 1);
		assertRow(list, 0, "BH-PK-001", "JJ-PK-004", app.getString(R.string.text_wait));
		tapRow(list, "BH-PK-001");

		PackingOrderListActivity orders = follow(nextStarted(tasks));
		ListView orderList = (ListView) orders.findViewById(R.id.list_packing_order);
		waitForRows(orderList, 1);
		assertRow(orderList, 0, "北街门店", "FH-PK-005");
		assertTrue(orders.findViewById(R.id.next_to).isEnabled());
	}

	// ---------------------------------------------------------------- rules, branches and error paths

	@Test
	public void pickingChecksLocationAndBarcodeAndShowsTheServersRefusal() throws Exception {
		loggedIn();
		// Checks come in order: a wrong location scanned is refused and cleared; next_to with no
		// location is refused; a wrong location typed in is refused at next_to against the one
		// shown.
		PackingXJActivity xj = pickFirstTask();
		EditText location = (EditText) xj.findViewById(R.id.fromitemcode_e);
		scan(location, "B-02-01");
		waitForToast(app.getString(R.string.error_packing_kuwei));
		assertEquals("", location.getText().toString());
		click(xj.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.toast_input_packing_kuwei), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2300);
		location.setText("B-02-01");
		click(xj.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.error_kuwei_and_packing_kuwei), ShadowToast.getTextOfLatestToast());

		scanLocationAndGoods(xj, "A-01-01", "6901234500035"); // the other goods' barcode
		waitForToast(app.getString(R.string.error_goodsbar_and_packing_goods));
		// No completeTaskd call is made while the checks fail.
		assertEquals(0, calls("completeTaskd"));

		// a line of the orders was withdrawn on the server meanwhile: its refusal is shown
		wms.store().delete("pickTaskds", row("pickTaskds", "taskdid", "PKD01"));
		// With PKD01 gone from the store, the correct scan and next_to reach the call, its refusal
		// shows as a toast, and PKD02 stays at 0 done.
		Thread.sleep(600);
		scan((EditText) xj.findViewById(R.id.cbarcode_e), "6901234500011");
		Thread.sleep(2300);
		click(xj.findViewById(R.id.next_to));
		waitForToast("任务明细PKD01不存在");
		assertEquals("0", row("pickTaskds", "taskdid", "PKD02").getString("doneamount"));
	}

	@Test
	public void goodsWithoutAnItemNumberAreStillListedToPick() {
		// An empty item number on G001 must not drop its line: the picking screen still shows
		// A-01-01 first.
		row("goods", "goodsid", "G001").put("outerid", "");
		loggedIn();
		PackingXJActivity xj = pickFirstTask();
		assertEquals("A-01-01", text(xj, R.id.fromitemcode));
	}

	@Test
	public void theSowingPreviewAddsUpLikeLinesOfAnOrderWithoutChangingThem() {
		// The copy goes through JSON text, so PKD09 is a separate object; it keeps PKD03's order
		// FH-PK-001 and location but has amount 3, so the preview's second location shows basket 1
		// with 1 + 3 = 4.
		JSONObject twin = JSONObject.parseObject(row("pickTaskds", "taskdid", "PKD03").toJSONString());
		twin.put("taskdid", "PKD09");
		twin.put("amount", "3");
		wms.store().insert("pickTaskds", twin);
		loggedIn();
		PackingOrderListActivity orders = ordersOfFirstTask();
		click(orders.findViewById(R.id.bianjian));
		click(orders.findViewById(R.id.next_to));
		PackingBJActivity bj = follow(nextStarted(orders));
		waitForLocation(bj, "A-01-01");
		click(bj.findViewById(R.id.preview_list));

		PreviewActivity preview = follow(nextStarted(bj));
		ExpandableListView list = (ExpandableListView) preview.findViewById(R.id.expandableListViewTasks);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		packingOrder4 next = (packingOrder4) adapter.getGroup(1);
		assertEquals("A-01-02", next.getBarcode());
		// Drawing the child twice must show 4 both times, while the lines behind the group keep
		// their own amounts, 1 and 3: the sum exists only for display.
		for (int shown = 0; shown < 2; shown++) {
			View child = adapter.getChildView(1, 0, true, null, list);
			assertEquals("1-(4)", ((TextView) child.findViewById(R.id.numberAndAmount)).getText().toString());
		}
		assertEquals("[PKD03:1:FH-PK-001, PKD09:3:FH-PK-001]", next.getTasks().stream()
				.map(t -> t.getTaskdid() + ":" + t.getAmount() + ":" + t.getDispatchcode()).sorted()
				.collect(Collectors.toList()).toString());
	}

	@Test
	public void sowingReopenedFromThePreviewStillPrintsItsOrders() throws Exception {
		// Reopening the sowing screen from the preview after the first location must still send
		// both orders to print at the end, not only those of the remaining location.
		loggedIn();
		printerAt(true, false);
		PackingOrderListActivity orders = ordersOfFirstTask();
		click(orders.findViewById(R.id.bianjian));
		click(orders.findViewById(R.id.next_to));
		PackingBJActivity bj = follow(nextStarted(orders));
		waitForLocation(bj, "A-01-01");
		scanLocationAndGoods(bj, "A-01-01", "6901234500011");
		click(bj.findViewById(R.id.next_to));
		waitForLocation(bj, "A-01-02");
		click(bj.findViewById(R.id.preview_list));

		PreviewActivity preview = follow(nextStarted(bj));
		ExpandableListView list = (ExpandableListView) preview.findViewById(R.id.expandableListViewTasks);
		// Ticking group 1 (A-01-02) and pressing next_ok starts a new sowing screen at that
		// location.
		list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.f_select).performClick();
		click(preview.findViewById(R.id.next_ok));
		PackingBJActivity again = follow(nextStarted(preview));
		waitForLocation(again, "A-01-02");
		scanLocationAndGoods(again, "A-01-02", "6901234500035");
		click(again.findViewById(R.id.next_to));
		click(dialogWith(R.id.et_print_number).findViewById(R.id.submit));
		waitForToast("已提交至待打印列表，请核实打印状态和数量");
		JSONObject body = JSONObject.parseObject(wms.store().table("printJobs").get(0).getString("body"));
		assertEquals("[\"PK-O01\",\"PK-O02\"]", body.getJSONArray("outstockids").toJSONString());
	}

	@Test
	public void pieceByPiecePickingCountsScansUpToWhatIsLeft() throws Exception {
		loggedIn("lisi", "654321", "W01", "一号仓"); // lisi labels piece by piece (bqxl)
		PackingXJActivity xj = pickFirstTask();
		EditText barcode = (EditText) xj.findViewById(R.id.cbarcode_e);
		TextView counted = (TextView) xj.findViewById(R.id.amount_e);
		scanLocationAndGoods(xj, "A-01-01", "6901234500011");
		// Each goods scan counts one piece: 1 after the first, so next_to with 1 of 3 is refused;
		// two more scans make 3, leave 0 to pick and disable the barcode field.
		assertEquals("1", counted.getText().toString());
		barcode.setText("6901234500011");
		click(xj.findViewById(R.id.next_to)); // 1 of 3
		assertEquals(app.getString(R.string.error_packing_number), ShadowToast.getTextOfLatestToast());
		Thread.sleep(600);
		scan(barcode, "6901234500011");
		Thread.sleep(600);
		scan(barcode, "6901234500011");
		assertEquals("3", counted.getText().toString());
		assertEquals("0", text(xj, R.id.amount));
		assertFalse(barcode.isEnabled());
		// The sleep passes the button's limit before completing, and PKD01 then reaches status 3.
		Thread.sleep(1000);
		click(xj.findViewById(R.id.next_to));
		waitForLocation(xj, "A-01-02");
		assertEquals("3", row("pickTaskds", "taskdid", "PKD01").getString("status"));

		scanLocationAndGoods(xj, "A-01-02", "6901234500042"); // a box of 10 for the 1 piece left
		waitForToast(app.getString(R.string.error_goodsbar_packing_number));
		// The box is refused, and the count resets to 0.
		assertEquals("0", counted.getText().toString());
	}

	@Test
	public void palletCountIsAskedAndSavedBeforeCompletingWhenTheWarehouseWantsIt() throws Exception {
		loggedIn();
		// The param is set to "1" before picking; completing the first location then opens a
		// pallet-count dialog that starts at 0, and the 2 typed is saved for W01, CL01 and L01
		// before the screen moves on.
		wms.store().find("params", "clientid", "", "name", "isUpdateOccupyingarea").put("value", "1");
		PackingXJActivity xj = pickFirstTask();
		scanLocationAndGoods(xj, "A-01-01", "6901234500011");
		click(xj.findViewById(R.id.next_to));
		Dialog pallets = dialogWith(R.id.doneamount);
		EditText count = (EditText) pallets.findViewById(R.id.doneamount);
		assertEquals("0", count.getText().toString());
		count.setText("2");
		click(pallets.findViewById(R.id.submit));
		waitForLocation(xj, "A-01-02");
		JSONObject saved = wms.store().find("occupyingArea", "warehouseid", "W01", "clientid", "CL01", "whitemid", "L01");
		assertEquals("2", saved.getString("pallet"));
		assertEquals("3", row("pickTaskds", "taskdid", "PKD02").getString("status"));
	}

	@Test
	public void taskListFindsTasksAndOrdersAsTypedOrScanned() {
		TaskPackingActivity tasks = fromMenu(R.id.main_task_picking);
		ListView list = (ListView) tasks.findViewById(R.id.list_task_packing);
		waitForRows(list, 3);
		EditText input = (EditText) tasks.findViewById(R.id.main_task_packing_edit);
		// An unknown code, a completed task scanned and a completed task tapped give three
		// different refusals. In tracking-number mode, empty is refused locally, an unknown number
		// after a lookup, and SF-PK-002 opens a one-order list without any getJhOutstockById call.
		scan(input, "JH-PK-009");
		assertEquals(app.getString(R.string.not_order), ShadowToast.getTextOfLatestToast());
		scan(input, "JH-PK-003");
		assertEquals(app.getString(R.string.toast_order_complete), ShadowToast.getTextOfLatestToast());
		tapRow(list, "JH-PK-003");
		assertEquals(app.getString(R.string.error_order_complete), ShadowToast.getTextOfLatestToast());

		click(tasks.findViewById(R.id.select_type));
		pickFromPopup(app.getString(R.string.text_tracking_number));
		scan(input, "");
		assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
		scan(input, "SF-PK-999");
		waitForToast(app.getString(R.string.not_taskpacking_order));
		scan(input, "SF-PK-002");
		PackingOrderListActivity orders = next(tasks);
		ListView orderList = (ListView) orders.findViewById(R.id.list_packing_order);
		assertEquals(1, orderList.getAdapter().getCount());
		assertRow(orderList, 0, "李记超市", "FH-PK-002");
		assertEquals(0, calls("getJhOutstockById"));
	}

	@Test
	public void wavePickListPrintsAtOnceThenAsksBeforePrintingAgain() throws Exception {
		loggedIn();
		// Waves flag on. The first tap prints at once and marks wave PKW1 printed "1" with a
		// wave-type job; a second tap asks first, and confirming adds a second print job.
		printerAt(false, true);
		PackingOrderListActivity orders = ordersOfFirstTask();
		click(orders.findViewById(R.id.print_to));
		waitForToast("已提交至待打印列表，请核实打印状态和数量");
		assertEquals("1", row("waves", "waveid", "PKW1").getString("printed"));
		JSONObject body = JSONObject.parseObject(wms.store().table("printJobs").get(0).getString("body"));
		assertEquals("wave", body.getString("type"));
		assertEquals("PKW1", body.getString("waveinfoid"));

		Thread.sleep(1000); // the button takes one click per 0.8 seconds
		click(orders.findViewById(R.id.print_to));
		Dialog again = dialogWith(R.id.tv_number);
		assertEquals("波次已打印或部分打印，是否重新提交？", ((TextView) again.findViewById(R.id.tv_number)).getText().toString());
		click(again.findViewById(R.id.submit));
		waitUntil("the second print", () -> wms.store().table("printJobs").size() == 2);
	}

	@Test
	public void ownOrderListRefusesWhatItCannotPick() {
		DefinedPackingOrderActivity defined = fromMenu(R.id.main_defined_picking);
		EditText code = (EditText) defined.findViewById(R.id.dispatchcode_e);
		ListView list = (ListView) defined.findViewById(R.id.list_ss);
		// An empty, unknown, repeated and other-task code are each refused, leaving one row;
		// next_to without a mode is refused and starts nothing.
		scan(code, "");
		assertEquals(app.getString(R.string.toast_input_dingdan_send_order), ShadowToast.getTextOfLatestToast());
		scan(code, "FH-PK-999");
		waitForToast("单号FH-PK-999没有拣货单");
		scan(code, "FH-PK-001");
		waitForRows(list, 1);
		scan(code, "FH-PK-001");
		assertEquals(app.getString(R.string.error_send_order_repeat), ShadowToast.getTextOfLatestToast());
		scan(code, "FH-PK-003"); // an order of another task
		waitForToast(app.getString(R.string.error_order_and_task_number));
		assertEquals(1, list.getAdapter().getCount());
		click(defined.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.toast_select_packing_way), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(defined).peekNextStartedActivity());
	}

	@Test
	public void pickingCartNeedsANumberWithOpenTasks() {
		PickUpTruckPackingActivity truck = fromMenu(R.id.pickup_trunk_picking);
		// An empty cart number is refused both at the scan and at get-order; CART-02 has no open
		// task, so no screen starts.
		scan((EditText) truck.findViewById(R.id.pickup_trunk_packing_edit), "");
		assertEquals("输入拣货车号为空，请重新输入", ShadowToast.getTextOfLatestToast());
		click(truck.findViewById(R.id.btn_trunk_get_order));
		assertEquals("没有拣货车车号！", ShadowToast.getTextOfLatestToast());
		scan((EditText) truck.findViewById(R.id.pickup_trunk_packing_edit), "CART-02"); // its only task is done
		click(truck.findViewById(R.id.btn_trunk_get_order));
		waitForToast("没有拣货任务");
		assertNull(shadowOf(truck).peekNextStartedActivity());
	}

	@Test
	public void storeProcessingChecksLocationBarcodeAndQuantity() throws Exception {
		TaskPackingCnActivity tasks = fromMenu(R.id.main_task_cnjgjh);
		ListView list = (ListView) tasks.findViewById(R.id.list_task_packing);
		waitForRows(list, 2);
		// Checks come in this order: location, barcode, matching goods, and a quantity equal to
		// what is left. Each refusal comes before any completeStoreProcessTaskDetail call, and the
		// sleeps keep each next_to past the button's limit.
		tapRow(list, "JG-PK-002");
		assertEquals(app.getString(R.string.error_order_complete), ShadowToast.getTextOfLatestToast());
		tapRow(list, "JG-PK-001");
		PackingCNActivity cn = follow(nextStarted(tasks));
		waitForLocation(cn, "A-01-01");
		click(cn.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.toast_input_packing_kuwei), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2300);
		((EditText) cn.findViewById(R.id.fromitemcode_e)).setText("A-01-01");
		click(cn.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2300);
		((EditText) cn.findViewById(R.id.cbarcode_e)).setText("6901234500035");
		click(cn.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.error_goodsbar_and_packing_goods), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2300);
		((EditText) cn.findViewById(R.id.cbarcode_e)).setText("6901234500011");
		((EditText) cn.findViewById(R.id.amount_e)).setText("1"); // 2 to pick
		click(cn.findViewById(R.id.next_to));
		assertEquals(app.getString(R.string.error_packing_number), ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls("pda/completeStoreProcessTaskDetail"));
	}

	@Test
	public void storeProcessingWithoutAQuantityIsNotCompleted() throws Exception {
		TaskPackingCnActivity tasks = fromMenu(R.id.main_task_cnjgjh);
		ListView list = (ListView) tasks.findViewById(R.id.list_task_packing);
		waitForRows(list, 2);
		tapRow(list, "JG-PK-001");
		PackingCNActivity cn = follow(nextStarted(tasks));
		waitForLocation(cn, "A-01-01");
		((EditText) cn.findViewById(R.id.fromitemcode_e)).setText("A-01-01");
		((EditText) cn.findViewById(R.id.cbarcode_e)).setText("6901234500011");
		click(cn.findViewById(R.id.next_to)); // no quantity typed
		assertEquals(app.getString(R.string.toast_input_packing_number), ShadowToast.getTextOfLatestToast());
		// Waiting and idling afterwards lets any delayed call run, so 0 calls and PKJD1 still at 0
		// done show the line was never completed.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, calls("pda/completeStoreProcessTaskDetail"));
		assertEquals("0", row("storeProcessTaskds", "taskdid", "PKJD1").getString("doneamount"));
	}

	@Test
	public void sowingByBasketLabelsCompletesALocationAndTheWaveGoesToAPrinter() throws Exception {
		loggedIn();
		printerAt(false, false);
		// Clears the recorded printer output, so the checks below see only the lines from this
		// test.
		PrinterHelper.printed().clear();
		// Bluetooth is granted, enabled and given one bonded, named device, so the basket-label
		// print can find and open that device's address.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("HM-A300");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

		PackingOrderListActivity orders = ordersOfFirstTask();
		click(orders.findViewById(R.id.bianjian));
		click(orders.findViewById(R.id.next_to));
		PackingBJActivity bj = follow(nextStarted(orders));
		waitForLocation(bj, "A-01-01");

		click(bj.findViewById(R.id.print)); // labels for the baskets on the Bluetooth printer
		assertTrue(PrinterHelper.printed().contains("portOpenBT 00:11:22:33:44:55"));
		assertTrue(PrinterHelper.printed().stream().anyMatch(l -> l.contains("订单编号: SO-PK-002") && l.contains("分拣号: 2")));

		click(bj.findViewById(R.id.basket1)); // weight labels through the print agent turn baskets green
		waitForToast("已提交至待打印列表，请核实打印状态和重量");
		click(bj.findViewById(R.id.basket2));
		waitForLocation(bj, "A-01-02"); // both baskets done: the location is completed
		assertEquals("3", row("pickTaskds", "taskdid", "PKD02").getString("status"));
		// printJobs row 1 is the second job, the weight label for PKD02, with weight 1.
		JSONObject label = JSONObject.parseObject(wms.store().table("printJobs").get(1).getString("body"));
		assertEquals("PKD02", label.getString("taskdid"));
		assertEquals("1", label.getString("weight"));

		// A basket tap after the last location leads to the finish dialog, where scanning P801
		// queues wave PKW1 for printer P801.
		click(bj.findViewById(R.id.basket1));
		Dialog finish = dialogWith(R.id.et_print_number);
		scan((EditText) finish.findViewById(R.id.et_print_number), "P801");
		waitForToast("已提交打印");
		JSONObject queued = wms.store().table("autoPrintTasks").get(0);
		assertEquals("PKW1", queued.getString("waveid"));
		assertEquals("P801", queued.getString("printer"));
	}
}
