/*
 * Lists the warehouses offered after login, one row per Warehouseinfo, with its name and a check
 * image chosen from getIsSelect. Rows come from dialog_select_warehouseid_item and are reused
 * through a ViewHolder in the view tag. This adapter only reads the selection flag and never
 * changes it, so keeping the flags in the intended state is the caller's job.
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
import com.veltania.barandroid.model.Warehouseinfo;

import java.util.List;

/**
 * 登录后选择仓库对话框的适配器
 * <p>Each row shows the warehouse name and whether it is the selected one. The login screen
 * changes the selection in the list itself and sets the adapter again to redraw.
 */
public class SelectWarehouseAdapter extends BaseAdapter {
    /**
     * Shared with the caller by reference; its selection flags are what the rows draw. Null shows
     * no rows.
     */
    private List<Warehouseinfo> list;
    private LayoutInflater mInflater;

    public SelectWarehouseAdapter(Context context, List<Warehouseinfo> list) {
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
        Warehouseinfo info = list.get(position);
        ViewHolder viewHolder;
        // Inflated against the parent but not attached to it, because the list view adds the
        // returned row itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_select_warehouseid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(info.getWhname());
        // 选中的仓库打勾
        if (info.getIsSelect()) {
            // Both branches set a background, so a reused row that showed the check is reset to
            // select_off when its new item is not selected.
            viewHolder.selected.setBackgroundResource(R.drawable.select_on);
        } else {
            viewHolder.selected.setBackgroundResource(R.drawable.select_off);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView selected;
    }
}
