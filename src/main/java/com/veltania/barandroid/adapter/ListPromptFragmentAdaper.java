/*
 * Fills a list with InstockDetail entries, showing a barcode, two industry attributes and three
 * dates per row. getView uses the view-holder pattern. A new row is inflated only when no recycled
 * view is given; its TextViews are found once and stored in a ViewHolder set as the view's tag,
 * and later calls read the holder back from that tag.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.InstockDetail;

import java.util.List;

public class ListPromptFragmentAdaper extends BaseAdapter {
    private List<InstockDetail> list;
    private Context context;

    public ListPromptFragmentAdaper(Context context, List<InstockDetail> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no items.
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
        ViewHolder holder;
        // Lookups run only when a row is inflated; setTag must follow them, because a recycled
        // view brings its holder back only through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_adapter_list_dialog_fragment, null);
            holder.tvGoodsbar = (TextView) convertView.findViewById(R.id.tv_goodsbar);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tvColor = (TextView) convertView.findViewById(R.id.tv_color);
            holder.produced_date = (TextView) convertView.findViewById(R.id.produced_date);
            holder.expiration_date = (TextView) convertView.findViewById(R.id.expiration_date);
            holder.in_date = (TextView) convertView.findViewById(R.id.in_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InstockDetail instockDetail = list.get(position);
        // Every field is set on each call, so a recycled row is fully overwritten with the current
        // entry.
        holder.tvGoodsbar.setText(instockDetail.getCbarcode());
        // Size is industry attribute 2 and colour industry attribute 3.
        holder.tvSize.setText(instockDetail.getIndustryattr2());
        holder.tvColor.setText(instockDetail.getIndustryattr3());
        holder.produced_date.setText(instockDetail.getProduceddate());
        holder.expiration_date.setText(instockDetail.getExpirationdate());
        holder.in_date.setText(instockDetail.getIndate());
        return convertView;
    }

    /**
     * Holds the six TextViews of one row so a recycled view needs no findViewById calls; it lives
     * in the row view's tag.
     */
    public class ViewHolder {
        TextView tvGoodsbar;
        TextView tvSize;
        TextView tvColor;
        TextView produced_date;
        TextView expiration_date;
        TextView in_date; 
    }

}
