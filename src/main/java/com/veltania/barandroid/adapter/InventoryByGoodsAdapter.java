/*
 * Reuses InventoryByLocationAdapter's row building unchanged. After super.getView returns the
 * filled row, it rewrites the TextView with id barcode to the goods-barcode label followed by a
 * full-width colon.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.InventoryTask;

import java.util.List;

/**
 * 按商品盘点的任务列表适配器
 * <p>Same rows as InventoryByLocationAdapter (both inflate inventory_by_goods_activity_listview);
 * only the caption of the barcode field says goods barcode instead of location barcode.
 */
public class InventoryByGoodsAdapter extends InventoryByLocationAdapter {
    /**
     * Kept so that the label string can be looked up on every getView call.
     */
    private Context context;

    public InventoryByGoodsAdapter(Context context, List<InventoryTask> taskList) {
        super(context, taskList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call must come first: it inflates or reuses the row, so the caption written
        // afterwards is the one that shows.
        View view = super.getView(position, convertView, parent);
        // 商品条码：
        TextView barcode = (TextView) view.findViewById(R.id.barcode);
        barcode.setText(context.getString(R.string.goodsbarcode) + "：");
        return view;
    }
}
