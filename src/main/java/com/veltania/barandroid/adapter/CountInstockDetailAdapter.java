/*
 * Drives an expandable list of CountGoodsInfo goods in which every group has exactly one child,
 * and both views show the same record. Each amount is printed as its raw value followed by a
 * breakdown from Tools.amountToJXT in parentheses. That breakdown uses a unit list rebuilt from
 * the record each time a view is drawn. Checkbox clicks flip the record's isSelect flag and redraw
 * the list, and the shared selectAll checkbox is cleared whenever an unchecked group is drawn.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.CountGoodsInfo;
import com.veltania.barandroid.model.G_Unit;

import java.util.ArrayList;
import java.util.List;

public class CountInstockDetailAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CountGoodsInfo> goodsInfoList;
	private LayoutInflater minflater;
	/**
	 * Select-all checkbox owned by the screen; this adapter only ever unchecks it.
	 */
	private CheckBox selectAll;

	public CountInstockDetailAdapter(Context context,
			List<CountGoodsInfo> goodsInfoList, CheckBox selectAll) {
		this.context = context;
		this.goodsInfoList = goodsInfoList;
		this.selectAll = selectAll;
		minflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return goodsInfoList.size();
	}

	/**
	 * Each group has one child, so the childPosition passed to the child methods is always 0.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return goodsInfoList.get(groupPosition);
	}

	/**
	 * Returns the group's own record, since the child is a second view of the same item.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return goodsInfoList.get(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final CountGoodsInfo info = goodsInfoList.get(groupPosition);
		TextView goodsname, cbarcode, waitamount, planamount, status;
		ImageView arrows;
		CheckBox checkBox;
		
		//creat unitlist
		ArrayList<G_Unit> list=new ArrayList<>();
		G_Unit unit=new G_Unit();
		unit.setUnitcode("J");
		unit.setUnitamount("1");
		if (info.getJalias() != null &&!info.getJalias().isEmpty()) {//如果有别名设置别名
			unit.setUnitname(info.getJalias());
		} else {
			unit.setUnitname(context.getString(R.string.Piece));
		}
		list.add(unit);
		if(!TextUtils.isEmpty(info.getXamount())){
			unit=new G_Unit();
			unit.setUnitcode("X");
			unit.setUnitamount(info.getXamount());
			
			if (info.getXalias() != null &&!info.getXalias().isEmpty()) {//如果有别名设置别名
				unit.setUnitname(info.getXalias());
			} else {
				unit.setUnitname(context.getString(R.string.box));
			}
			list.add(unit);
		}
		if(!TextUtils.isEmpty(info.getTamount())){
			unit=new G_Unit();
			unit.setUnitcode("T");
			unit.setUnitamount(info.getTamount());
			
			if (info.getTalias() != null &&!info.getTalias().isEmpty()) {//如果有别名设置别名
				unit.setUnitname(info.getTalias());
			} else {
				unit.setUnitname(context.getString(R.string.pallet));
			}
			list.add(unit);
		}

		// A fresh row is inflated on every call and convertView is ignored, so no checkbox state
		// or background carries over from another group.
		convertView = minflater.inflate(
				R.layout.count_instock_detail_listview_item, null);
		checkBox = (CheckBox) convertView.findViewById(R.id.select);
		goodsname = (TextView) convertView.findViewById(R.id.goodsname);
		cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
		waitamount = (TextView) convertView.findViewById(R.id.waitamount);
		planamount = (TextView) convertView.findViewById(R.id.planamount);
		status = (TextView) convertView.findViewById(R.id.status);
		arrows = (ImageView) convertView.findViewById(R.id.arrow_image);

		goodsname.setText(info.getGname());
		cbarcode.setText(info.getCbarcode());
		//整转零
		int WaitamountInt=Tools.parseInt(info.getWaitamount(),context);
		String waitamountContext;
		// If building the text throws, the exception is only printed and the waiting-amount field
		// keeps its inflated text.
		try {
			waitamountContext = info.getWaitamount() + "("+Tools.amountToJXT(WaitamountInt, list)+")";
			waitamount.setText(waitamountContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//转义定义
		status.setText(Tools.statusTransformcharacter(info.getStockstatus()));
		planamount.setText(info.getPlanamount());
		// 设置是否被选择了
		if (info.getIsSelect()) {
			checkBox.setChecked(info.getIsSelect());
		}

		/**
		 * 给CheckBox设置事件
		 */
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click flips isSelect on the captured record. notifyDataSetChanged then
				// redraws the groups, so both the checkbox and selectAll are recomputed from those
				// flags.
				if (info.getIsSelect()) {
					info.setIsSelect(false);
				} else {
					info.setIsSelect(true);
				}
				if (info.getIsSelect()) {
					CountInstockDetailAdapter.this.notifyDataSetChanged();
				} else {
					CountInstockDetailAdapter.this.notifyDataSetChanged();
				}
			}
		});

		// Drawing any unselected group unchecks selectAll. This adapter never sets it back to
		// checked, even when every group is selected.
		if (!checkBox.isChecked()) {
			selectAll.setChecked(false);
		}

		// 设置group点击时箭头图片的变化
		if (isExpanded) {
			// An expanded group shows the up arrow and the same #EFEFEF background that
			// getChildView gives its child.
			arrows.setBackgroundResource(R.drawable.arrow_up);
			convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
		} else {
			arrows.setBackgroundResource(R.drawable.arrow_down);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rebuilds the same J/X/T unit list as getGroupView, so both views break amounts down with
		// identical units.
		CountGoodsInfo info = goodsInfoList.get(groupPosition);
		//creat unitlist
		ArrayList<G_Unit> list=new ArrayList<>();
		G_Unit unit=new G_Unit();
		unit.setUnitcode("J");
		unit.setUnitamount("1");
		
		if (info.getJalias() != null &&!info.getJalias().isEmpty()) {//如果有别名设置别名
			unit.setUnitname(info.getJalias());
		} else {
			unit.setUnitname(context.getString(R.string.Piece));
		}
		list.add(unit);
		if(!TextUtils.isEmpty(info.getXamount())){
			unit=new G_Unit();
			unit.setUnitcode("X");
			unit.setUnitamount(info.getXamount());
			
			if (info.getXalias() != null &&!info.getXalias().isEmpty()) {//如果有别名设置别名
				unit.setUnitname(info.getXalias());
			} else {
				unit.setUnitname(context.getString(R.string.box));
			}
			list.add(unit);
		}
		if(!TextUtils.isEmpty(info.getTamount())){
			unit=new G_Unit();
			unit.setUnitcode("T");
			unit.setUnitamount(info.getTamount());
			
			if (info.getTalias() != null &&!info.getTalias().isEmpty()) {//如果有别名设置别名
				unit.setUnitname(info.getTalias());
			} else {
				unit.setUnitname(context.getString(R.string.pallet));
			}
			list.add(unit);
		}
		
		convertView = minflater.inflate(
				R.layout.count_instock_detail_listview_childitem, null);
		convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));

		TextView waittxj, count, pres, outerid;// 子项的控件
		waittxj = (TextView) convertView.findViewById(R.id.waittxj);
		count = (TextView) convertView.findViewById(R.id.count);
		pres = (TextView) convertView.findViewById(R.id.pres);
		outerid = (TextView) convertView.findViewById(R.id.outerid);

		// Done and planned amounts are both broken down with that list. Both setText calls sit
		// after the two breakdowns inside the try, so if either breakdown throws, neither text is
		// set.
		int waittxjInt=Tools.parseInt(info.getDoneamount(),context);
		int countInt=Tools.parseInt(info.getPlanamount(),context);
		String waittxjContext,countContext;
		try {
			waittxjContext = info.getDoneamount() + "("+Tools.amountToJXT(waittxjInt, list)+")";
			countContext= info.getPlanamount() + "("+Tools.amountToJXT(countInt, list)+")";
			waittxj.setText(waittxjContext);
			count.setText(countContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pres.setText(info.getPres());
		outerid.setText(info.getOuterid());

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
