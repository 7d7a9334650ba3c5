/*
 * Full-screen two-button prompt with an optional title, message and button labels, each left at
 * the layout's default when null. The texts survive recreation because onSaveInstanceState writes
 * four keys and onCreate reads the same four back. The click listeners exist only in memory and
 * come from the constructors.
 */
package com.veltania.barandroid.Fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veltania.barandroid.R;

public class PromptFragment extends DialogFragment {

    private String topTileText = null;
    private String text;
    private String btConfirmText = null;
    private String btCancelText = null;
    private View.OnClickListener confirm;
    private View.OnClickListener cancel;

    /**
     * With this constructor and no saved state, both listeners stay null, so the buttons get no
     * click action.
     */
    public PromptFragment() {
    }

    /**
     * Leaves the title and button labels null, so the layout's defaults are shown.
     */
    public PromptFragment(String text, View.OnClickListener confirm,
                          View.OnClickListener cancel) {
        this.cancel = cancel;
        this.confirm = confirm;
        this.text = text;
    }

    public PromptFragment(String topTileText, String btConfirmText,
                          String btCancelText, String text,
                          View.OnClickListener confirm, View.OnClickListener cancel) {
        this.cancel = cancel;
        this.confirm = confirm;
        this.text = text;
        this.btCancelText = btCancelText;
        this.btConfirmText = btConfirmText;
        this.topTileText = topTileText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This branch runs only when the system recreates the fragment; its keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            topTileText = savedInstanceState.getString("topTileText");
            text = savedInstanceState.getString("text");
            btConfirmText = savedInstanceState.getString("btConfirmText");
            btCancelText = savedInstanceState.getString("btCancelText");
            // The caller's listeners are not restored, so both buttons only close the dialog.
            confirm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
            cancel = confirm;
        }
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the four strings are saved; a null value is saved and restored as null, which keeps
        // the layout default.
        super.onSaveInstanceState(outState);
        outState.putString("topTileText", topTileText);
        outState.putString("text", text);
        outState.putString("btConfirmText", btConfirmText);
        outState.putString("btCancelText", btCancelText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_client_list, null);
        TextView topTile = (TextView) view.findViewById(R.id.text_dialog_title);
        if (topTileText != null) {
            topTile.setText(topTileText);
        }
        TextView tvInfo = (TextView) view.findViewById(R.id.text_dialog_info);
        if (text != null)
            tvInfo.setText(text);

        Button btConfirm = (Button) view
                .findViewById(R.id.button_dialog_confirm);
        Button btCancel = (Button) view.findViewById(R.id.button_dialog_cancel);

        if (btConfirmText != null)
            btConfirm.setText(btConfirmText);

        if (btCancelText != null)
            btCancel.setText(btCancelText);

        // The prompt area is drawn at 90% opacity over the transparent window set in
        // onCreateDialog.
        view.findViewById(R.id.fragment_prompt).setAlpha(0.9f);

        // Listeners are attached last, from whichever constructor or restore path filled them.
        btConfirm.setOnClickListener(confirm);
        btCancel.setOnClickListener(cancel);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background means only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }
}
