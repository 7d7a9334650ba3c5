/*
 * Lists InventoryTask entries, showing each task's name, reference code, progress and status text.
 * getView reuses the view the ListView passes in when there is one, and fills it from the task at
 * the given position.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.InventoryTask;

import java.util.ArrayList;

public class InventoryTaskListAdapter extends BaseAdapter {

	private LayoutInflater minflater;
	private Context context;

	private ArrayList<InventoryTask> tp;
	
	public InventoryTaskListAdapter(Context context,
			ArrayList<InventoryTask> tp) {
		super();
		this.context = context;
		this.tp = tp;
		this.minflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return tp.size();
	}

	@Override
	public InventoryTask getItem(int position) {
		return tp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = minflater.inflate(R.layout.inventory_tasklist_item, null);
		}
		InventoryTask task = tp.get(position);

		TextView taskname = (TextView) view.findViewById(R.id.taskname);
		TextView refercode = (TextView) view.findViewById(R.id.refercode);
		TextView status = (TextView) view.findViewById(R.id.status);
		TextView plan = (TextView) view.findViewById(R.id.plan);
		// Progress is worknum over totalnum, e.g. 2 and 5 give "2/5".
		plan.setText(task.getWorknum() + "/" + task.getTotalnum());

		taskname.setText(task.getTaskname());
		refercode.setText(task.getRefercode());
		// Status "1" and "2" map to fixed texts; any other value sets no text, so a reused view
		// keeps whatever status it last showed.
		if(task.getStatus().equals("1")){
			status.setText("等待");
		}else if(task.getStatus().equals("2")){
			status.setText("部分完成");
		}
		return view;
	}
}
