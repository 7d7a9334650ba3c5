/*
 * Shows InstockDetail records in the dialog_mularticlenumber_item layout. Its three industry
 * attributes go into the sections the layout uses for article number, size and colour. Each
 * section appears only when its attribute is real text, and is hidden when the value is null,
 * empty or the literal "null". Barcode, outer id, goods name and pres are always set.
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
import com.veltania.barandroid.model.InstockDetail;

import java.util.List;

/**
 * 选择审核 入库详情适配器
 */
public class SelectGoodsArticleAdapter extends BaseAdapter {
    private Context context;
    private List<InstockDetail> goodsInfo;
    private LayoutInflater mInflater;

    public SelectGoodsArticleAdapter(Context context, List<InstockDetail> goodsInfo) {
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
        InstockDetail getTaskdInfo = goodsInfo.get(position);
        // A new row is inflated on every call and convertView is discarded, so each row's
        // visibility starts from the layout's defaults.
        convertView = mInflater.inflate(R.layout.dialog_mularticlenumber_item, null);
        LinearLayout sizeLayout = (LinearLayout) convertView.findViewById(R.id.sizeLayout);
        LinearLayout colorLayout = (LinearLayout) convertView.findViewById(R.id.colorLayout);
        LinearLayout articleNumberLayout = (LinearLayout) convertView.findViewById(R.id.articleNumberLayout);
        TextView cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
        TextView outerid = (TextView) convertView.findViewById(R.id.outerid);
        TextView gname = (TextView) convertView.findViewById(R.id.gname);
        TextView pres = (TextView) convertView.findViewById(R.id.pres);

        TextView articleNumber = (TextView) convertView.findViewById(R.id.articleNumber); //批次号
        TextView size = (TextView) convertView.findViewById(R.id.size);
        TextView color = (TextView) convertView.findViewById(R.id.color);

        // Industry attribute 1 goes in the article number section. "null", empty or missing hides
        // it.
        if ("null".equals(getTaskdInfo.getIndustryattr1()) || TextUtils.isEmpty(getTaskdInfo.getIndustryattr1())) {
            articleNumberLayout.setVisibility(View.GONE);
        } else {
            articleNumberLayout.setVisibility(View.VISIBLE);
            articleNumber.setText(getTaskdInfo.getIndustryattr1());
        }

        // Industry attribute 2 goes in the size section under the same rule. For example, "42"
        // shows the section with that text, while "null" hides it.
        if ("null".equals(getTaskdInfo.getIndustryattr2()) || TextUtils.isEmpty(getTaskdInfo.getIndustryattr2())) {
            sizeLayout.setVisibility(View.GONE);
        } else {
            sizeLayout.setVisibility(View.VISIBLE);
            size.setText(getTaskdInfo.getIndustryattr2());
        }

        // Industry attribute 3 fills the colour section in the same way.
        if ("null".equals(getTaskdInfo.getIndustryattr3()) || TextUtils.isEmpty(getTaskdInfo.getIndustryattr3())) {
            colorLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.VISIBLE);
            color.setText(getTaskdInfo.getIndustryattr3());
        }

        cbarcode.setText(getTaskdInfo.getCbarcode());
        outerid.setText(getTaskdInfo.getOuterid());
        gname.setText(getTaskdInfo.getGname());
        // This adapter never changes presLayout's visibility, so the pres text shows under
        // whatever visibility the layout gives that section.
        pres.setText(getTaskdInfo.getPres());

        return convertView;
    }
}
