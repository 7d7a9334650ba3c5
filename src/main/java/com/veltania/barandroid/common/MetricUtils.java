/*
 * Returns the display width and height in pixels, read from the DisplayMetrics of the context's
 * resources.
 */
package com.veltania.barandroid.common;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class MetricUtils {

    public static int getScrWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScrHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
