/*
 * Feeds a list view with BindOutstock rows, one row per list element, showing order code, dispatch
 * code, recipient name, buyer and a completion label. The list given to the constructor is kept by
 * reference, so changes the caller makes to it appear after notifyDataSetChanged is called on this
 * adapter.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.outstock.BindOutstock;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BindItemCodeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BindOutstock> orderList;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param orderList
	 */
	public BindItemCodeAdapter(Context context, List<BindOutstock> orderList) {
		this.orderList = orderList;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return orderList.size();
	}

	public Object getItem(int position) {
		return orderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		BindOutstock info = (BindOutstock) getItem(position);

		// Only a null convertView is inflated, and a recycled row is refilled in place. No holder
		// is kept, so the five text fields are looked up again on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_bind_itemcode_listview_item, null);
		}
		TextView ordercode = (TextView) convertView
				.findViewById(R.id.ordercode1);
		TextView dispatchcode = (TextView) convertView
				.findViewById(R.id.dispatchcode1);
		TextView tousername = (TextView) convertView
				.findViewById(R.id.tousername1);
		TextView buyer = (TextView) convertView.findViewById(R.id.buyer1);
		TextView status = (TextView) convertView.findViewById(R.id.status1);

		ordercode.setText(info.getOrdercode());
		dispatchcode.setText(info.getDispatchcode());
		tousername.setText(info.getTousername());
		buyer.setText(info.getBuyer());
		
		// Any non-empty hgstatus1 other than "0" counts as completed. For example, "2" shows 已完成,
		// while null, "" or "0" show 未完成.
		if(!StringUtils.isEmpty(info.getHgstatus1())&&!info.getHgstatus1().equals("0")){
			status.setText("已完成");
		} else {
			status.setText("未完成");
		}
		

		return convertView;
	}

}
