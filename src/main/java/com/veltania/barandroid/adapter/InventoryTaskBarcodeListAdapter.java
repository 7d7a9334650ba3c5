/*
 * Shows a list of TaskBarcodeinfo items, one row per barcode with its progress and a finished
 * marker. getView reuses a recycled row view when given one and refills every field from the item
 * at that position.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.TaskBarcodeinfo;

import java.util.ArrayList;

public class InventoryTaskBarcodeListAdapter  extends BaseAdapter {
	private LayoutInflater minflater;
	private Context context;
	private ArrayList<TaskBarcodeinfo> tp;
	public InventoryTaskBarcodeListAdapter(Context context,ArrayList<TaskBarcodeinfo> tp) {
		this.context = context;
		this.tp = tp;
		this.minflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return tp.size();
	}

	@Override
	public TaskBarcodeinfo getItem(int position) {
		return tp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView != null)
		{
			view =  convertView;
		}
		else
		{
			view = minflater.inflate(R.layout.inventory_taskbarcode_list_item,null);
		}
		TaskBarcodeinfo task = tp.get(position);
		TextView barcode = (TextView) view.findViewById(R.id.barcode);
		TextView progress = (TextView) view.findViewById(R.id.progress);
		TextView status = (TextView) view.findViewById(R.id.status);

		// Progress reads worked over total, e.g. 3 of 10 shows "3/10".
		progress.setText(task.getWorknum()+"/"+task.getTotalnum());
		barcode.setText(task.getBarcode());
		// Both branches set visibility, so a recycled view never keeps the marker state of the row
		// it showed before; INVISIBLE still reserves the marker's space in the layout.
		if(task.isFinash()){
			status.setVisibility(View.VISIBLE);
		}else{
			status.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

}
