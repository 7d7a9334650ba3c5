/*
 * Drives three outbound examination jobs, each opened from the menu grid: per order, per wave and
 * sample inspection. Each test checks the toasts, lists and dialogs, and the store rows the server
 * calls changed. fromMenu opens a screen and waits for the latest dialog to close. scanOnly spaces
 * scans by the shared lastScan time, and scanAndWait also waits for any new toast as the screen's
 * answer. Dialog fragments are found by tag through dialog(), list rows are drawn from the
 * adapters through row(), and field() reads one value of a store row.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.GoodsExamineActivity;
import com.veltania.barandroid.activity.GoodsExamineBatchActivity;
import com.veltania.barandroid.activity.GoodsExamineExtractActivity;
import com.veltania.barandroid.activity.MainFuncActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ConcurrentModificationException;
import java.util.List;

import wmsstub.Store;

/** Jobs: examine outbound goods per order, per wave, and sample inspection. */
public class ExamineJobTest extends WmsTestBase {

	private static final String G001_PIECE = "6901234500011";
	private static final String G002_PIECE = "6901234500035";
	/**
	 * G002 has a piece barcode and a box barcode; one box scan in examinePerOrderFromTheMenu
	 * brings EXD02's scanamount to 10.
	 */
	private static final String G002_BOX = "6901234500042";
	private static final String G003_PIECE = "6901234500059";

	/**
	 * Time of the last scan in epoch milliseconds; it starts at 0, so the first scan's wait is
	 * negative and it does not sleep.
	 */
	private long lastScan;

	/** Opens a job from the menu grid, as a logged-in user taps it. */
	private <A extends Activity> A fromMenu(int position) {
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		// Grid positions 0, 3 and 4 open the per-order, per-wave and sample-inspection screens in
		// these tests.
		GridView grid = (GridView) menu.findViewById(R.id.lgv_main_warehouse);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		A screen = follow(nextStarted(menu));
		// Waits until the latest dialog is no longer showing before the test scans.
		waitUntil("the screen to load", () -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Scans as a PDA scanner does, then waits for the screen's answer (a toast). */
	private void scanAndWait(Activity screen, int field, String text) {
		// Counting toasts before the scan makes any new toast end the wait, even one with the same
		// text as the previous toast.
		int toasts = ShadowToast.shownToastCount();
		scanOnly(screen, field, text);
		waitUntil("an answer to " + text, () -> ShadowToast.shownToastCount() > toasts);
	}

	/** The screens ignore a second Enter within 500 ms, so scans are spaced as a user's are. */
	private void scanOnly(Activity screen, int field, String text) {
		// Example: a scan 200 ms after the last one sleeps 400 ms; once 600 ms or more have
		// passed, wait is at most 0 and there is no sleep.
		long wait = lastScan + 600 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		scan((EditText) screen.findViewById(field), text);
		// Stamped after the scan returns, so spacing is counted from the end of the previous scan.
		lastScan = System.currentTimeMillis();
	}

	private void waitForShownToast(String text) {
		// ToastUtil.showMyToast shows its toasts from a Timer thread, so the shown list may grow meanwhile
		waitUntil("toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")", () -> {
			try {
				// Searches every toast shown so far, not just the latest, since later toasts can
				// follow before the check runs.
				return ShadowToast.showedToast(text);
			} catch (ConcurrentModificationException e) {
				return false;
			}
		});
	}

	private static int count(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		// Returns 0 while no adapter is set, so waitUntil conditions can poll before a list loads.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts a row shows: of its views not hidden themselves or by a parent. */
	private static String shownTexts(View view) {
		// A hidden view adds nothing, and neither do its children; a group with a visible "A" and
		// a gone "B" gives "A|".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof check in the loop condition makes any view that is neither a TextView nor
		// a ViewGroup give "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(shownTexts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A row of a list as the adapter draws it, with its click listeners. */
	private static View row(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// A null convertView makes the adapter inflate and bind a new row, with listeners, apart
		// from the one on screen.
		return view.getAdapter().getView(position, null, view);
	}

	/** The dialog a screen shows as a fragment, once it shows. */
	private View dialog(Activity screen, String tag) {
		waitUntil("dialog " + tag, () -> {
			// The fragment is looked up on each poll, since it may be added later or, after
			// recreate, belong to the new activity's manager.
			DialogFragment f = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
			return f != null && f.getDialog() != null && f.getDialog().isShowing();
		});
		// Returns the decor view so findViewById reaches the dialog's content views.
		return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	private void choose(View selector, int position) {
		selector.performClick();
		// The selector's click opens a popup whose list holds the choices; the item is then
		// clicked at position.
		PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private JSONObject row(String table, String... keyValues) {
		// keyValues are column and value pairs in turn, as in row("params", "name",
		// "iscanexamine").
		return wms.store().find(table, keyValues);
	}

	private String field(String table, String key, String id, String name) {
		// Store.s reads the named value of the matching row as a string.
		return Store.s(row(table, key, id), name);
	}

	// ---------------------------------------------------------------- per order

	@Test
	public void examinePerOrderFromTheMenu() {
		GoodsExamineActivity screen = fromMenu(0);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-001");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		assertEquals("SF-EX-001", text(screen.getWindow().getDecorView(), R.id.tv_ordercode_examine));
		assertEquals("华东商贸", text(screen.getWindow().getDecorView(), R.id.tv_client_name));
		assertEquals("10(1箱)", text(row(screen, R.id.lv_goodsinfo_examine, 1), R.id.tv_count));
		// Row 0 has no attributes, so none of the attribute labels may appear among its shown
		// texts.
		String line = shownTexts(row(screen, R.id.lv_goodsinfo_examine, 0)); // a line without attributes
		for (int label : new int[] {R.string.text_attribute1, R.string.text_attribute8}) {
			assertFalse(line, line.contains(app.getString(label)));
		}

		scanAndWait(screen, R.id.et_input_consumable_material_code, "HC0001");
		assertEquals("小号纸箱", text(screen.getWindow().getDecorView(), R.id.tv_consumable_material_name_show));

		scanAndWait(screen, R.id.et_input_goodsbarcode, G001_PIECE);
		// Two piece scans finish EXD01, so its row leaves the list and one row is left.
		assertEquals("1", text(row(screen, R.id.lv_goodsinfo_examine, 0), R.id.tv_scancount));
		scanAndWait(screen, R.id.et_input_goodsbarcode, G001_PIECE);
		assertEquals(1, count(screen, R.id.lv_goodsinfo_examine));
		// The box scan completes the order; the ge_12 toast follows, and the order code entry
		// shows again.
		scanAndWait(screen, R.id.et_input_goodsbarcode, G002_BOX);
		waitForShownToast(app.getString(R.string.ge_12));
		assertTrue(shown(screen, R.id.fl_layout_order));

		assertEquals("2", field("outstockDetails", "outstockdetailid", "EXD01", "scanamount"));
		assertEquals("10", field("outstockDetails", "outstockdetailid", "EXD02", "scanamount"));
		assertEquals("900", field("outstocks", "outstockid", "EXO01", "nextflowstepcode"));
		// The scanned consumable's name is written to the order's pack.
		assertEquals("小号纸箱", field("outstocks", "outstockid", "EXO01", "pack"));
	}

	@Test
	public void aPartlyExaminedOrderIsContinuedAndEditedInTheQuantityDialog() {
		GoodsExamineActivity screen = fromMenu(0);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-002");
		// SF-EX-002 is partly examined, so the screen asks first in the dialog fragment tagged
		// "1"; confirming keeps its count of 1.
		View prompt = dialog(screen, "1");
		assertTrue(text(prompt, R.id.text_dialog_info).contains("SF-EX-002"));
		prompt.findViewById(R.id.button_dialog_confirm).performClick();
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 1);
		assertEquals("1", text(row(screen, R.id.lv_goodsinfo_examine, 0), R.id.tv_scancount));

		row(screen, R.id.lv_goodsinfo_examine, 0).findViewById(R.id.tv_edit).performClick();
		View edit = dialog(screen, "scanNumberFragment");
		assertTrue(text(edit, R.id.tv_dialogfragment_goodsname).startsWith("商品名称："));
		assertTrue(text(edit, R.id.tv_dialogragment_goodsbarcode).startsWith(app.getString(R.string.goodsbarcode)));
		((TextView) edit.findViewById(R.id.et_dialogframgent_scannumber)).setText("4");
		edit.findViewById(R.id.tv_dialogfragment_commit).performClick();
		// A count of 4 is refused within the click, and EXD03 keeps its stored count of 1.
		assertEquals("扫描数量不能大于待验货商品数量", ShadowToast.getTextOfLatestToast());
		assertEquals("1", field("outstockDetails", "outstockdetailid", "EXD03", "scanamount"));

		((TextView) edit.findViewById(R.id.et_dialogframgent_scannumber)).setText("3");
		// 3 is accepted: the list empties, and the order's nextflowstepcode moves as in the first
		// test.
		edit.findViewById(R.id.tv_dialogfragment_commit).performClick();
		waitForToast(app.getString(R.string.ge_14));
		assertEquals(0, count(screen, R.id.lv_goodsinfo_examine));
		assertEquals("3", field("outstockDetails", "outstockdetailid", "EXD03", "scanamount"));
		assertEquals("900", field("outstocks", "outstockid", "EXO02", "nextflowstepcode"));
	}

	@Test
	public void thePartlyExaminedQuestionSurvivesTurningTheDevice() {
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		GridView grid = (GridView) menu.findViewById(R.id.lgv_main_warehouse);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ActivityController<GoodsExamineActivity> screen = Robolectric.buildActivity(GoodsExamineActivity.class,
				nextStarted(menu)).setup();
		waitUntil("the screen to load", () -> !ShadowDialog.getLatestDialog().isShowing());
		scanOnly(screen.get(), R.id.et_input_goods_examine, "SF-EX-002");
		dialog(screen.get(), "1");
		// Recreating while the prompt shows must bring it back with the same order code; its
		// confirm closes the restored dialog.
		screen.recreate();
		View prompt = dialog(screen.get(), "1");
		assertTrue(text(prompt, R.id.text_dialog_info).contains("SF-EX-002"));
		Dialog shown = ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("1")).getDialog();
		prompt.findViewById(R.id.button_dialog_confirm).performClick();
		assertFalse(shown.isShowing());
	}

	@Test
	public void theQuantityEditIsOfferedOnlyWhereTheClientParameterAllowsIt() {
		// With the client parameter iscanexamine set to "false", rows are drawn with the edit
		// control gone.
		row("params", "name", "iscanexamine").put("value", "false");
		GoodsExamineActivity screen = fromMenu(0);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-001");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		assertEquals(View.GONE, row(screen, R.id.lv_goodsinfo_examine, 0).findViewById(R.id.tv_edit).getVisibility());
	}

	@Test
	public void aPartlyExaminedOrderCanBeStartedAgain() {
		GoodsExamineActivity screen = fromMenu(0);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-002");
		// Cancelling the continue prompt brings up a second prompt under the same tag; confirming
		// that one clears the count, so the row and EXD03 both show 0.
		dialog(screen, "1").findViewById(R.id.button_dialog_cancel).performClick();
		dialog(screen, "1").findViewById(R.id.button_dialog_confirm).performClick();
		waitForToast("已清除验货数量");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 1);
		assertEquals("0", text(row(screen, R.id.lv_goodsinfo_examine, 0), R.id.tv_scancount));
		assertEquals("0", field("outstockDetails", "outstockdetailid", "EXD03", "scanamount"));
	}

	@Test
	public void serialGoodsAreExaminedBySerialNumber() {
		GoodsExamineActivity screen = fromMenu(0);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-003");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 1);
		scanOnly(screen, R.id.et_input_goodsbarcode, G003_PIECE);
		// A serial goods scan opens the serial panel instead of counting, with tv_goodsnumber
		// showing 2.
		waitUntil("the serial panel", () -> shown(screen, R.id.ll_layout_edit_serialnumber));
		assertEquals("2", text(screen.getWindow().getDecorView(), R.id.tv_goodsnumber));

		scanAndWait(screen, R.id.et_input_serialnumber, "SN-G003-9999");
		// An unknown serial and a serial already scanned are each refused with their own toast.
		assertEquals("序列号SN-G003-9999不在库存中", ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_serialnumber, "SN-G003-0001");
		assertEquals(1, count(screen, R.id.listview_goods_serialnumber));
		scanAndWait(screen, R.id.et_input_serialnumber, "SN-G003-0001");
		assertEquals("序列号SN-G003-0001已扫描", ShadowToast.getTextOfLatestToast());

		row(screen, R.id.listview_goods_serialnumber, 0).findViewById(R.id.cb_serial_number).performClick();
		// A checked serial is deleted from the list and from the store's outstockSerials.
		screen.findViewById(R.id.bt_delete_serialnumber).performClick();
		waitForToast("SN-G003-0001" + app.getString(R.string.ge_18));
		assertEquals(0, count(screen, R.id.listview_goods_serialnumber));
		assertNull(row("outstockSerials", "serialnumber", "SN-G003-0001"));

		scanAndWait(screen, R.id.et_input_serialnumber, "SN-G003-0002");
		scanAndWait(screen, R.id.et_input_serialnumber, "SN-G003-0003");
		// Two new serials reach the count of 2; the order completes with two serial rows for
		// EXD04.
		waitForToast(app.getString(R.string.ge_19));
		assertTrue(shown(screen, R.id.fl_layout_order));
		assertEquals(2, wms.store().where("outstockSerials", "outstockdetailid", "EXD04").size());
		assertEquals("2", field("outstockDetails", "outstockdetailid", "EXD04", "scanamount"));
		assertEquals("900", field("outstocks", "outstockid", "EXO03", "nextflowstepcode"));
	}

	@Test
	public void theHiddenCodeExaminesTheWholeOrder() {
		GoodsExamineActivity screen = fromMenu(0);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-001");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		// This barcode belongs to no goods, yet it examines the whole order: the list empties and
		// EXD02 gets its full 10.
		scanAndWait(screen, R.id.et_input_goodsbarcode, "abcdefg");
		waitForShownToast("整单验货完成");
		assertEquals(0, count(screen, R.id.lv_goodsinfo_examine));
		assertEquals("10", field("outstockDetails", "outstockdetailid", "EXD02", "scanamount"));
		assertEquals("900", field("outstocks", "outstockid", "EXO01", "nextflowstepcode"));
	}

	@Test
	public void orderMistakesGiveTheScreensOrTheServersMessage() {
		GoodsExamineActivity screen = fromMenu(0);
		// An unknown order gets the screen's message; SF-EX-015 gets the server's ge_4 message.
		scanAndWait(screen, R.id.et_input_goods_examine, "SF-NONE");
		assertEquals("未找到该单号对应的订单", ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_goods_examine, "SF-EX-015");
		waitForShownToast(app.getString(R.string.ge_4));

		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-001");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		// A barcode not in the order, a count past the due amount and an unknown consumable are
		// each refused, leaving scanamount and pack unchanged.
		scanAndWait(screen, R.id.et_input_goodsbarcode, G003_PIECE);
		assertEquals(app.getString(R.string.ge_13), ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_goodsbarcode, "6901234500028");
		assertEquals("验货数量超出应验数量", ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_consumable_material_code, "HC9999");
		assertEquals("耗材HC9999不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("0", field("outstockDetails", "outstockdetailid", "EXD01", "scanamount"));
		assertEquals("", field("outstocks", "outstockid", "EXO01", "pack"));
	}

	// ---------------------------------------------------------------- per wave

	@Test
	public void examineWaveFromTheMenu() {
		// In the wave screen a piece scan opens the quantity dialog, which lists all barcodes of
		// the goods joined by commas.
		GoodsExamineBatchActivity screen = fromMenu(3);
		scanOnly(screen, R.id.et_input_goods_examine_batch, "BC-EX-001");
		waitUntil("the wave's goods", () -> count(screen, R.id.lv_goodsinfo_examine) == 1);
		View line = row(screen, R.id.lv_goodsinfo_examine, 0);
		assertEquals("抽纸三层", text(line, R.id.tv_goodsname));
		assertEquals("3", text(line, R.id.tv_count));

		scanAndWait(screen, R.id.et_input_consumable_material_code, "HC0002");
		assertEquals("中号快递袋", text(screen.getWindow().getDecorView(), R.id.tv_consumable_material_name_show));

		scanOnly(screen, R.id.et_input_goodsbarcode, G002_PIECE);
		View edit = dialog(screen, "scanNumberFragment");
		assertEquals("商品名称：抽纸三层", text(edit, R.id.tv_dialogfragment_goodsname));
		assertEquals(app.getString(R.string.goodsbarcode) + G002_PIECE + "," + G002_BOX, text(edit, R.id.tv_dialogragment_goodsbarcode));
		((TextView) edit.findViewById(R.id.et_dialogframgent_scannumber)).setText("3");
		// Committing the wave's total of 3 completes both of its orders, each given the chosen
		// consumable as pack.
		edit.findViewById(R.id.tv_dialogfragment_commit).performClick();
		waitForShownToast("成功");
		waitUntil("the wave entry", () -> shown(screen, R.id.fl_layout_order));

		for (String id : new String[] {"EXO11", "EXO12"}) {
			assertEquals("900", field("outstocks", "outstockid", id, "nextflowstepcode"));
			assertEquals("中号快递袋", field("outstocks", "outstockid", id, "pack"));
		}
		// The wave count is shared out over the orders' lines; EXD12 receives 2.
		assertEquals("2", field("outstockDetails", "outstockdetailid", "EXD12", "scanamount"));
	}

	@Test
	public void waveMistakesAndResultCodesGiveTheirMessages() {
		GoodsExamineBatchActivity screen = fromMenu(3);
		// An empty wave code is answered at once; the next three codes get the server's reasons
		// for refusing the wave.
		scanAndWait(screen, R.id.et_input_goods_examine_batch, "");
		assertEquals(app.getString(R.string.ge_5), ShadowToast.getTextOfLatestToast());
		scanOnly(screen, R.id.et_input_goods_examine_batch, "BC-NONE");
		waitForShownToast("波次不存在");
		scanOnly(screen, R.id.et_input_goods_examine_batch, "BC-EX-002");
		waitForShownToast("波次商品不是同品");
		scanOnly(screen, R.id.et_input_goods_examine_batch, "BC-EX-003");
		waitForShownToast("波次订单流程不是待验货");

		scanOnly(screen, R.id.et_input_goods_examine_batch, "BC-EX-001");
		waitUntil("the wave's goods", () -> count(screen, R.id.lv_goodsinfo_examine) == 1);
		scanOnly(screen, R.id.et_input_goodsbarcode, "");
		waitForShownToast(app.getString(R.string.do_not_enter_barcode));
		scanOnly(screen, R.id.et_input_goodsbarcode, G001_PIECE);
		waitForShownToast(app.getString(R.string.barcode_is_wrong));
		scanOnly(screen, R.id.et_input_goodsbarcode, G002_BOX);
		View edit = dialog(screen, "scanNumberFragment");
		((TextView) edit.findViewById(R.id.et_dialogframgent_scannumber)).setText("4");
		// 4 is more than the wave's 3, so it is refused before doWaveExamine is called, and EXO11
		// keeps nextflowstepcode "500".
		edit.findViewById(R.id.tv_dialogfragment_commit).performClick();
		waitForShownToast("请确认该商品是否多拿");
		assertFalse(wms.calls().contains("doWaveExamine"));
		assertEquals("500", field("outstocks", "outstockid", "EXO11", "nextflowstepcode"));

		// a wave of one piece is done by its one scan
		edit.findViewById(R.id.text_dialogfragment_toback).performClick();
		screen.onBackPressed();
		// A new wave screen is started directly; its loading dialog must close before scanning.
		GoodsExamineBatchActivity again = start(GoodsExamineBatchActivity.class);
		waitUntil("the screen to load", () -> !ShadowDialog.getLatestDialog().isShowing());
		scanOnly(again, R.id.et_input_goods_examine_batch, "BC-EX-005");
		waitUntil("the wave's goods", () -> count(again, R.id.lv_goodsinfo_examine) == 1);
		scanOnly(again, R.id.et_input_goodsbarcode, G002_PIECE);
		// BC-EX-005 holds one piece, so the single scan completes it without the quantity dialog.
		waitForShownToast("成功");
		assertEquals("900", field("outstocks", "outstockid", "EXO23", "nextflowstepcode"));
	}

	// ---------------------------------------------------------------- sample inspection

	@Test
	public void sampleInspectionFromTheMenu() {
		GoodsExamineExtractActivity screen = fromMenu(4);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-021");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		// Sample-inspection rows also show a produced date.
		assertEquals("2026-10-01", text(row(screen, R.id.lv_goodsinfo_examine, 0), R.id.produced_date));

		scanAndWait(screen, R.id.et_input_goodsbarcode, G001_PIECE);
		scanAndWait(screen, R.id.et_input_goodsbarcode, G001_PIECE);
		scanAndWait(screen, R.id.et_input_goodsbarcode, G002_PIECE);
		// Three scans finish SF-EX-021; its toast is followed by the consumable prompt tagged "1".
		waitForShownToast("该单完成抽检");

		// the client wants a consumable on every examined order: the screen asks for one
		dialog(screen, "1").findViewById(R.id.button_dialog_confirm).performClick();
		scanAndWait(screen, R.id.et_input_consumable_material_code, "HC0001");
		waitForShownToast("耗材扫描成功");
		waitUntil("the order entry", () -> shown(screen, R.id.fl_layout_order));
		assertEquals("小号纸箱", field("outstocks", "outstockid", "EXO21", "pack"));
		// The consumable goes only on the scanned order, EXO21, not on EXO22 of the same wave.
		assertEquals("", field("outstocks", "outstockid", "EXO22", "pack"));

		assertTrue(shown(screen, R.id.goods_extract_ok));
		// The ok button closes the wave's inspection and writes one outstockLogs row naming the
		// flow, wave and order; EXD21's scanamount is back to 0.
		screen.findViewById(R.id.goods_extract_ok).performClick();
		waitForShownToast("波次BC-EX-004抽检完成");
		List<JSONObject> logs = wms.store().table("outstockLogs");
		assertEquals(1, logs.size());
		assertEquals("抽货检验", Store.s(logs.get(0), "flowname"));
		assertEquals("EXW4", Store.s(logs.get(0), "waveid"));
		assertEquals("[SO-EX-021]", Store.s(logs.get(0), "memo"));
		assertEquals("zhangsan", Store.s(logs.get(0), "creator"));
		assertEquals("0", field("outstockDetails", "outstockdetailid", "EXD21", "scanamount"));
	}

	@Test
	public void anOrderOfAnotherWaveClosesTheInspectionOfThePreviousWave() {
		GoodsExamineExtractActivity screen = fromMenu(4);
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-022");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 1);
		scanAndWait(screen, R.id.et_input_goodsbarcode, G002_PIECE);
		// Cancelling the consumable prompt returns to order entry without a pack.
		dialog(screen, "1").findViewById(R.id.button_dialog_cancel).performClick();
		assertTrue(shown(screen, R.id.fl_layout_order));

		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-023");
		// An order from another wave brings up a plain dialog holding the open wave's code;
		// confirming closes that wave and logs SO-EX-022 under EXW4.
		waitUntil("the wave prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_dialog_info).contains("BC-EX-004"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
		waitForShownToast("波次BC-EX-004抽检完成");
		assertEquals("EXW4", Store.s(wms.store().table("outstockLogs").get(0), "waveid"));
		assertEquals("[SO-EX-022]", Store.s(wms.store().table("outstockLogs").get(0), "memo"));
	}

	@Test
	public void aConsumableByMerchantCodeCanGoOnTheWholeWave() {
		GoodsExamineExtractActivity screen = fromMenu(4);
		// cb_batch puts the consumable on the whole wave; material type 1 accepts the merchant
		// code HC-BAG-M.
		screen.findViewById(R.id.cb_batch).performClick();
		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-021");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		choose(screen.findViewById(R.id.select_material_type), 1);
		scanAndWait(screen, R.id.et_input_consumable_material_code, "HC-BAG-M");
		waitForShownToast("耗材扫描成功");
		assertEquals("中号快递袋", text(screen.getWindow().getDecorView(), R.id.tv_consumable_material_name_show));
		assertEquals("中号快递袋", field("outstocks", "outstockid", "EXO21", "pack"));
		// Both orders of the wave receive the consumable as pack, unlike the single-order case.
		assertEquals("中号快递袋", field("outstocks", "outstockid", "EXO22", "pack"));
	}

	@Test
	public void sampleInspectionMistakesGiveTheScreensOrTheServersMessage() {
		GoodsExamineExtractActivity screen = fromMenu(4);
		// Empty and unknown order codes, then over-count, foreign goods and empty or unknown
		// consumables, are each answered with their toasts, and EXO21 keeps an empty pack.
		scanAndWait(screen, R.id.et_input_goods_examine, "");
		assertEquals(app.getString(R.string.ge_5), ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_goods_examine, "SF-NONE");
		assertEquals("未找到该单号对应的订单", ShadowToast.getTextOfLatestToast());

		scanOnly(screen, R.id.et_input_goods_examine, "SF-EX-021");
		waitUntil("the goods list", () -> count(screen, R.id.lv_goodsinfo_examine) == 2);
		scanAndWait(screen, R.id.et_input_goodsbarcode, "6901234500028");
		assertEquals("扫描数量超出", ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_goodsbarcode, G003_PIECE);
		assertEquals(app.getString(R.string.ge_13), ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_consumable_material_code, "");
		assertEquals("请输入耗材条码", ShadowToast.getTextOfLatestToast());
		scanAndWait(screen, R.id.et_input_consumable_material_code, "HC9999");
		assertEquals("耗材HC9999不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", field("outstocks", "outstockid", "EXO21", "pack"));
	}
}
