/*
 * Persists printer settings through the preferences returned by
 * SharedUtil.getDefaultSharedPreferences. These are two independent wireless-printing flags plus
 * the config ID, user name, warehouse ID, staff ID and socket strings. Each save method writes one
 * key and commits synchronously, and each load method reads the same key back. Unsaved flags
 * default to false and unsaved strings to an empty string, so callers cannot tell an unset value
 * from a saved empty one.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录打印机配置信息相关的类
 */
public class PrintConfigUtil {

    /**
     * A null Boolean throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void save(Boolean value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isWirelessPrintingOn", value);
        // commit() blocks until the value is written, so a load right after returns the new value.
        editor.commit();
    }

    /**
     * Stores a second flag under "isWirelessPrintingOn2", separate from the flag written by save;
     * load2 reads it back.
     */
    public static void save2(Boolean value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isWirelessPrintingOn2", value);
        editor.commit();
    }

    /**
     * The key "printConfigID" is shared with loadConfigID, so renaming it on one side breaks the
     * pair.
     */
    public static void saveConfigID(String value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("printConfigID", value);
        editor.commit();
    }

    public static void saveConfigUserName(String value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("printConfigUserName", value);
        editor.commit();
    }

    public static void saveWareHouseID(String value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("printWareHouseID", value);
        editor.commit();
    }

    public static void saveStaffID(String value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("printStaffID", value);
        editor.commit();
    }

    /**
     * The value is stored exactly as given; nothing here parses or checks its format.
     */
    public static void saveSocket(String value, Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("printSocket", value);
        editor.commit();
    }

    /**
     * Reads the flag written by save, or false if it is absent.
     */
    public static boolean load(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        Boolean value = sp.getBoolean("isWirelessPrintingOn", false);
        return value;
    }

    public static boolean load2(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        Boolean value = sp.getBoolean("isWirelessPrintingOn2", false);
        return value;
    }

    public static String loadConfigID(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        String value = sp.getString("printConfigID", "");
        return value;
    }

    public static String loadConfigUserName(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        String value = sp.getString("printConfigUserName", "");
        return value;
    }

    public static String loadWareHouseID(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        String value = sp.getString("printWareHouseID", "");
        return value;
    }

    public static String loadStaffID(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        String value = sp.getString("printStaffID", "");
        return value;
    }

    public static String loadSocket(Context context) {
        SharedPreferences sp = SharedUtil.getDefaultSharedPreferences(context);
        String value = sp.getString("printSocket", "");
        return value;
    }

}
