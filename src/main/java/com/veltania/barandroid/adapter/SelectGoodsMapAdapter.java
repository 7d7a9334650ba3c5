/*
 * Shows goods given as string maps, one dialog_mularticlenumber_item row per map, reading the keys
 * "cbarcode", "outerid", "goodsname" and "pres". Unlike the adapters that recycle rows, getView
 * ignores convertView and inflates a fresh row on every call, so each row starts from the layout's
 * XML state.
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

import java.util.List;
import java.util.Map;

public class SelectGoodsMapAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    private List<Map<String, String>> goodsInfo;

    public SelectGoodsMapAdapter(Context context, List<Map<String, String>> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> goodInfoMap = (Map<String, String>) goodsInfo.get(position);

        // Inflating a fresh row every time means no state carries over from another item, at the
        // cost of one inflation per bind.
        convertView = mInflater.inflate(R.layout.dialog_mularticlenumber_item, null, false);
        LinearLayout sizeLayout = (LinearLayout) convertView.findViewById(R.id.sizeLayout);
        LinearLayout colorLayout = (LinearLayout) convertView.findViewById(R.id.colorLayout);
        LinearLayout articleNumberLayout = (LinearLayout) convertView.findViewById(R.id.articleNumberLayout);
        // Size, color and article-number sections are hidden in each new row, leaving only
        // barcode, outer id, name and pres.
        articleNumberLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        TextView cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
        TextView outerid = (TextView) convertView.findViewById(R.id.outerid);
        TextView gname = (TextView) convertView.findViewById(R.id.gname);
        TextView pres = (TextView) convertView.findViewById(R.id.pres);

        // A map without one of these keys yields null, and TextView shows null as empty text.
        cbarcode.setText(goodInfoMap.get("cbarcode"));
        outerid.setText(goodInfoMap.get("outerid"));
        gname.setText(goodInfoMap.get("goodsname"));
        pres.setText(goodInfoMap.get("pres"));

        return convertView;
    }
}
