/*
 * Builds the loading dialog: an empty AlertDialog is shown first, and its window then gets the
 * loading_alertdialog layout, centred.
 */
package com.veltania.barandroid.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.veltania.barandroid.R;

/**
 * 加载中遮罩
 */
public class Loading {

    /**
     * 创建并显示居中的加载框；点击外部不关闭，返回键可关闭。
     * 返回的对话框关闭后可再次 show()。
     */
    public static AlertDialog alertDialogCenter(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // 窗口在 show() 之后才有，此时再设置内容
        Window window = alertDialog.getWindow();
        // Setting the content on the window replaces the AlertDialog's own content, so no title or
        // buttons appear.
        window.setContentView(R.layout.loading_alertdialog);
        window.setGravity(Gravity.CENTER);
        return alertDialog;
    }
}
