/*
 * Drives the count-packages, ship-out / vehicle-binding, consumables and item-code screens of the
 * warehouse app under Robolectric, against the fake server and store that WmsTestBase supplies as
 * wms. Each test reaches a screen either through the main menu grid or by starting it with the
 * extras it reads. It feeds codes in as scans, then checks toasts, on-screen counters, list rows,
 * the calls made to the fake server and the records left in its store. The helpers at the top turn
 * popups, dialogs and list rows into plain text and clicks, so tests can match on what a user
 * would see.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.AddItemCodeActivity;
import com.veltania.barandroid.activity.BindItemCodeActivity;
import com.veltania.barandroid.activity.CountPackageActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.activity.ScanConsumableActivity;
import com.veltania.barandroid.activity.WarehouseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Jobs: count packages, ship out or bind parcels to a vehicle, bind item codes. */
public class ShipJobTest extends WmsTestBase {

	// ---------------------------------------------------------------- helpers

	/** Logged in as zhangsan in W01, the menu's grid entry clicked; the screen it starts. */
	private <A extends Activity> A fromMenu(int position) {
		// Every path through the menu starts from a logged-in session, so the menu and the screens
		// after it see a user.
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		GridView grid = (GridView) menu.findViewById(R.id.lgv_main_warehouse);
		// performItemClick needs a row view, so the adapter builds a fresh one with no view to
		// recycle. The position doubles as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// A is inferred from the caller's assignment, so the grid position must match the declared
		// screen type: 1 for CountPackageActivity, 2 for WarehouseActivity, 5 for
		// BindItemCodeActivity.
		return follow(nextStarted(menu));
	}

	/** Scans after the half second the screens' single-Enter guard waits for. */
	private void scanAgain(EditText field, String text) throws InterruptedException {
		// 600 ms clears the 500 ms guard with some margin. A scan sent sooner would be dropped,
		// and the test would then wait on a toast or count that never comes.
		Thread.sleep(600);
		scan(field, text);
	}

	/** Picks the row showing this text in the popup list last shown. */
	private void pickFromPopup(int listId, String text) {
		// Only the most recently shown popup is searched, so the click that opens it must come
		// right before this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		// The popup's rows can arrive after it opens, so searching an empty adapter would fail at
		// once.
		waitUntil("the popup's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Matching is by substring on the joined row text, so the first row containing the
			// text wins, even when the text is only part of a longer label.
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in the popup");
	}

	/** The texts a row shows. */
	private static String texts(View view) {
		// A TextView gives its text as is, without the separator that group children get.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// A '|' follows each child's text, nested groups included. A row of TextViews "A"
				// and "B" yields "A|B|", and a view that is neither a TextView nor a group yields
				// "".
				sb.append(texts(group.getChildAt(i))).append('|');
			}
		}
		return sb.toString();
	}

	/** What a list shows, row by row. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet reads as no rows rather than failing. Each row is rendered
		// fresh from the adapter, so it reflects the data even if it is not on screen.
		return IntStream.range(0, adapter == null ? 0 : adapter.getCount())
				.mapToObj(i -> texts(adapter.getView(i, null, list))).collect(Collectors.toList());
	}

	private static String text(Activity screen, int id) {
		// The cast fails if the id names a view that is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		// Idling the main looper runs what the click posted before the test asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject outstock(String id) {
		// Reads the record from the fake store on every call, so a later call sees the state after
		// the screen's latest request.
		return wms.store().find("outstocks", "outstockid", id);
	}

	// ---------------------------------------------------------------- count packages

	@Test
	public void countPackagesByHandoverAndTrackingNumber() throws Exception {
		CountPackageActivity screen = fromMenu(1);
		// The screen reached from position 1 is identified by its title, not only by its class.
		assertEquals(app.getString(R.string.mf_3), text(screen, R.id.top_title));
		EditText code = (EditText) screen.findViewById(R.id.et_input_count_package);

		screen.findViewById(R.id.tv_count_package_select_type).performClick();
		pickFromPopup(R.id.listview, app.getString(R.string.text_refercode));
		// The kind is chosen before scanning, because the popup choice decides how the code is
		// looked up.
		scan(code, "JJ20261210001"); // SP-O01 with 2 packages, SP-O02 with 1
		waitUntil("the total", () -> "3".equals(text(screen, R.id.tv_amount)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_order_amount).getVisibility());

		screen.findViewById(R.id.tv_count_package_select_type).performClick();
		pickFromPopup(R.id.listview, app.getString(R.string.text_sendcode));
		// The expected 5 is the earlier 3 plus the 2 packages of SP-O01, which SF2000000001
		// belongs to. The total adds up across scans rather than restarting.
		scanAgain(code, "SF2000000001");
		waitUntil("the total", () -> "5".equals(text(screen, R.id.tv_amount)));
		// One server call per scan, so the second kind does not repeat the first lookup.
		assertEquals(2, wms.calls().stream().filter("countPackOutstock"::equals).count());
	}

	@Test
	public void countPackagesRefusesShortAndUnknownCodes() throws Exception {
		CountPackageActivity screen = fromMenu(1);
		EditText code = (EditText) screen.findViewById(R.id.et_input_count_package);
		// After trimming, "FH20" is too short and is refused on the device, so no lookup reaches
		// the server.
		scan(code, " FH20 ");
		assertEquals(app.getString(R.string.cp_3), ShadowToast.getTextOfLatestToast());
		assertFalse(wms.calls().contains("countPackOutstock"));

		// This is a full-length code, so it does reach the server, which reports it unknown.
		scanAgain(code, "FH29990000000"); // the default kind: dispatch number
		waitForToast("单号FH29990000000不存在");
		// Without a found order, the total stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_amount).getVisibility());
	}

	// ---------------------------------------------------------------- ship out / bind to a vehicle

	/** The shipping screen from the menu, its mode read and the forwarder chosen. */
	private WarehouseActivity shippingWith(String company) {
		WarehouseActivity screen = fromMenu(2);
		// The forwarder popup is opened only once the mode label is filled and no dialog is still
		// in front of the screen.
		waitUntil("the mode", () -> !text(screen, R.id.warehouse_mode).isEmpty()
				&& !ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.cb_express_company).performClick();
		pickFromPopup(R.id.list_spinnerpopuwindow, company);
		return screen;
	}

	@Test
	public void shipParcelAndBindItToTheVehicle() {
		WarehouseActivity screen = shippingWith("顺丰速运");
		// With the store's default switches the screen shows mode bendStatus_3, which ships and
		// binds in one scan.
		assertEquals(app.getString(R.string.bendStatus_3), text(screen, R.id.warehouse_mode));
		assertEquals("顺丰速运", text(screen, R.id.cb_express_company));

		((EditText) screen.findViewById(R.id.clearEditText_carrier)).setText("CAR-001");
		// The vehicle is typed in before the scan, so the parcel is shipped and bound to CAR-001
		// together.
		scan((EditText) screen.findViewById(R.id.clearEditText_sendcode), "SF2000000001");
		waitForToast(app.getString(R.string.OutboundSuccess));

		List<String> rows = rows((ListView) screen.findViewById(R.id.listview_warehouse));
		assertEquals(1, rows.size());
		// The row text is the index, then each label followed by its value. Stripping the '|'
		// separators lets the whole row be compared as one string.
		assertEquals("1" + app.getString(R.string.ordercodeStr) + "SO20261210001" + app.getString(R.string.vehicleCodeStr) + "CAR-001"
				+ app.getString(R.string.sendcodeStr) + "SF2000000001" + app.getString(R.string.forwardcompanyStr) + "顺丰速运",
				rows.get(0).replace("|", "")); // each label once
		// One vehicle and one shipped parcel. The order is now at flow step 900, carrying the
		// vehicle as its loadcode.
		assertEquals("1", text(screen, R.id.tv_carriercount));
		assertEquals("1", text(screen, R.id.tv_warehousecount));
		assertEquals("900", outstock("SP-O01").getString("flowstepcode"));
		assertEquals("CAR-001", outstock("SP-O01").getString("loadcode"));
	}

	@Test
	public void laterParcelsOnTheHeldVehicleAreConfirmedFirst() {
		WarehouseActivity screen = shippingWith("顺丰速运");
		EditText vehicle = (EditText) screen.findViewById(R.id.clearEditText_carrier);
		EditText sendcode = (EditText) screen.findViewById(R.id.clearEditText_sendcode);
		vehicle.setText("CAR-001");
		scan(sendcode, "SF2000000001");
		waitForToast(app.getString(R.string.OutboundSuccess));
		// Clearing toasts keeps the next waitForToast from matching the first parcel's success
		// message.
		ShadowToast.reset();

		scan(sendcode, "SF2000000005");
		waitUntil("the vehicle question", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_info) != null);
		assertEquals(app.getString(R.string.sendcodeIsBinding) + "CAR-001" + app.getString(R.string.isChangeVehicle),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_info)).getText().toString());
		// The second parcel has not been sent yet. The held vehicle must be confirmed in the
		// dialog before the ship call goes out.
		assertEquals(1, wms.calls().stream().filter("dealOutstockOut_scan"::equals).count());
		clickDialogButton(R.id.button_dialog_confirm);
		waitForToast(app.getString(R.string.OutboundSuccess));
		assertEquals("CAR-001", outstock("SP-O05").getString("loadcode"));
		// Two parcels shipped, still on one vehicle, so the vehicle counter stays at 1.
		assertEquals("2", text(screen, R.id.tv_warehousecount));
		assertEquals("1", text(screen, R.id.tv_carriercount));
	}

	@Test
	public void consumablesAreScannedBeforeTheParcelShips() throws Exception {
		WarehouseActivity screen = shippingWith("顺丰速运");
		// Instead of shipping, the screen hands over to the consumables screen, passing the order
		// id it found for this tracking number.
		scan((EditText) screen.findViewById(R.id.clearEditText_sendcode), "SF2000000002"); // client CL01 asks for materials, the order has none yet
		waitUntil("the consumables screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = nextStarted(screen);
		assertEquals(ScanConsumableActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SP-O02", next.getStringExtra("outstockid"));

		ScanConsumableActivity consumables = follow(next);
		EditText field = (EditText) consumables.findViewById(R.id.consumable);
		scan(field, "6909990000017");
		ListView list = (ListView) consumables.findViewById(R.id.ListView);
		waitUntil("the scanned material", () -> list.getAdapter().getCount() == 1);
		// The barcode 6909990000017 resolves to material HC-SP-01. Scanning that code next counts
		// as the same material, hence the duplicate toast.
		assertTrue(rows(list).get(0).contains("HC-SP-01"));
		scanAgain(field, "HC-SP-01");
		assertEquals("该编码已扫描", ShadowToast.getTextOfLatestToast());
		// An empty scan is refused on the device with its own toast.
		scanAgain(field, "");
		assertEquals("不允许扫描空值", ShadowToast.getTextOfLatestToast());
		scanAgain(field, "6909990000099");
		// An unknown barcode is reported by the server and adds no row.
		waitForToast("耗材6909990000099不存在");

		consumables.findViewById(R.id.save).performClick();
		waitUntil("the way back", () -> shadowOf(consumables).peekNextStartedActivity() != null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Saving writes one packageMaterials record for SP-O02, with the material's goods id and
		// the logged-in user as creator.
		List<JSONObject> used = wms.store().where("packageMaterials", "outstockid", "SP-O02");
		assertEquals(1, used.size());
		assertEquals("SP-HC01", used.get(0).getString("goodsid"));
		assertEquals("zhangsan", used.get(0).getString("creator"));

		// The shipping screen started after saving sends the parcel again without a new scan. The
		// order then reaches step 900 and the shipped count is 1.
		WarehouseActivity back = follow(nextStarted(consumables)); // resubmits on its own
		waitForToast(app.getString(R.string.OutboundSuccess));
		assertEquals("900", outstock("SP-O02").getString("flowstepcode"));
		assertEquals("1", text(back, R.id.tv_warehousecount));
	}

	@Test
	public void theFirstConsumableDeletedLeavesTheOtherToSave() throws Exception {
		// Starts the consumables screen directly with the extras the shipping screen would pass.
		Intent intent = new Intent(app, ScanConsumableActivity.class).putExtra("outstockid", "SP-O02")
				.putExtra("clientid", "CL01").putExtra("sendcode", "SF2000000002").putExtra("companyid", "FC01");
		loggedIn();
		ScanConsumableActivity consumables = start(ScanConsumableActivity.class, intent);
		EditText field = (EditText) consumables.findViewById(R.id.consumable);
		ListView list = (ListView) consumables.findViewById(R.id.ListView);
		scan(field, "6909990000017");
		waitUntil("the first material", () -> list.getAdapter().getCount() == 1);
		scanAgain(field, "6909990000024");
		waitUntil("the second material", () -> list.getAdapter().getCount() == 2);

		// The list shows the newest scan on top, so row 1 is the first material scanned. After
		// confirming its deletion, only SP-HC02 is saved.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		clickDialogButton(R.id.button_dialog_confirm);
		consumables.findViewById(R.id.save).performClick();
		waitForToast("保存成功");
		List<JSONObject> used = wms.store().where("packageMaterials", "outstockid", "SP-O02");
		assertEquals(1, used.size());
		assertEquals("SP-HC02", used.get(0).getString("goodsid"));
	}

	@Test
	public void savingNoConsumablesIsRefusedByTheServer() {
		Intent intent = new Intent(app, ScanConsumableActivity.class).putExtra("outstockid", "SP-O02")
				.putExtra("clientid", "CL01").putExtra("sendcode", "SF2000000002").putExtra("companyid", "FC01");
		loggedIn();
		ScanConsumableActivity consumables = start(ScanConsumableActivity.class, intent);
		// Saving with nothing scanned draws the server's refusal. The screen stays put and no
		// material is stored.
		consumables.findViewById(R.id.save).performClick();
		waitForToast("请先扫描耗材");
		assertNull(shadowOf(consumables).peekNextStartedActivity());
		assertTrue(wms.store().where("packageMaterials", "outstockid", "SP-O02").isEmpty());
	}

	@Test
	public void shippingInputMistakesAreCaughtOnScreen() {
		WarehouseActivity screen = fromMenu(2);
		waitUntil("the mode", () -> !text(screen, R.id.warehouse_mode).isEmpty());
		EditText sendcode = (EditText) screen.findViewById(R.id.clearEditText_sendcode);
		// A tracking number is refused until a forwarder is chosen.
		scan(sendcode, "SF2000000001");
		assertEquals(app.getString(R.string.inputForwardCompany), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.cb_express_company).performClick();
		pickFromPopup(R.id.list_spinnerpopuwindow, "顺丰速运");
		// A blank tracking number is caught on screen. The vehicle lookup is never called for
		// either mistake.
		scan(sendcode, " ");
		assertEquals(app.getString(R.string.inputSendcode), ShadowToast.getTextOfLatestToast());
		assertFalse(wms.calls().contains("pda/getLoadcode"));
	}

	@Test
	public void ordersNotReadyShippedOrUnknownAreRefused() {
		WarehouseActivity screen = shippingWith("中通快递");
		EditText sendcode = (EditText) screen.findViewById(R.id.clearEditText_sendcode);
		// A parcel still being picked is refused with cannotOut.
		scan(sendcode, "ZT3000000003"); // still being picked
		waitForToast(app.getString(R.string.cannotOut));
		// A parcel of another forwarder is refused, with its number in the message.
		scan(sendcode, "SF2000000001"); // another forwarder's parcel
		waitForToast("运单号SF2000000001不属于所选承运商");

		scan(sendcode, "ZT3000000004");
		waitForToast(app.getString(R.string.OutboundSuccess));
		ShadowToast.reset();
		// Scanning a shipped parcel again gives OutOfStock. Across all five scans, only the one
		// success sent a ship call.
		scan(sendcode, "ZT3000000004");
		waitForToast(app.getString(R.string.OutOfStock));
		assertEquals(1, wms.calls().stream().filter("dealOutstockOut_scan"::equals).count());
		assertEquals("1", text(screen, R.id.tv_warehousecount));
		// No vehicle was entered, so the vehicle counter stays at 0 while one parcel is counted.
		assertEquals("0", text(screen, R.id.tv_carriercount));
	}

	@Test
	public void unknownVehicleLeavesTheParcelOffTheList() {
		WarehouseActivity screen = shippingWith("中通快递");
		((EditText) screen.findViewById(R.id.clearEditText_carrier)).setText("CAR-999");
		scan((EditText) screen.findViewById(R.id.clearEditText_sendcode), "ZT3000000004");
		// The parcel still ships to step 900, but with an unknown vehicle its loadcode stays empty
		// and no row is added to the list.
		waitForToast("车辆CAR-999不存在");
		assertEquals("900", outstock("SP-O04").getString("flowstepcode"));
		assertEquals("", outstock("SP-O04").getString("loadcode"));
		assertEquals(0, rows((ListView) screen.findViewById(R.id.listview_warehouse)).size());
	}

	@Test
	public void bindOnlyModeNeedsAVehicleAndBindsWithoutShipping() {
		// The two switches are changed in the store before the screen opens, since the mode is
		// read when the screen starts. Together they select bind-only mode, bendStatus_2.
		wms.store().find("params", "clientid", "", "name", "isBendContainer").put("value", "1");
		wms.store().find("params", "clientid", "", "name", "isScanToOut").put("value", "0");
		WarehouseActivity screen = shippingWith("顺丰速运");
		assertEquals(app.getString(R.string.bendStatus_2), text(screen, R.id.warehouse_mode));
		EditText sendcode = (EditText) screen.findViewById(R.id.clearEditText_sendcode);
		scan(sendcode, "SF2000000001");
		// In this mode a scan without a vehicle is refused on screen.
		assertEquals(app.getString(R.string.inputVehicleNo), ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.clearEditText_carrier)).setText("CAR-002");
		scan(sendcode, "SF2000000001");
		waitForToast(app.getString(R.string.bindingSuccess));
		assertEquals("CAR-002", outstock("SP-O01").getString("loadcode"));
		// Binding sets the loadcode but leaves the order at step 800: it is bound, not shipped.
		// Hence one vehicle and zero shipped.
		assertEquals("800", outstock("SP-O01").getString("flowstepcode"));
		assertEquals("1", text(screen, R.id.tv_carriercount));
		assertEquals("0", text(screen, R.id.tv_warehousecount));

		scan(sendcode, "SF2000000005"); // the same vehicle again
		// The second parcel on the same vehicle gets allReadlyBinding and is not bound. In this
		// mode no ship call is ever made.
		waitForToast(app.getString(R.string.allReadlyBinding));
		assertEquals("", outstock("SP-O05").getString("loadcode"));
		assertFalse(wms.calls().contains("dealOutstockOut_scan"));
	}

	// ---------------------------------------------------------------- bind item codes

	@Test
	public void bindItemCodesToADealerOrderAndClose() throws Exception {
		BindItemCodeActivity orders = fromMenu(5);
		ListView list = (ListView) orders.findViewById(R.id.ListView);
		waitUntil("the order list", () -> list.getAdapter() != null);
		List<String> shown = rows(list);
		// The order's row is found by its number; getAsInt throws if the row is absent. The row
		// must still show the open status before it is clicked.
		int row = IntStream.range(0, shown.size()).filter(i -> shown.get(i).contains("SO20261210004"))
				.findFirst().getAsInt();
		assertTrue(shown.get(row).contains("未完成"));
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		waitUntil("the code screen", () -> shadowOf(orders).peekNextStartedActivity() != null);

		AddItemCodeActivity codes = follow(nextStarted(orders));
		// SP-O04 already has one box code bound, so the box counter opens at 1.
		assertEquals("1", text(codes, R.id.scanXSum)); // the box code already bound
		EditText field = (EditText) codes.findViewById(R.id.itemcode_edit);
		// A pallet label made of application identifier 00, the 18-digit SSCC, then 10 and a lot.
		// Only the 18 digits are stored, as the saved list shows.
		scan(field, "00" + "069012345000000017" + "10" + "LOT2026A"); // pallet label (SSCC)
		// The piece code is taken from the end of the link, as P20261210001.
		scanAgain(field, "https://trace.example/T/P20261210001"); // piece code inside a link
		scanAgain(field, "6901234500000002"); // box
		assertEquals("1", text(codes, R.id.scanTSum));
		assertEquals("2", text(codes, R.id.scanXSum));
		// One pallet, two boxes (the bound one plus 6901234500000002), and one piece.
		assertEquals("1", text(codes, R.id.scanJSum));

		codes.findViewById(R.id.save).performClick();
		waitForToast("保存成功");
		List<String> saved = wms.store().where("itemCodes", "referid", "SP-O04").stream()
				.map(r -> r.getString("code")).sorted().collect(Collectors.toList());
		// The saved codes include the one bound before this visit, sorted so scan order does not
		// matter.
		assertEquals(List.of("069012345000000017", "6901234500000001", "6901234500000002", "P20261210001"), saved);
		assertEquals("zhangsan", wms.store().find("itemCodes", "code", "P20261210001").getString("staffid"));

		codes.findViewById(R.id.close).performClick();
		// Closing asks for confirmation. Once confirmed, hgstatus1 becomes "1" and the list shows
		// the order as done.
		clickDialogButton(R.id.button_dialog_confirm);
		waitUntil("the order list again", () -> shadowOf(codes).peekNextStartedActivity() != null);
		assertEquals("1", outstock("SP-O04").getString("hgstatus1"));
		BindItemCodeActivity again = follow(nextStarted(codes));
		ListView list2 = (ListView) again.findViewById(R.id.ListView);
		waitUntil("the order list", () -> list2.getAdapter() != null);
		assertTrue(rows(list2).stream().anyMatch(r -> r.contains("SO20261210004") && r.contains("已完成")));
	}

	@Test
	public void orderFoundByDispatchNumberGetsItsCodes() throws Exception {
		BindItemCodeActivity orders = fromMenu(5);
		// Choosing the dispatch-number kind makes the field look orders up by FH number.
		orders.findViewById(R.id.select_type).performClick();
		pickFromPopup(R.id.listview, app.getString(R.string.text_fahuocode));
		EditText field = (EditText) orders.findViewById(R.id.outstock_edit);
		scan(field, "FH29990000000");
		waitForToast("单据不存在");
		// An unknown number is reported by the server and the field is cleared for the next scan.
		assertEquals("", field.getText().toString());

		scanAgain(field, "FH20261210001"); // SP-O01, no codes yet
		waitUntil("the code screen", () -> shadowOf(orders).peekNextStartedActivity() != null);
		AddItemCodeActivity codes = follow(nextStarted(orders));
		// SP-O01 has no codes yet, so the box counter starts at 0.
		assertEquals("0", text(codes, R.id.scanXSum));
		// This is the first scan into a different field, so it needs no guard wait.
		scan((EditText) codes.findViewById(R.id.itemcode_edit), "6901234500000009");
		codes.findViewById(R.id.save).performClick();
		waitForToast("保存成功");
		assertEquals("SP-O01", wms.store().find("itemCodes", "code", "6901234500000009").getString("referid"));
	}

	@Test
	public void itemCodeMistakesAndCodesOfAnotherOrder() throws Exception {
		Intent intent = new Intent(app, AddItemCodeActivity.class).putExtra("outstockid", "SP-O01");
		loggedIn();
		AddItemCodeActivity codes = start(AddItemCodeActivity.class, intent);
		EditText field = (EditText) codes.findViewById(R.id.itemcode_edit);
		scan(field, "");
		assertEquals("不允许扫描空值", ShadowToast.getTextOfLatestToast());
		// A 40-character code already draws the length toast.
		scanAgain(field, "1234567890123456789012345678901234567890");
		assertEquals("条码超过40位", ShadowToast.getTextOfLatestToast());
		scanAgain(field, "6901234500000001"); // bound to SP-O04
		scanAgain(field, "6901234500000001");
		assertEquals("该编码已扫描", ShadowToast.getTextOfLatestToast());
		// The duplicate is caught on screen, so only one box is counted.
		assertEquals("1", text(codes, R.id.scanXSum));

		codes.findViewById(R.id.save).performClick();
		// The server refuses a code bound to another order and names that order. The store keeps
		// the code on SP-O04.
		waitForToast("编码6901234500000001已绑定订单SO20261210004");
		assertEquals("SP-O04", wms.store().find("itemCodes", "code", "6901234500000001").getString("referid"));
	}

	@Test
	public void aCodeDeletedAndSavedThenScannedAgainStaysBound() throws Exception {
		Intent intent = new Intent(app, AddItemCodeActivity.class).putExtra("outstockid", "SP-O01");
		loggedIn();
		AddItemCodeActivity codes = start(AddItemCodeActivity.class, intent);
		EditText field = (EditText) codes.findViewById(R.id.itemcode_edit);
		ListView list = (ListView) codes.findViewById(R.id.ListView);
		scan(field, "6901234500000011");
		codes.findViewById(R.id.save).performClick();
		// Each save is awaited by its call count before the next step, so the four saves never
		// overlap.
		waitForCall("pda/saveItemCodeList", 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		clickDialogButton(R.id.button_dialog_confirm);
		codes.findViewById(R.id.save).performClick();
		waitForCall("pda/saveItemCodeList", 2);
		scanAgain(field, "6901234500000011");
		codes.findViewById(R.id.save).performClick();
		waitForCall("pda/saveItemCodeList", 3);
		scanAgain(field, "6901234500000012");
		codes.findViewById(R.id.save).performClick();
		waitForCall("pda/saveItemCodeList", 4);
		// Deleting after a save, saving, then scanning the same code again and saving leaves it
		// bound to SP-O01 together with the later code.
		assertEquals(List.of("6901234500000011", "6901234500000012"), wms.store().where("itemCodes", "referid", "SP-O01")
				.stream().map(r -> r.getString("code")).sorted().collect(Collectors.toList()));
	}

	@Test
	public void aCodeDeletedBeforeSavingIsLeftOut() throws Exception {
		Intent intent = new Intent(app, AddItemCodeActivity.class).putExtra("outstockid", "SP-O01");
		loggedIn();
		AddItemCodeActivity codes = start(AddItemCodeActivity.class, intent);
		EditText field = (EditText) codes.findViewById(R.id.itemcode_edit);
		scan(field, "6901234500000011");
		scanAgain(field, "6901234500000012");
		ListView list = (ListView) codes.findViewById(R.id.ListView);
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick(); // the first scanned
		clickDialogButton(R.id.button_dialog_confirm);
		// Deleting the first scan, shown in row 1, drops the box counter from 2 to 1, and only the
		// remaining code is saved.
		assertEquals("1", text(codes, R.id.scanXSum));

		codes.findViewById(R.id.save).performClick();
		waitForToast("保存成功");
		assertEquals(List.of("6901234500000012"), wms.store().where("itemCodes", "referid", "SP-O01").stream()
				.map(r -> r.getString("code")).collect(Collectors.toList()));
	}
}
