/*
 * Inflates the three-part title bar into itself, then reads the toptitlelayout attributes once in
 * the constructor to set the texts and the right button's visibility. After that, only the left
 * button's click can be changed, through set0nBtLeftClick. The title and the right button keep
 * what the attributes gave them.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;

/**
 * 顶部标题栏：左按钮、标题、右按钮
 * <p>The three texts come from the layout attributes leftext, title and rightext
 * (styleable toptitlelayout). The left button keeps its layout text (返回) when leftext is not
 * given; the right button is hidden when rightext is not given.
 */
public class TopTitleLinearlayout extends LinearLayout {
    private Button btLeft;
    private TextView tvTitle;
    private Button btRight;

    public TopTitleLinearlayout(Context context) {
        this(context, null);
    }

    public TopTitleLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layoutt_toptitle, this, true);
        btLeft = (Button) findViewById(R.id.bt_left_toptitle);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btRight = (Button) findViewById(R.id.bt_right_toptitle);

        // With attrs null, as from the one-argument constructor, every getString returns null: the
        // left text stays, the title shows empty and the right button is hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.toptitlelayout);
        String leftext = a.getString(R.styleable.toptitlelayout_leftext);
        if (leftext != null) {
            btLeft.setText(leftext);
        }
        tvTitle.setText(a.getString(R.styleable.toptitlelayout_title));
        String rightext = a.getString(R.styleable.toptitlelayout_rightext);
        if (rightext == null) {
            // INVISIBLE rather than GONE, so the button still takes its space and the title keeps
            // its place.
            btRight.setVisibility(View.INVISIBLE);
        } else {
            btRight.setText(rightext);
        }
        // Recycle comes after the last read, since the TypedArray cannot be read once recycled.
        a.recycle();
    }

    /**
     * 左按钮(返回)的点击事件
     */
    public void set0nBtLeftClick(View.OnClickListener onClickListener) {
        btLeft.setOnClickListener(onClickListener);
    }
}
