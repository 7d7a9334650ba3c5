/*
 * Shows GetTaskdInfo records in the dialog_mularticlenumber_item layout, always setting barcode,
 * outer id and short name. The pres section is hidden on every row. The article number, size and
 * colour sections each appear only when their value is real text. Because each getView call
 * inflates a new row, the visibility set here always starts from the layout's defaults.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetTaskdInfo;

import java.util.List;

public class SelectGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<GetTaskdInfo> goodsInfo;
    private LayoutInflater mInflater;

    public SelectGoodsAdapter(Context context, List<GetTaskdInfo> goodsInfo) {
        this.context = context;
        this.goodsInfo = goodsInfo;
        this.mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetTaskdInfo getTaskdInfo = goodsInfo.get(position);
        // Each call discards convertView and inflates a new row.
        convertView = mInflater.inflate(R.layout.dialog_mularticlenumber_item, null);
        LinearLayout sizeLayout = (LinearLayout) convertView.findViewById(R.id.sizeLayout);
        LinearLayout colorLayout = (LinearLayout) convertView.findViewById(R.id.colorLayout);
        LinearLayout articleNumberLayout = (LinearLayout) convertView.findViewById(R.id.articleNumberLayout);
        LinearLayout presLayout = (LinearLayout) convertView.findViewById(R.id.presLayout);
        // Hidden for every row; the pres text view is never looked up in this adapter.
        presLayout.setVisibility(View.GONE);
        TextView cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
        TextView outerid = (TextView) convertView.findViewById(R.id.outerid);
        TextView gname = (TextView) convertView.findViewById(R.id.gname);
        TextView articleNumber = (TextView) convertView.findViewById(R.id.articleNumber); //批次号
        TextView size = (TextView) convertView.findViewById(R.id.size);
        TextView color = (TextView) convertView.findViewById(R.id.color);

        // The literal text "null" counts as empty along with "" and null. The equals call runs
        // on the literal, so a null article number is hidden like an empty one.
        if ("null".equals(getTaskdInfo.getArticleNumber()) || TextUtils.isEmpty(getTaskdInfo.getArticleNumber())) {
            articleNumberLayout.setVisibility(View.GONE);
        } else {
            articleNumberLayout.setVisibility(View.VISIBLE);
            articleNumber.setText(getTaskdInfo.getArticleNumber());
        }

        // Same rule for size: "null", empty or missing hides the section.
        if ("null".equals(getTaskdInfo.getSize()) || TextUtils.isEmpty(getTaskdInfo.getSize())) {
            sizeLayout.setVisibility(View.GONE);
        } else {
            sizeLayout.setVisibility(View.VISIBLE);
            size.setText(getTaskdInfo.getSize());
        }

        // Colour uses the same rule. For example, "red" shows the section with that text, while
        // "null", "" or a null value hides it.
        if ("null".equals(getTaskdInfo.getColor()) || TextUtils.isEmpty(getTaskdInfo.getColor())) {
            colorLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.VISIBLE);
            color.setText(getTaskdInfo.getColor());
        }

        cbarcode.setText(getTaskdInfo.getCbarcode());
        outerid.setText(getTaskdInfo.getOuterid());
        // The gname view gets the record's short name rather than another name field.
        gname.setText(getTaskdInfo.getShortname());

        return convertView;
    }
}
