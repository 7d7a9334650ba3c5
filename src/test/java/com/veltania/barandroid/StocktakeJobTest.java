package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.ShencangInventoryByLocation.ShencangAddAttributeActivity;
import com.veltania.barandroid.ShencangInventoryByLocation.ShencangInventoryByLocationActivity;
import com.veltania.barandroid.ShencangInventoryByLocation.ShencangInventoryByLocationMainActivity;
import com.veltania.barandroid.activity.InventoryByGoodsActivity;
import com.veltania.barandroid.activity.InventoryByGoodsConfirmActivity;
import com.veltania.barandroid.activity.InventoryByGoodsDetailActivity;
import com.veltania.barandroid.activity.InventoryByGoodsDetailNewAttributeActivity;
import com.veltania.barandroid.activity.InventoryByGoodsDetailPreviewActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.shencangInventory.ShenCangAllInventoryTaskDetailsActivity;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskActivity;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskBarcodeDetailActivity;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskBarcodeNewAttributeActivity;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskBarcodePreviewActivity;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskGoodsPreviewActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wmsstub.Store;

/** Jobs: stocktakes by task, by goods and by location. */
public class StocktakeJobTest extends WmsTestBase {

	/** Starts the menu and clicks an entry; the screen it starts. */
	private <A extends Activity> A fromMenu(int entry) {
		// The menu is started only after loggedIn(), so the entries open their screens instead of
		// stopping at a login.
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(entry).performClick();
		// The click starts the screen synchronously, so the intent can be taken at once without
		// waiting.
		return follow(nextStarted(menu));
	}

	/** Waits until the screen starts another one, and starts it. */
	private <A extends Activity> A next(Activity from) {
		// peekNextStartedActivity leaves the intent queued, so nextStarted can still read it once
		// the wait ends. The wait is needed because these screens start the next one only after a
		// server reply.
		waitUntil("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(nextStarted(from));
	}

	private String stock(String stockinfoid) {
		// Reads the "amount" of the stock row with this stockinfoid as the server now holds it, so
		// assertions see what a submit wrote.
		return Store.s(wms.store().find("stock", "stockinfoid", stockinfoid), "amount");
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The stocktake-by-task screens up to a task's location summary. */
	private ShenCangAllInventoryTaskDetailsActivity openTask(String taskName) {
		ShenCangInventoryTaskActivity tasks = fromMenu(R.id.inventory_task);
		scan((EditText) tasks.findViewById(R.id.fromCode), taskName);
		ShenCangAllInventoryTaskDetailsActivity details = next(tasks);
		// The barcode view is filled only once the task's locations arrive, so an empty text means
		// the reply is not yet handled.
		waitUntil("the locations of the task", () -> !text(details, R.id.barcode).isEmpty());
		return details;
	}

	/** The latest dialog's text, and a click on its confirm button. */
	private String confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String content = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
		// The text is read before the click because the dialog is dismissed on submit.
		dialog.findViewById(R.id.submit).performClick();
		return content;
	}

	/** Screens that take one Enter per half second. */
	private void pause() {
		try {
			// 550 ms is just over the half second the screens wait between two Enters, so the next
			// scan is not dropped.
			Thread.sleep(550);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
		// Runs what was posted to the main looper during the sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scans as a user does on a screen that takes one Enter per half second, and waits for the answer. */
	private void scanAfterAPause(EditText field, String text) {
		pause();
		// The call count is taken before the scan, so the wait below needs a new call and not one
		// left from earlier.
		int calls = wms.calls().size();
		scan(field, text);
		// A call alone is not enough, because the reply is handled while the loading box shows.
		// Waiting for it to close as well means the answer has reached the screen.
		waitUntil("the answer to " + text, () -> wms.calls().size() > calls && !loading());
	}

	/** Whether a loading box (the app's spinner dialog) shows. */
	private boolean loading() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog is treated as a loading box when it is showing, has a window, and that
			// window holds a ProgressBar anywhere in its views.
			if (dialog.isShowing() && dialog.getWindow() != null && hasProgressBar(dialog.getWindow().getDecorView())) {
				return true;
			}
		}
		return false;
	}

	private boolean hasProgressBar(View view) {
		// Depth-first search of the view tree; it stops at the first ProgressBar and returns false
		// for a leaf that is not one.
		if (view instanceof ProgressBar) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasProgressBar(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Types a counted quantity into a row of a list as the user would. */
	private void typeCount(ListView list, int row, String amount) {
		// A ListView makes child rows only when laid out. The 4000-pixel height lets every row of
		// these short lists get a child view.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		// Children include the header views, so the header count is added. Row 0 is the first data
		// row.
		EditText num = (EditText) list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.num);
		num.setText(amount);
	}

	@Test
	public void countByTaskScansGoodsPerLocationAndCompletesTheTask() {
		ShenCangInventoryTaskActivity tasks = fromMenu(R.id.inventory_task);
		ListView list = (ListView) tasks.findViewById(R.id.listView);
		// More than two entries means the task list from the server has arrived, not just what the
		// screen shows before it.
		waitUntil("the task list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		scan((EditText) tasks.findViewById(R.id.fromCode), "PD20261201001");

		ShenCangAllInventoryTaskDetailsActivity details = next(tasks);
		waitUntil("the first location", () -> "PD-01-01".equals(text(details, R.id.barcode)));
		// "0/1" shows no location of the task counted out of one, before the first scan.
		assertEquals("0/1", text(details, R.id.progress));
		assertEquals("PD-01-02", text(details, R.id.nextBarcode));
		scan((EditText) details.findViewById(R.id.fromCode), "PD-01-01");

		ShenCangInventoryTaskBarcodeDetailActivity count = next(details);
		EditText goods = (EditText) count.findViewById(R.id.fromCode);
		// The goods at PD-01-01 are scanned one piece per scan: three scans of 6901234509011 and
		// one of 6901234509028.
		for (String barcode : new String[] { "6901234509011", "6901234509011", "6901234509028", "6901234509011" }) {
			// The same call repeats on each scan, so the count before the scan tells waitForCall
			// how many calls to wait for. On the third scan, for example, it waits for 3.
			int calls = (int) wms.calls().stream().filter("CheckBarocdeUnit"::equals).count();
			scan(goods, barcode);
			waitForCall("CheckBarocdeUnit", calls + 1);
			// The field is cleared once a scan is taken, which marks it as counted.
			waitUntil("the scan counted", () -> goods.getText().length() == 0);
		}
		count.findViewById(R.id.preview).performClick();
		ShenCangInventoryTaskGoodsPreviewActivity preview = follow(nextStarted(count));
		// After the scans the preview shows "1/1": the one location now counted.
		assertEquals("1/1", text(preview, R.id.progress));
		preview.findViewById(R.id.submit).performClick();
		ShenCangInventoryTaskBarcodeDetailActivity counted = follow(nextStarted(preview));
		counted.findViewById(R.id.submit).performClick();
		waitForToast("盘点完成");
		// Three scans of 6901234509011 set PDS01 to 3, and the task detail PDD01 records 3 as
		// done.
		assertEquals("3", stock("PDS01"));
		assertEquals("3", Store.s(wms.store().find("inventoryTaskDetails", "taskdid", "PDD01"), "doneamount"));

		ShenCangAllInventoryTaskDetailsActivity again = next(counted);
		waitUntil("the next location", () -> "PD-01-02".equals(text(again, R.id.barcode)));
		// Completing with PD-01-02 uncounted asks whether to count its goods as zero.
		again.findViewById(R.id.completeButton).performClick();
		assertEquals("该任务还有库位有未盘过商品 ，是否要将这些商品盘点为0个并且将任务盘点完成？", confirmDialog());
		waitForToast("任务盘点完成");
		assertEquals("0", stock("PDS02"));
		// Confirming sets both stock rows on PD-01-02, PDS02 and PDS04, to 0.
		assertEquals("0", stock("PDS04"));
		// After the task is done the screen goes back to the task list.
		assertEquals(ShenCangInventoryTaskActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void countByTaskRefusesEmptyAndUnknownTasksAndLocations() {
		ShenCangInventoryTaskActivity tasks = fromMenu(R.id.inventory_task);
		EditText taskNo = (EditText) tasks.findViewById(R.id.fromCode);
		// A blank scan is refused on the screen itself with a toast, so the toast is read at once
		// with no wait.
		scan(taskNo, " ");
		assertEquals("请输入任务号", ShadowToast.getTextOfLatestToast());
		scan(taskNo, "PD404");
		waitForToast("盘点任务PD404不存在");
		// null here means no screen started after either refusal.
		assertEquals(null, shadowOf(tasks).peekNextStartedActivity());

		ShenCangAllInventoryTaskDetailsActivity details = openTask("PD20261201001");
		EditText location = (EditText) details.findViewById(R.id.fromCode);
		// An empty location scan is refused in the same local way as a blank task number.
		scan(location, "");
		assertEquals("请输入库位条码", ShadowToast.getTextOfLatestToast());
		scan(location, "ZZ-99");
		waitForToast("库位ZZ-99不存在");
		assertEquals(null, shadowOf(details).peekNextStartedActivity());
	}

	@Test
	public void countByTaskAddsALocationOutsideTheTaskWhereGoodsMayNotMix() {
		ShenCangAllInventoryTaskDetailsActivity details = openTask("PD20261201001");
		scan((EditText) details.findViewById(R.id.fromCode), "PD-01-03");
		// PD-01-03 is not in the task, so the question appears only after the task detail lookup
		// returns.
		waitForCall("requestInventoryTaskDetail", 1);
		// The dialog may exist before its content view is there, so both are checked.
		waitUntil("the add-location question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
		assertEquals("库位PD-01-03不在该任务号内，是否新增库位？", confirmDialog());
		waitForToast("新增成功");
		// The new task detail for PD-01-03 is linked to that location's stock row, PDS03.
		assertEquals("PDS03", Store.s(wms.store().find("inventoryTaskDetails", "taskid", "PDT01", "wibarcode", "PD-01-03"),
				"stockinfoid"));

		ShenCangInventoryTaskBarcodeDetailActivity count = next(details);
		scan((EditText) count.findViewById(R.id.fromCode), "6901234509011");
		// The refusal comes before any goods lookup, which the assertion below checks: the name
		// request is never made.
		assertEquals("该库位不允许混放不同的商品", ShadowToast.getTextOfLatestToast());
		assertEquals(false, wms.calls().contains("requestGoodsnamebyCbarcode"));
	}

	@Test
	public void countByTaskAddsNewGoodsWithItsAttributesAndCountsTheRestAsZero() {
		ShenCangAllInventoryTaskDetailsActivity details = openTask("PD20261201001");
		scan((EditText) details.findViewById(R.id.fromCode), "PD-01-01");
		ShenCangInventoryTaskBarcodeDetailActivity count = next(details);
		// 6901234509042 has no stock on PD-01-01, so the screen asks whether to add it.
		scan((EditText) count.findViewById(R.id.fromCode), "6901234509042");
		waitUntil("the add-goods question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
		assertEquals(app.getString(R.string.goods) + "6901234509042不在库位PD-01-01内，是否新增该商品？", confirmDialog());

		ShenCangInventoryTaskBarcodeNewAttributeActivity attribute = next(count);
		ListView form = (ListView) attribute.findViewById(R.id.listView);
		waitUntil("the attribute form", () -> form.getAdapter() != null);
		// The attribute labels and inputs sit in the first row the adapter makes, so that row is
		// made directly and its views are used.
		View header = form.getAdapter().getView(0, null, form);
		assertEquals("颜色", ((TextView) header.findViewById(R.id.parameter1)).getText().toString());
		attribute.findViewById(R.id.save).performClick();
		// Saving with the attribute empty is refused with a toast and the screen stays open.
		assertEquals("内容未填写完整，请填写！", ShadowToast.getTextOfLatestToast());
		((EditText) header.findViewById(R.id.attribute1)).setText("白色");
		attribute.findViewById(R.id.save).performClick();
		assertEquals("新增属性成功", ShadowToast.getTextOfLatestToast());

		ShenCangInventoryTaskBarcodeDetailActivity recount = follow(nextStarted(attribute));
		scan((EditText) recount.findViewById(R.id.fromCode), "6901234509042");
		recount.findViewById(R.id.submit).performClick();
		// Submitting with the goods that were there before still uncounted asks whether to count
		// them as zero.
		assertEquals("本库位PD-01-01还有未盘过的商品，是否要将该库位上的这些商品盘点为0个？", confirmDialog());
		waitForToast("盘点完成");
		// Confirming sets the old row PDS01 to 0, and the new goods gets a row of its own with
		// amount 1, the attribute typed, and client CL02.
		assertEquals("0", stock("PDS01"));
		JSONObject added = wms.store().find("stock", "wibarcode", "PD-01-01", "goodsid", "PDG03");
		assertEquals("1", Store.s(added, "amount"));
		assertEquals("白色", Store.s(added, "attribute1"));
		assertEquals("CL02", Store.s(added, "clientid"));
	}

	@Test
	public void countByTaskAddsNewGoodsAtTheLocationAfterTheGoodsPreview() {
		ShenCangAllInventoryTaskDetailsActivity details = openTask("PD20261201001");
		scan((EditText) details.findViewById(R.id.fromCode), "PD-01-01");
		ShenCangInventoryTaskBarcodeDetailActivity count = next(details);
		EditText goods = (EditText) count.findViewById(R.id.fromCode);
		scan(goods, "6901234509011");
		waitForCall("CheckBarocdeUnit", 1);
		waitUntil("the scan counted", () -> goods.getText().length() == 0);
		count.findViewById(R.id.preview).performClick();
		ShenCangInventoryTaskGoodsPreviewActivity preview = follow(nextStarted(count));
		preview.findViewById(R.id.submit).performClick();

		// the count screen opened from the goods preview adds a goods that is not at the location
		ShenCangInventoryTaskBarcodeDetailActivity counted = follow(nextStarted(preview));
		scan((EditText) counted.findViewById(R.id.fromCode), "6901234509042");
		waitUntil("the add-goods question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
		assertEquals(app.getString(R.string.goods) + "6901234509042不在库位PD-01-01内，是否新增该商品？", confirmDialog());
		ShenCangInventoryTaskBarcodeNewAttributeActivity attribute = next(counted);
		ListView form = (ListView) attribute.findViewById(R.id.listView);
		waitUntil("the attribute form", () -> form.getAdapter() != null);
		// Going back from the attribute form without saving still returns to a count screen.
		attribute.onBackPressed();

		ShenCangInventoryTaskBarcodeDetailActivity recount = follow(nextStarted(attribute));
		recount.findViewById(R.id.submit).performClick();
		assertEquals("本库位PD-01-01还有未盘过的商品，是否要将该库位上的这些商品盘点为0个？", confirmDialog());
		waitForToast("盘点完成");
		// The added goods is recorded in task PDT01 at the location being counted.
		JSONObject added = wms.store().find("inventoryTaskDetails", "taskid", "PDT01", "goodsid", "PDG03");
		assertEquals("PD-01-01", Store.s(added, "wibarcode"));
	}

	@Test
	public void countByTaskPreviewsLocationsAndOpensTheChosenOne() {
		ShenCangAllInventoryTaskDetailsActivity details = openTask("PD20261201001");
		details.findViewById(R.id.preview).performClick();
		ShenCangInventoryTaskBarcodePreviewActivity preview = follow(nextStarted(details));
		ListView list = (ListView) preview.findViewById(R.id.listView);
		waitUntil("the locations", () -> !text(preview, R.id.progress).isEmpty());
		// "0/2" shows none of the task's two locations counted.
		assertEquals("0/2", text(preview, R.id.progress));
		// Position 2 picks PD-01-02, as the next screen shows.
		list.performItemClick(null, 2, 2);

		ShenCangAllInventoryTaskDetailsActivity chosen = follow(nextStarted(preview));
		waitUntil("the chosen location", () -> "PD-01-02".equals(text(chosen, R.id.barcode)));
		assertEquals("0/2", text(chosen, R.id.progress));
		// The next location after the chosen one wraps to PD-01-01.
		assertEquals("PD-01-01", text(chosen, R.id.nextBarcode));
	}

	@Test
	public void countByGoodsCreatesATaskAndCountsEachLocation() {
		InventoryByGoodsActivity goods = fromMenu(R.id.main_goods_inventory);
		// The toast from the first load is awaited so it does not land after the scan's own
		// toasts.
		waitForToast(app.getString(R.string.toast_find_success));
		scan((EditText) goods.findViewById(R.id.fromcode), "6901234509011");

		InventoryByGoodsConfirmActivity confirm = next(goods);
		// The goods' locations are offered in order: PD-01-01 first, then PD-01-02.
		assertEquals("PD-01-01", text(confirm, R.id.pickingArea));
		assertEquals("PD-01-02", text(confirm, R.id.nextpickingArea));
		scan((EditText) confirm.findViewById(R.id.fromcode), "PD-01-01");

		InventoryByGoodsDetailActivity detail = next(confirm);
		// A quantity typed into the first row is the counted amount for that location.
		typeCount((ListView) detail.findViewById(R.id.ListView), 0, "30");
		detail.findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.inventory_success_next_whitem));
		assertEquals("30", stock("PDS01"));
		// The expected 24 for PDS04 is the value the server holds after this submit.
		assertEquals("24", stock("PDS04"));

		InventoryByGoodsConfirmActivity second = next(detail);
		assertEquals("PD-01-02", text(second, R.id.pickingArea));
		scan((EditText) second.findViewById(R.id.fromcode), "PD-01-02");
		InventoryByGoodsDetailActivity detail2 = next(second);
		typeCount((ListView) detail2.findViewById(R.id.ListView), 0, "12");
		detail2.findViewById(R.id.submit).performClick();
		// A different message after the last location marks the goods' task as done.
		waitForToast(app.getString(R.string.itd_3));
		assertEquals("12", stock("PDS04"));
		// After the last location the flow returns to the goods screen.
		assertEquals(InventoryByGoodsActivity.class.getName(), nextStarted(detail2).getComponent().getClassName());
		// The task the flow made for this goods is found by its barcode and type "0".
		String taskid = Store.s(wms.store().find("inventoryTasks", "barcode", "6901234509011", "type", "0"), "taskid");
		// One detail per location, in order: 30 at PD-01-01 and 12 at PD-01-02.
		assertEquals("[30, 12]", wms.store().where("inventoryTaskDetails", "taskid", taskid).stream()
				.map(d -> Store.s(d, "doneamount")).collect(Collectors.toList()).toString());
	}

	@Test
	public void countByGoodsBackFromALocationShowsTheLocationAfterIt() {
		// The row is copied through its JSON text so the changes below leave PDS01 itself
		// untouched.
		JSONObject third = JSONObject.parseObject(wms.store().find("stock", "stockinfoid", "PDS01").toJSONString());
		third.put("stockinfoid", "PDS09");
		third.put("whitemid", "PDL04");
		third.put("wibarcode", "PD-01-04");
		// The copy puts the same goods on a third location, PD-01-04.
		wms.store().insert("stock", third);
		InventoryByGoodsActivity goods = fromMenu(R.id.main_goods_inventory);
		waitForToast(app.getString(R.string.toast_find_success));
		scan((EditText) goods.findViewById(R.id.fromcode), "6901234509011");

		InventoryByGoodsConfirmActivity confirm = next(goods);
		assertEquals("PD-01-01", text(confirm, R.id.pickingArea));
		// PD-01-02 is scanned ahead of the suggested PD-01-01.
		scan((EditText) confirm.findViewById(R.id.fromcode), "PD-01-02");
		InventoryByGoodsDetailActivity detail = next(confirm);
		detail.onBackPressed();

		InventoryByGoodsConfirmActivity back = next(detail);
		// Going back shows the location just opened, and after it PD-01-04, not PD-01-01.
		assertEquals("PD-01-02", text(back, R.id.pickingArea));
		assertEquals("PD-01-04", text(back, R.id.nextpickingArea));
	}

	@Test
	public void countByGoodsRefusesEmptyUnknownAndStocklessGoodsAndForeignLocations() {
		InventoryByGoodsActivity goods = fromMenu(R.id.main_goods_inventory);
		EditText barcode = (EditText) goods.findViewById(R.id.fromcode);
		// The toast of the task list loaded on opening would otherwise overwrite the toasts
		// checked below.
		waitForCall("requestAllInventoryTask", 1); // the task list loaded on opening toasts first
		pause();
		// An empty barcode is refused on the screen with no server call, so the toast is read at
		// once.
		scan(barcode, "");
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		scanAfterAPause(barcode, "6909999999999");
		waitForToast("商品条码6909999999999不存在");
		// 6901234509042 exists but has no stock, and is refused with a separate message.
		scanAfterAPause(barcode, "6901234509042");
		waitForToast(app.getString(R.string.ibg_1));
		assertEquals(null, shadowOf(goods).peekNextStartedActivity());

		// 6901234509035 has stock and opens the confirm screen.
		scanAfterAPause(barcode, "6901234509035");
		InventoryByGoodsConfirmActivity confirm = next(goods);
		// PD-01-01 is not one of this goods' locations, so the scan is refused.
		scan((EditText) confirm.findViewById(R.id.fromcode), "PD-01-01");
		assertEquals(app.getString(R.string.ibgdp_1), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(confirm).peekNextStartedActivity());
	}

	@Test
	public void countByGoodsCountsAListedTaskWithANewAttribute() {
		InventoryByGoodsActivity goods = fromMenu(R.id.main_goods_inventory);
		ListView list = (ListView) goods.findViewById(R.id.ListView);
		waitUntil("the task list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 1 opens the listed task, whose preview shows "0/2".
		list.performItemClick(null, 1, 1);
		InventoryByGoodsDetailPreviewActivity preview = next(goods);
		assertEquals("0/2", text(preview, R.id.plan));
		scan((EditText) preview.findViewById(R.id.fromcode), "PD-01-03");

		InventoryByGoodsDetailActivity detail = next(preview);
		ListView rows = (ListView) detail.findViewById(R.id.ListView);
		typeCount(rows, 0, "7");
		detail.findViewById(R.id.newAttribute).performClick();
		// The new-attribute form is started for a result, so its intent is taken from the
		// for-result queue.
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		InventoryByGoodsDetailNewAttributeActivity attribute = follow(asked.intent);
		((Spinner) attribute.findViewById(R.id.status)).setSelection(1);
		attribute.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.nga_5), ShadowToast.getTextOfLatestToast());
		((EditText) attribute.findViewById(R.id.number)).setText("3");
		attribute.findViewById(R.id.save).performClick();
		// The form's result is handed back to the detail screen by hand, as the detail screen
		// expects on return.
		shadowOf(detail).receiveResult(asked.intent, shadowOf(attribute).getResultCode(), shadowOf(attribute).getResultIntent());
		// Two data rows now: the typed one and the one the form added.
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		detail.findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.inventory_success_next_whitem));
		assertEquals("7", stock("PDS03"));
		JSONObject added = wms.store().find("stock", "wibarcode", "PD-01-03", "goodsid", "PDG02", "stockstatus", "CC");
		assertEquals("3", Store.s(added, "amount"));
		// Three details for PDT02: one with no done amount, 7 for PD-01-03, and 3 for the row
		// added with status CC.
		assertEquals("[, 7, 3]", wms.store().where("inventoryTaskDetails", "taskid", "PDT02").stream()
				.map(d -> Store.s(d, "doneamount")).collect(Collectors.toList()).toString());
	}

	@Test
	public void countByLocationScansPiecesAndBoxesAndSetsTheStock() {
		ShencangInventoryByLocationActivity location = fromMenu(R.id.main_location_inventory);
		scan((EditText) location.findViewById(R.id.et_input_kuwei_bar), "PD-01-02");

		ShencangInventoryByLocationMainActivity main = next(location);
		EditText goods = (EditText) main.findViewById(R.id.et_input_goodsbar);
		String[] barcodes = { "6901234509035", "6901234509035", "6901234509011", "6901234509028" };
		// Each scan waits for one more CheckBarocdeUnit call than the last, so the call count for
		// scan i is i + 1.
		for (int i = 0; i < barcodes.length; i++) {
			scanAfterAPause(goods, barcodes[i]);
			waitForCall("CheckBarocdeUnit", i + 1);
		}
		main.findViewById(R.id.bt_next_kuwei).performClick();
		waitForToast("盘点完成");
		assertEquals("2", stock("PDS02"));
		// The expected values rest on the units of the barcodes scanned: two scans of
		// 6901234509035 give 2 on PDS02, and 13 on PDS04.
		assertEquals("13", stock("PDS04"));
		// Finishing a location returns to the location entry screen.
		assertEquals(ShencangInventoryByLocationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void countByLocationCountsAnEmptyLocationWithGoodsAddedThere() {
		ShencangInventoryByLocationActivity location = fromMenu(R.id.main_location_inventory);
		scan((EditText) location.findViewById(R.id.et_input_kuwei_bar), "PD-01-04");
		waitUntil("the empty-location question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_info) != null);
		Dialog empty = ShadowDialog.getLatestDialog();
		assertEquals("库位PD-01-04系统内未存放商品，确认要盘点该库位吗？",
				((TextView) empty.findViewById(R.id.text_dialog_info)).getText().toString());
		// Confirming the question opens the count screen for the empty location.
		empty.findViewById(R.id.button_dialog_confirm).performClick();

		ShencangInventoryByLocationMainActivity main = follow(nextStarted(location));
		main.findViewById(R.id.bt_next_kuwei).performClick();
		// Finishing with nothing scanned is refused with a toast.
		assertEquals("该库位没有录入商品信息", ShadowToast.getTextOfLatestToast());
		scanAfterAPause((EditText) main.findViewById(R.id.et_input_goodsbar), "6901234509042");
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) add.findViewById(R.id.text_dialog_info)).getText().toString().startsWith("商品6901234509042不在库位"));
		add.findViewById(R.id.button_dialog_confirm).performClick();

		ShencangAddAttributeActivity attribute = next(main);
		// Saving with the attribute empty is refused and the screen stays open.
		attribute.findViewById(R.id.tv_right).performClick();
		assertEquals("内容未填写完整，请填写！", ShadowToast.getTextOfLatestToast());
		((EditText) attribute.findViewById(R.id.et_attribut1)).setText("红色");
		attribute.findViewById(R.id.tv_right).performClick();
		assertEquals("新增属性成功", ShadowToast.getTextOfLatestToast());

		ShencangInventoryByLocationMainActivity again = follow(nextStarted(attribute));
		// The answered CheckBarocdeUnit count is taken before the scan, so the wait below needs a
		// new one.
		long checks = wms.answered().stream().filter("CheckBarocdeUnit"::equals).count();
		scanAfterAPause((EditText) again.findViewById(R.id.et_input_goodsbar), "6901234509042");
		// The scan is confirmed before finishing, so the submit includes it.
		waitForCall("CheckBarocdeUnit", (int) checks + 1);
		again.findViewById(R.id.bt_next_kuwei).performClick();
		waitForToast("盘点完成");
		JSONObject added = wms.store().find("stock", "wibarcode", "PD-01-04", "goodsid", "PDG03");
		assertEquals("1", Store.s(added, "amount"));
		// The new row on PD-01-04 has amount 1 and the attribute typed on the form.
		assertEquals("红色", Store.s(added, "attribute1"));
	}

	@Test
	public void countByLocationCountsUncountedGoodsAsZeroAndKeepsUnmixedLocations() {
		ShencangInventoryByLocationActivity location = fromMenu(R.id.main_location_inventory);
		scan((EditText) location.findViewById(R.id.et_input_kuwei_bar), "PD-01-03");
		ShencangInventoryByLocationMainActivity main = next(location);
		EditText goods = (EditText) main.findViewById(R.id.et_input_goodsbar);
		scanAfterAPause(goods, "6901234509011");
		Dialog add = ShadowDialog.getLatestDialog();
		// Confirming the add is refused, because PD-01-03 does not allow mixed goods.
		add.findViewById(R.id.button_dialog_confirm).performClick();
		assertEquals("库位不允许混放商品,请选择其他商品扫描", ShadowToast.getTextOfLatestToast());

		// Finishing with the location's goods uncounted asks whether to count them as zero.
		main.findViewById(R.id.bt_next_kuwei).performClick();
		Dialog zero = ShadowDialog.getLatestDialog();
		assertEquals("本库位PD-01-03还有商品未盘点，是否要将这些未盘点的商品盘点为0个？",
				((TextView) zero.findViewById(R.id.text_dialog_info)).getText().toString());
		zero.findViewById(R.id.button_dialog_confirm).performClick();
		waitForToast(app.getString(R.string.itd_4));
		// Confirming sets PDS03, the only row on PD-01-03, to 0.
		assertEquals("0", stock("PDS03"));
	}
}
