/*
 * Tests logging in through the login screen against the wms stub. A user with one warehouse goes
 * straight to the menu, a user with two picks one from a dialog, and bad input or credentials stop
 * before the menu. typeLogin fills both fields and presses login. waitForMenu waits until the
 * screen has started an activity and asserts that it is the main menu. After a login, tests read
 * the chosen warehouse from shared preferences and the isdefault flags from the stub's store.
 */
package com.veltania.barandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.activity.LoginMainActivity;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: log in and choose the working warehouse. */
public class LoginJobTest extends WmsTestBase {

	private LoginMainActivity typeLogin(String name, String password) {
		// Each call starts a fresh login screen, so one test can log in twice.
		LoginMainActivity login = start(LoginMainActivity.class);
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.userpsd_edit)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	private Intent waitForMenu(LoginMainActivity login) {
		// The login answers from a background call, so the test polls for the started intent
		// before taking it.
		waitUntil("the menu to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = nextStarted(login);
		assertEquals(MainFuncActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void userWithOneWarehouseLogsInAndReachesTheMenu() {
		LoginMainActivity login = typeLogin("zhangsan", "123456");
		Intent next = waitForMenu(login);
		assertEquals("W01", LoginSetInfoUtil.getSharedP(app, "warehouseid"));
		assertEquals("1", wms.store().find("userWarehouses", "uname", "zhangsan").getString("isdefault"));

		MainFuncActivity menu = follow(next);
		assertEquals(app.getString(R.string.mf_1) + "张三",
				((TextView) menu.findViewById(R.id.job_number)).getText().toString());
		assertTrue(((TextView) menu.findViewById(R.id.warehouseName)).getText().toString().contains("一号仓"));
		// This user's menu grid holds 6 entries.
		assertEquals(6, ((GridView) menu.findViewById(R.id.lgv_main_warehouse)).getAdapter().getCount());
	}

	@Test
	public void userWithTwoWarehousesChoosesOne() {
		LoginMainActivity login = typeLogin("lisi", "654321");
		waitUntil("the warehouse choice", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.clientlist) != null);
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView list = (ListView) choice.findViewById(R.id.clientlist);
		assertEquals(2, list.getAdapter().getCount());
		// Picking W02 marks it default and clears W01's flag in the stub.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		((Button) choice.findViewById(R.id.submit)).performClick();

		waitForMenu(login);
		assertEquals("W02", LoginSetInfoUtil.getSharedP(app, "warehouseid"));
		assertEquals("0", wms.store().find("userWarehouses", "uname", "lisi", "warehouseid", "W01").getString("isdefault"));
		assertEquals("1", wms.store().find("userWarehouses", "uname", "lisi", "warehouseid", "W02").getString("isdefault"));
	}

	@Test
	public void wrongPasswordAndUnknownCidAreRefused() {
		LoginMainActivity login = typeLogin("zhangsan", "wrong");
		waitForToast(app.getString(R.string.LOGIN_FAIL_WRONG_NAME));
		// A refused password leaves the default warehouses untouched and starts nothing.
		assertFalse(wms.calls().contains("updateDefaultWarehouse"));
		assertEquals(null, shadowOf(login).peekNextStartedActivity());

		// Saving the unknown cid C999 with the stub's own port makes the next login fail with
		// lm_2.
		LoginSetInfoUtil.saveUserInfo(app, "127.0.0.1", String.valueOf(wms.port()), "C999", "wms");
		typeLogin("zhangsan", "123456");
		waitForToast(app.getString(R.string.lm_2));
	}

	@Test
	public void emptyNameOrPasswordIsRefusedByTheScreen() {
		// An empty name and a blank password are refused by the screen before any call reaches the
		// stub.
		typeLogin("", "123456");
		assertEquals(app.getString(R.string.activity_login_main_text_1), ShadowToast.getTextOfLatestToast());
		typeLogin("zhangsan", " ");
		assertEquals(app.getString(R.string.forget_password_alert), ShadowToast.getTextOfLatestToast());
		assertTrue(wms.calls().isEmpty());
	}
}
