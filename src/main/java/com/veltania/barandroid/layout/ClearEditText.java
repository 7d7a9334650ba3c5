/*
 * Adds a right-end clear icon to EditText and ties it to focus and content. All constructors go
 * through init, which picks the icon and registers a TextWatcher. onFocusChanged and the watcher
 * both switch the icon through setClearIconVisible, and the hasFoucs flag keeps text changes in an
 * unfocused field from showing it. onTouchEvent empties the text when a release lands on the shown
 * icon.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.veltania.barandroid.R;

/**
 * 带清除按钮的输入框
 * <p>While the field has focus and holds text, a clear icon shows at its right end; tapping the
 * icon empties the field. Screens that install their own OnFocusChangeListener can still drive
 * the icon through setHasFoucs and setClearIconVisible.
 */
public class ClearEditText extends EditText {
    /** 清除图标 */
    private Drawable mClearDrawable;
    /** 是否获得焦点 */
    private boolean hasFoucs;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Using editTextStyle as the default style keeps the normal EditText look when the view is
        // built from a layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable given in the layout is used as the icon; otherwise the default one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        }
        // setCompoundDrawables draws nothing without bounds, so they are set once here at the
        // icon's own size; the hit test in onTouchEvent reads the same width.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Starts hidden, which also takes any layout-given right drawable off the view until focus
        // and text bring it back.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Without focus the icon is left as it is, so text set by code on an unfocused
                // field does not show it.
                if (hasFoucs) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Focus changes reach here whatever OnFocusChangeListener the screen has set.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setHasFoucs(focused);
        // Losing focus always hides the icon; gaining focus shows it only over non-empty text.
        setClearIconVisible(focused && getText().length() > 0);
    }

    /**
     * 点在清除图标上时清空输入框
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the icon is shown, so the hidden icon's area
        // clears nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // Example: width 400, right padding 10 and a 48-wide icon give right = 390 and a hit
            // zone of x strictly between 342 and 390.
            boolean touchable = event.getX() > right - mClearDrawable.getBounds().width()
                    && event.getX() < right;
            if (touchable) {
                setText("");
            }
        }
        // The event always goes on to EditText's own handling, whether the text was cleared or
        // not.
        return super.onTouchEvent(event);
    }

    public void setHasFoucs(boolean hasFoucs) {
        this.hasFoucs = hasFoucs;
    }

    /**
     * 显示或隐藏清除图标
     */
    public void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the left, top and bottom drawables are kept as they are.
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
