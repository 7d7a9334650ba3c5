/*
 * Binds each CountGoodsInfo record to one row of count_instock_main_listview_item and fills four
 * text fields from the record's getters. getView inflates a row only when the list view has no
 * recycled row to offer. Otherwise it reuses the ViewHolder kept in that row's tag, so each row
 * view runs its findViewById lookups only once. The list is held by reference, so its order is the
 * display order.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.CountGoodsInfo;

import java.util.List;

/**
 * 整单收货的点触商品列表(UI2)，最新点触的在最前
 * <p>One row per scan: goods name, goods barcode, stock status and the amount that scan counted.
 * The screen builds a new adapter after every change instead of notifying this one.
 */
public class CountInstockMainAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports zero rows, so the list view never asks for a row.
     */
    private List<CountGoodsInfo> goodsInfoList;
    private LayoutInflater mInflater;

    public CountInstockMainAdapter(Context context, List<CountGoodsInfo> goodsInfoList) {
        this.goodsInfoList = goodsInfoList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The saved history may be missing, in which case the list is null and nothing shows.
        return goodsInfoList == null ? 0 : goodsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountGoodsInfo info = goodsInfoList.get(position);
        ViewHolder viewHolder;
        // convertView is null only when there is no scrolled-off row to reuse; a reused row
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.count_instock_main_listview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
            viewHolder.cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.planamount = (TextView) convertView.findViewById(R.id.planamount);
            // The else branch reads this tag back; without it a reused row would yield null and
            // the setText calls below would throw.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, because a reused row still shows the previous record's
        // text.
        viewHolder.goodsname.setText(info.getGname());
        viewHolder.cbarcode.setText(info.getCbarcode());
        // 库存状态字母转文字(ZC→正常)
        viewHolder.status.setText(Tools.statusTransformcharacter(info.getStockstatus()));
        // 本次点触数量(每次为商品的reducedunit)
        viewHolder.planamount.setText(info.getPlanamount());
        return convertView;
    }

    /**
     * Caches the four TextViews of one inflated row so that reused rows skip findViewById.
     */
    class ViewHolder {
        TextView goodsname;
        TextView cbarcode;
        TextView status;
        TextView planamount;
    }
}
