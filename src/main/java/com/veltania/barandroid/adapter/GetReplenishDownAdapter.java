/*
 * Shows replenishment pick-down tasks as a flat list, one GetReplenishTaskdInfo per row, filling
 * five text views with the transaction number, box code, goods name, source location and planned
 * amount.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;

import java.util.List;

/**
 * 补货下架任务列表适配器
 */
public class GetReplenishDownAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the list view always reads the caller's current contents.
	 */
	private List<GetReplenishTaskdInfo> infoList;
	private LayoutInflater mInflater;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param infoList
	 */
	public GetReplenishDownAdapter(Context context,
			List<GetReplenishTaskdInfo> infoList) {
		this.infoList = infoList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		GetReplenishTaskdInfo info = (GetReplenishTaskdInfo) getItem(position);
		// A new row is inflated on every call, ignoring convertView, so all five lookups run for
		// each row drawn.
		convertView = mInflater.inflate(R.layout.get_replenish_listview_down_item, null);
		// 交易号、箱码、货物名称、源下架库位编号、计划数量
		TextView outerid1 = (TextView)convertView.findViewById(R.id.outerid1);	
		TextView cbarcode1 = (TextView)convertView.findViewById(R.id.cbarcode1);	
		TextView goodsname1 = (TextView)convertView.findViewById(R.id.goodsname1);	
		TextView downwhite1 = (TextView)convertView.findViewById(R.id.downwhite1);	
		TextView amount1 = (TextView)convertView.findViewById(R.id.amount1);	
		// 显示数据
		outerid1.setText(info.getOuterid());
		cbarcode1.setText(info.getCbarcode());
		goodsname1.setText(info.getGoodsname());
		// The source pick-down location column is filled from fromitemcode.
		downwhite1.setText(info.getFromitemcode());
		amount1.setText(info.getPlanamount());
		return convertView;
	}
	
}
