/*
 * Shows inventory task lines in an expandable list. Each group row shows one Taskdetail's barcode,
 * name, planned amount and done amount. Its single child row shows more of the same Taskdetail:
 * stock status, a difference amount, identifiers, up to eight attribute blocks and three dates.
 * getGroup and getChild return the same list element. The group checkbox makes selection
 * single-choice across the shared list and switches the caller's submit button between a gray,
 * unclickable state and an active one. notifyDataSetChanged then redraws every row from the
 * updated isSelect flags.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Taskdetail;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class ShenCangInventoryTaskGoodsPreviewAdapter  extends BaseExpandableListAdapter {

    /**
     * Backing list held by reference; the checkbox listener changes its isSelect flags in place,
     * so the caller sees the current selection.
     */
    private List<Taskdetail> barcodeDetailList;
    private Context context;
    private LayoutInflater minflater;
    /**
     * Caller's submit button; this adapter only switches its background and clickability to follow
     * the selection.
     */
    private Button submit;

    public ShenCangInventoryTaskGoodsPreviewAdapter(Context context, List<Taskdetail> barcodeDetailList, Button submit) {
        this.context = context;
        this.barcodeDetailList = barcodeDetailList;
        this.submit = submit;
        this.minflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // The group count follows the list size at call time, so changes the caller makes to the
        // shared list need notifyDataSetChanged before they show.
        return barcodeDetailList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, which shows further fields of the same Taskdetail.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return barcodeDetailList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return barcodeDetailList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are list positions, and the child id is always 0 because there is one child, so ids
        // follow list order.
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
        // Final so that the click listener created below captures this row's task.
        final Taskdetail task = barcodeDetailList.get(groupPosition);
        View view;
        // Views are recycled, so every field and visibility below must be set in both branches, or
        // a previous row's values would show.
        if (convertView != null) {
            view = convertView;
        } else {
            view = minflater.inflate(R.layout.inventory_tasks_list_fitem_shencang, null);
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.select);
        TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
        TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView doneamount = (TextView) view.findViewById(R.id.doneamount);
        TextView ispdadd = (TextView) view.findViewById(R.id.ispdadd);
        ImageView arrows = (ImageView) view.findViewById(R.id.arrows);
        cbarcode.setText(task.getCbarcode());
        goodsname.setText(task.getGoodsname());
        cbarcode.setText(task.getCbarcode());
        // The checkbox mirrors the model flag on each bind, which is what makes the single-choice
        // reset visible after a redraw.
        if (task.getIsSelect()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // Rows with ispdadd "1" show a planned amount of 0 and reveal the ispdadd marker.
        // getIspdadd must not be null, because equals is called on it.
        if (task.getIspdadd().equals("1")) {
            amount.setText("0");
            ispdadd.setVisibility(View.VISIBLE);
        } else {
            ispdadd.setVisibility(View.GONE);
            // With no carry, or a carry of 1 or less, the raw amount string is shown unchanged.
            if (task.getCarry() != null) {
                // When carry is above 1, amount is shown in carry units, with trailing zeros
                // stripped. For example, amount "24" and carry 6 show "4". A result with no exact
                // decimal, such as 10/3, is rounded to DECIMAL64 precision. A
                // non-numeric amount makes the BigDecimal constructor throw.
                if (task.getCarry() > 1) {
                    amount.setText(new BigDecimal(task.getAmount()).divide(new BigDecimal(task.getCarry()), MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
                } else {
                    amount.setText(task.getAmount());
                }
            } else {
                amount.setText(task.getAmount());
            }

        }
        doneamount.setText(task.getDoneamount());
        // Expanded groups get the same #EFEFEF grey as the child row; collapsed ones are set back
        // to white because the view may be recycled from an expanded row.
        if (isExpanded){
            arrows.setBackgroundResource(R.drawable.arrow_up);
            view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }else{
            arrows.setBackgroundResource(R.drawable.arrow_down);
            view.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // A new listener is attached on each bind and replaces the old one, so it always acts on
        // this bind's task and checkbox.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every row's flag first, so at most one Taskdetail is selected. The click
                // has already toggled the box, so isChecked gives its new state.
                for (int i = 0; i < barcodeDetailList.size(); i++) {
                    Taskdetail info = barcodeDetailList.get(i);
                    info.setSelect(false);
                }
                // Unchecking leaves nothing selected, so submit gets the gray background and stops
                // taking clicks. Checking selects only this task and makes submit clickable again.
                if (!checkBox.isChecked()) {
                    task.setSelect(false);
                    submit.setBackground(context.getResources().getDrawable(R.drawable.corner_background_button_gray));
                    submit.setClickable(false);
                } else {
                    task.setSelect(true);
                    submit.setBackground(context.getResources().getDrawable(R.drawable.corner_background_button_mian));
                    submit.setClickable(true);
                }

                // Redraws all rows so that the other checkboxes lose their ticks from the cleared
                // flags.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Taskdetail task = barcodeDetailList.get(groupPosition);
        View view;
        // Same recycling rule as the group view: every block's visibility is set on each bind.
        if (convertView != null) {
            view = convertView;
        } else {
            view = minflater.inflate(R.layout.inventory_tasks_list_citem, null);
        }
        ImageView view1 = (ImageView) view.findViewById(R.id.f_select);
        // The child background is always the grey used for an expanded group.
        view.setBackgroundColor(Color.parseColor("#EFEFEF"));
        TextView stockstatus =(TextView) view.findViewById(R.id.stockstatus);
        TextView de_amount =(TextView) view.findViewById(R.id.de_amount);
        TextView outerid =(TextView) view.findViewById(R.id.outerid);
        TextView propname =(TextView) view.findViewById(R.id.propname);
        TextView clientname =(TextView) view.findViewById(R.id.clientname);
        LinearLayout arrt1_ =(LinearLayout) view.findViewById(R.id.arrt1_);
        TextView attr1 = (TextView) view.findViewById(R.id.attr1);
        LinearLayout arrt2_ =(LinearLayout) view.findViewById(R.id.arrt2_);
        TextView attr2 =(TextView) view.findViewById(R.id.attr2);
        LinearLayout arrt3_ = (LinearLayout) view.findViewById(R.id.arrt3_);
        TextView attr3 =(TextView) view.findViewById(R.id.attr3);
        LinearLayout arrt4_ = (LinearLayout) view.findViewById(R.id.arrt4_);
        TextView attr4 = (TextView) view.findViewById(R.id.attr4);
        LinearLayout arrt5_ = (LinearLayout) view.findViewById(R.id.arrt5_);
        TextView attr5 = (TextView) view.findViewById(R.id.attr5);
        LinearLayout arrt6_ = (LinearLayout) view.findViewById(R.id.arrt6_);
        TextView attr6 =(TextView) view.findViewById(R.id.attr6);
        LinearLayout arrt7_ =(LinearLayout) view.findViewById(R.id.arrt7_);
        TextView attr7 =(TextView) view.findViewById(R.id.attr7);
        LinearLayout arrt8_ =(LinearLayout) view.findViewById(R.id.arrt8_);
        TextView attr8 =(TextView) view.findViewById(R.id.attr8);
        LinearLayout produceddate_ =(LinearLayout) view.findViewById(R.id.produceddate_);
        LinearLayout expirationdate_ =(LinearLayout) view.findViewById(R.id.expirationdate_);
        LinearLayout indate_ =(LinearLayout) view.findViewById(R.id.indate_);
        TextView param1 =(TextView) view.findViewById(R.id.param1);
        TextView param2 =(TextView) view.findViewById(R.id.param2);
        TextView param3 =(TextView) view.findViewById(R.id.param3);
        TextView param4 =(TextView) view.findViewById(R.id.param4);
        TextView param5 =(TextView) view.findViewById(R.id.param5);
        TextView param6 =(TextView) view.findViewById(R.id.param6);
        TextView param7 =(TextView) view.findViewById(R.id.param7);
        TextView param8 =(TextView) view.findViewById(R.id.param8);
        TextView produceddate =(TextView) view.findViewById(R.id.produceddate);
        TextView expirationdate =(TextView) view.findViewById(R.id.expirationdate);
        TextView indate =(TextView) view.findViewById(R.id.indate);

        // Six stock status codes map to string resources. Any other code sets no text, so a
        // recycled view keeps its current text. getStockstatus must not be null.
        if (task.getStockstatus().equals("DJ")) {
            stockstatus.setText(R.string.text_freeze);
        } else if (task.getStockstatus().equals("PS")) {
            stockstatus.setText(R.string.text_damaged);
        } else if (task.getStockstatus().equals("CC")) {
            stockstatus.setText(R.string.text_imperfect);
        } else if (task.getStockstatus().equals("ZC")) {
            stockstatus.setText(R.string.text_normal);
        }  else if (task.getStockstatus().equals("ZJ")) {
            stockstatus.setText(R.string.text_zj);
        } else if (task.getStockstatus().equals("TH")) {
            stockstatus.setText(R.string.text_th);
        }

        // The difference is shown only for finished tasks. For ispdadd "1" rows it is simply the
        // done amount.
        if (task.getFinish()) {

            if (task.getIspdadd().equals("1")) {
                de_amount.setText(task.getDoneamount());
            } else {
                // Example: amount "10" and done "7" show "3"; amount "5" and done "8" also show
                // "3" because of Math.abs. Both strings must parse as int, or Integer.valueOf
                // throws NumberFormatException.
                de_amount.setText(Math.abs(Integer.valueOf(task.getAmount()) - Integer.valueOf(task.getDoneamount())) + "");
            }
        } else {
            // Unfinished tasks show "--" instead of a number.
            de_amount.setText("--");
        }
        outerid.setText(task.getOuterid());
        propname.setText(task.getPropname());
        clientname.setText(task.getClientname());
        // Each of the eight attribute blocks is hidden when its value is empty or the literal text
        // "null". When shown, its label is the matching param followed by a full-width colon.
        if (TextUtils.isEmpty(task.getAttr1()) || task.getAttr1().equals("null")){
            arrt1_.setVisibility(View.GONE);
        }else {
            arrt1_.setVisibility(View.VISIBLE);
            attr1.setText(task.getAttr1());
            param1.setText(task.getParam1() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr2()) || task.getAttr2().equals("null")){
            arrt2_.setVisibility(View.GONE);
        }else {
            arrt2_.setVisibility(View.VISIBLE);
            attr2.setText(task.getAttr2());
            param2.setText(task.getParam2() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr3()) || task.getAttr3().equals("null")){
            arrt3_.setVisibility(View.GONE);
        }else {
            arrt3_.setVisibility(View.VISIBLE);
            attr3.setText(task.getAttr3());
            param3.setText(task.getParam3() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr4()) || task.getAttr4().equals("null")){
            arrt4_.setVisibility(View.GONE);
        }else {
            arrt4_.setVisibility(View.VISIBLE);
            attr4.setText(task.getAttr4());
            param4.setText(task.getParam4() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr5()) || task.getAttr5().equals("null")){
            arrt5_.setVisibility(View.GONE);
        }else {
            arrt5_.setVisibility(View.VISIBLE);
            attr5.setText(task.getAttr5());
            param5.setText(task.getParam5() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr6()) || task.getAttr6().equals("null")){
            arrt6_.setVisibility(View.GONE);
        }else {
            arrt6_.setVisibility(View.VISIBLE);
            attr6.setText(task.getAttr6());
            param6.setText(task.getParam6() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr7()) || task.getAttr7().equals("null")){
            arrt7_.setVisibility(View.GONE);
        }else {
            arrt7_.setVisibility(View.VISIBLE);
            attr7.setText(task.getAttr7());
            param7.setText(task.getParam7() + "：");
        }
        if (TextUtils.isEmpty(task.getAttr8()) || task.getAttr8().equals("null")){
            arrt8_.setVisibility(View.GONE);
        }else {
            arrt8_.setVisibility(View.VISIBLE);
            attr8.setText(task.getAttr8());
            param8.setText(task.getParam8() + "：");
        }

        // The three dates follow the same empty-or-"null" rule but have no label to fill.
        if (TextUtils.isEmpty(task.getProduceddate()) || task.getProduceddate().equals("null")){
            produceddate_.setVisibility(View.GONE);
        }else {
            produceddate_.setVisibility(View.VISIBLE);
            produceddate.setText(task.getProduceddate());
        }

        if (TextUtils.isEmpty(task.getExpirationdate()) || task.getExpirationdate().equals("null")){
            expirationdate_.setVisibility(View.GONE);
        }else {
            expirationdate_.setVisibility(View.VISIBLE);
            expirationdate.setText(task.getExpirationdate());
        }
        if (TextUtils.isEmpty(task.getIndate()) || task.getIndate().equals("null")){
            indate_.setVisibility(View.GONE);
        }else {
            indate_.setVisibility(View.VISIBLE);
            indate.setText(task.getIndate());
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report as not selectable, so only the group checkbox changes selection.
        return false;
    }
}
