/*
 * Shows inbound-order query results as a flat list, one GetLocationInfo per row, with each row's
 * five text views looked up once and cached in a ViewHolder kept in the row's tag. Both status
 * fields are turned from numeric codes into fixed Chinese labels, with the raw text shown for any
 * other code.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetLocationInfo;

import java.util.List;

/**
 * 入库单查询的适配器
 */
public class GetLocationAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the row count and row contents follow whatever the
	 * caller's list holds when the list view next asks.
	 */
	private List<GetLocationInfo> infoList;
	private LayoutInflater mInflater;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param infoList
	 */
	public GetLocationAdapter(Context context, List<GetLocationInfo> infoList) {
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
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetLocationInfo info = (GetLocationInfo) getItem(position);
		ViewHolder viewHolder;
		// Only a brand-new row is inflated and searched; a recycled row already carries its
		// ViewHolder in its tag, which saves the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.get_location_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.fromcode = (TextView) convertView
					.findViewById(R.id.fromcode1);
			viewHolder.gnum = (TextView) convertView.findViewById(R.id.gnum1);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name1);
			viewHolder.firststatus = (TextView) convertView
					.findViewById(R.id.firststatus1);
			viewHolder.laststatus = (TextView) convertView
					.findViewById(R.id.laststatus1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.fromcode.setText(info.getFromcode());
		viewHolder.gnum.setText(info.getGnum());
		viewHolder.name.setText(info.getName());
		// The status must be a decimal integer string, or parseInt throws and the row cannot be
		// drawn. For example "300" parses to 300 and shows 待上架, while "250" matches no case.
		switch (Integer.parseInt(info.getFirststatus())) {
		case 91:
			viewHolder.firststatus.setText("待提交");
			break;
		case 92:
			viewHolder.firststatus.setText("待初审");
			break;
		case 93:
			viewHolder.firststatus.setText("待终审");
			break;
		case 100:
			viewHolder.firststatus.setText("待收货");
			break;
		case 200:
			viewHolder.firststatus.setText("待定位");
			break;
		case 300:
			viewHolder.firststatus.setText("待上架");
			break;
		case 400:
			viewHolder.firststatus.setText("上架中");
			break;
		case 500:
			viewHolder.firststatus.setText("已上架");
			break;
		// An unknown code such as "250" is shown exactly as received.
		default:
			viewHolder.firststatus.setText(info.getFirststatus());
			break;
		}
		// Uses the same code-to-label table as the first status, applied to the last status.
		switch (Integer.parseInt(info.getLaststatus())) {
		case 91:
			viewHolder.laststatus.setText("待提交");
			break;
		case 92:
			viewHolder.laststatus.setText("待初审");
			break;
		case 93:
			viewHolder.laststatus.setText("待终审");
			break;
		case 100:
			viewHolder.laststatus.setText("待收货");
			break;
		case 200:
			viewHolder.laststatus.setText("待定位");
			break;
		case 300:
			viewHolder.laststatus.setText("待上架");
			break;
		case 400:
			viewHolder.laststatus.setText("上架中");
			break;
		case 500:
			viewHolder.laststatus.setText("已上架");
			break;
		default:
			viewHolder.laststatus.setText(info.getLaststatus());
			break;
		}
		return convertView;
	}

	/**
	 * Caches the row's text views so a recycled row can be refilled without looking them up again.
	 */
	class ViewHolder {
		TextView fromcode;
		TextView gnum;
		TextView name;
		TextView firststatus;
		TextView laststatus;
	}

}
