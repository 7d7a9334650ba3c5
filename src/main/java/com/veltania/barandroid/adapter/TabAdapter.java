/*
 * Base adapter for popup pick lists: every row is one line of text taken from getText. Subclasses
 * override only that method to choose a field of their own item type. A row is inflated once per
 * row view and reused when the list view recycles it, and its text is replaced on each call.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;

import java.util.List;

/**
 * 下拉选择框(PopupWindow)的适配器，每行一个文字
 * <p>Each row is the TextView of popwindow_tab_item showing one entry; callers read the picked
 * entry from their own list by position. The Tab*Adapter classes build on this one and only say
 * which text a row shows.
 */
public class TabAdapter extends BaseAdapter {
    /**
     * Typed as List<?> so any item type can be passed in; subclasses keep their own typed
     * reference to the same list for getText.
     */
    private List<?> list;
    private LayoutInflater mInflater;

    public TabAdapter(Context context, List<?> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tabItem;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.popwindow_tab_item, parent, false);
        }
        // Looked up on every call, whether the row is new or reused, so the text always matches
        // the current position.
        tabItem = (TextView) convertView.findViewById(R.id.tabItem);
        tabItem.setText(getText(position));
        return convertView;
    }

    /**
     * 行显示的文字；子类按自己的数据类型取名称
     */
    protected String getText(int position) {
        Object item = list.get(position);
        // Calling toString on a null item would throw, so a null item shows as an empty row
        // instead.
        return item == null ? "" : item.toString();
    }
}
