/*
 * Drives an expandable list of stock records. Each group row shows quantities, location, a status
 * label and a checkbox, and its one child row shows the same record's details, with empty fields
 * hidden. Selection is single-choice and kept in a static boolean array indexed by group position,
 * which the list constructor resets and getSelectedGroup exposes. Tapping a checkbox rewrites the
 * array and calls notifyDataSetChanged, and getGroupView then rebuilds each checkbox from the
 * array.
 */
package com.veltania.barandroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.onclick.MultipleClickProcess;

import java.util.List;

public class GetStockinfoAdapter extends BaseExpandableListAdapter{
	
	private Context context; 
	
	private List<GetStockInfo> infoList;
	
	/**
	 * Static, so all adapter instances share one array. The most recently constructed list adapter
	 * sets its length, and after any tap it holds at most one true entry.
	 */
	private static boolean selectedGroup[];
	
	private LayoutInflater mInflater;
	
	public GetStockinfoAdapter(Context context,List<GetStockInfo> infoList){
		this.context = context;
		this.infoList = infoList;
		mInflater = LayoutInflater.from(context);
		// Sized to the list at construction, with group positions used as indexes, so the list
		// must not grow afterwards or getGroupView reads past the array's end. Every slot starts
		// false, so a new adapter begins with nothing selected and drops any selection left by an
		// earlier one.
		selectedGroup = new boolean[infoList.size()];
		for (int i = 0; i < infoList.size(); i++) {
			selectedGroup[i] = false;
		}
	}

	/**
	 * Leaves infoList null, so list callbacks on this instance would throw NullPointerException;
	 * the shared selection array is left unchanged.
	 */
	public GetStockinfoAdapter(){}
    
    @Override
    public int getGroupCount() {
        return infoList.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, and getChild returns the group's own record for it.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return infoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	
        return infoList.get(groupPosition);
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
        return false;
    }
    
    @SuppressLint("InflateParams")
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	final int index = groupPosition;
        final GetStockInfo groupinfo = infoList.get(groupPosition);
        
        View view = mInflater.inflate(R.layout.get_stockinfo_listview_item, null);

        CheckBox select = (CheckBox) view.findViewById(R.id.select);
        TextView GoodsName = (TextView)view.findViewById(R.id.GoodsName);
        TextView Num = (TextView)view.findViewById(R.id.Num);
        TextView NumIn = (TextView)view.findViewById(R.id.NumIn);
        TextView Location = (TextView)view.findViewById(R.id.Location);
        TextView Recestatus = (TextView)view.findViewById(R.id.recestatus);
        ImageView Arrows = (ImageView) view.findViewById(R.id.Arrows);
        
        GoodsName.setText(groupinfo.getGname());
        // Quantities show as a total with a second figure in brackets: amount 10 and amounttxj 2
        // give "10(2)". Null values print as "null" through string concatenation.
        Num.setText(groupinfo.getAmount() + "(" + groupinfo.getAmounttxj() + ")");
        NumIn.setText(groupinfo.getAvalnum() + "(" + groupinfo.getAvalnumtxj() + ")");
        Location.setText(groupinfo.getWibarcode());
        // The stock status must not be null, since equals is called on it. ZC, CC, PS, DJ, ZJ and
        // TH map to string resources, and any other code is shown as is.
        if (groupinfo.getStockstatus().equals("ZC")) {
			Recestatus.setText(R.string.text_normal);
		}else if (groupinfo.getStockstatus().equals("CC")) {
			Recestatus.setText(R.string.text_imperfect);
		}else if (groupinfo.getStockstatus().equals("PS")) {
			Recestatus.setText(R.string.text_damaged);
		}else if (groupinfo.getStockstatus().equals("DJ")) {
			Recestatus.setText(R.string.text_freeze);
		}else if(groupinfo.getStockstatus().equals("ZJ")){
			Recestatus.setText(R.string.text_zj);
		}else if (groupinfo.getStockstatus().equals("TH")) {
			Recestatus.setText(R.string.text_th);
		}
        else {
        	Recestatus.setText(groupinfo.getStockstatus());
        }
        // Each checkbox is rebuilt from the shared array on every draw, so the array, not the
        // widget, holds the selection.
        if (selectedGroup[groupPosition]) {
        	select.setChecked(true);
        }else {
        	select.setChecked(false);
		}
        
        select.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// Single choice: the tapped index is toggled and every other index is cleared.
				// With [false, true, false], tapping index 0 gives [true, false, false], while
				// tapping index 1 gives all false.
				for (int i = 0; i < selectedGroup.length; i++) {
					if (i == index) {
						if (selectedGroup[i]) 
						{
							selectedGroup[i] = false;
						}else 
						{
							selectedGroup[i] = true;
						}
					}else {
						selectedGroup[i] = false;
					}
					
				}
				// Redraws every group so the other checkboxes show their cleared entries.
				notifyDataSetChanged();
			}
		});
        
        
        // The background is set only when expanded, because each call inflates a fresh row and
        // collapsed rows keep the layout's own background.
        if(isExpanded){
        	Arrows.setImageResource(R.drawable.arrow_up);
        	view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }else{
        	Arrows.setImageResource(R.drawable.arrow_down);
        }
        return view;
    }
    


    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final GetStockInfo childinfo = infoList.get(groupPosition);
        
        View view = mInflater.inflate(R.layout.get_stockinfo_listview_childitem, null);
        
        TextView businessNum = (TextView)view.findViewById(R.id.businessNum);
        TextView customer = (TextView)view.findViewById(R.id.customer);
        TextView pres = (TextView)view.findViewById(R.id.pres);
        TextView unit = (TextView)view.findViewById(R.id.unit);
        TextView produceddate = (TextView)view.findViewById(R.id.produceddate);
        TextView expirationdate = (TextView)view.findViewById(R.id.expirationdate);
        TextView indate = (TextView)view.findViewById(R.id.indate);
        TextView attribute1 = (TextView)view.findViewById(R.id.attribute1);
        TextView attribute2 = (TextView)view.findViewById(R.id.attribute2);
        TextView attribute3 = (TextView)view.findViewById(R.id.attribute3);
        TextView attribute4 = (TextView)view.findViewById(R.id.attribute4);
        TextView attribute5 = (TextView)view.findViewById(R.id.attribute5);
        TextView attribute6 = (TextView)view.findViewById(R.id.attribute6);
        TextView attribute7 = (TextView)view.findViewById(R.id.attribute7);
        TextView attribute8 = (TextView)view.findViewById(R.id.attribute8);
        
        LinearLayout layoutAttribute1 = (LinearLayout) view.findViewById(R.id.layoutAttribute1);
        LinearLayout layoutAttribute2 = (LinearLayout) view.findViewById(R.id.layoutAttribute2);
        LinearLayout layoutAttribute3 = (LinearLayout) view.findViewById(R.id.layoutAttribute3);
        LinearLayout layoutAttribute4 = (LinearLayout) view.findViewById(R.id.layoutAttribute4);
        LinearLayout layoutAttribute5 = (LinearLayout) view.findViewById(R.id.layoutAttribute5);
        LinearLayout layoutAttribute6 = (LinearLayout) view.findViewById(R.id.layoutAttribute6);
        LinearLayout layoutAttribute7 = (LinearLayout) view.findViewById(R.id.layoutAttribute7);
        LinearLayout layoutAttribute8 = (LinearLayout) view.findViewById(R.id.layoutAttribute8);
        LinearLayout layoutProduceddate = (LinearLayout) view.findViewById(R.id.layoutProduceddate);
        LinearLayout layoutExpirationdate = (LinearLayout) view.findViewById(R.id.layoutExpirationdate);
        LinearLayout layoutIndate = (LinearLayout) view.findViewById(R.id.layoutIndate);
        
        // Outer id, client name and pres are set whatever their value, with no hiding.
        businessNum.setText(childinfo.getOuterid());
        customer.setText(childinfo.getClientname());
        pres.setText(childinfo.getPres());
        // A null unit name shows as an empty string instead of hiding the field.
        unit.setText(childinfo.getUnitname()==null ? "" : childinfo.getUnitname());
        // An optional field is shown only when it is not null, not empty and not the literal text
        // "null". Otherwise its whole layout is set to GONE so it takes no space. The same test
        // repeats for all eight attributes and the three dates.
        if (!TextUtils.isEmpty(childinfo.getAttribute1()) && !childinfo.getAttribute1().equals("null")) {
        	attribute1.setText(childinfo.getAttribute1());
        }else {
        	layoutAttribute1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute2()) && !childinfo.getAttribute2().equals("null")) {
        	attribute2.setText(childinfo.getAttribute2());	
        }else {
            layoutAttribute2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute3()) && !childinfo.getAttribute3().equals("null")) {
        	attribute3.setText(childinfo.getAttribute3());
        }else {
        	layoutAttribute3.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute4()) && !childinfo.getAttribute4().equals("null")) {
        	attribute4.setText(childinfo.getAttribute4());	
        }else {
            layoutAttribute4.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute5()) && !childinfo.getAttribute5().equals("null")) {
        	attribute5.setText(childinfo.getAttribute5());	
        }else {
            layoutAttribute5.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute6()) && !childinfo.getAttribute6().equals("null")) {
        	attribute6.setText(childinfo.getAttribute6());
        }else {
        	layoutAttribute6.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute7()) && !childinfo.getAttribute7().equals("null")) {
        	attribute7.setText(childinfo.getAttribute7());
        }else {
        	layoutAttribute7.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getAttribute8()) && !childinfo.getAttribute8().equals("null")) {
        	attribute8.setText(childinfo.getAttribute8());
        }else {
        	layoutAttribute8.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getProduceddate()) && !childinfo.getProduceddate().equals("null")) {
        	produceddate.setText(childinfo.getProduceddate());	
        }else {
        	layoutProduceddate.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getExpirationdate()) && !childinfo.getExpirationdate().equals("null")) {
        	expirationdate.setText(childinfo.getExpirationdate());	
        }else {
        	layoutExpirationdate.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(childinfo.getIndate()) && !childinfo.getIndate().equals("null")) {
        	indate.setText(childinfo.getIndate());	
        }else {
        	layoutIndate.setVisibility(View.GONE);
        }
        
        
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Returns the shared static array itself, not a copy, so callers see later taps, and writes
     * they make change the adapter's selection. It is null until a list constructor has run.
     */
    public static boolean[] getSelectedGroup() 
    {
		return selectedGroup;
	}

}
