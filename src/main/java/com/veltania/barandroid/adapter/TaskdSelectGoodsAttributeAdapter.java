/*
 * Lists GetTaskdInfo items as attribute rows. Each row shows outer id, short name and eight
 * attribute blocks, of which only article number, size and colour are filled from the item. Views
 * are reused from convertView, and the show helper sets both visibility and text for every block
 * on each bind, so a recycled row never keeps an earlier item's values in those blocks. The parent
 * layout of the pres view and the three date blocks are always hidden.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.GetTaskdInfo;

import java.util.List;

public class TaskdSelectGoodsAttributeAdapter extends BaseAdapter {
    /**
     * Held by reference and only read from here.
     */
    private List<GetTaskdInfo> findList;
    private Context context;
    private LayoutInflater mInflater;



    public TaskdSelectGoodsAttributeAdapter(Context context, List<GetTaskdInfo> findList) {
        this.context = context;
        this.findList = findList;
       this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return findList.size();
    }

    @Override
    public Object getItem(int position) {
        return findList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GetTaskdInfo item = findList.get(position);
        View viewItem = null;
        // A new row is inflated only when there is no view to recycle.
        if (convertView == null) {
            viewItem = mInflater.inflate(R.layout.dialog_attribute_item, null);
        } else {
            viewItem = convertView;
        }

        // Looks up the eight attribute blocks and their texts; the task row carries the article
        // number, size and colour (its status is the task's industry flag, the same on every row),
        // so the other blocks and the dates stay hidden.
        LinearLayout managementbar=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute1);
        LinearLayout articleNumberLayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute2);
        LinearLayout sizeLayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute3);
        LinearLayout colorLayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute4);
        LinearLayout statusLayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute5);
        LinearLayout prductionBatchingLayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute6);
        LinearLayout productionDatelayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute7);
        LinearLayout perishablelayout=(LinearLayout)viewItem.findViewById(R.id.layoutAttribute8);
        TextView txtmanagementbar=(TextView)viewItem.findViewById(R.id.attribute1);
        TextView txtArticleNumber=(TextView)viewItem.findViewById(R.id.attribute2);
        TextView txtsize=(TextView)viewItem.findViewById(R.id.attribute3);
        TextView txtcolor=(TextView)viewItem.findViewById(R.id.attribute4);
        TextView txtgoodsstatus=(TextView)viewItem.findViewById(R.id.attribute5);
        TextView txtprductionBatching=(TextView)viewItem.findViewById(R.id.attribute6);
        TextView txtproductionDate=(TextView)viewItem.findViewById(R.id.attribute7);
        TextView txtperishable=(TextView)viewItem.findViewById(R.id.attribute8);

        ((TextView) viewItem.findViewById(R.id.outerid)).setText(item.getOuterid());
        ((TextView) viewItem.findViewById(R.id.gname)).setText(item.getShortname());
        ((View) viewItem.findViewById(R.id.pres).getParent()).setVisibility(View.GONE);
        viewItem.findViewById(R.id.layoutProducedDate).setVisibility(View.GONE);
        viewItem.findViewById(R.id.layoutExpirationDate).setVisibility(View.GONE);
        viewItem.findViewById(R.id.layoutInstockDate).setVisibility(View.GONE);
        // Passing null hides a block and clears its text, so blocks 1 and 5 to 8 are always hidden
        // in this list.
        show(managementbar, txtmanagementbar, null);
        // Article number, size and colour show only when present and not the text "null".
        show(articleNumberLayout, txtArticleNumber, item.getArticleNumber());
        show(sizeLayout, txtsize, item.getSize());
        show(colorLayout, txtcolor, item.getColor());
        show(statusLayout, txtgoodsstatus, null);
        show(prductionBatchingLayout, txtprductionBatching, null);
        show(productionDatelayout, txtproductionDate, null);
        show(perishablelayout, txtperishable, null);
        return viewItem;
    }

    /** Shows the block with the value, or hides it when the value is empty or "null". */
    private void show(LinearLayout layout, TextView text, String value) {
        // Example: "M" shows the block with "M", while "", null or "null" hide it and set its text
        // to empty.
        boolean absent = TextUtils.isEmpty(value) || "null".equals(value);
        layout.setVisibility(absent ? View.GONE : View.VISIBLE);
        text.setText(absent ? "" : value);
    }
}
