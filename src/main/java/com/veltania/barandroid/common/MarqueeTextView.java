/*
 * A TextView that sets itself up in every constructor for an endlessly repeating single-line
 * marquee. It also reports focus at all times, so the marquee runs without the view ever being
 * focused.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：单行，不需要获得焦点也一直滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called after super in each constructor, so these settings override any single-line,
     * ellipsize or repeat values given in the layout.
     */
    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the scroll repeat forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * 始终视为有焦点，跑马灯才会滚动
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
