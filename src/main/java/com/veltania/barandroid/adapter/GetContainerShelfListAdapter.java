/*
 * Shows the shelf entries of one container. Every row prints the same container number given to
 * the constructor, plus the entry's name, reference code and a status label. Rows are inflated
 * fresh on each getView call, so the grey background of an in-progress row never carries over to
 * other rows.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetContainerShelfListInfo;

import java.util.List;

public class GetContainerShelfListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GetContainerShelfListInfo> infoList;
	private String containerNo;

	public GetContainerShelfListAdapter(Context context,
			List<GetContainerShelfListInfo> infoList, String containerNo) {
		this.infoList = infoList;
		mInflater = LayoutInflater.from(context);
		this.containerNo = containerNo;
	}

	public int getCount() {
		return infoList.size();
	}

	public Object getItem(int position) {
		return infoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		GetContainerShelfListInfo info = (GetContainerShelfListInfo) getItem(position);
		convertView = mInflater.inflate(
				R.layout.get_containershelflist_listview_item, null);

		TextView containerNo1 = (TextView) convertView
				.findViewById(R.id.containerNo1);
		TextView name1 = (TextView) convertView.findViewById(R.id.name1);
		TextView refercode1 = (TextView) convertView
				.findViewById(R.id.refercode1);
		TextView status1 = (TextView) convertView.findViewById(R.id.status1);

		containerNo1.setText(containerNo);
		name1.setText(info.getContainerName());
		refercode1.setText(info.getReferCode());

		// status must parse as an integer, or NumberFormatException is thrown. Codes -1 to 3 map
		// to deleted, invalid, waiting, in progress and completed, and any other value, say 7,
		// shows 错误 (error). Only code 2 changes the row background, to grey.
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
			convertView.setBackgroundColor(Color.GRAY);
			break;
		case 3:
			status1.setText("已完成");
			break;
		default:
			status1.setText("错误");
			break;
		}

		return convertView;
	}

}
