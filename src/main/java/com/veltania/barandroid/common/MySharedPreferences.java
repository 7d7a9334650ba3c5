/*
 * Stores values in the private preferences file named by FILE_NAME. Boolean values go to boolean
 * entries, and every other value is stored as its toString text. A read must pass a default of the
 * same kind as the stored value, because getData chooses getBoolean or getString from the type of
 * defValue.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class MySharedPreferences {

    private static final String FILE_NAME = "MySharedPreferences";

    /**
     * 按值的类型存取数据（Boolean，其余按字符串）
     */
    public static class SharedPreferencesUtil {

        private SharedPreferences sharedPreferences;

        private SharedPreferencesUtil(Context context) {
            sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Every call returns a new wrapper, and all of them read and write the same file.
         */
        public static SharedPreferencesUtil getInstance(Context context) {
            return new SharedPreferencesUtil(context);
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // A number such as 5 is saved as the string "5" and comes back from getData as a
                // String, not an Integer.
                editor.putString(key, value == null ? null : value.toString());
            }
            // commit writes synchronously before saveData returns.
            editor.commit();
        }

        /**
         * 没有保存过时返回默认值
         */
        public Object getData(String key, Object defValue) {
            if (defValue instanceof Boolean) {
                return sharedPreferences.getBoolean(key, (Boolean) defValue);
            } else {
                return sharedPreferences.getString(key, defValue == null ? null : defValue.toString());
            }
        }
    }
}
