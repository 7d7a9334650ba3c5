/*
 * The constructor builds one 1-pixel stroke paint in the gray_btn_corner_color color. dispatchDraw
 * lets GridView draw the cells first and then strokes the lines on top. It walks only the visible
 * children and maps each one back to its adapter position to find the row ends.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.veltania.barandroid.R;

/**
 * 带分隔线的GridView(主菜单的功能块)
 * <p>Draws a line under every cell and one to the right of every cell that is not last in its
 * row, so the blocks look like a table.
 */
public class LineGridView extends GridView {
    private Paint linePaint;

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(getResources().getColor(R.color.gray_btn_corner_color));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the lines stay on top of the cell backgrounds.
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int column = getNumColumns();
        // The column count may not be positive before the grid has measured; 1 keeps the modulo
        // below from dividing by zero.
        if (column <= 0) {
            column = 1;
        }
        int first = getFirstVisiblePosition();
        // The row-end test uses the adapter position first + i rather than i, so scrolling does
        // not shift it. Example: with 3 columns and first = 6, child 2 is position 8, (8 + 1) % 3
        // == 0, so that cell gets no right line.
        for (int i = 0; i < childCount; i++) {
            View cell = getChildAt(i);
            // 右边线(每行最后一个不画)
            if ((first + i + 1) % column != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            // 下边线
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
        }
    }
}
