/*
 * Feeds an ExpandableListView from a list of GetTaskdInfo records, with one group per record and
 * exactly one child per group that reuses the same record. The group row shows the barcode, short
 * name and amount, a status label chosen from the done amount, and a checkbox. Clicking the
 * checkbox flips that record's select flag in the shared list and calls notifyDataSetChanged, so
 * every row is rebuilt from the list. The child row shows the detail fields and hides the
 * article-number, size and colour rows unless the status is "1".
 */
package com.veltania.barandroid.adapter;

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
import com.veltania.barandroid.model.GetTaskdInfo;

import java.util.List;

public class WLMTaskInfoPreviewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	
	private List<GetTaskdInfo> pinfoList;
	private Context context;
	/**
	 * Holds the record of the group drawn most recently and is overwritten on every getGroupView
	 * call, so only that method reads it.
	 */
	private GetTaskdInfo pinfo;

	public WLMTaskInfoPreviewAdapter(Context context,
			List<GetTaskdInfo> datas) {
		this.context = context;
		this.pinfoList = datas;
		mInflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return pinfoList.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Every group has a single detail row, so getChild returns the group's own record whatever
		// childPosition is.
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return pinfoList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return pinfoList.get(groupPosition);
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

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		pinfo = pinfoList.get(groupPosition);
		
		View view = mInflater.inflate(
				R.layout.wlm_taskd_info_preview_listview_item, null);
		TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
		TextView shortname = (TextView) view.findViewById(R.id.shortname);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		ImageView arrows = (ImageView) view.findViewById(R.id.arrows);
		
		CheckBox select = (CheckBox) view.findViewById(R.id.select);
		final TextView recestatus = (TextView) view.findViewById(R.id.recestatus);
		
		System.out.println(pinfo.getDoneamount());
		
		// A done amount of exactly the string "0" gets the first label; any other string, "0.0"
		// included, gets the second.
		if(pinfo.getDoneamount().equals("0")){
			//待完成
			recestatus.setText("待移库");
		}else{
			recestatus.setText("已移库");
		}

		cbarcode.setText(pinfo.getCbarcode());
		shortname.setText(pinfo.getShortname());
		amount.setText(pinfo.getAmounttxj());
		
		// Only a true flag is pushed to the checkbox, because a freshly inflated row starts
		// unchecked and false needs no call.
		if(pinfo.getIsSelect()){
			select.setChecked(pinfo.getIsSelect());
		}
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads through groupPosition rather than pinfo, because by the time the click
				// arrives pinfo holds whichever group was drawn last.
				if(pinfoList.get(groupPosition).getIsSelect()){
					pinfoList.get(groupPosition).setIsSelect(false);
				}else{
					pinfoList.get(groupPosition).setIsSelect(true);
				}
				// Rebuilds every row so the checkboxes are redrawn from the updated flags.
				notifyDataSetChanged();
			}
		});
		
		// An expanded group gets the up arrow and the same grey as its child row, so the two read
		// as one block.
		if (isExpanded){
			arrows.setBackgroundResource(R.drawable.arrow_up);
			view.setBackgroundColor(Color.parseColor("#EFEFEF"));
		}else{
			arrows.setBackgroundResource(R.drawable.arrow_down);
		}
		return view;
		
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		GetTaskdInfo info = pinfoList.get(groupPosition);
		View view = mInflater.inflate(
				R.layout.taskd_info_preview_listview_childitem, null);
		view.setBackgroundColor(Color.parseColor("#EFEFEF"));
		TextView doneamount = (TextView) view.findViewById(R.id.doneamount);
		TextView unitConversion = (TextView) view.findViewById(R.id.unitConversion);
		TextView wbarcode = (TextView) view.findViewById(R.id.wbarcode);

		TextView articleNumber = (TextView) view
				.findViewById(R.id.articleNumber);
		TextView size = (TextView) view.findViewById(R.id.size);
		TextView color = (TextView) view.findViewById(R.id.color);

		LinearLayout articleNumberLayout = (LinearLayout) view
				.findViewById(R.id.articleNumberLayout);
		LinearLayout sizeLayout = (LinearLayout) view
				.findViewById(R.id.sizeLayout);
		LinearLayout colorLayout = (LinearLayout) view
				.findViewById(R.id.colorLayout);

		
		doneamount.setText(info.getDoneamount());
		unitConversion.setText(info.getAmounttxj());
		wbarcode.setText(info.getWbarcode());

		// Status "1" fills the article number, size and colour; any other status collapses those
		// three rows with GONE so they take no space.
		if (info.getStatus().equals("1")) {
			articleNumber.setText(info.getArticleNumber());
			size.setText(info.getSize());
			color.setText(info.getColor());
		} else {
			articleNumberLayout.setVisibility(View.GONE);
			sizeLayout.setVisibility(View.GONE);
			colorLayout.setVisibility(View.GONE);
		}
		return view;
	}

	

}
