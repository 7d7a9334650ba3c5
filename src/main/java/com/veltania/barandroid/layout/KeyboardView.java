/*
 * Inflates a keypad with ten digit keys plus delete and enter, and routes their clicks to the
 * focused EditText of the window. The constructor binds every key through bindKey, which keeps
 * each key from taking focus. insert, delete and enter look up their target with
 * getFocusedEditText on every click. The keypad therefore holds no reference to any field, and a
 * click does nothing while no EditText has focus.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veltania.barandroid.R;

/**
 * 自定义数字键盘(Constants.slipButtonStatus打开时代替系统键盘)
 * <p>The keys never take focus, so they type into whichever EditText of the same window has the
 * focus: a digit is inserted at the cursor, delete removes the character before the cursor, and
 * enter sends KEYCODE_ENTER down and up through the window, as a hardware key (or a scanner) does,
 * so the screens' OnKeyListeners see it. Screens only show and hide this view.
 */
public class KeyboardView extends LinearLayout {
    /** 数字键的id，下标即数字 */
    private static final int[] DIGIT_KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The inflated content is attached straight to this LinearLayout, which stacks it
        // vertically.
        LayoutInflater.from(context).inflate(R.layout.keyboard_content, this, true);
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            // Each listener captures its own digit string, so the key at index i types
            // String.valueOf(i); for example, R.id.seven types "7".
            final String digit = String.valueOf(i);
            bindKey(DIGIT_KEYS[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    insert(digit);
                }
            });
        }
        bindKey(R.id.delete, new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        bindKey(R.id.enter, new OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    private void bindKey(int id, OnClickListener listener) {
        // Every bound id must exist in keyboard_content. If one is missing, key is null and the
        // next call throws.
        View key = findViewById(id);
        // A key must not take the focus away from the EditText it types into.
        key.setFocusable(false);
        key.setFocusableInTouchMode(false);
        key.setOnClickListener(listener);
    }

    /**
     * 当前获得焦点的输入框，没有则为null
     */
    private EditText getFocusedEditText() {
        // The search starts at the window's root, so the field need not be near the keypad. A
        // focused view that is not an EditText counts as none.
        View focused = getRootView().findFocus();
        if (focused instanceof EditText) {
            return (EditText) focused;
        }
        return null;
    }

    private void insert(String digit) {
        EditText editText = getFocusedEditText();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        // The selection ends are -1 when the text has no selection, so they are clamped to 0 and
        // the digit goes in at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // 替换选中的文字，光标移到插入的数字后
        int lengthBefore = editable.length();
        // The selection can run backwards (start > end), hence min and max. Example: text "12"
        // with the cursor at 1 becomes "152" and the length grows by 1, so the cursor is set to 2,
        // just after the 5; if a filter drops the digit, the cursor stays at 1.
        editable.replace(Math.min(start, end), Math.max(start, end), digit);
        // 输入过滤器可能拒绝或截短数字，按实际插入的长度移动光标
        Selection.setSelection(editText.getText(),
                Math.max(start, end) + editable.length() - lengthBefore);
    }

    private void delete() {
        EditText editText = getFocusedEditText();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no selection both ends are -1, so start == end and start > 0 is false, and nothing
        // is deleted.
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }

    private void enter() {
        // Key events are sent only while an EditText has focus, so they reach a field's listeners
        // and not some other focused view.
        if (getFocusedEditText() == null) {
            return;
        }
        View root = getRootView();
        // Down and then up, in that order, as a real key press gives, so listeners that act on
        // either action see it once.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
