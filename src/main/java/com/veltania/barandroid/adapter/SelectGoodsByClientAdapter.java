/*
 * Shows a list of Taskdetail items as select_goods_by_client_item rows, each pairing the client
 * name with the goods name. getView reuses convertView when the list view passes one and otherwise
 * inflates a new row; the list is stored as the caller passed it, and item ids are the row
 * positions.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Taskdetail;

import java.util.List;

public class SelectGoodsByClientAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private List<Taskdetail> selectList;

    public SelectGoodsByClientAdapter(Context context, List<Taskdetail> list) {
        this.context = context;
        this.selectList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return selectList.size();
    }

    @Override
    public Object getItem(int position) {
        return selectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Taskdetail taskdetail = (Taskdetail) selectList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_goods_by_client_item, null, false);
        }

        TextView customer = (TextView) convertView.findViewById(R.id.customer);
        TextView shortName = (TextView) convertView.findViewById(R.id.shortName);

        // Both text views are overwritten on every bind, so a reused row never keeps another
        // item's names.
        customer.setText(taskdetail.getClientname());
        shortName.setText(taskdetail.getGoodsname());

        return convertView;
    }
}
