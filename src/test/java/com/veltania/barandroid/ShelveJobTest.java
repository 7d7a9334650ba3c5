/*
 * Robolectric tests that drive the put-away and shelving screens end to end against a fake server
 * whose rows live in `wms.store()`. Each test logs in, opens a screen from the menu or directly
 * with an intent extra, then clicks, types or scans. It waits for the resulting toasts, dialogs,
 * server calls or started activities, and finally checks the stored rows. Some tests edit store
 * rows before or between steps so that the server's next answer reflects them. The helpers share
 * the pattern of polling with `waitUntil` and then idling the main looper, so adapters and list
 * rows exist before a view is read.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.GetContainerShelfListActivity;
import com.veltania.barandroid.activity.GetLocationActivity;
import com.veltania.barandroid.activity.GetPositionActivity;
import com.veltania.barandroid.activity.GetShelfListActivity;
import com.veltania.barandroid.activity.GetShelvesActivity;
import com.veltania.barandroid.activity.GetTaskdInfoActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.activity.TaskdInfoPreviewActivity;
import com.veltania.barandroid.model.GetLocationInfo;
import com.veltania.barandroid.model.GetPositionInfo;
import com.veltania.barandroid.model.GetShelfListInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs: put received goods away to locations, and carry out shelving tasks. */
public class ShelveJobTest extends WmsTestBase {

	// ---------- helpers ----------

	private void idle() {
		// Moves the main looper's clock on by 300 ms and runs whatever falls due, so adapters and
		// list layouts settle before their children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A scan after a pause: some fields take one Enter per half second. */
	private void enter(EditText field, String text) {
		try {
			// A real sleep on the test thread, not the looper's simulated clock; 600 ms clears the
			// half-second gap with a margin.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			// An interrupted wait fails the test rather than scanning too early.
			throw new AssertionError(e);
		}
		scan(field, text);
	}

	/** Ticks "all" on (a second click if it was left ticked over a reloaded list). */
	private void selectAll(Activity screen) {
		CheckBox all = screen.findViewById(R.id.All);
		// Ticked already: the first click unticks it, so the final click always ticks it and runs
		// the select-all path on the rows now shown. Unticked: only the final click happens.
		if (all.isChecked()) {
			all.performClick();
		}
		all.performClick();
	}

	/** Logs in, opens the menu and clicks an entry; the intent it starts. */
	private Intent menuEntry(int entry) {
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(entry).performClick();
		// The menu starts the screen only as an intent; the caller follows it to get the activity.
		return nextStarted(menu);
	}

	private Intent waitForStart(Activity from, Class<?> type) {
		// Peeking leaves the intent queued; `nextStarted` then takes it, and the full class name
		// is checked against the expected screen.
		waitUntil(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private ExpandableListView lines(Activity screen, int count) {
		ExpandableListView list = screen.findViewById(R.id.ListView);
		// Waits for the exact group count, so a reload that changes the number of lines (2 to 1)
		// is seen before continuing.
		waitUntil(count + " lines", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == count);
		// Lets the list lay out its rows, which `row` reads as attached children.
		idle();
		return list;
	}

	private int group(ExpandableListView list, String goodsid) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Casts every group to `GetPositionInfo`, so this only suits the position and shelved
			// lists. It returns the first line with the goods id.
			if (goodsid.equals(((GetPositionInfo) adapter.getGroup(i)).getGoodsid())) {
				return i;
			}
		}
		throw new AssertionError("no line of " + goodsid);
	}

	/** The shown row (group) or detail panel (child) of a line. */
	private View row(ExpandableListView list, int group, boolean detail) {
		// Expanding shows child 0, the detail panel. Collapsing every group for a plain row keeps
		// other open panels from shifting flat positions.
		if (detail) {
			list.expandGroup(group);
		} else {
			for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
				list.collapseGroup(i);
			}
		}
		idle();
		long packed = detail ? ExpandableListView.getPackedPositionForChild(group, 0)
				: ExpandableListView.getPackedPositionForGroup(group);
		// The flat position counts groups and expanded children together; subtracting the first
		// visible position turns it into an index among the attached views, and a row scrolled off
		// gives null.
		View v = list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
		assertNotNull(v);
		return v;
	}

	/** The latest dialog once it shows the text in its content (the app's own dialogs). */
	private Dialog dialogSaying(String text) {
		waitUntil("a dialog saying " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only dialogs with a `content` text view can match, and only on exact text; the
			// pallet dialog is found separately.
			TextView content = d == null ? null : d.findViewById(R.id.content);
			return content != null && d.isShowing() && text.equals(content.getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	private JSONObject stored(String table, String... keyValues) {
		// `keyValues` alternate column name and value, all of which must match.
		return wms.store().find(table, keyValues);
	}

	private String field(String table, String key, String id, String name) {
		// Looks a row up by one key column and reads one column as a string.
		return stored(table, key, id).getString(name);
	}

	// ---------- put received goods away (GetLocation → GetPosition ⇄ GetShelves) ----------

	@Test
	public void receivedLineIsLocatedAndMovesToTheShelvedList() {
		// Opens the list of orders awaiting positioning from the main menu.
		GetLocationActivity orders = follow(menuEntry(R.id.main_goods_location));
		ListView list = orders.findViewById(R.id.ListView);
		waitUntil("the orders awaiting positioning", () -> list.getAdapter() != null);
		int at = -1;
		// Keeps the last list position whose order code is RK-SH-001.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("RK-SH-001".equals(((GetLocationInfo) list.getAdapter().getItem(i)).getFromcode())) {
				at = i;
			}
		}
		// The order counts 2, matching the two lines the position screen shows next.
		assertEquals("2", ((GetLocationInfo) list.getAdapter().getItem(at)).getGnum());
		// Clicks the item with no view; position and id are both the found index.
		list.performItemClick(null, at, at);

		GetPositionActivity position = follow(waitForStart(orders, GetPositionActivity.class));
		ExpandableListView lines = lines(position, 2);
		int g = group(lines, "G001");
		// Expands G001's line to reach the location field and its submit button.
		View detail = row(lines, g, true);
		((EditText) detail.findViewById(R.id.position)).setText("A-01-02");
		detail.findViewById(R.id.submit).performClick();
		waitForToast("定位库位校验成功");
		// The location code A-01-02 is stored on receipt SH-R01 as location id L02.
		assertEquals("L02", field("instockreces", "instockreceid", "SH-R01", "whitemid"));

		// Collapses the panel to tick G001's row, then confirms the ticked lines.
		row(lines, g, false).findViewById(R.id.select).performClick();
		position.findViewById(R.id.AllPosition).performClick();
		waitForToast(app.getString(R.string.gp_4));
		// The confirmed line leaves the list, so only G002 remains.
		lines = lines(position, 1);
		assertEquals("G002", ((GetPositionInfo) lines.getExpandableListAdapter().getGroup(0)).getGoodsid());

		// the line awaits shelving on A-01-02: stock expected there and a shelving task line open
		assertEquals("300", field("instockreces", "instockreceid", "SH-R01", "recestatus"));
		JSONObject stock = stored("stock", "whitemid", "L02", "goodsid", "G001");
		assertEquals("48", stock.getString("waitinamount"));
		assertEquals("0", stock.getString("amount"));
		JSONObject taskd = stored("shelfTaskds", "instockreceid", "SH-R01");
		assertEquals("48", taskd.getString("amount"));
		// The new task line's task refers back to the inbound order.
		assertEquals("RK-SH-001", field("shelfTasks", "taskid", taskd.getString("taskid"), "refercode"));

		// The shelved list shows the receipt under its location name.
		position.findViewById(R.id.shelvesListview).performClick();
		GetShelvesActivity shelved = follow(nextStarted(position));
		GetPositionInfo line = (GetPositionInfo) lines(shelved, 1).getExpandableListAdapter().getGroup(0);
		assertEquals("SH-R01", line.getInstockreceid());
		assertEquals("A-01-02", line.getWhitemname());
	}

	@Test
	public void positionScreenChecksInputAndCancelsAReceipt() {
		loggedIn();
		// Opens the position screen directly, with the order code passed as the `fromCode` extra.
		GetPositionActivity position = start(GetPositionActivity.class,
				new Intent(app, GetPositionActivity.class).putExtra("fromCode", "RK-SH-001"));
		lines(position, 2);
		EditText search = position.findViewById(R.id.fromcode);
		// An empty scan, then both buttons while no line is ticked, each answer with its own
		// toast.
		enter(search, "");
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		position.findViewById(R.id.AllPosition).performClick();
		assertEquals(app.getString(R.string.gp_6), ShadowToast.getTextOfLatestToast());
		position.findViewById(R.id.Unreceive).performClick();
		assertEquals(app.getString(R.string.gp_5), ShadowToast.getTextOfLatestToast());
		// A barcode that is not in the order is refused.
		enter(search, "6909999999999");
		assertEquals(app.getString(R.string.barcodeNotInInstock), ShadowToast.getTextOfLatestToast());

		// the box barcode of G001 picks its line, which goes first
		enter(search, "6901234500028");
		assertEquals(app.getString(R.string.querySuccess), ShadowToast.getTextOfLatestToast());
		ExpandableListView lines = position.findViewById(R.id.ListView);
		GetPositionInfo first = (GetPositionInfo) lines.getExpandableListAdapter().getGroup(0);
		assertEquals("G001", first.getGoodsid());
		// The scan also ticks the line, so the cancel button below acts on it.
		assertTrue(first.getIsSelect());

		position.findViewById(R.id.Unreceive).performClick();
		// Confirms the cancel dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitForToast("取消收货成功");
		lines(position, 1);
		assertNull(stored("instockreces", "instockreceid", "SH-R01"));
		// Cancelling deletes the receipt and sets the received amount of its inbound detail back
		// to 0.
		assertEquals("0", field("instockDetails", "instockdetailid", "SH-ID01", "receivedamount"));
	}

	@Test
	public void unknownLocationIsRefusedAndARuleLocatesALineWithoutOne() {
		loggedIn();
		GetPositionActivity position = start(GetPositionActivity.class,
				new Intent(app, GetPositionActivity.class).putExtra("fromCode", "RK-SH-001"));
		ExpandableListView lines = lines(position, 2);
		View detail = row(lines, group(lines, "G001"), true);
		EditText field = detail.findViewById(R.id.position);
		// A location code the server doesn't know.
		field.setText("Z-99-99");
		detail.findViewById(R.id.submit).performClick();
		waitForToast("库位Z-99-99不存在");
		// The refusal clears the field and leaves the receipt without a location.
		assertEquals("", field.getText().toString());
		assertEquals("", field("instockreces", "instockreceid", "SH-R01", "whitemid"));

		// G002 has rule R1 and no location: it goes where G002 already stands (A-01-02)
		row(lines, group(lines, "G002"), false).findViewById(R.id.select).performClick();
		position.findViewById(R.id.AllPosition).performClick();
		waitForToast(app.getString(R.string.gp_4));
		lines(position, 1);
		assertEquals("L02", field("instockreces", "instockreceid", "SH-R02", "whitemid"));
		assertEquals("300", field("instockreces", "instockreceid", "SH-R02", "recestatus"));

		// G001 has neither: the server refuses, the dialog says so and the line stays
		row(lines, 0, false).findViewById(R.id.select).performClick();
		position.findViewById(R.id.AllPosition).performClick();
		dialogSaying("矿泉水550ml没有指定库位或上架规则");
		// The refused receipt keeps status 200.
		assertEquals("200", field("instockreces", "instockreceid", "SH-R01", "recestatus"));
	}

	@Test
	public void cancelLocationUndoesItUnlessShelvingBegan() {
		loggedIn();
		GetShelvesActivity shelved = start(GetShelvesActivity.class,
				new Intent(app, GetShelvesActivity.class).putExtra("fromCode", "RK-SH-002"));
		// Order RK-SH-002 has two positioned receipts, SH-R03 and SH-R04, both on task SH-T01.
		lines(shelved, 2);
		shelved.findViewById(R.id.cancel).performClick();
		// Cancel with nothing ticked only gives a toast.
		assertEquals(app.getString(R.string.gsv_1), ShadowToast.getTextOfLatestToast());

		// Marks part of task line SH-TD01 as shelved in the store, so the server refuses to
		// cancel.
		stored("shelfTaskds", "taskdid", "SH-TD01").put("doneamount", "10");
		selectAll(shelved);
		shelved.findViewById(R.id.cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitForToast("收货记录SH-R03已开始上架，不能取消定位");
		// SH-R04 was ticked too but keeps status 300: the refusal covers the whole selection.
		assertEquals("300", field("instockreces", "instockreceid", "SH-R04", "recestatus"));

		// Undoes the partial shelving so the second attempt succeeds.
		stored("shelfTaskds", "taskdid", "SH-TD01").put("doneamount", "0");
		waitForCall("getInstockrece", 2); // the reload after the refusal, before rows are marked again
		lines(shelved, 2);
		// The "all" box may still be ticked over the reloaded rows; `selectAll` ticks them afresh.
		selectAll(shelved);
		shelved.findViewById(R.id.cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.gti_12));
		assertEquals("200", field("instockreces", "instockreceid", "SH-R03", "recestatus"));
		assertEquals("200", field("instockreces", "instockreceid", "SH-R04", "recestatus"));
		assertNull(stored("shelfTasks", "taskid", "SH-T01"));
		// Cancelling returns both receipts to 200 and deletes the task with every one of its
		// lines.
		assertTrue(wms.store().where("shelfTaskds", "taskid", "SH-T01").isEmpty());
	}

	@Test
	public void unknownOrderAllDoneOrderAndNothingPending() {
		loggedIn();
		// an unknown order typed in
		GetLocationActivity orders = start(GetLocationActivity.class);
		// Waits for the list loaded on opening, so the toast for the typed code is the one
		// awaited.
		waitForCall("getLocationList", 1);
		scan(orders.findViewById(R.id.fromcode), "RK-NONE");
		waitForToast("单据RK-NONE没有收货记录");

		// everything of an order shelved: the position screen says it is all done and leads back
		for (JSONObject rece : wms.store().where("instockreces", "instockid", "SH-I02")) {
			// Status 500 on every receipt of the order means nothing is left to position.
			rece.put("recestatus", "500");
		}
		GetPositionActivity position = start(GetPositionActivity.class,
				new Intent(app, GetPositionActivity.class).putExtra("fromCode", "RK-SH-002"));
		Dialog done = dialogSaying(app.getString(R.string.gp_2) + "RK-SH-002" + app.getString(R.string.gp_3));
		done.findViewById(R.id.submit).performClick();
		// Confirming the dialog goes back to the order list.
		assertEquals(GetLocationActivity.class.getName(), nextStarted(position).getComponent().getClassName());

		// nothing awaits positioning
		wms.store().table("instockreces").clear();
		start(GetLocationActivity.class);
		waitForToast(app.getString(R.string.glc_1));
	}

	// ---------- shelving tasks (GetShelfList / GetContainerShelfList → GetTaskdInfo ⇄ preview) ----------

	private GetTaskdInfoActivity openTask(Activity list) {
		// Waits for the task screen the list starts and opens it.
		return follow(waitForStart(list, GetTaskdInfoActivity.class));
	}

	private void scanGoods(GetTaskdInfoActivity task, String barcode) {
		enter(task.findViewById(R.id.fromcode), barcode);
		Spinner units = task.findViewById(R.id.taskdid1);
		// The unit spinner and goods id are filled by a reply that follows the scan, so both are
		// waited for.
		waitUntil("the units", () -> units.getAdapter() != null && units.getAdapter().getCount() > 0
				&& ((TextView) task.findViewById(R.id.goodsid1)).getText().length() > 0);
	}

	@Test
	public void taskFromTheListIsShelvedInBoxes() {
		// Opens the open shelving tasks from the menu; SJ-SH-001 is expected first.
		GetShelfListActivity tasks = follow(menuEntry(R.id.main_goods_onshelf));
		ListView list = tasks.findViewById(R.id.ListView);
		waitUntil("the open tasks", () -> list.getAdapter() != null);
		assertEquals("SJ-SH-001", ((GetShelfListInfo) list.getAdapter().getItem(0)).getName());
		list.performItemClick(null, 0, 0);

		GetTaskdInfoActivity task = openTask(tasks);
		// Waits for the client parameters to load before the first scan.
		waitForCall("pda/getClientInitParam", 1);
		scanGoods(task, "6901234500011");
		// The scan shows the suggested location of G001.
		assertEquals("A-01-01", ((TextView) task.findViewById(R.id.wbarcode)).getText().toString());
		// The location is scanned into the `doneamount` field.
		scan(task.findViewById(R.id.doneamount), "A-01-01");
		waitForToast(app.getString(R.string.gti_3));
		((EditText) task.findViewById(R.id.taskdid2)).setText("2");
		((Spinner) task.findViewById(R.id.taskdid1)).setSelection(1);
		// Quantity 2 in the unit at spinner index 1 is stored as 48, so that unit holds 24 (2 × 24
		// = 48).
		task.findViewById(R.id.submit).performClick();
		Dialog done = dialogSaying(app.getString(R.string.gti_6) + "2箱" + app.getString(R.string.goods));

		assertEquals("48", field("shelfTaskds", "taskdid", "SH-TD01", "doneamount"));
		assertEquals("500", field("instockreces", "instockreceid", "SH-R03", "recestatus"));
		// Shelving all 48 finishes the line, sets the receipt to 500 and the task to status 2.
		assertEquals("2", field("shelfTasks", "taskid", "SH-T01", "status"));
		// merged into the 120 pieces of G001 already on A-01-01 (seed row S001)
		JSONObject stock = stored("stock", "whitemid", "L01", "goodsid", "G001", "stockstatus", "ZC");
		// 120 on hand plus 48 shelved gives 168, all of it available.
		assertEquals("168", stock.getString("amount"));
		assertEquals("168", stock.getString("avalnum"));

		// Dismissing reloads the task and clears the screen.
		done.findViewById(R.id.submit).performClick();
		waitForCall("getTaskdInfo", 2);
		waitUntil("the cleared screen", () -> ((TextView) task.findViewById(R.id.goodsid1)).getText().length() == 0);
		enter(task.findViewById(R.id.fromcode), "6901234500011");
		// G001 now gets the same toast as a barcode not in the task, since its line is fully
		// shelved.
		assertEquals(app.getString(R.string.gti_7), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void containerTaskIsPickedInThePreviewAndFinished() {
		// Marks SH-TD01 fully shelved beforehand.
		stored("shelfTaskds", "taskdid", "SH-TD01").put("doneamount", "48");
		GetContainerShelfListActivity containers = follow(menuEntry(R.id.container_goods_onshelf));
		// Scanning a container number lists that container's tasks.
		scan(containers.findViewById(R.id.fromcode), "RQ-SH-02");
		ListView list = containers.findViewById(R.id.lv_containerList);
		waitUntil("the container's tasks", () -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);

		GetTaskdInfoActivity task = openTask(containers);
		// Reached from a container, the task screen carries the container-shelving title.
		assertEquals(app.getString(R.string.activity_main_func_text_5),
				((TextView) task.findViewById(R.id.top_title)).getText().toString());
		// Opens the preview of the task's lines.
		task.findViewById(R.id.taskdInfo).performClick();
		Intent previewIntent = waitForStart(task, TaskdInfoPreviewActivity.class);
		TaskdInfoPreviewActivity preview = follow(previewIntent);
		scan(preview.findViewById(R.id.fromcode), "6901234514001");
		// Putting away from the preview finishes it with a result.
		preview.findViewById(R.id.putaway).performClick();
		assertTrue(preview.isFinishing());
		// Robolectric doesn't deliver results itself, so the preview's result intent is handed to
		// the task screen against the intent that started the preview.
		shadowOf(task).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		Spinner units = task.findViewById(R.id.taskdid1);
		// The picked goods arrive with one unit and their container barcode.
		waitUntil("the units", () -> units.getAdapter() != null && units.getAdapter().getCount() == 1);
		assertEquals("6901234514001", ((TextView) task.findViewById(R.id.cbarcode1)).getText().toString());

		// The location and quantity are typed here, not scanned.
		task.findViewById(R.id.setcbarcode).performClick();
		((EditText) task.findViewById(R.id.doneamount)).setText("A-01-02");
		((EditText) task.findViewById(R.id.taskdid2)).setText("5");
		task.findViewById(R.id.submit).performClick();
		// Confirms the success dialog for 5 pieces.
		dialogSaying(app.getString(R.string.gti_6) + "5个" + app.getString(R.string.goods))
				.findViewById(R.id.submit).performClick();
		// the task is done: the reload says so and leads back to the container's list
		dialogSaying(app.getString(R.string.gti_2)).findViewById(R.id.submit).performClick();
		// The task ends with status 3 and 5 pieces of SHG1 on L02.
		assertEquals("3", field("shelfTasks", "taskid", "SH-T01", "status"));
		assertEquals("5", stored("stock", "whitemid", "L02", "goodsid", "SHG1").getString("amount"));
		Intent back = nextStarted(task);
		// The screen started next carries the container number back to the container list.
		assertEquals("RQ-SH-02", back.getStringExtra("returnContainerNo"));
		follow(back);
		// Once reopened, that container's list gives the same toast as an order with no open task.
		waitForToast(app.getString(R.string.gsl_1));
	}

	@Test
	public void palletCountIsAskedAfterShelvingWhereTheClientKeepsIt() {
		// Sets the `isUpdateOccupyingarea` parameter row to 1 before login, so it is in effect for
		// this session.
		stored("params", "clientid", "", "name", "isUpdateOccupyingarea").put("value", "1");
		loggedIn();
		GetShelfListActivity tasks = start(GetShelfListActivity.class);
		scan(tasks.findViewById(R.id.fromcode), "SJ-SH-001");
		GetTaskdInfoActivity task = openTask(tasks);
		waitForCall("pda/getClientInitParam", 1);
		scanGoods(task, "6901234514001");
		scan(task.findViewById(R.id.doneamount), "A-01-02");
		waitForToast(app.getString(R.string.gti_3));
		((EditText) task.findViewById(R.id.taskdid2)).setText("5");
		task.findViewById(R.id.submit).performClick();

		// The pallet dialog is told apart by its `doneamount` field, since `dialogSaying` can't
		// match it.
		waitUntil("the pallet dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.doneamount) != null);
		Dialog pallets = ShadowDialog.getLatestDialog();
		EditText count = pallets.findViewById(R.id.doneamount);
		// The pallet count starts at 0.
		assertEquals("0", count.getText().toString());
		count.setText("3");
		pallets.findViewById(R.id.submit).performClick();
		dialogSaying(app.getString(R.string.gti_6) + "5个" + app.getString(R.string.goods));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject area = stored("occupyingArea", "whitemid", "L02", "clientid", "CL01", "warehouseid", "W01");
		// The count is saved on the occupied-area row of that location, client and warehouse.
		assertEquals("3", area.getString("pallet"));
	}

	@Test
	public void oneByOneShelvesEachScanOnTheLocationScan() {
		loggedIn();
		GetShelfListActivity tasks = start(GetShelfListActivity.class);
		scan(tasks.findViewById(R.id.fromcode), "SJ-SH-001");
		GetTaskdInfoActivity task = openTask(tasks);
		// Turns on one-by-one mode, which is kept in shared preferences and locks the quantity
		// field.
		task.findViewById(R.id.cb_1by1).performClick();
		assertTrue(app.getSharedPreferences("isGetTaskOneByOne", 0).getBoolean("isOneByOne", false));
		assertFalse(task.findViewById(R.id.taskdid2).isFocusable());

		scanGoods(task, "6901234514001");
		// Each scan fixes the quantity at 1.
		assertEquals("1", ((EditText) task.findViewById(R.id.taskdid2)).getText().toString());
		// In this mode the location scan submits at once, with no submit click.
		scan(task.findViewById(R.id.doneamount), "A-01-02");
		dialogSaying(app.getString(R.string.gti_6) + "1个" + app.getString(R.string.goods));
		assertEquals("1", field("shelfTaskds", "taskdid", "SH-TD02", "doneamount"));
		// the dialog closes by itself and the task is reloaded for the next scan
		waitForCall("getTaskdInfo", 2);
		waitUntil("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());

		// a scan of G001 (carry 24) is a 24th of its carry, shelved as one piece
		scanGoods(task, "6901234500011");
		// 1 divided by the carry of 24 is 0.041666…, shown rounded at the tenth decimal.
		assertEquals("0.0416666667", ((EditText) task.findViewById(R.id.taskdid2)).getText().toString());
		scan(task.findViewById(R.id.doneamount), "A-01-01");
		dialogSaying(app.getString(R.string.gti_6) + "1件" + app.getString(R.string.goods));
		// That fraction of a carry is stored as 1 done on the line.
		assertEquals("1", field("shelfTaskds", "taskdid", "SH-TD01", "doneamount"));
		// A third load, one more than after the first shelving.
		waitForCall("getTaskdInfo", 3);
		waitUntil("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shelvingScreenChecksInputAndServerRefusals() {
		loggedIn();
		GetContainerShelfListActivity containers = start(GetContainerShelfListActivity.class);
		// An empty container scan is refused with a toast.
		scan(containers.findViewById(R.id.fromcode), "");
		assertEquals(app.getString(R.string.gcsl_1), ShadowToast.getTextOfLatestToast());

		GetShelfListActivity tasks = start(GetShelfListActivity.class);
		// the list loaded on opening answers first, so its toast can't land after the check
		waitForCall("getShelfList", 1);
		EditText code = tasks.findViewById(R.id.fromcode);
		// An empty task code, then an unknown one, are both refused.
		enter(code, "");
		assertEquals(app.getString(R.string.gsl_3), ShadowToast.getTextOfLatestToast());
		enter(code, "SJ-NONE");
		waitForToast("上架任务SJ-NONE不存在");
		// by inbound order: one with no open task
		tasks.findViewById(R.id.select_type).performClick();
		// The search types open in a popup window; item 1 switches the search to inbound orders.
		ListView types = shadowOf((Application) app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		// RK-SH-001 has no open shelving task, so only a toast comes back.
		enter(code, "RK-SH-001");
		waitForToast(app.getString(R.string.gsl_1));

		enter(code, "RK-SH-002");
		ListView list = tasks.findViewById(R.id.ListView);
		// RK-SH-002 lists exactly one task.
		waitUntil("the order's task", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		GetTaskdInfoActivity task = openTask(tasks);
		// An empty barcode, then an unknown one, are refused on the task screen.
		enter(task.findViewById(R.id.fromcode), "");
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		enter(task.findViewById(R.id.fromcode), "6909999999999");
		assertEquals(app.getString(R.string.gti_7), ShadowToast.getTextOfLatestToast());
		scanGoods(task, "6901234514001");
		// Submitting with no location yet gives a toast.
		task.findViewById(R.id.submit).performClick();
		assertEquals(app.getString(R.string.gti_11), ShadowToast.getTextOfLatestToast());

		// another location than the suggested one must be confirmed; an unknown one is refused
		scan(task.findViewById(R.id.doneamount), "Z-99-99");
		// A location other than the suggested one asks for confirmation; once confirmed, the
		// unknown code is refused.
		dialogSaying(app.getString(R.string.gti_10)).findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.gti_4));

		// more than is left to shelve
		((EditText) task.findViewById(R.id.doneamount)).setText("A-01-02");
		((EditText) task.findViewById(R.id.taskdid2)).setText("6");
		// 6 is more than the 5 left on the line, so the server refuses.
		task.findViewById(R.id.submit).performClick();
		dialogSaying("上架数量6超过待上架数量5");
		assertEquals("0", field("shelfTaskds", "taskdid", "SH-TD02", "doneamount"));
		// The refusal writes nothing: the line stays at 0 and no stock row appears for SHG1 on
		// L02.
		assertNull(stored("stock", "whitemid", "L02", "goodsid", "SHG1"));
	}
}
