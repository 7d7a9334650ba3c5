/*
 * Base for dialog fragments that should show only their own layout. onCreate picks a no-title
 * style before the dialog exists, and onCreateDialog then adjusts the window that the framework
 * created.
 */
package com.veltania.barandroid.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 弹框基类：无标题，窗口背景透明，背后变暗 40%，只显示子类布局本身
 */
public class BaseShowDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题样式
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style chosen in onCreate is applied when super.onCreateDialog builds the dialog
        // here, so setStyle has to run before this point.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        // The edited attributes are written back through setAttributes so that the window applies
        // the new alpha and dim values.
        dialog.getWindow().setAttributes(lp);
        // 透明背景，显示布局自身的形状
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
