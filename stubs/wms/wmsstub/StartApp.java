/*
 * The start (run-time only, not part of the app): Robolectric is the Android host here. This runs
 * the WMS stand-in on 127.0.0.1 (and its print agent on port 8082, or -Dprint.port), saves the
 * login screen's connection settings pointing at it, as a user would type them in the settings
 * dialog, starts the launcher activity (LoginMainActivity) and saves a screenshot of what shows
 * to target/start-login.png.
 * Run: see README ("Start").
 */
package wmsstub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.veltania.barandroid.activity.LoginMainActivity;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		WmsServer wms = WmsServer.seeded().start(Integer.getInteger("wms.port", 0)).startPrintAgent();
		try {
			Context app = RuntimeEnvironment.getApplication();
			LoginSetInfoUtil.saveUserInfo(app, "127.0.0.1", String.valueOf(wms.port()), "C001", "wms");
			Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
			View root = login.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File out = new File(System.getProperty("start.screenshot", "target/start-login.png"));
			try (FileOutputStream os = new FileOutputStream(out)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			System.out.println("WMS stand-in on http://127.0.0.1:" + wms.port() + "/wms/; "
					+ login.getClass().getSimpleName() + " shown; screenshot: " + out.getAbsolutePath());
		} finally {
			wms.stop();
		}
	}
}
