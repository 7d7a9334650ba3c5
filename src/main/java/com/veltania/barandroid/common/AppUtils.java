/*
 * Reads the app's own version name from the package manager, looked up by its package name.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * 获取版本名称，取不到时返回空字符串
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 requests only the basic PackageInfo, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
