/*
 * Key listener that forwards Enter key-down presses to onKeyEnter at most once per 500 ms. It
 * always returns false, so the view still handles the key itself.
 */
package com.veltania.barandroid.common;

import android.view.KeyEvent;
import android.view.View;

/**
 *  回车事件，为了单击对话框不连续调用
 *
 */
public abstract class OnSingleKeyEnterListener implements View.OnKeyListener {

    private long lastEnter = 0;

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if ((i == 66) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

            long currentTimeMillis = System.currentTimeMillis();

            // Example: a press at 1000 ms fires; a press at 1400 ms is ignored and does not move
            // lastEnter.
            if (currentTimeMillis - lastEnter > 500) {
                lastEnter = currentTimeMillis;

                onKeyEnter(view, i, keyEvent);
                return false;
            } else {
                return false;
            }
        }

        return false;
    }

    public abstract boolean onKeyEnter(View view, int i, KeyEvent keyEvent);
}
