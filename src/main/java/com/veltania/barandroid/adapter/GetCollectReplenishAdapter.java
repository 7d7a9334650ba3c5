/*
 * Lists replenishment tasks (GetReplenishTaskdInfo) with barcode, goods name, from and to item
 * codes, planned amount and a selection checkbox. Selection lives in each record's isSelect flag:
 * a click flips it and calls notifyDataSetChanged, and every redraw reads the flag again. The
 * shared selectAll checkbox is unchecked whenever an unselected row is drawn.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCollectReplenishAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GetReplenishTaskdInfo> infoList;
	
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private List<String> taskds = new ArrayList<String>();
	
	/**
	 * Select-all checkbox supplied by the screen; this adapter only clears it.
	 */
	private CheckBox selectAll;
	
	public GetCollectReplenishAdapter(Context context, List<GetReplenishTaskdInfo> infoList,CheckBox selectAll){
		this.infoList=infoList;
		this.mInflater=LayoutInflater.from(context);
		this.selectAll=selectAll;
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

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final GetReplenishTaskdInfo info=(GetReplenishTaskdInfo) getItem(position);
		// Every call inflates a new row and ignores convertView. The checkbox therefore always
		// starts unchecked and takes its state only from isSelect.
		convertView=mInflater.inflate(R.layout.get_collect_replenish_item, null);
		TextView cbarcode1=(TextView) convertView.findViewById(R.id.BusinessNum);
		TextView goodsname1=(TextView) convertView.findViewById(R.id.GoodsName);
		TextView upwhite1=(TextView) convertView.findViewById(R.id.up);
		TextView downwhite1=(TextView) convertView.findViewById(R.id.down);
		TextView amount1=(TextView) convertView.findViewById(R.id.Sum);
		CheckBox select=(CheckBox) convertView.findViewById(R.id.select);
		
		cbarcode1.setText(info.getCbarcode());
		goodsname1.setText(info.getGoodsname());
		// The down field shows fromitemcode and the up field shows toitemcode.
		downwhite1.setText(info.getFromitemcode());
		upwhite1.setText(info.getToitemcode());
		amount1.setText(info.getPlanamount());
		
		/**
		 * 给CheckBox设置事件
		 */
		// 设置是否被选择了
		if (info.getIsSelect()) {
			select.setChecked(info.getIsSelect());
		}
		
		if(!select.isChecked()){
			selectAll.setChecked(false);
		}	
		
		
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this row's record, so the toggle changes the right item
				// even though the view is rebuilt on the next draw.
				if(info.getIsSelect()){
					info.setIsSelect(false);
				} else {
					info.setIsSelect(true);
				}
				GetCollectReplenishAdapter.this.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}	
}
