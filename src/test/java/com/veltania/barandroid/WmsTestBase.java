/*
 * Gives the app's job tests a running WmsServer and helpers that drive screens against it under
 * Robolectric. startWms seeds and starts a new server for each test and writes its port into the
 * saved connection settings; stopWms waits for calls still under way, then stops the server. The
 * helpers start activities, scan into fields and follow started intents. waitUntil, waitForToast
 * and waitForCall keep idling the main looper, because replies reach the screens as messages
 * posted to it, as AbSoapListener does. Tests of screens that expect a stored login call loggedIn
 * first.
 */
package com.veltania.barandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.veltania.barandroid.common.LoginSetInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import wmsstub.WmsServer;

/**
 * Base of the job tests: the WMS stand-in on a free port of 127.0.0.1, seeded afresh for each
 * test, and the app's connection settings pointed at it as a user would type them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WmsTestBase {

	/**
	 * Replaced in every startWms and stopped in stopWms; it stays null if startWms fails before
	 * the assignment.
	 */
	protected WmsServer wms;
	protected Context app;

	@Before
	public void startWms() throws Exception {
		// the app's sounds play through MediaPlayer, which Robolectric only plays with media info
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The media info above gives each sound a 100 ms duration and no preparation delay.
		wms = WmsServer.seeded().start(0);
		app = RuntimeEnvironment.getApplication();
		// The port is read back after start because the number passed to start is 0.
		String port = String.valueOf(wms.port());
		LoginSetInfoUtil.saveUserInfo(app, "127.0.0.1", port, "C001", "wms");
		// the address LoginMainActivity.getURL() keeps for a bare host with the wms path
		LoginSetInfoUtil.saveUserInfo(app, "http://127.0.0.1:" + port + "/wms/cxf/webWarehouseQYB?wsdl", "url");
	}

	@After
	public void stopWms() {
		// @After runs even when startWms threw, so wms may still be null here.
		if (wms != null) {
			// calls a screen still has under way come back to it here, not in the next test
			long end = System.currentTimeMillis() + 5000;
			int seen;
			// Each round samples the call count and then idles the main looper for 100 ms. The
			// loop repeats while a call arrived during that pause or any call is still unanswered,
			// and it stops without failing after 5 s. Example: a call arrives mid-pause, so seen 0
			// differs from size 1 and the loop runs again; a round that starts and ends with 1
			// call and 1 answer ends it.
			do {
				seen = wms.calls().size();
				pauseMainLooper(100);
			} while (System.currentTimeMillis() < end
					&& (seen != wms.calls().size() || wms.answered().size() < wms.calls().size()));
			wms.stop();
		}
	}

	/** What a login of the user in the warehouse keeps, for jobs started past the login. */
	protected void loggedIn(String name, String password, String warehouseid, String whname) {
		LoginSetInfoUtil.saveUserInfo(app, name, "name");
		LoginSetInfoUtil.saveUserInfo(app, password, "psd");
		LoginSetInfoUtil.saveUserInfo(app, warehouseid, "warehouseid");
		LoginSetInfoUtil.saveUserInfo(app, whname, "whname");
		// The user name is saved under both name and accountName.
		LoginSetInfoUtil.saveUserInfo(app, name, "accountName");
	}

	/** The seed user zhangsan in warehouse W01. */
	protected void loggedIn() {
		loggedIn("zhangsan", "123456", "W01", "一号仓");
	}

	protected <A extends Activity> A start(Class<A> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views are ready on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <A extends Activity> A start(Class<A> type) {
		return start(type, new Intent(app, type));
	}

	/** Runs the main looper until the condition holds (background calls answered), or fails. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		// The limit is wall-clock time, because the server and the calls run on real threads. The
		// loop therefore sleeps for real between idles instead of advancing a clock.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs messages that are already posted, such as listener replies, before
			// the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting, so the method fails at once.
				Thread.currentThread().interrupt();
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until a toast with the text shows. */
	protected void waitForToast(String text) {
		// The description is built when the wait starts. A failure therefore names the toast that
		// was showing then, not the one at the timeout.
		waitUntil("toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")",
				() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits until the stand-in has answered the operation this many times in all, then lets the
	 * app's background call hand the reply to the screen.
	 */
	protected void waitForCall(String operation, int times) {
		// Answers are counted over the whole test, so waiting for the second request of an
		// operation needs times 2. The calls list in the message is taken at the start.
		waitUntil("call " + operation + " x" + times + " (calls: " + wms.calls() + ")",
				() -> wms.answered().stream().filter(operation::equals).count() >= times);
		// An answered call has only been sent back. The app's listener still has to post its
		// result to the main looper, and these 300 ms of idling let it run.
		pauseMainLooper(300);
	}

	/** Runs the main looper for a while, letting background calls hand their replies over. */
	private void pauseMainLooper(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	/** Types or scans into a field and presses Enter, as a PDA scanner does. */
	protected void scan(EditText field, String text) {
		field.requestFocus();
		field.setText(text);
		// Both halves of the Enter press are sent, because a key listener may act on either
		// ACTION_DOWN or ACTION_UP.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the screen started (fails if none). */
	protected Intent nextStarted(Activity from) {
		// Robolectric removes the intent it returns, so a second call gives the activity started
		// after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail("no activity was started from " + from.getClass().getSimpleName());
		}
		return next;
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> A follow(Intent intent) {
		try {
			// Needs an explicit intent: with no component, getComponent() is null and this line
			// throws NullPointerException.
			Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
			return start(type, intent);
		} catch (ClassNotFoundException e) {
			// A missing class fails the test as an assertion instead of surfacing as a checked
			// exception.
			throw new AssertionError(e);
		}
	}
}
