/*
 * Shows shelving records as rows with a name, a reference code and a status label derived from a
 * numeric status string; rows with status 2 also get a grey background.
 */
package com.veltania.barandroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetShelfListInfo;

import java.util.List;

public class GetShelfListAdapter extends BaseAdapter{
	
	private List<GetShelfListInfo> infoList;
	
	private LayoutInflater mInflater;
	
	public GetShelfListAdapter(Context context,List<GetShelfListInfo> infoList){
		this.infoList = infoList;
		mInflater = LayoutInflater.from(context);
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

		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetShelfListInfo info = (GetShelfListInfo) getItem(position);
		
		// Each call inflates a new row, so the grey background set for status 2 never carries over
		// to rows with other statuses.
		View view = mInflater.inflate(R.layout.get_shelflist_listview_item, null);
		TextView name1 = (TextView) view.findViewById(R.id.name1);
		TextView refercode1 = (TextView) view.findViewById(R.id.refercode1);
		TextView status1 = (TextView) view.findViewById(R.id.status1);
		name1.setText(info.getName());
		refercode1.setText(info.getRefercode());
		// The status must parse as an integer, or Integer.parseInt throws NumberFormatException
		// (also for null). Labels: -1 deleted, 0 invalid, 1 waiting, 2 in progress, 3 completed,
		// any other number error.
		int status = Integer.parseInt(info.getStatus());
		switch (status) {
		case -1:
			status1.setText("已删除");
			break;
		case 0:
			status1.setText("无效");
			break;
		case 1:
			status1.setText("等待");
			break;
		case 2:
			status1.setText("正在进行");
			view.setBackgroundColor(Color.GRAY);
			break;
		case 3:
			status1.setText("已完成");
			break;
		default:
			status1.setText("错误");
			break;
		}
		return view;
	}

}
