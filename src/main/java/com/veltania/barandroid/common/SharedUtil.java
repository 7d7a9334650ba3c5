/*
 * Wraps the private preferences file named by Constants.SHARED_CACHET with string and boolean
 * getters and setters. Each setter writes through commit, so the value is on disk when the call
 * returns. A separate accessor hands out the app's default preferences, which clearAllData leaves
 * untouched.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 本地缓存数据（文件 Constants.SHARED_CACHET），clearAllData 只清除这个文件；
 * 打印机配置保存在默认的 SharedPreferences 中，不受影响
 */
public class SharedUtil {

    /**
     * Every method goes through here, so they all use the same file; it is looked up on each call
     * rather than cached.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constants.SHARED_CACHET, Context.MODE_PRIVATE);
    }

    /**
     * 默认的 SharedPreferences
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 没有时返回 null
     */
    public static String getString(Context context, String key) {
        // Keys written with putBoolean must be read with getBoolean, because SharedPreferences
        // throws ClassCastException when the stored type differs.
        return getSharedPreferences(context).getString(key, null);
    }

    /**
     * value 为 null 时删除该项
     */
    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 清除全部缓存数据
     */
    public static void clearAllData(Context context) {
        // Removes every key of this file, strings and booleans alike, in one synchronous commit.
        getSharedPreferences(context).edit().clear().commit();
    }
}
