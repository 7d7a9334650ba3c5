/*
 * Drives the count-in receiving job end to end under Robolectric. A user goes from the main menu
 * to the list of orders awaiting receipt, scans an order code to reach its counting screen, and
 * scans goods barcodes there. On the preview screen the counted lines are selected and received
 * into a location or an LPN. The helpers stack: orders() logs in and waits for the list,
 * counting() scans a code on that list and follows the screen it starts, and count() spaces scans
 * and waits for the running total. Each test checks what a screen shows against the rows that
 * wms.store() holds after the screen's calls.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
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
import com.veltania.barandroid.activity.CountInstockActivity;
import com.veltania.barandroid.activity.CountInstockPreviewActivity;
import com.veltania.barandroid.activity.CountInstokMainActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.common.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job: count-in receiving, a blind count of an inbound order, then receipt. */
public class CountInJobTest extends WmsTestBase {

	/**
	 * Orders arrive after the screen has started, so this waits for a non-empty adapter before
	 * callers scan into the code field or read rows.
	 */
	private CountInstockActivity orders() {
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(R.id.main_counting).performClick();
		CountInstockActivity orders = follow(nextStarted(menu));
		ListView list = (ListView) orders.findViewById(R.id.list_instock);
		waitUntil("the orders awaiting receipt", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return orders;
	}

	/** The counting screen of an order, reached from the menu by scanning its code. */
	private CountInstokMainActivity counting(String fromcode) {
		// Every call goes through the menu and the order list again, so calling it twice for one
		// order shows whether counts outlive the counting screen.
		CountInstockActivity orders = orders();
		scan((EditText) orders.findViewById(R.id.instock_name_edit), fromcode);
		return follow(waitForNext(orders));
	}

	/**
	 * Peeks rather than takes, so the intent stays queued for nextStarted; this is for screens
	 * that start the next one only after a reply, not during the click itself.
	 */
	private Intent waitForNext(Activity from) {
		waitUntil("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return nextStarted(from);
	}

	/**
	 * Requires the latest dialog to contain viewId, so an older dialog still on top is not taken
	 * for the awaited one; for example, the confirm dialog and the location dialog are told apart
	 * by R.id.updateLocation.
	 */
	private Dialog waitForDialog(int viewId) {
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scans a goods barcode; the counting screen ignores a second Enter within half a second. */
	private void count(CountInstokMainActivity main, String barcode, String scans) {
		// 600 ms is longer than the 500 ms in which a repeated Enter is dropped, so back-to-back
		// calls each register.
		pause(600);
		scan((EditText) main.findViewById(R.id.et_cbarcode), barcode);
		// scans is the expected total as text, for example "2" after the second scan of one
		// barcode.
		waitUntil(scans + " scans", () -> scans.equals(text(main, R.id.scanSum)));
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared, so the test thread still
			// reports it.
			Thread.currentThread().interrupt();
		}
	}

	/** The order codes a list of orders shows. */
	private List<String> codes(ListView list) {
		List<String> codes = new ArrayList<>();
		// The list has a header view, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter's position 0 is the first order, and each row is inflated anew to read its
		// fromcode1 text.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			codes.add(((TextView) rows.getView(i, null, list).findViewById(R.id.fromcode1)).getText().toString());
		}
		return codes;
	}

	private JSONObject line(String instockdetailid) {
		// Looks up an order line in the store's instockDetails table by its id; the tests read
		// scancount and receivedamount from it.
		return wms.store().find("instockDetails", "instockdetailid", instockdetailid);
	}

	@Test
	public void countsAnOrderLineAndReceivesIt() {
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500028", "1");
		count(main, "6901234500028", "2");
		// The screen's scanSum counts scans, but the store's scancount grows by more per scan: two
		// scans give scanSum "2" and scancount "48".
		assertEquals("48", line("ID001").getString("scancount"));

		main.findViewById(R.id.preview_list).performClick();
		CountInstockPreviewActivity preview = follow(nextStarted(main));
		assertEquals("48", text(preview, R.id.progress));
		preview.findViewById(R.id.selectAll).performClick();
		preview.findViewById(R.id.next).performClick();
		// After a full count, next opens the location dialog directly; later tests with fewer than
		// awaited must first confirm a dialog holding R.id.cancel.
		Dialog where = waitForDialog(R.id.updateLocation);
		// The LPN the dialog fills in is kept so it can be compared with the receipt's
		// containerno.
		String lpn = ((TextView) where.findViewById(R.id.updateLPN)).getText().toString();
		((EditText) where.findViewById(R.id.updateLocation)).setText("A-01-01");
		where.findViewById(R.id.submit).performClick();
		TextView done = (TextView) waitForDialog(R.id.tv_number).findViewById(R.id.tv_number);
		// The success text is two string resources around the received amount, here 48.
		assertEquals(app.getString(R.string.sh_seccessful) + 48 + app.getString(R.string.ibgd_2), done.getText().toString());

		JSONObject rece = wms.store().find("instockreces", "instockdetailid", "ID001");
		assertEquals("48", rece.getString("amount"));
		// The typed location A-01-01 is stored by its id, L01, in whitemid.
		assertEquals("L01", rece.getString("whitemid"));
		assertEquals(lpn, rece.getString("containerno"));
		assertEquals("200", rece.getString("recestatus"));
		assertEquals("48", line("ID001").getString("receivedamount"));
		// Receiving moves the count into receivedamount and resets scancount to 0, which the
		// preview's progress also shows.
		assertEquals("0", line("ID001").getString("scancount"));
		assertEquals("0", text(preview, R.id.progress));
		// the other line still waits: back to counting
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Submitting the finished dialog starts the counting screen again, checked by the
		// component class of the queued intent.
		assertEquals(CountInstokMainActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
	}

	@Test
	public void countsAreKeptPerOrderAndCanBeCleared() {
		// Counts are kept per order: one scan on RK20261201001 leaves a fresh counting screen for
		// RK20261202003 at 0, while reopening the first order shows 1.
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500011", "1");
		assertEquals("0", text(counting("RK20261202003"), R.id.scanSum));

		main = counting("RK20261201001");
		assertEquals("1", text(main, R.id.scanSum));
		main.findViewById(R.id.cleanButton).performClick();
		// Clearing asks first; only after its submit and the cim_3 toast are both the screen total
		// and the stored scancount 0.
		waitForDialog(R.id.submit).findViewById(R.id.submit).performClick();
		waitForToast(app.getString(R.string.cim_3));
		assertEquals("0", text(main, R.id.scanSum));
		assertEquals("0", line("ID001").getString("scancount"));
	}

	@Test
	public void overCountAndLpnFollowTheReceivingSettings() {
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500042", "1");
		count(main, "6901234500042", "2");
		pause(600);
		scan((EditText) main.findViewById(R.id.et_cbarcode), "6901234500042");
		// With the default settings a third scan is refused with a toast, and scanSum stays "2".
		waitForToast("点数数量超过待收货数量");
		assertEquals("2", text(main, R.id.scanSum));

		main.findViewById(R.id.preview_list).performClick();
		CountInstockPreviewActivity preview = follow(nextStarted(main));
		preview.findViewById(R.id.set).performClick();
		Activity set = follow(nextStarted(preview));
		// The settings screen turns on over-counting and LPN entry; pressing back on the preview
		// then starts a counting screen, which is followed as the new main.
		set.findViewById(R.id.overcharge_selecet).performClick();
		set.findViewById(R.id.lpn_selecet).performClick();
		preview.onBackPressed();
		main = follow(nextStarted(preview));
		// With over-counting allowed, the same third scan is accepted and scancount for ID002
		// reaches 30.
		count(main, "6901234500042", "3");
		assertEquals("30", line("ID002").getString("scancount"));

		main.findViewById(R.id.preview_list).performClick();
		preview = follow(nextStarted(main));
		preview.findViewById(R.id.selectAll).performClick();
		preview.findViewById(R.id.next).performClick();
		// With LPN entry on, the receipt dialog's LPN field is editable; the typed LPN becomes
		// containerno and whitemid stays empty.
		Dialog where = waitForDialog(R.id.updateLPN);
		((EditText) where.findViewById(R.id.updateLPN)).setText("LPN-0001");
		where.findViewById(R.id.submit).performClick();
		waitForDialog(R.id.tv_number);
		JSONObject rece = wms.store().find("instockreces", "instockdetailid", "ID002");
		assertEquals("30", rece.getString("amount"));
		assertEquals("LPN-0001", rece.getString("containerno"));
		assertEquals("", rece.getString("whitemid"));
		assertEquals("30", line("ID002").getString("receivedamount"));
	}

	@Test
	public void inputMistakesGetTheScreensMessages() {
		CountInstockActivity orders = orders();
		EditText code = (EditText) orders.findViewById(R.id.instock_name_edit);
		// An empty code is answered during the scan itself, so the toast can be read at once; an
		// unknown code needs a reply, hence waitForToast.
		scan(code, "");
		assertEquals(app.getString(R.string.enter_instock_code), ShadowToast.getTextOfLatestToast());
		// Spaces the second scan past the 500 ms repeat filter.
		pause(600);
		scan(code, "RK00000000000");
		waitForToast("入库单RK00000000000不存在或已收货完成");

		CountInstokMainActivity main = counting("RK20261201001");
		EditText barcode = (EditText) main.findViewById(R.id.et_cbarcode);
		scan(barcode, "");
		assertEquals(app.getString(R.string.toast_input_goodsbar1), ShadowToast.getTextOfLatestToast());
		pause(600);
		scan(barcode, "6901234500059");
		waitForToast(app.getString(R.string.gp_2) + "RK20261201001" + "该商品条码不在本入库单内或待收货数量为0");

		// serial goods are not counted here
		main = counting("RK20261202001");
		scan((EditText) main.findViewById(R.id.et_cbarcode), "6901234500059");
		waitForToast(app.getString(R.string.cim_1));
		// Waits, then idles the main looper so any update still queued has run before asserting
		// that nothing was counted.
		pause(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("0", text(main, R.id.scanSum));
		// A null scancount means the serial line never gained that field at all.
		assertEquals(null, line("RCD01").getString("scancount"));

		main.findViewById(R.id.preview_list).performClick();
		CountInstockPreviewActivity preview = follow(nextStarted(main));
		// next is pressed without selectAll, and the screen answers with cip_4 before any dialog.
		preview.findViewById(R.id.next).performClick();
		assertEquals(app.getString(R.string.cip_4), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editedCountsAndLocationsAreCheckedByTheStandIn() {
		// An edited count of 60 is refused with the over-count toast; 30 is accepted, written to
		// scancount and shown as progress.
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500028", "1");
		main.findViewById(R.id.preview_list).performClick();
		CountInstockPreviewActivity preview = follow(nextStarted(main));
		preview.findViewById(R.id.selectAll).performClick();
		View edit = preview.findViewById(R.id.edit);
		edit.performClick();
		Dialog amount = waitForDialog(R.id.doneamount);
		((EditText) amount.findViewById(R.id.doneamount)).setText("60");
		amount.findViewById(R.id.submit).performClick();
		waitForToast("点数数量超过待收货数量");
		edit.performClick();
		amount = waitForDialog(R.id.doneamount);
		((EditText) amount.findViewById(R.id.doneamount)).setText("30");
		amount.findViewById(R.id.submit).performClick();
		waitUntil("the edited count", () -> "30".equals(text(preview, R.id.progress)));
		assertEquals("30", line("ID001").getString("scancount"));

		// fewer than awaited: the screen asks first
		preview.findViewById(R.id.next).performClick();
		// 30 is fewer than awaited, so a confirm dialog, told apart by R.id.cancel, comes before
		// the location dialog.
		waitForDialog(R.id.cancel).findViewById(R.id.submit).performClick();
		Dialog where = waitForDialog(R.id.updateLocation);
		((EditText) where.findViewById(R.id.updateLocation)).setText("Z-99-99");
		where.findViewById(R.id.submit).performClick();
		waitForToast("库位Z-99-99不存在");
		// An unknown location is refused, and no receipt row is created for ID001.
		assertEquals(null, wms.store().find("instockreces", "instockdetailid", "ID001"));
	}

	@Test
	public void aRescanIsCountedUnderTheChosenStockStatus() {
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500011", "1");
		// Tab position 1 then 0 selects the frozen status, then the normal one; the expected
		// totals 3 - status give "2" then "3", so scans one and three count as normal and scan two
		// as frozen.
		for (int status : new int[] { 1, 0 }) { // 冻结, then 正常 again
			main.findViewById(R.id.tab).performClick();
			ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.listview_tab);
			types.performItemClick(types.getAdapter().getView(status, null, types), status, status);
			count(main, "6901234500011", String.valueOf(3 - status));
		}

		main.findViewById(R.id.preview_list).performClick();
		CountInstockPreviewActivity preview = follow(nextStarted(main));
		preview.findViewById(R.id.selectAll).performClick();
		preview.findViewById(R.id.next).performClick();
		waitForDialog(R.id.cancel).findViewById(R.id.submit).performClick();
		Dialog where = waitForDialog(R.id.updateLocation);
		((EditText) where.findViewById(R.id.updateLocation)).setText("A-01-01");
		where.findViewById(R.id.submit).performClick();
		// Waits for the first receiveGoodsinfo call before reading the receipts it wrote.
		waitForCall("receiveGoodsinfo", 1);
		// One receipt row is expected per stock status: amount 2 under ZC and 1 under the letter
		// of the freeze text.
		assertEquals("2", wms.store().find("instockreces", "instockdetailid", "ID001", "stockstatus", "ZC").getString("amount"));
		String frozen = Tools.statusTransformLetter(app.getString(R.string.text_freeze));
		assertEquals("1", wms.store().find("instockreces", "instockdetailid", "ID001", "stockstatus", frozen).getString("amount"));
	}

	@Test
	public void theCountEditorSurvivesTurningTheDevice() {
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500028", "1");
		main.findViewById(R.id.preview_list).performClick();
		// The activity is built from the queued intent so the test holds a controller and can
		// recreate it as a device turn would.
		ActivityController<CountInstockPreviewActivity> preview = Robolectric.buildActivity(
				CountInstockPreviewActivity.class, nextStarted(main)).setup();
		preview.get().findViewById(R.id.selectAll).performClick();
		preview.get().findViewById(R.id.edit).performClick();
		String shown = ((EditText) waitForDialog(R.id.doneamount).findViewById(R.id.doneamount)).getText().toString();
		preview.recreate();
		Dialog amount = waitForDialog(R.id.doneamount);
		// After recreate, the edit dialog must show again with the same amount and close on
		// submit.
		assertEquals(shown, ((EditText) amount.findViewById(R.id.doneamount)).getText().toString());
		amount.findViewById(R.id.submit).performClick();
		assertEquals(false, amount.isShowing());
	}

	@Test
	public void theLocationDialogSurvivesTurningTheDevice() {
		CountInstokMainActivity main = counting("RK20261201001");
		count(main, "6901234500028", "1");
		main.findViewById(R.id.preview_list).performClick();
		ActivityController<CountInstockPreviewActivity> preview = Robolectric.buildActivity(
				CountInstockPreviewActivity.class, nextStarted(main)).setup();
		preview.get().findViewById(R.id.selectAll).performClick();
		preview.get().findViewById(R.id.next).performClick();
		waitForDialog(R.id.cancel).findViewById(R.id.submit).performClick();
		String lpn = ((TextView) waitForDialog(R.id.updateLocation).findViewById(R.id.updateLPN)).getText().toString();
		preview.recreate();
		Dialog where = waitForDialog(R.id.updateLocation);
		assertEquals(lpn, ((TextView) where.findViewById(R.id.updateLPN)).getText().toString());
		// The recreated location dialog keeps the LPN it showed and keeps that field disabled.
		assertEquals(false, where.findViewById(R.id.updateLPN).isEnabled());
		where.findViewById(R.id.submit).performClick();
		assertEquals(false, where.isShowing());
	}

	@Test
	public void theReturnTabListsReturnOrdersAndATapOpensOne() {
		CountInstockActivity orders = orders();
		orders.findViewById(R.id.tab).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_tab);
		// Position 2 of the tab popup is the return type, which the tab then shows as its label.
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		assertEquals(app.getString(R.string.return_instock_type), text(orders, R.id.tab));
		// Waits for the second requestInstockDetail call, the one the tab change made, before
		// reading rows.
		waitForCall("requestInstockDetail", 2);
		ListView list = (ListView) orders.findViewById(R.id.list_instock);
		waitUntil("the return orders", () -> !codes(list).contains("RK20261201001"));
		// ListView positions count the header view, so the order's index in the wrapped adapter is
		// shifted by one.
		int at = codes(list).indexOf("RK20261202003") + 1;
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);

		// The tapped order's intent carries the client name and the order code as extras.
		Intent next = waitForNext(orders);
		assertEquals("鞋服旗舰店", next.getStringExtra("clientname"));
		assertEquals("RK20261202003", next.getStringExtra("fromcodeInfo"));
	}
}
