/*
 * Screen width in pixels, delegated to MetricUtils.getScrWidth.
 */
package com.veltania.barandroid.common;

import android.content.Context;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return MetricUtils.getScrWidth(context);
    }
}
