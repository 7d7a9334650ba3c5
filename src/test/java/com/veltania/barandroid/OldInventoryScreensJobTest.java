/*
 * Robolectric tests that drive the older stocktake screens against the stub WMS held in `wms`,
 * started by task name or by location. Each test logs in, starts a screen, scans codes into its
 * fields and follows each screen that the previous one starts. It then checks the toasts and the
 * rows the stub store holds afterwards. The helpers here read `wms.store()` and use Robolectric
 * shadows, while `loggedIn`, `start`, `scan`, `follow` and the wait methods come from
 * `WmsTestBase`. The tests share one fixture of tasks, locations and stock rows.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.activity.AllInventoryTaskDetailsActivity;
import com.veltania.barandroid.activity.AllInventoryTaskNewLocationActivity;
import com.veltania.barandroid.activity.InventoryByLocationActivity;
import com.veltania.barandroid.activity.InventoryByLocation_mainActivity;
import com.veltania.barandroid.activity.InventoryByLocation_previewActivity;
import com.veltania.barandroid.activity.InventoryNewAttributeActivity;
import com.veltania.barandroid.activity.InventoryTaskBarcodePreviewActivity;
import com.veltania.barandroid.activity.InventoryTaskDetailActivity;
import com.veltania.barandroid.activity.InventoryTaskListActivity;
import com.veltania.barandroid.activity.InventoryTaskPreviewActivity;
import com.veltania.barandroid.activity.NewGoodsAddActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmsstub.Store;

/** The older stocktake screens nothing in the menu starts: by task and by location. */
public class OldInventoryScreensJobTest extends WmsTestBase {

	/** Waits until the screen starts another one, and starts it. */
	private <A extends Activity> A next(Activity from) {
		// The screen usually starts the next one only after a stub call returns, so the test
		// polls. `peekNextStartedActivity` leaves the intent queued, so `nextStarted` can still
		// take it afterwards.
		waitUntil("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(nextStarted(from));
	}

	/**
	 * Returns the `amount` of the stock row with this `stockinfoid` as a string, so assertions
	 * compare it with text such as "30".
	 */
	private String stock(String stockinfoid) {
		return Store.s(wms.store().find("stock", "stockinfoid", stockinfoid), "amount");
	}

	/**
	 * The cast assumes the id names a `TextView` or a subclass of it. It fails if the id names
	 * some other view, and `findViewById` gives null if the id is missing from the layout.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Buttons that take one click in 800 ms. */
	private void pause() {
		// Sleeps 50 ms longer than the 800 ms window, so the next click on the same button is not
		// dropped. An interrupt is re-flagged on the thread rather than swallowed.
		try {
			Thread.sleep(850);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Types a counted quantity into a row of the count list. */
	private void typeCount(ListView list, int row, String amount) {
		// Under Robolectric a `ListView` creates no child rows until it is measured and laid out.
		// The tall 4000 px layout keeps every row a child, so `getChildAt(row)` matches the
		// adapter position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		((EditText) list.getChildAt(row).findViewById(R.id.in_amount)).setText(amount);
	}

	/** The older task screen of a task's locations, started as its callers start it. */
	private AllInventoryTaskDetailsActivity taskLocations(String taskname) {
		// Login comes before the screen starts. The wait ends once the stub has filled in a
		// location for the task named in the "taskname" extra.
		loggedIn();
		Intent intent = new Intent(app, AllInventoryTaskDetailsActivity.class).putExtra("taskname", taskname);
		AllInventoryTaskDetailsActivity details = start(AllInventoryTaskDetailsActivity.class, intent);
		waitUntil("the first location", () -> !text(details, R.id.barcode).isEmpty());
		return details;
	}

	@Test
	public void olderTaskCountFindsTheTaskAndCountsALocation() {
		loggedIn();
		InventoryTaskListActivity tasks = start(InventoryTaskListActivity.class);
		// The adapter is set only after the task list loads, so scanning earlier could find
		// nothing to match.
		waitUntil("the task list", () -> ((ListView) tasks.findViewById(R.id.list_task)).getAdapter() != null);
		scan((EditText) tasks.findViewById(R.id.taskname_edit), "PD20261201001");

		AllInventoryTaskDetailsActivity details = next(tasks);
		// The wait on the first location also confirms that the scanned task name led to this
		// task's locations.
		waitUntil("the first location", () -> "PD-01-01".equals(text(details, R.id.barcode)));
		assertEquals("PD-01-02", text(details, R.id.next_barcode));
		scan((EditText) details.findViewById(R.id.barcode_edit), "PD-01-01");

		InventoryTaskDetailActivity count = next(details);
		scan((EditText) count.findViewById(R.id.goodcode_edit), "6901234509011");
		typeCount((ListView) count.findViewById(R.id.task_list), 0, "30");
		count.findViewById(R.id.next_no).performClick();
		waitForToast(app.getString(R.string.itd_3));
		// Counting 30 on the only row of PD-01-01 writes 30 into stock row PDS01.
		assertEquals("30", stock("PDS01"));
		// After saving, the count screen returns to the task's location screen.
		assertEquals(AllInventoryTaskDetailsActivity.class.getName(), nextStarted(count).getComponent().getClassName());
	}

	@Test
	public void olderLocationCountCreatesATaskCountsAndSetsTheRestToZero() {
		loggedIn();
		InventoryByLocationActivity location = start(InventoryByLocationActivity.class);
		ListView list = (ListView) location.findViewById(R.id.ListView);
		// The wait needs more than two rows, so the fixture's tasks have all loaded before the
		// scan.
		waitUntil("the task list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		scan((EditText) location.findViewById(R.id.fromcode), "PD-01-02");

		// Scanning a location code, rather than picking a row, leads straight to the count screen.
		InventoryByLocation_mainActivity main = next(location);
		scan((EditText) main.findViewById(R.id.goodcode_edit), "6901234509035");
		typeCount((ListView) main.findViewById(R.id.task_list), 0, "4");
		main.findViewById(R.id.next_no).performClick();
		waitForToast(app.getString(R.string.inventory_success));
		// The count of 4 reaches stock row PDS02.
		assertEquals("4", stock("PDS02"));
		List<JSONObject> tasks = wms.store().where("inventoryTasks", "type", "1", "barcode", "PD-01-02");
		// The last matching type "1" task for PD-01-02 is taken as the one this count created. The
		// next check then expects it to carry two detail lines.
		String taskid = Store.s(tasks.get(tasks.size() - 1), "taskid");
		assertEquals(2, wms.store().where("inventoryTaskDetails", "taskid", taskid).size());

		// `next_no` accepts one click per 800 ms, so without this pause the second click would be
		// ignored.
		pause();
		main.findViewById(R.id.next_no).performClick();
		// With nothing left to count, the second click opens a confirmation dialog. Its submit
		// sets the uncounted row PDS04 to 0.
		Dialog zero = ShadowDialog.getLatestDialog();
		zero.findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.itd_4));
		assertEquals("0", stock("PDS04"));
	}

	@Test
	public void olderTaskCountAddsANewLocationWithNewGoods() {
		AllInventoryTaskDetailsActivity details = taskLocations("PD20261201001");
		scan((EditText) details.findViewById(R.id.barcode_edit), "PD-01-04");
		// PD-01-04 is not one of the task's locations, so the screen asks whether to add it, and
		// the test answers yes.
		waitUntil("the add-location question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();

		AllInventoryTaskNewLocationActivity location = follow(nextStarted(details));
		scan((EditText) location.findViewById(R.id.goodcode_edit), "6901234509042");
		waitUntil("the add-goods question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
		// The scanned goods code is unknown, so a second question asks whether to add goods. After
		// the answer, a list dialog asks for a choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		ListView choice = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.clientlist);
		// Clicks position 0 with id 0. Passing a null view is enough for this item-click listener.
		choice.performItemClick(null, 0, 0);

		// Choosing the entry starts the new-goods screen for a result, which the test runs
		// directly.
		ShadowActivity.IntentForResult asked = shadowOf(location).getNextStartedActivityForResult();
		NewGoodsAddActivity goods = follow(asked.intent);
		assertEquals("颜色:", text(goods, R.id.attribute1_tv));
		((EditText) goods.findViewById(R.id.number)).setText("6");
		((EditText) goods.findViewById(R.id.barcode)).setText("PD-01-04");
		// The first save leaves `attribute1` empty and must be refused with the `nga_1` toast.
		goods.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.nga_1), ShadowToast.getTextOfLatestToast());
		((EditText) goods.findViewById(R.id.attribute1)).setText("蓝色");
		goods.findViewById(R.id.save).performClick();
		// Robolectric does not carry a result between activities, so the goods screen's result
		// code and intent are handed to the location screen by hand.
		shadowOf(location).receiveResult(asked.intent, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());

		location.findViewById(R.id.next_no).performClick();
		// Saving writes a task line with `doneamount` 6 for PD-01-04 on task PDT01. It also writes
		// a new stock row for goods PDG03 with the typed quantity and attribute.
		waitForToast(app.getString(R.string.whitem_save_success));
		JSONObject line = wms.store().find("inventoryTaskDetails", "taskid", "PDT01", "wibarcode", "PD-01-04");
		assertEquals("6", Store.s(line, "doneamount"));
		JSONObject added = wms.store().find("stock", "wibarcode", "PD-01-04", "goodsid", "PDG03");
		assertEquals("6", Store.s(added, "amount"));
		assertEquals("蓝色", Store.s(added, "attribute1"));
	}

	@Test
	public void olderTaskCountPreviewsLocationsAndLines() {
		AllInventoryTaskDetailsActivity details = taskLocations("PD20261201001");
		details.findViewById(R.id.previewlist).performClick();
		InventoryTaskBarcodePreviewActivity locations = follow(nextStarted(details));
		ListView list = (ListView) locations.findViewById(R.id.list_barcode);
		waitUntil("the locations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Clicks position 2 of the preview list. The assertions below show that this row is
		// location PD-01-02.
		list.performItemClick(null, 2, 2);

		AllInventoryTaskDetailsActivity chosen = follow(nextStarted(locations));
		// Before reading the fields, the test waits on the stub's record of
		// `requestInventoryTaskBarcodeDetail`, which fills this screen.
		waitForCall("requestInventoryTaskBarcodeDetail", 3);
		assertEquals("PD-01-02", text(chosen, R.id.barcode));
		// "0/2" means none of the location's two lines has been counted yet.
		assertEquals("0/2", text(chosen, R.id.progress));
		assertEquals("PD-01-01", text(chosen, R.id.next_barcode));
		scan((EditText) chosen.findViewById(R.id.barcode_edit), "PD-01-02");

		InventoryTaskDetailActivity count = next(chosen);
		count.findViewById(R.id.previewlist).performClick();
		InventoryTaskPreviewActivity lines = follow(nextStarted(count));
		assertEquals("0/2", text(lines, R.id.progress));
		assertEquals("PD-01-02", text(lines, R.id.barcode_));
		// With lines still uncounted, `ok_next` only shows the `itp_1` toast.
		lines.findViewById(R.id.ok_next).performClick();
		assertEquals(app.getString(R.string.itp_1), ShadowToast.getTextOfLatestToast());
		lines.onBackPressed();
		// Back from the line preview starts the count screen again instead of only finishing.
		assertEquals(InventoryTaskDetailActivity.class.getName(), nextStarted(lines).getComponent().getClassName());
	}

	@Test
	public void olderTaskCountSavesANewAttributeBeforeCompleting() {
		AllInventoryTaskDetailsActivity details = taskLocations("PD20261201001");
		scan((EditText) details.findViewById(R.id.barcode_edit), "PD-01-01");
		InventoryTaskDetailActivity count = next(details);
		scan((EditText) count.findViewById(R.id.goodcode_edit), "6901234509011");
		ListView rows = (ListView) count.findViewById(R.id.task_list);
		typeCount(rows, 0, "30");
		// The row's new-attribute button opens a form for a result. That form adds a further stock
		// line at the same location and for the same goods.
		rows.getChildAt(0).findViewById(R.id.newAttribute).performClick();

		ShadowActivity.IntentForResult asked = shadowOf(count).getNextStartedActivityForResult();
		InventoryNewAttributeActivity attribute = follow(asked.intent);
		// Saving the empty form must be refused with the `nga_5` toast.
		attribute.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.nga_5), ShadowToast.getTextOfLatestToast());
		((EditText) attribute.findViewById(R.id.attribute1)).setText("B2612");
		((EditText) attribute.findViewById(R.id.number)).setText("5");
		attribute.findViewById(R.id.save).performClick();
		shadowOf(count).receiveResult(asked.intent, shadowOf(attribute).getResultCode(), shadowOf(attribute).getResultIntent());

		// Typing and the result hand-off come between clicks, but `next_no` may still be inside
		// its 800 ms window.
		pause();
		count.findViewById(R.id.next_no).performClick();
		waitForToast(app.getString(R.string.itd_3));
		// Completing keeps the counted 30 on PDS01 and stores the added line, with attribute1
		// B2612, as a separate stock row holding 5.
		assertEquals("30", stock("PDS01"));
		JSONObject added = wms.store().find("stock", "wibarcode", "PD-01-01", "goodsid", "PDG01", "attribute1", "B2612");
		assertEquals("5", Store.s(added, "amount"));
	}

	@Test
	public void olderTaskCountKeepsTheStatusOfAnEditedNewAttribute() {
		AllInventoryTaskDetailsActivity details = taskLocations("PD20261201001");
		scan((EditText) details.findViewById(R.id.barcode_edit), "PD-01-01");
		InventoryTaskDetailActivity count = next(details);
		scan((EditText) count.findViewById(R.id.goodcode_edit), "6901234509011");
		ListView rows = (ListView) count.findViewById(R.id.task_list);
		typeCount(rows, 0, "30");
		rows.getChildAt(0).findViewById(R.id.newAttribute).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(count).getNextStartedActivityForResult();
		InventoryNewAttributeActivity attribute = follow(asked.intent);
		((android.widget.Spinner) attribute.findViewById(R.id.status)).setSelection(1);
		((EditText) attribute.findViewById(R.id.attribute1)).setText("B2612");
		((EditText) attribute.findViewById(R.id.number)).setText("5");
		attribute.findViewById(R.id.save).performClick();
		shadowOf(count).receiveResult(asked.intent, shadowOf(attribute).getResultCode(), shadowOf(attribute).getResultIntent());

		// the added line is opened again and only its quantity changed
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 4000);
		rows.getChildAt(1).findViewById(R.id.edit_).performClick();
		asked = shadowOf(count).getNextStartedActivityForResult();
		InventoryNewAttributeActivity edit = follow(asked.intent);
		((EditText) edit.findViewById(R.id.number)).setText("6");
		edit.findViewById(R.id.save).performClick();
		shadowOf(count).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		pause();
		count.findViewById(R.id.next_no).performClick();
		waitForToast(app.getString(R.string.itd_3));
		JSONObject added = wms.store().find("stock", "wibarcode", "PD-01-01", "goodsid", "PDG01", "attribute1", "B2612");
		assertEquals("6", Store.s(added, "amount"));
		// Editing only the quantity must leave the status chosen at creation.
		assertEquals("CC", Store.s(added, "stockstatus"));
	}

	@Test
	public void olderLocationCountCountsATaskChosenFromTheList() {
		loggedIn();
		InventoryByLocationActivity location = start(InventoryByLocationActivity.class);
		ListView list = (ListView) location.findViewById(R.id.ListView);
		waitUntil("the task list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 1 is an existing task. Picking it from the list opens that task's line preview
		// first, not the count screen.
		list.performItemClick(null, 1, 1);

		InventoryByLocation_previewActivity preview = next(location);
		assertEquals("0/2", text(preview, R.id.progress));
		assertEquals("PD-01-02", text(preview, R.id.barcode_));
		preview.findViewById(R.id.ok_next).performClick();
		assertEquals(app.getString(R.string.itp_1), ShadowToast.getTextOfLatestToast());
		preview.onBackPressed();

		// Back from the preview starts the location count screen for the chosen task.
		InventoryByLocation_mainActivity main = follow(nextStarted(preview));
		scan((EditText) main.findViewById(R.id.goodcode_edit), "6901234509011");
		typeCount((ListView) main.findViewById(R.id.task_list), 0, "20");
		main.findViewById(R.id.next_no).performClick();
		waitForToast(app.getString(R.string.inventory_success));
		assertEquals("20", stock("PDS04"));
		assertEquals("20", Store.s(wms.store().find("inventoryTaskDetails", "taskdid", "PDD07"), "doneamount"));
		// Counting a task chosen from the list must update its existing line PDD07 and never ask
		// the stub to create a new task.
		assertEquals(false, wms.calls().contains("addInventoryTask"));
	}
}
