/*
 * Starts another activity from the given one and optionally finishes the caller. The second
 * overload first copies a map of parameters into the Intent extras.
 */
package com.veltania.barandroid.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class RedirectUtil {

    /**
     * 跳转页面，且不传参
     * @param classType
     */
    public static void redirect(Activity from, Class<? extends Activity> classType, boolean isFinish) {
        Intent i = new Intent();
        i.setClass(from, classType);
        from.startActivity(i);
        if (isFinish)
            from.finish();

    }

    /**
     * 跳转，传参
     * @param from
     * @param classType
     * @param params
     */
    public static void redirect(Activity from, Class<? extends Activity> classType, Map<String, Object> params, boolean isFinish) {
        Intent i = new Intent();
        if (params != null) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> e : entrySet) {
                // String is tested before Serializable because String is itself Serializable; this
                // keeps it a plain string extra.
                if (e.getValue() instanceof String) {
                    i.putExtra(e.getKey(), e.getValue().toString());
                } else if (e.getValue() instanceof Boolean) {
                    i.putExtra(e.getKey(), (Boolean) e.getValue());
                } else if (e.getValue() instanceof Integer) {
                    i.putExtra(e.getKey(), (Integer) e.getValue());
                } else if (e.getValue() instanceof Serializable) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(e.getKey(), (Serializable) e.getValue());
                    i.putExtras(bundle);
                }
            }
        }

        i.setClass(from, classType);
        from.startActivity(i);
        if (isFinish)
            from.finish();
    }

    private RedirectUtil() {
        // Throws even when called through reflection, so the class can only be used through its
        // static methods.
        throw new AssertionError();
    }

}
