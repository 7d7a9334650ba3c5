/*
 * Dialog fragment that asks for a packing number. It reuses the edit_alerdialog layout, relabels
 * it with text_packing_number, prefills doneamount and returns the entered text to the callback on
 * submit. onCreate picks a no-title style, and onCreateDialog dims the background and makes the
 * window transparent. As with EditPopups, only doneamount survives recreation, so a recreated
 * instance has no callback.
 */
package com.veltania.barandroid.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltania.barandroid.R;

public class EditPopupsPacking extends DialogFragment {
    private String doneamount;


    public interface onEditFragmentClick {
        void Click(String content);
    }

    private onEditFragmentClick editFragmentClick;

    public EditPopupsPacking() {
    }

    public EditPopupsPacking(String doneamount, onEditFragmentClick editFragmentClick) {
        this.editFragmentClick = editFragmentClick;
        this.doneamount = doneamount;
    }

    /**
     * The style is set in onCreate because DialogFragment applies it when onCreateDialog builds
     * the dialog, which happens later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("doneamount") != null) {
            doneamount = savedInstanceState.getString("doneamount");
        }
        //无标题样式
        this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("doneamount", doneamount);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog builder = super.onCreateDialog(savedInstanceState);

        // Full window alpha with a 0.4 dim keeps the screen behind visible at reduced brightness,
        // and the transparent background leaves only the inflated layout drawing a background.
        WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f; // dim
        builder.getWindow().setAttributes(lp);

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.edit_alerdialog, container);
        final EditText et = (EditText) view.findViewById(R.id.doneamount);
        Button submit = (Button) view.findViewById(R.id.submit);
        TextView te = (TextView) view.findViewById(R.id.name);
        te.setText(getResources().getString(R.string.text_packing_number));
        // 设置输入框默认已有内容
        et.setText(String.valueOf(doneamount));
        // 设置光标位置
        et.setSelection(doneamount.length());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only zero-length text becomes "0"; text such as a single space is passed
                // unchanged, since TextUtils.isEmpty checks only for null and zero length.
                String etString = et.getText().toString();
                if (editFragmentClick != null) {
                    editFragmentClick.Click(TextUtils.isEmpty(etString) ? "0" : etString);
                }
                dismiss();
            }
        });
        return view;
    }
}
