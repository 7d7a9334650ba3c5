/*
 * Stand-in for the Bugly crash-report SDK class com.tencent.bugly.crashreport.CrashReport, written
 * for this project from its caller (service/MyApplication). The crash-report service is not
 * reached: the calls only log.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "initCrashReport " + appId);
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, "putUserData " + key + "=" + value);
    }
}
