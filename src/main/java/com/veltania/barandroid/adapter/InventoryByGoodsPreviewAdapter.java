/*
 * Shows a list of task details as an expandable list in which each detail is one group, and that
 * group's single child shows further fields of the same record. Group rows show the barcode, goods
 * name, expected and done amounts (in carry units when carry is above 1) and a checkbox. Child
 * rows show the difference, a stock status label and the optional attributes and dates. Checkbox
 * state lives in a static array that all instances share and other code reads through
 * getSelectedGroup. A click toggles the clicked group, clears every other group, then redraws the
 * rows so the checkboxes follow the array.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class InventoryByGoodsPreviewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Taskdetail> taskDetailList;
    private LayoutInflater mInflater;
    /**
     * Every getGroupView call reassigns these three views and taskDetail, so they refer to the row
     * drawn most recently, not to any particular group.
     */
    private TextView sum;
    private TextView num;
    private TextView newChar;
    private Taskdetail taskDetail;
    /**
     * Entry i is true when group i is selected. Because the array is static, building a new
     * adapter replaces it for every holder of getSelectedGroup's result.
     */
    private static boolean[] selectedGroup;
    public InventoryByGoodsPreviewAdapter(Context context,List<Taskdetail> taskDetailList) {
        this.context = context;
        this.taskDetailList = taskDetailList;
        mInflater = LayoutInflater.from(context);
        // The array is sized to the list at construction, and group positions index into it later,
        // so the list has to keep this size while the adapter is in use.
        selectedGroup=new boolean[taskDetailList.size()];
        // 初始化 将所有的组中的值设为false
        for (int i = 0; i < taskDetailList.size(); i++) {
            selectedGroup[i] = false;
        }
    }

    /**
     * This constructor leaves the list and inflater null, so counts and views need the
     * two-argument constructor.
     */
    public InventoryByGoodsPreviewAdapter() {
    }

    @Override
    public int getGroupCount() {
        return taskDetailList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, which is the same record as the group, so getChild
        // ignores childPosition.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return taskDetailList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return taskDetailList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, the list only asks for position 0, so this id is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final int index=groupPosition;
        taskDetail = (Taskdetail) taskDetailList.get(groupPosition);
        // A new row is inflated on every call and convertView is not reused, so everything bound
        // below starts from the layout's defaults.
        View view = mInflater.inflate(R.layout.inventory_by_goods_detail_preview_item, null);
        TextView inventoryLocation = (TextView) view.findViewById(R.id.inventoryLocation);
        TextView goodsName = (TextView) view.findViewById(R.id.goodsName);
        sum = (TextView) view.findViewById(R.id.Sum);
        num = (TextView) view.findViewById(R.id.num);
        newChar = (TextView) view.findViewById(R.id.newChar);
        ImageView arrows = (ImageView) view.findViewById(R.id.arrows);
        CheckBox select = (CheckBox) view.findViewById(R.id.select);
        inventoryLocation.setText(taskDetail.getBarcode());
        goodsName.setText(taskDetail.getGoodsname());
        // An ispdadd of "0" hides the newChar marker; any other value leaves the marker as the
        // layout defines it.
        if (taskDetail.getIspdadd().equals("0")) {
            newChar.setVisibility(View.GONE);
        }
        // An amount that is empty or the literal text "null" shows as 0.
        if (!TextUtils.isEmpty(taskDetail.getAmount())&&!taskDetail.getAmount().equals("null")) {
            if (taskDetail.getCarry()!=null&&taskDetail.getCarry()>1){
                // A carry above 1 shows the amount in carry units, e.g. amount 24, carry 6 gives
                // 4. A result that doesn't terminate, e.g. 10 / 3, is rounded to DECIMAL64 precision.
                sum.setText(new BigDecimal(taskDetail.getAmount()).divide(new BigDecimal(taskDetail.getCarry()), MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
            }else {
                sum.setText(taskDetail.getAmount());
            }
        } else {
            sum.setText("0");
        }
        // A missing done amount shows "-", and getChildView shows a difference of 0 for it.
        if (!"null".equals(taskDetail.getDoneamount())&&!TextUtils.isEmpty(taskDetail.getDoneamount())) {
            if (taskDetail.getCarry()!=null&&taskDetail.getCarry()>1){
                num.setText(new BigDecimal(taskDetail.getDoneamount()).divide(new BigDecimal(taskDetail.getCarry()), MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
            }else {
                num.setText(taskDetail.getDoneamount());
            }
        } else {
            num.setText("-");
        }
        if(taskDetail.getIsSelect()){
            select.setChecked(true);
        }else{
            select.setChecked(false);
        }
        // This overrides the isSelect check above, and the isSelect check near the end can turn
        // the box back on. The box therefore ends up checked when either the array entry or
        // isSelect is true.
        if(selectedGroup[groupPosition]){
            select.setChecked(true);
        }else {
            select.setChecked(false);
        }
        select.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View view) {
                // Toggles the clicked group and clears all others, so at most one entry is true
                // afterwards. For example, [true,false,false] becomes [false,false,true] after
                // clicking group 2, and becomes all false after clicking group 0.
                for (int i = 0; i < selectedGroup.length; i++) {
                    if(i==index){
                        if (selectedGroup[i]){
                            selectedGroup[i]=false;
                        }else {
                            selectedGroup[i]=true;
                        }
                    }else{
                        selectedGroup[i]=false;
                    }
                }
                // Rebuilds every group row so that each checkbox is set again from the array.
                notifyDataSetChanged();
            }
        });
        // An expanded group gets an up arrow and a grey background; a collapsed group gets a down
        // arrow and keeps the layout's background.
        if (isExpanded) {
            arrows.setBackgroundResource(R.drawable.arrow_up);
            view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        } else {
            arrows.setBackgroundResource(R.drawable.arrow_down);
        }
        if(taskDetail.getIsSelect()){
            select.setChecked(taskDetail.getIsSelect());
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Taskdetail info = (Taskdetail) taskDetailList.get(groupPosition);
        // Like the group row, this is inflated fresh on every call, so hidden rows below never
        // carry over between groups.
        View view = mInflater.inflate(R.layout.inventory_by_goods_detail_preview_childitem, null);
        TextView status = (TextView) view.findViewById(R.id.status);
        TextView difference = (TextView) view.findViewById(R.id.difference);
        TextView outerid = (TextView) view.findViewById(R.id.outerid);
        TextView propname = (TextView) view.findViewById(R.id.propname);
        TextView clientname = (TextView) view.findViewById(R.id.clientname);
        TextView  produceddate = (TextView) view.findViewById(R.id.produceddate);
        TextView  expirationdate = (TextView) view.findViewById(R.id.expirationdate);
        TextView indate = (TextView) view.findViewById(R.id.indate);
        TextView param1 = (TextView) view.findViewById(R.id.param1);
        TextView param2 = (TextView) view.findViewById(R.id.param2);
        TextView param3 = (TextView) view.findViewById(R.id.param3);
        TextView param4 = (TextView) view.findViewById(R.id.param4);
        TextView param5 = (TextView) view.findViewById(R.id.param5);
        TextView param6 = (TextView) view.findViewById(R.id.param6);
        TextView param7 = (TextView) view.findViewById(R.id.param7);
        TextView param8 = (TextView) view.findViewById(R.id.param8);
        LinearLayout layoutParam1 =(LinearLayout) view.findViewById(R.id.layoutParam1);
        LinearLayout layoutParam2 =(LinearLayout) view.findViewById(R.id.layoutParam2);
        LinearLayout layoutParam3 =(LinearLayout) view.findViewById(R.id.layoutParam3);
        LinearLayout layoutParam4 =(LinearLayout) view.findViewById(R.id.layoutParam4);
        LinearLayout layoutParam5 =(LinearLayout) view.findViewById(R.id.layoutParam5);
        LinearLayout layoutParam6 =(LinearLayout) view.findViewById(R.id.layoutParam6);
        LinearLayout layoutParam7 =(LinearLayout) view.findViewById(R.id.layoutParam7);
        LinearLayout layoutParam8 =(LinearLayout) view.findViewById(R.id.layoutParam8);
        LinearLayout layoutProduceddate =(LinearLayout) view.findViewById(R.id.layoutProduceddate);
        LinearLayout layoutExpirationdate =(LinearLayout) view.findViewById(R.id.layoutExpirationdate);
        LinearLayout layoutIndate =(LinearLayout) view.findViewById(R.id.layoutIndate);
        // Computed from this item's own amounts, in carry units when carry is above 1.
        if ("null".equals(info.getDoneamount()) || TextUtils.isEmpty(info.getDoneamount())) {
            difference.setText("0");
        } else {
            String amount = TextUtils.isEmpty(info.getAmount()) || "null".equals(info.getAmount()) ? "0" : info.getAmount();
            // For example, amount 20 and done 14 with carry 2 give |20-14| = 6, shown as 3. A
            // missing amount counts as 0, so a done amount of 5 with no amount shows 5.
            BigDecimal a = new BigDecimal(amount).subtract(new BigDecimal(info.getDoneamount())).abs();
            if (info.getCarry() != null && info.getCarry() > 1) {
                a = a.divide(new BigDecimal(info.getCarry()), MathContext.DECIMAL64);
            }
            difference.setText(a.stripTrailingZeros().toPlainString());
        }
        // Known stock status codes map to string resources; any other value is shown unchanged.
        if ("DJ".equals(info.getStockstatus())) {
            status.setText(context.getString(R.string.text_freeze));
        }else if ("PS".equals(info.getStockstatus())){
            status.setText(context.getString(R.string.text_damaged));
        }else if ("CC".equals(info.getStockstatus())){
            status.setText(context.getString(R.string.text_imperfect));
        }else if ("ZC".equals(info.getStockstatus())){
            status.setText(context.getString(R.string.text_normal));
        }else if ("ZJ".equals(info.getStockstatus())){
            status.setText(context.getString(R.string.text_zj));
        }else if ("TH".equals(info.getStockstatus())){
            status.setText(context.getString(R.string.text_th));
        }else{
            status.setText(info.getStockstatus());
        }
        outerid.setText(info.getOuterid());
        propname.setText(info.getPropname());
        clientname.setText(info.getClientname());
        // A non-empty difference stored on the record replaces the value computed above.
        if (!TextUtils.isEmpty(info.getDifference())) {
            difference.setText(info.getDifference());
        }
        //参数管理
        if ("false".equals(info.getAutovalue1())){
            param1.setVisibility(View.GONE);
            layoutParam1.setVisibility(View.GONE);
        }else {
            param1.setText(info.getAttr1());
        }
        if ("false".equals(info.getAutovalue2())){
            param2.setVisibility(View.GONE);
            layoutParam2.setVisibility(View.GONE);
        }else {
            param2.setText(info.getAttr2());
        }
        if ("false".equals(info.getAutovalue3())){
            param3.setVisibility(View.GONE);
            layoutParam3.setVisibility(View.GONE);
        }else {
            param3.setText(info.getAttr3());
        }
        if ("false".equals(info.getAutovalue4())){
            param4.setVisibility(View.GONE);
            layoutParam4.setVisibility(View.GONE);
        }else {
            param4.setText(info.getAttr4());
        }
        if ("false".equals(info.getAutovalue5())){
            param5.setVisibility(View.GONE);
            layoutParam5.setVisibility(View.GONE);
        }else {
            param5.setText(info.getAttr5());
        }
        if ("false".equals(info.getAutovalue6())){
            param6.setVisibility(View.GONE);
            layoutParam6.setVisibility(View.GONE);
        }else {
            param6.setText(info.getAttr6());
        }
        if ("false".equals(info.getAutovalue7())){
            param7.setVisibility(View.GONE);
            layoutParam7.setVisibility(View.GONE);
        }else {
            param7.setText(info.getAttr7());
        }
        if ("false".equals(info.getAutovalue8())){
            param8.setVisibility(View.GONE);
            layoutParam8.setVisibility(View.GONE);
        }else {
            param8.setText(info.getAttr8());
        }
        if ("false".equals(info.getProduceddateValue())){
            produceddate.setVisibility(View.GONE);
            layoutProduceddate.setVisibility(View.GONE);
        }else {
            produceddate.setText(info.getProduceddate());
        }
        if ("false".equals(info.getExpirationdateValue())){
            expirationdate.setVisibility(View.GONE);
            layoutExpirationdate.setVisibility(View.GONE);
        }else {
            expirationdate.setText(info.getExpirationdate());
        }
        if ("false".equals(info.getIndateValue())){
            indate.setVisibility(View.GONE);
            layoutIndate.setVisibility(View.GONE);
        }else {
            indate.setText(info.getIndate());
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the live static array, not a copy. Callers see later clicks, and their writes change
     * what the group checkboxes show on the next redraw.
     */
    public static boolean[] getSelectedGroup() {
        return selectedGroup;
    }

}
