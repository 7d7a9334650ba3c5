/*
 * Binds a list of replenishment task records to list-view rows, one row per record in list order,
 * each showing five text fields of its record. The list passed in is kept as is, so getCount and
 * getItem always read its current contents.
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

public class GetReplenishUpAdapter extends BaseAdapter{

	private List<GetReplenishTaskdInfo> infoList;
	
	private LayoutInflater mInflater;
	
	/**
	 * The list must not be null, since getCount and getItem read it on every call.
	 */
	public GetReplenishUpAdapter(Context context,List<GetReplenishTaskdInfo> infoList){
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
		// The position is used as the row id, so ids follow list order rather than record
		// identity.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		GetReplenishTaskdInfo info = (GetReplenishTaskdInfo) getItem(position);
		
		// convertView is not used, so every call inflates a new row from the layout and fills all
		// five fields.
		View view = mInflater.inflate(R.layout.get_replenish_listview_up_item, null);
		TextView outerid1 = (TextView) view.findViewById(R.id.outerid1);
		TextView cbarcode1 = (TextView) view.findViewById(R.id.cbarcode1);
		TextView goodsname1 = (TextView) view.findViewById(R.id.goodsname1);
		TextView upwhite1 = (TextView) view.findViewById(R.id.upwhite1);
		TextView amount1 = (TextView) view.findViewById(R.id.amount1);
		outerid1.setText(info.getOuterid());
		cbarcode1.setText(info.getCbarcode());
		goodsname1.setText(info.getGoodsname());
		upwhite1.setText(info.getToitemcode());
		amount1.setText(info.getPlanamount());
		return view;
	}

}
