/*
 * Dialog fragment that shows a text field prefilled with doneamount. On submit it passes the raw
 * text, together with the yxcs flag, to the caller's callback and then dismisses. Only doneamount
 * is saved to and restored from the instance state. The callback and yxcs are set only by the
 * constructor, so after the framework recreates the fragment through the no-argument constructor
 * the callback is null and submit just dismisses.
 */
package com.veltania.barandroid.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.veltania.barandroid.R;

public class EditPopups extends BaseShowDialogFragment {
    private String doneamount;
    private boolean yxcs;

    public interface onEditFragmentClick {
        void Click(String content,boolean yxcs);
    }

    private onEditFragmentClick editFragmentClick;

    public EditPopups() {
    }

    public EditPopups(String doneamount, onEditFragmentClick editFragmentClick,boolean yxcs) {
        this.editFragmentClick = editFragmentClick;
        this.doneamount=doneamount;
        this.yxcs=yxcs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("doneamount") != null) {
            doneamount = savedInstanceState.getString("doneamount");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("doneamount", doneamount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // doneamount must be non-null by this point, since its length places the cursor at the
        // end.
        View view = View.inflate(getActivity(), R.layout.edit_alerdialog, container);
        final EditText content = (EditText) view.findViewById(R.id.doneamount);
        Button submit = (Button) view.findViewById(R.id.submit);
        // 设置输入框默认已有内容
        content.setText(String.valueOf(doneamount));
        // 设置光标位置
        content.setSelection(doneamount.length());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editFragmentClick != null) {
                    // The text is passed unchecked, so an empty field reaches Click as an empty
                    // string.
                    editFragmentClick.Click(content.getText().toString(),yxcs);
                }
                dismiss();
            }
        });
        return view;
    }

}
