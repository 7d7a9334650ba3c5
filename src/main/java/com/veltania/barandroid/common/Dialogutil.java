/*
 * Builds simple AlertDialogs from inflated layouts: a message with one OK button, a titled
 * confirm/cancel prompt, and a variant with custom button texts and colours. Each goes through a
 * helper that stores the new dialog in the static alertDialog. The built-in OK and cancel handlers
 * dismiss that field, so they close the dialog created most recently. Listeners passed in by the
 * caller do not dismiss anything; the caller closes the returned dialog.
 */
package com.veltania.barandroid.common;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veltania.barandroid.R;

public class Dialogutil {

    static AlertDialog alertDialog;

    /**
     * Calls show before setContentView so that the given view replaces the default AlertDialog
     * content; unlike DialogList's helper, this one leaves the input-method flag as it is.
     */
    private static AlertDialog Dialog(Context mContext,View dialog){
        alertDialog  = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(dialog);
        return alertDialog;
    }

    public static AlertDialog toastInfo(Context context,String info){
        View dialog = View.inflate(context, R.layout.dialog_toast_info,null);
        dialog.setClickable(false);
        TextView infoTv = (TextView) dialog.findViewById(R.id.tv_toast_info);
        infoTv.setText(info);
        dialog.findViewById(R.id.button_toast_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return Dialog(context,dialog);
    }

    /**
     * Both buttons run only the caller's listeners and nothing here dismisses the dialog, so each
     * listener has to close it, for example through the returned AlertDialog.
     */
    public static AlertDialog confirm(Context mContext,String title,String info, View.OnClickListener clickConfirm, View.OnClickListener clickcancel){
        View dialog = View.inflate(mContext, R.layout.dialog_client_list,null);

        dialog.setClickable(false);

        TextView textTitle = (TextView) dialog.findViewById(R.id.text_dialog_title);
        textTitle.setText(title);

        TextView textInfo = (TextView) dialog.findViewById(R.id.text_dialog_info);
        textInfo.setText(info);
        Button btnConfirm = (Button) dialog.findViewById(R.id.button_dialog_confirm);
        Button btnCancel = (Button) dialog.findViewById(R.id.button_dialog_cancel);
        btnConfirm.setOnClickListener(clickConfirm);
        btnCancel.setOnClickListener(clickcancel);

        return Dialog(mContext,dialog);
    }

    public static AlertDialog confirm(Context mContext,String info, View.OnClickListener clickConfirm, View.OnClickListener clickcancel){
        return confirm(mContext,"提示",info,clickConfirm,clickcancel);
    }

    /**
     * Only the cancel button is wired to close the dialog here; the confirm listener still has to
     * dismiss it itself.
     */
    public static AlertDialog show(Context mContext,String info, View.OnClickListener clickConfirm){
        return confirm(mContext,"提示",info,clickConfirm,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



    /**
     * Uses the same layout as confirm, then colours the confirm text black and the cancel text
     * blue_top_bar_color before attaching the listeners.
     */
    public static AlertDialog initInfo(Context mContext,String title,String info,String confirmText,String cancleText, View.OnClickListener clickConfirm, View.OnClickListener clickcancel){
        View dialog = View.inflate(mContext, R.layout.dialog_client_list,null);

        dialog.setClickable(false);

        TextView textTitle = (TextView) dialog.findViewById(R.id.text_dialog_title);
        textTitle.setText(title);

        TextView textInfo = (TextView) dialog.findViewById(R.id.text_dialog_info);

        textInfo.setText(info);
        Button btnConfirm = (Button) dialog.findViewById(R.id.button_dialog_confirm);
        btnConfirm.setTextColor(ContextCompat.getColor(mContext,android.R.color.black));
        btnConfirm.setText(confirmText);
        Button btnCancel = (Button) dialog.findViewById(R.id.button_dialog_cancel);
        btnCancel.setTextColor(ContextCompat.getColor( mContext,R.color.blue_top_bar_color));
        btnCancel.setText(cancleText);
        btnConfirm.setOnClickListener(clickConfirm);
        btnCancel.setOnClickListener(clickcancel);

        return Dialog(mContext,dialog);
    }


}
