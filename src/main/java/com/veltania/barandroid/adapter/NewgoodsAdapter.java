/*
 * Shows Taskdetail records as rows of dialog_xinzeng_item, each with client name, goods name,
 * outer id and prop name. The constructor assigns the task list to a static field. getCount,
 * getItem and getView all read from that static field.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Taskdetail;

import java.util.List;

public class NewgoodsAdapter extends BaseAdapter {
    /**
     * The field is static, so one list is shared by every instance, and constructing another
     * adapter changes what all existing ones read.
     */
    private static List<Taskdetail> tasklist;
    private LayoutInflater mInflater;
    private Context context;


    public NewgoodsAdapter(Context context, List<Taskdetail> tasklist) {
        this.context = context;
        NewgoodsAdapter.tasklist = tasklist;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return tasklist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tasklist.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Inflates only when no recycled view is given; all four fields are overwritten below, so
        // a reused row shows no stale text.
        if (convertView==null) {
            convertView = mInflater.inflate(R.layout.dialog_xinzeng_item, null);
        }

        TextView clientname = (TextView) convertView.findViewById(R.id.clientname);
        TextView goodsname = (TextView) convertView.findViewById(R.id.goodsname);
        TextView outerid = (TextView) convertView.findViewById(R.id.outerid);
        TextView proname = (TextView) convertView.findViewById(R.id.proname);

        clientname.setText(tasklist.get(position).getClientname());
        goodsname.setText(tasklist.get(position).getGoodsname());
        outerid.setText(tasklist.get(position).getOuterid());
        // The proname view is filled from getPropname.
        proname.setText(tasklist.get(position).getPropname());
        return convertView;
    }

}
