/*
 * Robolectric tests drive the settings jobs through real screens and check their effects. Each
 * test starts an activity, clicks its views, follows the intents it starts, and then checks stored
 * preferences, toasts, dialogs and the calls recorded by the test server `wms`. The helpers
 * collect started intents, fill the connection dialog, and resolve a string for a chosen locale.
 * Static switches in `Constants` and the spinner system property outlive a test, so `reset` puts
 * them back after each one.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.activity.GoodsReceiptMainActivity;
import com.veltania.barandroid.activity.LoginMainActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.activity.PackingOrderListActivity;
import com.veltania.barandroid.activity.PrintingSettingActivity;
import com.veltania.barandroid.activity.SystemSettings;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.model.MainFunctionTitle;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs: connection settings, language and keypad, log out, update check, printer settings. */
public class SettingsJobTest extends WmsTestBase {

	/**
	 * Runs after every test, passed or failed. Only the language test sets the spinner property,
	 * and clearing it returns later tests to the default spinner handling.
	 */
	@After
	public void reset() {
		// a static switch: left on, it would change every later screen
		Constants.slipButtonStatus = false;
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The activities started so far (after the main looper has run), emptying the record. */
	private List<Intent> started(Activity from) {
		// Clicks and spinner choices post their work to the main looper, so the looper must run
		// before the record is read or a pending start would be missed.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> intents = new ArrayList<Intent>();
		// `getNextStartedActivity` removes each intent it returns, so the loop drains the record
		// until null. A later call sees only newer starts, which is why an empty result can prove
		// that nothing restarted.
		for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
			intents.add(i);
		}
		return intents;
	}

	/**
	 * Relies on the click showing the dialog at once, so the latest dialog is the connection
	 * dialog.
	 */
	private Dialog openConnectionSettings(LoginMainActivity login) {
		login.findViewById(R.id.loginset).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills the fields in the dialog's order (address, port, cid, path) and submits. The dialog
	 * then either saves and closes, or shows a toast and stays open.
	 */
	private void type(Dialog dialog, String ip, String port, String cid, String path) {
		((EditText) dialog.findViewById(R.id.editText1)).setText(ip);
		((EditText) dialog.findViewById(R.id.editText2)).setText(port);
		((EditText) dialog.findViewById(R.id.editText3)).setText(cid);
		((EditText) dialog.findViewById(R.id.editText4)).setText(path);
		dialog.findViewById(R.id.submit).performClick();
	}

	/** A text in English or Chinese, whatever the app shows now. */
	private String inLocale(Locale locale, int id) {
		// Copies the current configuration so every other qualifier stays the same, and changes
		// only the locale. A fresh context resolves the id, so the result does not depend on the
		// language the app is using now.
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.setLocale(locale);
		return app.createConfigurationContext(config).getString(id);
	}

	@Test
	public void connectionSettingsTypedInTheDialogTakeTheNextLoginToThatServer() {
		// Stores an empty url first, so the url checked below can only have been written by the
		// dialog.
		LoginSetInfoUtil.clearUserInfo(app);
		LoginSetInfoUtil.saveUserInfo(app, "", "url");
		LoginMainActivity login = start(LoginMainActivity.class);
		Dialog dialog = openConnectionSettings(login);
		// Uses the live server's port so that the login below really reaches it. The stored url is
		// built from the address, the port and the path "wms".
		type(dialog, "127.0.0.1", String.valueOf(wms.port()), "C001", "wms");

		assertFalse(dialog.isShowing());
		assertEquals("127.0.0.1", LoginSetInfoUtil.getIp(app));
		assertEquals("C001", LoginSetInfoUtil.getCid(app));
		assertEquals("http://127.0.0.1:" + wms.port() + "/wms/cxf/webWarehouseQYB?wsdl",
				LoginSetInfoUtil.getSharedP(app, "url"));

		((EditText) login.findViewById(R.id.username_edit)).setText("zhangsan");
		((EditText) login.findViewById(R.id.userpsd_edit)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Login answers asynchronously, so the test waits. `peekNextStartedActivity` leaves the
		// intent in the record for `nextStarted` to read.
		waitUntil("the menu to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainFuncActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(wms.calls().contains("login"));
	}

	@Test
	public void connectionSettingsDialogRefusesIncompleteFieldsAndTooHighAPort() {
		LoginMainActivity login = start(LoginMainActivity.class);
		Dialog dialog = openConnectionSettings(login);
		String port = String.valueOf(wms.port());

		// Each submission leaves exactly one field bad, so each toast belongs to one check. An
		// address of a single space is refused in the same way as an empty one.
		type(dialog, " ", port, "C002", "wms");
		assertEquals(app.getString(R.string.lm_3), ShadowToast.getTextOfLatestToast());
		type(dialog, "10.0.0.9", "", "C002", "wms");
		assertEquals(app.getString(R.string.lm_4), ShadowToast.getTextOfLatestToast());
		// 65536 is one above the highest TCP port, 65535. It is refused, and the port field is
		// emptied, as the next line checks.
		type(dialog, "10.0.0.9", "65536", "C002", "wms");
		assertEquals(app.getString(R.string.lm_5), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) dialog.findViewById(R.id.editText2)).getText().toString());
		type(dialog, "10.0.0.9", port, "", "wms");
		assertEquals(app.getString(R.string.lm_6), ShadowToast.getTextOfLatestToast());

		// After four refusals the dialog is still open, and the stored address and cid keep the
		// values they had.
		assertTrue(dialog.isShowing());
		assertEquals("127.0.0.1", LoginSetInfoUtil.getIp(app));
		assertEquals("C001", LoginSetInfoUtil.getCid(app));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void choosingALanguageShowsTheAppInItAndHoldsOnTheNextStart() {
		// the framework's own spinner: a choice is reported once, after the layout, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		LoginMainActivity login = start(LoginMainActivity.class);
		login.findViewById(R.id.settings).performClick();
		SystemSettings settings = follow(nextStarted(login));
		Spinner spinner = (Spinner) settings.findViewById(R.id.spinner_language);
		// Opening the screen selects the current language without that being counted as a choice,
		// so no restart is started.
		assertEquals("中文", spinner.getSelectedItem());
		assertEquals(0, started(settings).size());
		assertEquals(inLocale(Locale.SIMPLIFIED_CHINESE, R.string.system_language), settings.getString(R.string.system_language));

		// Index 1 is English. The choice is saved, one new settings screen is started and this one
		// finishes.
		spinner.setSelection(1);
		List<Intent> restart = started(settings);
		assertEquals("English", LoginSetInfoUtil.getSharedP(app, "language"));
		assertEquals(1, restart.size());
		assertTrue(settings.isFinishing());
		SystemSettings english = follow(restart.get(0));
		assertEquals("the restarted screen restarts again", 0, started(english).size());
		assertEquals("English", ((Spinner) english.findViewById(R.id.spinner_language)).getSelectedItem());
		assertEquals(inLocale(Locale.ENGLISH, R.string.system_language), english.getString(R.string.system_language));
		// Back leaves settings for the screen followed next. The menu opened afterwards must also
		// show its titles in English.
		english.onBackPressed();
		follow(nextStarted(english));
		loggedIn();
		GridView grid = (GridView) start(MainFuncActivity.class).findViewById(R.id.lgv_main_warehouse);
		assertEquals(inLocale(Locale.ENGLISH, R.string.mf_2), ((MainFunctionTitle) grid.getAdapter().getItem(0)).getTitle());

		// the next start of the app, the device still set to Chinese
		RuntimeEnvironment.setQualifiers("zh-rCN");
		// The resources follow the device's Chinese setting, yet the new login screen shows
		// English. The saved choice wins over the device locale on start.
		assertEquals(inLocale(Locale.SIMPLIFIED_CHINESE, R.string.activity_login_main_text_3),
				app.getString(R.string.activity_login_main_text_3));
		LoginMainActivity next = start(LoginMainActivity.class);
		assertEquals(inLocale(Locale.ENGLISH, R.string.activity_login_main_text_3),
				((TextView) next.findViewById(R.id.login)).getText().toString());

		next.findViewById(R.id.settings).performClick();
		SystemSettings again = follow(nextStarted(next));
		((Spinner) again.findViewById(R.id.spinner_language)).setSelection(0);
		SystemSettings chinese = follow(started(again).get(0));
		assertEquals("中文", LoginSetInfoUtil.getSharedP(app, "language"));
		assertEquals(inLocale(Locale.SIMPLIFIED_CHINESE, R.string.system_language),
				chinese.getString(R.string.system_language));
	}

	@Test
	public void keypadSwitchShowsTheKeypadOnTheLoginScreen() {
		LoginMainActivity login = start(LoginMainActivity.class);
		login.findViewById(R.id.settings).performClick();
		SystemSettings settings = follow(nextStarted(login));
		// The click turns on the static `slipButtonStatus`, which `reset` clears again.
		settings.findViewById(R.id.slipBtn).performClick();
		assertTrue(Constants.slipButtonStatus);
		settings.findViewById(R.id.back).performClick();

		LoginMainActivity again = follow(nextStarted(settings));
		View keypad = again.findViewById(R.id.keyboard);
		EditText name = (EditText) again.findViewById(R.id.username_edit);
		assertEquals(View.GONE, keypad.getVisibility());
		// The keypad stays hidden until the field is touched and focused. Then keys 7 and 1 append
		// to the field in order, giving "71".
		long now = SystemClock.uptimeMillis();
		name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		name.requestFocus();
		assertEquals(View.VISIBLE, keypad.getVisibility());
		keypad.findViewById(R.id.seven).performClick();
		keypad.findViewById(R.id.one).performClick();
		assertEquals("71", name.getText().toString());
	}

	@Test
	public void keypadKeysOfTheWorkScreensShowAFaceAndAPressedFace() {
		// the keys SuperBaseActivity's keypad sets as backgrounds, in its order (its screens are not
		// opened here: with the keypad on they start an endless keyboard-hiding loop)
		int[] keys = {R.drawable.keyboard_selector_zero, R.drawable.keyboard_selector_one,
				R.drawable.keyboard_selector_two, R.drawable.keyboard_selector_three, R.drawable.keyboard_selector_four,
				R.drawable.keyboard_selector_five, R.drawable.keyboard_selector_six, R.drawable.keyboard_selector_seven,
				R.drawable.keyboard_selector_eight, R.drawable.keyboard_selector_nine,
				R.drawable.keyboard_selector_enter, R.drawable.keyboard_selector_delete};
		// Each key must show a bitmap both in its normal state and after its state is set to
		// pressed.
		for (int key : keys) {
			Drawable face = app.getDrawable(key);
			assertTrue(face.getCurrent() instanceof BitmapDrawable);
			face.setState(new int[] {android.R.attr.state_pressed});
			assertTrue(face.getCurrent() instanceof BitmapDrawable);
		}
	}

	@Test
	public void logOutAsksFirstThenClearsTheLoginAndReturnsToLogin() {
		loggedIn();
		// `bqxl` and `coordinatesY` are set so the test can see them cleared by logout.
		LoginSetInfoUtil.saveUserInfo(app, "true", "bqxl");
		MainFuncActivity menu = start(MainFuncActivity.class);
		Constants.coordinatesY = 300;
		menu.findViewById(R.id.logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm.findViewById(R.id.submit_logout));
		// Cancel closes the dialog and changes nothing: the menu stays open and the password is
		// still stored.
		confirm.findViewById(R.id.cancel_logout).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(menu.isFinishing());
		assertEquals("123456", LoginSetInfoUtil.getSharedP(app, "psd"));

		// The back key asks the same question as the logout button.
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Logout removes these keys but keeps the name and cid, so the login screen that opens is
		// already filled with the name.
		for (String key : new String[] {"psd", "bqxl", "accountName", "warehouseid", "url", "whname"}) {
			assertNull(key, LoginSetInfoUtil.getSharedP(app, key));
		}
		assertEquals("zhangsan", LoginSetInfoUtil.getName(app));
		assertEquals("C001", LoginSetInfoUtil.getCid(app));
		assertEquals(0, Constants.coordinatesY);
		assertTrue(menu.isFinishing());
		LoginMainActivity login = follow(nextStarted(menu));
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		loggedIn();
		JSONObject newer = new JSONObject();
		newer.put("apkPackage", "com.veltania.barandroid");
		newer.put("versionCode", "252331800");
		newer.put("versionName", "1.1");
		newer.put("file", "/wms/apk/barandroid.apk");
		newer.put("msg", "修复打印");
		newer.put("content", "barandroid 1.1");
		// The record goes into the server store's `apkVersions`. Starting the menu queries it, and
		// the dialog shows its `versionName` and `msg`.
		wms.store().insert("apkVersions", newer);

		start(MainFuncActivity.class);
		// The latest dialog might be some other dialog, so the test waits until it has the info
		// text view that marks the update notice.
		waitUntil("the update notice", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_info) != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.diolog_title),
				((TextView) notice.findViewById(R.id.text_dialog_title)).getText().toString());
		String info = ((TextView) notice.findViewById(R.id.text_dialog_info)).getText().toString();
		assertTrue(info, info.contains("1.1") && info.contains("修复打印"));
		// Confirming replaces the notice with a progress dialog, which closes when the download
		// ends.
		notice.findViewById(R.id.button_dialog_confirm).performClick();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.findViewById(R.id.update_progress) instanceof ProgressBar);
		waitUntil("the download", () -> !progress.isShowing());
		assertTrue(wms.calls().contains("apk/barandroid.apk"));
		File apk = new File(app.getExternalFilesDir(null), "update.apk");
		// The record's `content` is what ends up in `update.apk`, and one package installer
		// session is opened for it.
		assertEquals("barandroid 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
	}

	@Test
	public void noUpdateNoticeWhenTheAppIsCurrent() {
		loggedIn();
		start(MainFuncActivity.class);
		// The test waits for the version query to reach the server, then runs the looper so any
		// answer posted back is handled before it checks that no dialog appeared.
		waitForCall("getApkInfo", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void printerChosenFromTheServerListIsKeptForThePackingScreens() {
		loggedIn();
		MainFuncActivity menu = start(MainFuncActivity.class);
		menu.findViewById(R.id.ll_print_setting).performClick();
		PrintingSettingActivity printing = follow(nextStarted(menu));
		TextView select = (TextView) printing.findViewById(R.id.tv_print_setting_select_type);
		select.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview_tab);
		// The list gets its adapter only after the server answers.
		waitUntil("the printer list", () -> list.getAdapter() != null);
		assertEquals("请选择", select.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second printer. Choosing it saves the printer's id, name and socket.
		list.performItemClick(null, 1, 1);
		assertEquals("打包台二号打印机", select.getText().toString());
		assertEquals("P802", PrintConfigUtil.loadConfigID(app));
		assertEquals("打包台二号打印机", PrintConfigUtil.loadConfigUserName(app));
		assertEquals("127.0.0.1:8082", PrintConfigUtil.loadSocket(app));

		CheckBox afterSowing = (CheckBox) printing.findViewById(R.id.isWirelessPrintingOn);
		CheckBox wave = (CheckBox) printing.findViewById(R.id.isWirelessPrintingOn2);
		// The two switches exclude each other. Checking the wave switch unchecks the after-sowing
		// one, and `load` and `load2` follow the boxes.
		afterSowing.performClick();
		assertTrue(PrintConfigUtil.load(app));
		wave.performClick();
		assertFalse(afterSowing.isChecked());
		assertFalse(PrintConfigUtil.load(app));
		assertTrue(PrintConfigUtil.load2(app));
		assertTrue(start(PackingOrderListActivity.class).findViewById(R.id.print_to).isEnabled());

		// receiving clears its own cached data on every start, not the printer settings
		start(GoodsReceiptMainActivity.class);
		// Reopening the screen shows the saved printer and switch once its data has loaded.
		PrintingSettingActivity reopened = start(PrintingSettingActivity.class);
		TextView shown = (TextView) reopened.findViewById(R.id.tv_print_setting_select_type);
		waitUntil("the saved printer", () -> "打包台二号打印机".equals(shown.getText().toString()));
		assertTrue(((CheckBox) reopened.findViewById(R.id.isWirelessPrintingOn2)).isChecked());
		assertEquals("P802", PrintConfigUtil.loadConfigID(app));
	}

	@Test
	public void printerListRefusedByTheServerShowsItsMessage() {
		// A changed password makes the server refuse the list. Its message is shown as a toast,
		// and the selector keeps its default text.
		loggedIn("zhangsan", "changed", "W01", "一号仓");
		PrintingSettingActivity printing = start(PrintingSettingActivity.class);
		waitForToast("用户名或密码错误");
		assertEquals(printing.getString(R.string.activity_no_instock_receive_preview_text_0),
				((TextView) printing.findViewById(R.id.tv_print_setting_select_type)).getText().toString());
	}
}
