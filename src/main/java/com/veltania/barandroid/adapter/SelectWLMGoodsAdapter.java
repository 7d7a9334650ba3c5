/*
 * Shows GetWLMTaskdInfo items in dialog_mularticlenumber_item rows, putting each item's getName()
 * value into the barcode, size and color text views. Like the map-based adapter, it ignores
 * convertView and inflates a new row on every getView call.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetWLMTaskdInfo;

import java.util.List;

public class SelectWLMGoodsAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private List<GetWLMTaskdInfo> goodsInfo;

    public SelectWLMGoodsAdapter(Context context, List<GetWLMTaskdInfo> list) {
        this.context = context;
        this.goodsInfo = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return goodsInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetWLMTaskdInfo getWLMTaskdInfo = goodsInfo.get(position);

        // No recycled row is reused, so nothing from an earlier item carries over; the layout's
        // other sections keep their XML visibility.
        convertView = mInflater.inflate(R.layout.dialog_mularticlenumber_item, null, false);
        TextView cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        TextView color = (TextView) convertView.findViewById(R.id.color);
        cbarcode.setText(getWLMTaskdInfo.getName());
        size.setText(getWLMTaskdInfo.getName());
        color.setText(getWLMTaskdInfo.getName());

        return convertView;
    }
}
