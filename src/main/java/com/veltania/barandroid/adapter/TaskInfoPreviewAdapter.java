/*
 * Shows GetTaskdInfo items in an expandable list. Each group row shows a barcode, short name and
 * amount with a checkbox. Its one child row shows the done amount, the same amount again, a
 * barcode and, when status is "1", article number, size and colour. A new view is inflated on
 * every call instead of reusing convertView. Checkbox clicks toggle each item's isSelect flag on
 * its own, so several items can be selected at once, and then redraw the list.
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

public class TaskInfoPreviewAdapter extends BaseExpandableListAdapter {

    private List<GetTaskdInfo> pinfoList;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds the item bound last by getGroupView; the click listener reads the list by position,
     * not this field.
     */
    private GetTaskdInfo pinfo;

    public TaskInfoPreviewAdapter(Context context,List<GetTaskdInfo> datas){
        this.context=context;
        this.pinfoList=datas;
        this.mInflater=LayoutInflater.from(context);
    }


    @Override
    public int getGroupCount() {
        // One group per list item, counted at call time.
        return pinfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child showing more of the same item.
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

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        pinfo=pinfoList.get(groupPosition);
        // A fresh view is inflated on every call, so fields left untouched below keep the layout's
        // defaults rather than another row's values.
        View view = mInflater.inflate(R.layout.taskd_info_preview_listview_item,null);
        TextView cbarcode=(TextView) view.findViewById(R.id.cbarcode);
        TextView shortname=(TextView) view.findViewById(R.id.shortname);
        TextView amount=(TextView) view.findViewById(R.id.amount);
        ImageView arrows=(ImageView) view.findViewById(R.id.arrows);
        CheckBox select=(CheckBox)view.findViewById(R.id.select);
        cbarcode.setText(pinfo.getCbarcode());
        shortname.setText(pinfo.getShortname());
        amount.setText(pinfo.getAmounttxj());

        // Only a selected item sets the box; an unselected one keeps the state it has after fresh
        // inflation.
        if (pinfo.getIsSelect()) {
            select.setChecked(pinfo.getIsSelect());
        }


        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only this position's flag; other items are not cleared, so several can be
                // selected.
                if (pinfoList.get(groupPosition).getIsSelect()){
                    pinfoList.get(groupPosition).setIsSelect(false);
                } else{
                    pinfoList.get(groupPosition).setIsSelect(true);
                }
                notifyDataSetChanged();
            }
        });

        // Only expanded groups get the grey background; collapsed ones keep the layout's
        // background because the view is new.
        if (isExpanded){
            arrows.setBackgroundResource(R.drawable.arrow_up);
            view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }else{
            arrows.setBackgroundResource(R.drawable.arrow_down);
        }
        return view;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GetTaskdInfo findInfo = pinfoList.get(groupPosition);
        View view = mInflater.inflate(R.layout.taskd_info_preview_listview_childitem,null);
        view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        TextView doneamount=(TextView)view.findViewById(R.id.doneamount);
        TextView unitConversion=(TextView)view.findViewById(R.id.unitConversion);
        TextView wbarcode=(TextView)view.findViewById(R.id.wbarcode);
        TextView articleNumber=(TextView)view.findViewById(R.id.articleNumber);
        TextView size=(TextView)view.findViewById(R.id.size);
        TextView color=(TextView)view.findViewById(R.id.color);
        LinearLayout articleNumberLayout=(LinearLayout)view.findViewById(R.id.articleNumberLayout);
        LinearLayout sizeLayout=(LinearLayout)view.findViewById(R.id.sizeLayout);
        LinearLayout colorLayout=(LinearLayout)view.findViewById(R.id.colorLayout);
        doneamount.setText(findInfo.getDoneamount());
        // The unit conversion field shows the same amounttxj value as the group's amount.
        unitConversion.setText(findInfo.getAmounttxj());
        wbarcode.setText(findInfo.getWbarcode());
        // Status "1" fills the three fields; any other status hides their blocks. getStatus must
        // not be null, because equals is called on it.
        if (findInfo.getStatus().equals("1")) {
            articleNumber.setText(findInfo.getArticleNumber());
            size.setText(findInfo.getSize());
            color.setText(findInfo.getColor());
        } else {
            articleNumberLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report as selectable.
        return true;
    }

}
