/*
 * Feeds the main menu grid one cell per MainFunctionTitle: an icon, a title and, when flagged, a
 * dot to the right of the title. Cells are inflated once and reused through a ViewHolder kept in
 * the view tag. The caller's list is held by reference, so edits to its items show up the next
 * time the grid asks for views.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.MainFunctionTitle;

import java.util.List;

/**
 * 主菜单的功能块(图标+标题)
 * <p>The list order is the grid order, and the menu maps the clicked position to a screen by that
 * same order. A block whose isShow() is true gets a dot beside its title.
 */
public class MainFunctionAdapter extends BaseAdapter {
    /**
     * Null is allowed and yields zero cells.
     */
    private List<MainFunctionTitle> list;
    private LayoutInflater mInflater;

    public MainFunctionAdapter(Context context, List<MainFunctionTitle> list) {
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
        MainFunctionTitle title = list.get(position);
        ViewHolder viewHolder;
        // The parent is passed so the cell gets the grid's layout params, and attachToRoot is
        // false because the grid adds the returned view itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_main_function_gridview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_main_function);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_main_function);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Icon, title and dot are all set on every call because a reused cell keeps the previous
        // item's values. Passing resource 0 as the right drawable removes the dot, so an unflagged
        // item never inherits one.
        viewHolder.image.setImageResource(title.getImageId());
        viewHolder.title.setText(title.getTitle());
        // 提示的小圆点
        viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                title.isShow() ? R.drawable.main_show_circle : 0, 0);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
    }
}
