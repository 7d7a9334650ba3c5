/*
 * Fills the dialog_mularticlenumber_item row layout with outstock detail records, showing barcode,
 * outer id, goods name and pres. The article number, size and colour sections of that layout are
 * hidden on every row. The goods adapters in this package that use the same layout show those
 * sections instead, depending on their data.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.outstock.ExamineOutstockInfo;

import java.util.List;

/**
 * 选择审核 出库详情适配器
 */
public class SelectExamineDetailAdapter extends BaseAdapter {
    private Context context;
    private List<ExamineOutstockInfo.OutstockDetailInfo> goodsInfo;
    private LayoutInflater mInflater;

    public SelectExamineDetailAdapter(Context context, List<ExamineOutstockInfo.OutstockDetailInfo> goodsInfo) {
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
        // Returns the detail record for the position, while getItemId returns just the position.
        return goodsInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamineOutstockInfo.OutstockDetailInfo outstockDetailInfo = goodsInfo.get(position);
        // A fresh row is inflated on every call and convertView is ignored. Nothing from a
        // recycled row carries over, at the cost of one inflation per bound row.
        convertView = mInflater.inflate(R.layout.dialog_mularticlenumber_item, null);
        LinearLayout sizeLayout = (LinearLayout) convertView.findViewById(R.id.sizeLayout);
        LinearLayout colorLayout = (LinearLayout) convertView.findViewById(R.id.colorLayout);
        LinearLayout articleNumberLayout = (LinearLayout) convertView.findViewById(R.id.articleNumberLayout);
        // These three sections stay GONE for every row, which is why their text views are never
        // looked up or filled here.
        articleNumberLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        TextView cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
        TextView outerid = (TextView) convertView.findViewById(R.id.outerid);
        TextView gname = (TextView) convertView.findViewById(R.id.gname);
        TextView pres = (TextView) convertView.findViewById(R.id.pres);

        cbarcode.setText(outstockDetailInfo.getCbarcode());
        outerid.setText(outstockDetailInfo.getOuterid());
        gname.setText(outstockDetailInfo.getGoodsname());
        pres.setText(outstockDetailInfo.getPres());

        return convertView;
    }
}
