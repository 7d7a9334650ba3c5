/*
 * Turns each GetWLMListInfo in the given list into a row with its name, refer code, send code and
 * a status label chosen from its numeric status string. Only rows whose status is 2 get a gray
 * background. The adapter keeps a reference to the caller's list, so the count and items come from
 * that list's current contents.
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
import com.veltania.barandroid.model.GetWLMListInfo;

import java.util.List;

public class GetWLMListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GetWLMListInfo> infoList;
	
	public GetWLMListAdapter(Context context,List<GetWLMListInfo> infoList) {
		this.infoList=infoList;
		mInflater=LayoutInflater.from(context); 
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetWLMListInfo info = (GetWLMListInfo) getItem(position);
		// A fresh row is inflated on every call and convertView is ignored, so the gray background
		// set for status 2 never carries over into another row.
		View v = mInflater.inflate(R.layout.get_wlmlist_listview_item, null);                    

		TextView name1 = (TextView) v.findViewById(R.id.name1);
		TextView refercode1 = (TextView) v.findViewById(R.id.refercode1);
		TextView status1 = (TextView) v.findViewById(R.id.status1);
		TextView sendcode1 = (TextView) v.findViewById(R.id.sendcode1);
		
		name1.setText(info.getName());
		refercode1.setText(info.getRefercode());
		
		// parseInt throws NumberFormatException for a null or non-numeric status; "2" parses to 2
		// and selects the in-progress case below, and any value outside -1 to 3 falls to the
		// default label.
		int status = Integer.parseInt(info.getStatus());
		sendcode1.setText(info.getSendcode());
		
		switch (status)  
        {  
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
        	v.setBackgroundColor(Color.GRAY);
            break;  
        case 3:  
        	status1.setText("已完成");
            break; 
        default:
        	status1.setText("错误");
        	break;
        }   
		
		return v;
	}

}
