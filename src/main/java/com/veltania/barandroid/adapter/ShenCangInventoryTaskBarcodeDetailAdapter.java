/*
 * Lists Taskdetail barcode lines for an inventory task. Each row shows the done amount, the
 * expected amount scaled by the item's carry, a translated stock status, optional attributes and
 * dates, and a selection checkbox. getView reuses convertView when given, fills every field from
 * the item, and wires the checkbox so that after a click at most one item in the list is marked
 * selected. The selection lives in the Taskdetail objects, not in the views, so after
 * notifyDataSetChanged each row redraws its checkbox from getIsSelect(). The list is the caller's
 * own reference, so the caller sees selection changes directly.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Taskdetail;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

public class ShenCangInventoryTaskBarcodeDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater minflater;
    /**
     * The caller's list itself, not a copy made here; the checkbox listener changes the select
     * flag of its items, which the caller can then read.
     */
    private List<Taskdetail> barcodeDetailList;

    public ShenCangInventoryTaskBarcodeDetailAdapter(Context context, List<Taskdetail> barcodeDetailList) {
        this.context = context;
        this.barcodeDetailList = barcodeDetailList;
        minflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // getCount follows the list's current size, so items the caller adds or removes show after
        // notifyDataSetChanged.
        return barcodeDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return barcodeDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // final so the click listener created below can refer to this row's item.
        final Taskdetail task = barcodeDetailList.get(position);
        View view;

        // Recycled views keep earlier GONE settings; the date rows are set VISIBLE again below,
        // while the attribute rows are not, as their whole block is always hidden.
        if (convertView == null) {
            view = minflater.inflate(R.layout.activity_inventory_task_detail_listview_shencang, null, false);
        } else {
            view = convertView;
        }

        // Lookups run on every bind since no view holder is kept.
        TextView inventoryAmount = (TextView) view.findViewById(R.id.inventoryAmount);
        CheckBox select = (CheckBox) view.findViewById(R.id.select);
        TextView number = (TextView) view.findViewById(R.id.number);
        TextView status = (TextView) view.findViewById(R.id.status);

        TextView attribute = (TextView) view.findViewById(R.id.attribute);

        LinearLayout layoutProduceddate = (LinearLayout) view.findViewById(R.id.layoutProduceddate);
        LinearLayout layoutExpirationdate = (LinearLayout) view.findViewById(R.id.layoutExpirationdate);
        LinearLayout layoutIndate = (LinearLayout) view.findViewById(R.id.layoutIndate);

        LinearLayout layoutAttribute = (LinearLayout) view.findViewById(R.id.layoutAttribute);
        LinearLayout layoutAttribute1 = (LinearLayout) view.findViewById(R.id.layoutAttribute1);
        LinearLayout layoutAttribute2 = (LinearLayout) view.findViewById(R.id.layoutAttribute2);
        LinearLayout layoutAttribute3 = (LinearLayout) view.findViewById(R.id.layoutAttribute3);
        LinearLayout layoutAttribute4 = (LinearLayout) view.findViewById(R.id.layoutAttribute4);
        LinearLayout layoutAttribute5 = (LinearLayout) view.findViewById(R.id.layoutAttribute5);
        LinearLayout layoutAttribute6 = (LinearLayout) view.findViewById(R.id.layoutAttribute6);
        LinearLayout layoutAttribute7 = (LinearLayout) view.findViewById(R.id.layoutAttribute7);
        LinearLayout layoutAttribute8 = (LinearLayout) view.findViewById(R.id.layoutAttribute8);

        TextView attribute1 = (TextView) view.findViewById(R.id.attribute1);
        TextView attribute2 = (TextView) view.findViewById(R.id.attribute2);
        TextView attribute3 = (TextView) view.findViewById(R.id.attribute3);
        TextView attribute4 = (TextView) view.findViewById(R.id.attribute4);
        TextView attribute5 = (TextView) view.findViewById(R.id.attribute5);
        TextView attribute6 = (TextView) view.findViewById(R.id.attribute6);
        TextView attribute7 = (TextView) view.findViewById(R.id.attribute7);
        TextView attribute8 = (TextView) view.findViewById(R.id.attribute8);

        TextView parameter1 = (TextView) view.findViewById(R.id.parameter1);
        TextView parameter2 = (TextView) view.findViewById(R.id.parameter2);
        TextView parameter3 = (TextView) view.findViewById(R.id.parameter3);
        TextView parameter4 = (TextView) view.findViewById(R.id.parameter4);
        TextView parameter5 = (TextView) view.findViewById(R.id.parameter5);
        TextView parameter6 = (TextView) view.findViewById(R.id.parameter6);
        TextView parameter7 = (TextView) view.findViewById(R.id.parameter7);
        TextView parameter8 = (TextView) view.findViewById(R.id.parameter8);

        TextView produceddate = (TextView) view.findViewById(R.id.produceddate);
        TextView expirationdate = (TextView) view.findViewById(R.id.expirationdate);
        TextView indate = (TextView) view.findViewById(R.id.indate);

        // number and status get a first value here that the checks below replace: number by the
        // carry rule, status by the code lookup.
        inventoryAmount.setText(task.getDoneamount());
        number.setText(task.getAmount());
        status.setText(task.getStockstatus());
        // The checkbox is set from the model on every bind, so a recycled row never shows the
        // check of the item it held before.
        if (task.getIsSelect()) {
            select.setChecked(true);
        } else {
            select.setChecked(false);
        }
        // An empty or "null" amount shows as "0" rather than blank.
        if (TextUtils.isEmpty(task.getAmount()) || "null".equals(task.getAmount())) {
            number.setText("0");
        } else {
            // Only a carry above 1 scales the amount; null, zero, negative and 1 leave it as is,
            // which also keeps the division below from ever seeing zero.
            if (task.getCarry() == null || task.getCarry() <= 1) {
                number.setText(task.getAmount());
            } else {
                // The amount is divided by carry and trailing zeros stripped, e.g. 24 / 12 gives
                // "2". A quotient that does not terminate, e.g. 10 / 3, is rounded to DECIMAL64
                // precision, and a non-numeric amount is shown as is.
                try {
                    // intValue() drops any fractional part of carry before dividing.
                    number.setText(new BigDecimal(task.getAmount()).divide(new BigDecimal(task.getCarry().intValue()), MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
                } catch (NumberFormatException e) {
                    number.setText(task.getAmount());
                }
            }
        }
        // Known two-letter stock codes map to localized strings, e.g. "ZC" shows text_normal and
        // "DJ" shows text_freeze; any other code, including null, is shown as given, with null
        // appearing as empty text.
        String stockStatus = task.getStockstatus();
        if ("DJ".equals(stockStatus)) {
            status.setText(context.getString(R.string.text_freeze));
        } else if ("PS".equals(stockStatus)) {
            status.setText(context.getString(R.string.text_damaged));
        } else if ("CC".equals(stockStatus)) {
            status.setText(context.getString(R.string.text_imperfect));
        } else if ("ZC".equals(stockStatus)) {
            status.setText(context.getString(R.string.text_normal));
        } else if ("ZJ".equals(stockStatus)) {
            status.setText(context.getString(R.string.text_zj));
        } else if ("TH".equals(stockStatus)) {
            status.setText(context.getString(R.string.text_th));
        } else {
            status.setText(stockStatus);
        }

        layoutAttribute.setVisibility(View.GONE);
        // Each attribute that is neither empty nor "null" still gets its value and a label made of
        // its param plus a full-width colon. For example, param1 "Color" with attr1 "red" gives
        // "Color：" and "red", though the enclosing block stays hidden.
        if (!TextUtils.isEmpty(task.getAttr1()) && !task.getAttr1().equals("null")) {
            attribute1.setText(task.getAttr1());
            parameter1.setText(task.getParam1() + "：");
        } else {
            layoutAttribute1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr2()) && !task.getAttr2().equals("null")) {
            attribute2.setText(task.getAttr2());
            parameter2.setText(task.getParam2() + "：");
        } else {
            layoutAttribute2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr3()) && !task.getAttr3().equals("null")) {
            attribute3.setText(task.getAttr3());
            parameter3.setText(task.getParam3() + "：");
        } else {
            layoutAttribute3.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr4()) && !task.getAttr4().equals("null")) {
            attribute4.setText(task.getAttr4());
            parameter4.setText(task.getParam4() + "：");
        } else {
            layoutAttribute4.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr5()) && !task.getAttr5().equals("null")) {
            attribute5.setText(task.getAttr5());
            parameter5.setText(task.getParam5() + "：");
        } else {
            layoutAttribute5.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr6()) && !task.getAttr6().equals("null")) {
            attribute6.setText(task.getAttr6());
            parameter6.setText(task.getParam6() + "：");
        } else {
            layoutAttribute6.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr7()) && !task.getAttr7().equals("null")) {
            attribute7.setText(task.getAttr7());
            parameter7.setText(task.getParam7() + "：");
        } else {
            layoutAttribute7.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(task.getAttr8()) && !task.getAttr8().equals("null")) {
            attribute8.setText(task.getAttr8());
            parameter8.setText(task.getParam8() + "：");
        } else {
            layoutAttribute8.setVisibility(View.GONE);
        }

        // A date row hides when its companion Value flag is the text "false" or the date itself is
        // empty; otherwise it is made VISIBLE again and filled with the date as stored.
        if ("false".equals(task.getProduceddateValue()) || TextUtils.isEmpty(task.getProduceddate())) {
            layoutProduceddate.setVisibility(View.GONE);
        } else {
            layoutProduceddate.setVisibility(View.VISIBLE);
            produceddate.setText(task.getProduceddate());
        }
        if ("false".equals(task.getExpirationdateValue()) || TextUtils.isEmpty(task.getExpirationdate())) {
            layoutExpirationdate.setVisibility(View.GONE);
        } else {
            layoutExpirationdate.setVisibility(View.VISIBLE);
            expirationdate.setText(task.getExpirationdate());
        }
        if ("false".equals(task.getIndateValue()) || TextUtils.isEmpty(task.getIndate())) {
            layoutIndate.setVisibility(View.GONE);
        } else {
            layoutIndate.setVisibility(View.VISIBLE);
            indate.setText(task.getIndate());
        }

        // Single selection: clear every row, then apply this row's checkbox state
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a click always acts on the item this
                // row now shows. Clearing all items first keeps at most one selected. The clicked
                // item then takes the checkbox state, which the CheckBox has already toggled
                // before onClick runs, so clicking a checked box leaves nothing selected.
                for (int i = 0; i < barcodeDetailList.size(); i++) {
                    Taskdetail info = barcodeDetailList.get(i);
                    info.setSelect(false);
                }
                if (!select.isChecked()) {
                    task.setSelect(false);
                } else {
                    task.setSelect(true);
                }
                // Rebinding all rows redraws each checkbox from its flag, which is how the
                // previously checked row loses its check.
                notifyDataSetChanged();
            }
        });

        // When a row was reused, this returns that row, refilled for this position.
        return view;
    }
}
