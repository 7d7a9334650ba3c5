/*
 * Wraps a ListView of strings in a focusable PopupWindow. TabAdapter renders each entry, and an
 * item click passes the row's tabItem view to the caller's OnClickListener. The popup keeps no
 * selection state, so everything after a click is up to that listener.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.TabAdapter;

import java.util.List;

/**
 * 文字下拉选择框
 * <p>One row per string, as wide as asked and as high as its rows. Clicking a row calls the
 * given listener with the row's TextView, whose text is the entry; the listener closes the popup
 * itself.
 */
public class SpinnerSelect extends PopupWindow {

    public SpinnerSelect(Context context, int width, List<String> list, final View.OnClickListener onClickListener) {
        View view = View.inflate(context, R.layout.popup_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new TabAdapter(context, list));
        // The listener gets a View, not a position, so it reads the choice from the TextView's
        // text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 行视图就是显示该项文字的TextView
                onClickListener.onClick(view.findViewById(R.id.tabItem));
            }
        });
        setContentView(view);
        setWidth(width);
        // The height follows the content rather than a fixed size.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that a tap outside or the back key closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setAnimationStyle(android.R.style.Animation_Translucent);
    }
}
