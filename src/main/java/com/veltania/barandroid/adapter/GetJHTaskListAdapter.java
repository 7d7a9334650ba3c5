/*
 * Lists packing tasks (TaskPacking) with name, reference code and a status label taken from string
 * resources. Only a null convertView is inflated; otherwise the old row is refilled in place, with
 * its fields looked up again on each call.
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
import com.veltania.barandroid.model.TaskPacking;

import java.util.ArrayList;

public class GetJHTaskListAdapter extends  BaseAdapter {

	private Context context;
	private ArrayList<TaskPacking> tp;
	private LayoutInflater minflater;
	
	public GetJHTaskListAdapter(Context context, ArrayList<TaskPacking> tp) {
		this.context = context;
		this.tp = tp;
		minflater = (LayoutInflater) LayoutInflater
				.from(context);
	}

	public int getCount() {
		return tp.size();
	}

	public Object getItem(int position) {
		return tp.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old background; rows whose status sets no colour (unknown
		// codes) can show a previous row's grey.
		if (convertView==null) {
			convertView=minflater.inflate(R.layout.get_taskpackinglist_item, null);
		}
		TaskPacking task=tp.get(position);
		
		//创建列表
		TextView name=(TextView) convertView.findViewById(R.id.name);
		TextView refercode=(TextView) convertView.findViewById(R.id.refercode);
		TextView status=(TextView) convertView.findViewById(R.id.status);
		
		name.setText(task.getName());
		refercode.setText(task.getRefercode());
		// status must parse as an integer, or NumberFormatException is thrown. Code 1 (waiting)
		// makes the background transparent, and codes -1, 0, 2 and 3 paint it #efefef, so on a
		// reused row each known code overwrites the previous colour. An unknown code also leaves
		// the status text as it was.
		switch (Integer.parseInt(task.getStatus())) {
		case -1:
			status.setText(R.string.text_deleted); 
			convertView.setBackgroundColor(Color.parseColor("#efefef")); 
			break;
		case 0:
			status.setText(R.string.text_invalid); 
			convertView.setBackgroundColor(Color.parseColor("#efefef")); 
			break;
		case 1:
			status.setText(R.string.text_wait); 
			convertView.setBackgroundColor(Color.TRANSPARENT); 
			break;
		case 2:
			status.setText(R.string.text_going);
			convertView.setBackgroundColor(Color.parseColor("#efefef")); 
			break;
		case 3:
			status.setText(R.string.text_completed);
			convertView.setBackgroundColor(Color.parseColor("#efefef")); 
			break;
		default:
			break;
		}
		
		return convertView;
	}

}
