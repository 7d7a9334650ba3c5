/*
 * Drives an expandable list of position records in which each group row is a summary with a
 * selection checkbox and each group has exactly one child row showing more details of the same
 * record. Selection lives on each record's isSelect flag. Tapping a row's checkbox flips that flag
 * and calls notifyDataSetChanged, which rebuilds the rows from the flags. While group rows are
 * drawn, any unchecked row clears the caller's select-all checkbox, which nothing here sets back
 * to checked.
 */
package com.veltania.barandroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetPositionInfo;

import java.util.List;

public class GetShelvesAdapter extends BaseExpandableListAdapter {

	private List<GetPositionInfo> pinfoList;
	
	private LayoutInflater mInflater;
	
	/**
	 * Select-all checkbox supplied by the caller; this adapter only ever unchecks it.
	 */
	private CheckBox selectAll;

    public GetShelvesAdapter(Context context,List<GetPositionInfo> pinfoList,CheckBox selectAll) {
        this.selectAll = selectAll;
    	mInflater = LayoutInflater.from(context);
        this.pinfoList = pinfoList;
    }

    @Override
    public int getGroupCount() {
        return pinfoList.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, and getChild returns the group's own record, so the child is
        // a detail panel for that record.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return pinfoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return pinfoList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group ids are group positions; child ids are always 0, since 0 is the only child position.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
     
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	final GetPositionInfo pinfo = pinfoList.get(groupPosition);

        View view = mInflater.inflate(R.layout.get_shelves_listview_item, null);
        
        TextView GoodsName = (TextView)view.findViewById(R.id.GoodsName);
        TextView BusinessNum = (TextView)view.findViewById(R.id.BusinessNum);
        TextView Sum = (TextView) view.findViewById(R.id.Sum);
        ImageView Arrows = (ImageView) view.findViewById(R.id.Arrows);
        TextView Recestatus = (TextView) view.findViewById(R.id.recestatus);
        CheckBox select = (CheckBox) view.findViewById(R.id.select);
        
        GoodsName.setText(pinfo.getShortname());
        BusinessNum.setText(pinfo.getCbarcode());
        Recestatus.setText(pinfo.getRecestatus());
        Sum.setText(pinfo.getAmount());
        // The checkbox is set only for selected records and otherwise keeps the state of the
        // freshly inflated layout.
        if(pinfo.getIsSelect()){
        	select.setChecked(pinfo.getIsSelect());
        }
        // If this row's box is unchecked after binding, select-all is cleared, so one unselected
        // visible row is enough to turn it off.
        if(!select.isChecked()){
        	selectAll.setChecked(false);
        }
        // Status "300" is shown as the label for awaiting shelving; any other status is shown as
        // its raw text, replacing the text set above.
        if ("300".equals(pinfo.getRecestatus())) {
        	Recestatus.setText("待上架");
		}else {
			Recestatus.setText(pinfo.getRecestatus());
		}
        
        // The listener captures this row's record, so a tap toggles that record's flag.
        // notifyDataSetChanged then redraws every row, which re-runs the select-all check.
        select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (pinfo.getIsSelect()) 
				{
					pinfo.setIsSelect(false);
				}else 
				{
					pinfo.setIsSelect(true);
				}
				notifyDataSetChanged();
			}
		});
        
        // The background is set only when expanded, because each call inflates a new row and
        // collapsed rows keep the layout's own background.
        if(isExpanded){
        	Arrows.setBackgroundResource(R.drawable.arrow_up);
        	view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }else{
        	Arrows.setBackgroundResource(R.drawable.arrow_down);
        }
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    	final GetPositionInfo pinfo = pinfoList.get(groupPosition);
        View view = mInflater.inflate(R.layout.get_shelves_listview_childitem, null);	
        
        TextView LPN = (TextView)view.findViewById(R.id.LPN);
        TextView Calculate = (TextView)view.findViewById(R.id.calculate);
        TextView Rule = (TextView)view.findViewById(R.id.rule);
        TextView Position = (TextView)view.findViewById(R.id.position);
        TextView articleNumber = (TextView)view.findViewById(R.id.articleNumber);
        TextView size = (TextView)view.findViewById(R.id.size);
        TextView color = (TextView)view.findViewById(R.id.color);
        
        LinearLayout articleNumberLayout = (LinearLayout) view.findViewById(R.id.articleNumberLayout);
        LinearLayout sizeLayout = (LinearLayout) view.findViewById(R.id.sizeLayout);
        LinearLayout colorLayout = (LinearLayout) view.findViewById(R.id.colorLayout);
        
        // Article number, size and colour appear only when the status is "1"; for any other
        // status, including null, their three layouts are hidden.
        if("1".equals(pinfo.getStatus())){
        	articleNumber.setText(pinfo.getArticleNumber());
            size.setText(pinfo.getSize());
            color.setText(pinfo.getColor());
        }else{
        	articleNumberLayout.setVisibility(View.GONE);
        	sizeLayout.setVisibility(View.GONE);
        	colorLayout.setVisibility(View.GONE);
        }
        
        LPN.setText(pinfo.getContainerno());
        Calculate.setText(pinfo.getAmounttxj());
        Rule.setText(pinfo.getRulename());
        Position.setText(pinfo.getWhitemname());

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
