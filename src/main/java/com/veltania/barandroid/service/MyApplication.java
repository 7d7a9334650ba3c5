/*
 * Sets up process-wide state when the app starts. It builds a shared SSL socket factory from a
 * bundled certificate, then starts crash reporting tagged with the stored cid.
 */
package com.veltania.barandroid.service;

import android.app.Application;
import android.content.res.AssetManager;

import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.SSLUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

public class MyApplication extends Application {

	public static SSLSocketFactory socketFactory = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// The static field lasts as long as the process. If building the factory throws, the error
		// is printed and the factory stays null.
		if (socketFactory == null) {
			try {
				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream is = assetManager.open("japansto.kucangbao.com.crt");
				socketFactory = SSLUtil.getSSLSocketFactory(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		String cid = LoginSetInfoUtil.getCid(getApplicationContext());
		if (cid != null) {
			CrashReport.putUserData(getApplicationContext(), "Cid", cid);
		}
	}

}
