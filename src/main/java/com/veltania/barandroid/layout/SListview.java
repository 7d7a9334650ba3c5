/*
 * Handles the row swipe in two steps split between onInterceptTouchEvent and onTouchEvent. Both
 * share the fields set on ACTION_DOWN: the touch start, the touched row and that row's scroll
 * offset. The list claims a touch either to close a different open row (closing) or once a move
 * turns horizontal (sliding). onTouchEvent then scrolls touchView with scrollTo and, on release,
 * snaps it fully open or shut, keeping openView as the single open row. A row can slide only if it
 * holds a view with id delete of positive width.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.veltania.barandroid.R;

/**
 * 左滑显示删除按钮的ListView
 * <p>A row is laid out wider than the list: its content fills the list width and the view with
 * id delete sits beyond the right edge. Swiping a row to the left scrolls it by up to the width
 * of that delete view, so the button shows; a row more than half open stays open, otherwise it
 * slides back. Only one row is open at a time: touching another row closes it first.
 * turnToNormal() slides the open row back, e.g. after the row was removed.
 */
public class SListview extends ListView {
    private int touchSlop;
    private float downX, downY;
    /** 当前触摸的行 */
    private View touchView;
    /** 已滑开的行 */
    private View openView;
    private int startScrollX;
    private boolean sliding;
    /** 本次触摸只用来关闭已滑开的行 */
    private boolean closing;

    public SListview(Context context) {
        this(context, null);
    }

    public SListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                closing = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                touchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Touching another row, or empty space where touchView is null, while a row is
                // open closes that row and claims the whole touch, so the tap does nothing else.
                if (openView != null && openView != touchView) {
                    turnToNormal();
                    closing = true;
                    return true;
                }
                // Recording the row's current offset lets a swipe on an already open row continue
                // from the delete width instead of from 0.
                startScrollX = touchView == null ? 0 : touchView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached only while a child (e.g. the delete view) holds the touch.
                if (isHorizontalMove(ev)) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Every event of a closing touch is swallowed until that touch ends.
        if (closing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closing = false;
            }
            return true;
        }
        // This catches a horizontal move when the list itself received the touch, so interception
        // never saw it.
        if (!sliding && action == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
            sliding = true;
            // The list stops its own press and scroll handling for this touch.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (sliding) {
            int deleteWidth = getDeleteWidth(touchView);
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left grows x. Example: with a 120-wide delete view, a shut
                    // row, a down at 300 and the finger now at 220, x is 80; at 100, x is 200 and
                    // is clamped to 120; moving right of the start clamps to 0.
                    int x = startScrollX + (int) (downX - ev.getX());
                    touchView.scrollTo(Math.max(0, Math.min(x, deleteWidth)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    sliding = false;
                    // The row must be strictly past half open: with width 120, a release at 61
                    // opens it and a release at 60 shuts it.
                    if (deleteWidth > 0 && touchView.getScrollX() > deleteWidth / 2) {
                        touchView.scrollTo(deleteWidth, 0);
                        openView = touchView;
                    } else {
                        touchView.scrollTo(0, 0);
                        // Swiping the open row shut also clears it as the open row.
                        if (openView == touchView) {
                            openView = null;
                        }
                    }
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A move must pass the slop and be more horizontal than vertical, so vertical scrolling
        // stays with ListView.
        return touchView != null && getDeleteWidth(touchView) > 0 && dx > touchSlop && dx > dy;
    }

    private int getDeleteWidth(View row) {
        if (row == null) {
            return 0;
        }
        View delete = row.findViewById(R.id.delete);
        // The width is 0 until the delete view has been laid out, so a row not yet measured cannot
        // slide.
        return delete == null ? 0 : delete.getWidth();
    }

    /**
     * 已滑开的行恢复原位
     */
    public void turnToNormal() {
        // Does nothing when no row is open.
        if (openView != null) {
            openView.scrollTo(0, 0);
            openView = null;
        }
    }
}
