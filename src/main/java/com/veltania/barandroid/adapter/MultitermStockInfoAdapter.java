/*
 * Adapter over a list of GetStockInfo records that reads count and items straight from the
 * caller's list and uses the position as the item id. A nested holder class groups the view
 * references for one row: a goods name, a barcode and eight numbered attribute slots.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.model.GetStockInfo;

import java.util.List;

public class MultitermStockInfoAdapter extends BaseAdapter {
    private List<GetStockInfo> getStockInfoList;
    private Context context;
    private LayoutInflater mInflater;

    public MultitermStockInfoAdapter(Context context, List<GetStockInfo> getStockInfoList) {
        this.context = context;
        this.getStockInfoList = getStockInfoList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return getStockInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the GetStockInfo record at the position; an out-of-range position makes List.get
        // throw IndexOutOfBoundsException.
        return getStockInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Holds one row's views: two TextViews for goods name and barcode, eight LinearLayouts
     * numbered 1 to 8, and eight TextViews numbered the same way.
     */
    class ViewHolder {
        TextView goodsName;
        TextView cBarcode;


        LinearLayout attributeLayout1;
        LinearLayout attributeLayout2;
        LinearLayout attributeLayout3;
        LinearLayout attributeLayout4;
        LinearLayout attributeLayout5;
        LinearLayout attributeLayout6;
        LinearLayout attributeLayout7;
        LinearLayout attributeLayout8;


        TextView attribute1;
        TextView attribute2;
        TextView attribute3;
        TextView attribute4;
        TextView attribute5;
        TextView attribute6;
        TextView attribute7;
        TextView attribute8;

    }
}
