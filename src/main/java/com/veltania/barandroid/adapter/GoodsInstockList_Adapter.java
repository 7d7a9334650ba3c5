/*
 * Shows each InstockDetail as a group row with its name, barcode and waiting amount. Each group
 * expands into exactly one child row that shows the pres, outer id and planned amount of the same
 * record. The expanded state sets the group's arrow image and background, and the child always
 * uses the expanded gray so it reads as part of its group. Group ids are list positions and child
 * ids are always 0, so ids stay stable only while the list order does not change.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.InstockDetail;

import java.util.ArrayList;

public class GoodsInstockList_Adapter extends BaseExpandableListAdapter {
	private LayoutInflater minflater;
	private ArrayList<InstockDetail> listgoods;
	private Context context;

	public GoodsInstockList_Adapter(Context context, ArrayList<InstockDetail> listgoods) {
		this.context = context;
		this.listgoods = listgoods;
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return listgoods.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		/**
		 * 每个父项只有一个子项，显示该父项的详细信息。
		 */
		return 1;
	}

	@Override
	public InstockDetail getGroup(int groupPosition) {
		return listgoods.get(groupPosition);
	}

	@Override
	public InstockDetail getChild(int groupPosition, int childPosition) {
		// The child is the group's own record; childPosition is ignored because getChildrenCount
		// returns 1, so it is always 0 here.
		return listgoods.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		InstockDetail instockdetail = listgoods.get(groupPosition);
		View view;
		// A recycled view can be reused because every text, the arrow image and the background are
		// set again below on each call, so nothing from a previous group remains visible.
		if (convertView != null) {
			view = convertView;
		} else {
			view = minflater.inflate(R.layout.goods_list_fitem, null);
		}

		TextView gname = (TextView) view.findViewById(R.id.gname);
		TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
		TextView waitamount = (TextView) view.findViewById(R.id.waitamount);
		LinearLayout f_item = (LinearLayout) view.findViewById(R.id.f_item);
		ImageView f_itemimage = (ImageView) view.findViewById(R.id.f_itemimage);

		gname.setText(instockdetail.getGname());
		cbarcode.setText(instockdetail.getCbarcode());
		waitamount.setText(instockdetail.getWaitamount());

		/**
		 * 在父项不展开的时候，fitem为白色，展开的时候，fitem为灰色，
		 * 同时修改右侧的箭头
		 */
		if (isExpanded) {
			f_itemimage.setImageResource(R.drawable.arrow_up);
			view.setBackgroundColor(Color.parseColor("#EFEFEF"));
		} else {
			f_itemimage.setImageResource(R.drawable.arrow_down);
			view.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		InstockDetail instockdetail = listgoods.get(groupPosition);
		View view;  
		if(convertView!=null){
			view = convertView;
		}else{
			view = minflater.inflate(R.layout.goods_list_citem, null);
		}
		// Uses the same color as an expanded group row (#EFEFEF), so the child blends into the
		// group above it whether the view was recycled or newly inflated.
		view.setBackgroundColor(Color.parseColor("#EFEFEF"));
		TextView pres = (TextView)view.findViewById(R.id.pres);
		TextView outerid = (TextView)view.findViewById(R.id.outerid);
		TextView planamount = (TextView)view.findViewById(R.id.planamount);
		 
		pres.setText(instockdetail.getPres());
		outerid.setText(instockdetail.getOuterid());
		planamount.setText(instockdetail.getPlanamount());

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so tapping a detail row does not act as a selection.
		return false;
	}
}
