/*
 * Dialog fragment with a location field and an LPN field that reports the entered text through an
 * onPromptFragmentClick callback. When lpn is true, the LPN field is locked and pre-filled with
 * the current time as yyyyMMddHHmmss (14 digits), so only the location is typed. Pressing Enter in
 * a field moves focus onward after a 200 ms delay. Both buttons call the callback before
 * dismissing the dialog.
 */
package com.veltania.barandroid.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.veltania.barandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PromptPopups extends BaseShowDialogFragment {

    /**
     * Set only by the two-argument constructor and not saved in instance state. After recreation
     * it is null, so the buttons just dismiss the dialog.
     */
    private onPromptFragmentClick FragmentClick;

    /**
     * Restored from the saved Bundle in onCreate, so the lock-and-prefill mode survives
     * recreation.
     */
    private boolean lpn;

    public PromptPopups() {
    }

    public PromptPopups(onPromptFragmentClick fragmentClick, boolean lpn) {
        FragmentClick = fragmentClick;
        this.lpn = lpn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lpn = savedInstanceState.getBoolean("lpn");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("lpn", lpn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.location_confirm, container);
        EditText updateLocation = (EditText) view.findViewById(R.id.updateLocation);
        EditText updateLPN = (EditText) view.findViewById(R.id.updateLPN);
        Button submit = (Button) view.findViewById(R.id.submit);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        // The timestamp is taken when the view is created, not when submit is pressed.
        if (lpn) {
            updateLPN.setEnabled(false);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sDateFormat.format(new Date()); //获取时间
            updateLPN.setText(date);
        } else {
            updateLPN.setEnabled(true);
        }

        //回车后切换焦点
        updateLocation.setOnKeyListener(new OnSingleKeyEnterListener() {
            @Override
            public boolean onKeyEnter(View view, int i, KeyEvent keyEvent) {
                if (i == 66 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(lpn){
                        RequestButtonFocus(submit);
                    }else{
                        RequestEditTextFocus(updateLPN);
                    }
                }
                return false;
            }
        });

        updateLPN.setOnKeyListener(new OnSingleKeyEnterListener() {
            @Override
            public boolean onKeyEnter(View view, int i, KeyEvent keyEvent) {
                if (i == 66 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    RequestButtonFocus(submit);
                }
                return false;
            }
        });
        //光标移到文本末尾
        updateLocation.setSelection(updateLocation.getText().toString().length());
        //对按钮添加一个监听事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FragmentClick != null) {
                    // Cancel still reports the LPN text, but not the location.
                    FragmentClick.OnLeftClick(updateLPN.getText().toString());
                }
                PromptPopups.this.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FragmentClick != null) {
                    // The arguments are the location first, then the LPN.
                    FragmentClick.OnRightClick(updateLocation.getText().toString(), updateLPN.getText().toString());
                }
                PromptPopups.this.dismiss();

            }
        });

        return view;
    }

    private void RequestEditTextFocus(final EditText editText) {
        // The focus change runs 200 ms later on the view's thread, after the current Enter event
        // has returned. The view is made focusable first because requestFocus has no effect on a
        // view that is not focusable.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, 200);
    }

    /**
     * Same delayed focus change as RequestEditTextFocus. It also enables touch-mode focus so the
     * button can take focus even after the screen was touched.
     */
    private void RequestButtonFocus(final Button button) {
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setFocusable(true);
                button.setFocusableInTouchMode(true);
                button.requestFocus();
            }
        }, 200);
    }

    /**
     * 取消确定接口
     */
    public interface onPromptFragmentClick {
        void OnLeftClick(String value);

        void OnRightClick(String value, String lpnvalue);
    }
}
