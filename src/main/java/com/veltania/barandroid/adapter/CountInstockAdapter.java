/*
 * Backs a list of CountInstock records, showing source code, goods number, name and two status
 * labels in each row. getView reuses recycled rows through a ViewHolder stored as the view's tag,
 * so the findViewById lookups run only when a row is first inflated. Both status fields are turned
 * into text by the same code-to-label table.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.CountInstock;

import java.util.List;

public class CountInstockAdapter extends BaseAdapter {

	
	private List<CountInstock> instockList;
	private LayoutInflater mInflater;
	private Context context;
	
	public CountInstockAdapter(Context context,List<CountInstock> instockList){
		this.context=context;
		this.instockList=instockList;
		mInflater=LayoutInflater.from(context);
	}
	
	public int getCount() {
		return instockList.size();
	}

	public Object getItem(int position) {
		return instockList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CountInstock info=instockList.get(position);
		ViewHolder viewHolder;
		// A new row gets its holder attached with setTag. A recycled row is expected to carry that
		// holder, because getTag is cast without a check.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.get_location_listview_item, null);
			viewHolder=new ViewHolder();
			viewHolder.fromcode=(TextView) convertView.findViewById(R.id.fromcode1);
			viewHolder.gnum=(TextView) convertView.findViewById(R.id.gnum1);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name1);
			viewHolder.firststatus=(TextView) convertView.findViewById(R.id.firststatus1);
			viewHolder.laststatus=(TextView) convertView.findViewById(R.id.laststatus1);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.fromcode.setText(info.getFromcode());
		viewHolder.gnum.setText(info.getGnum());
		viewHolder.name.setText(info.getName());
		
		// firststatus must be a decimal integer string, or parseInt throws NumberFormatException.
		// Codes 91 to 93 and 100 to 500 in steps of 100 map to fixed labels. Any other number, say
		// "150", is shown as the raw string "150".
		switch(Integer.parseInt(info.getFirststatus())){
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
			viewHolder.firststatus.setText("已上架");;
			break;
			default:viewHolder.firststatus.setText(info.getFirststatus());
		}
		
		// laststatus uses the same table as firststatus above, with the same fallback to the raw
		// text.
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
			viewHolder.laststatus.setText("已上架");;
			break;
		default:
			viewHolder.laststatus.setText(info.getLaststatus());
	}
		return convertView;
	}
	
	
	/**
	 * Caches the five TextViews of one row, so a recycled row needs no lookups.
	 */
	class ViewHolder{
		TextView fromcode;
		TextView gnum;
		TextView name;
		TextView firststatus;
		TextView laststatus;
	}

}
