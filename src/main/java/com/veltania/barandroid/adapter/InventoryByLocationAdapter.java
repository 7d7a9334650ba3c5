/*
 * Binds a list of inventory tasks to rows that show the task name, progress, barcode and creation
 * time, and reuses recycled row views through a view holder.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.InventoryTask;

import java.util.List;

public class InventoryByLocationAdapter extends BaseAdapter {
    private List<InventoryTask> taskList;
    private LayoutInflater mInflater;
    private Context context;

    public InventoryByLocationAdapter(Context context,List<InventoryTask> taskList) {
        this.context = context;
        this.taskList = taskList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;      // 数据id=当前位置
    }

    /**
     * Row views are inflated and looked up only when no recycled view is passed. A recycled view
     * carries its ViewHolder as its tag, so every field is rebound on each call to overwrite the
     * previous row's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InventoryTask info = (InventoryTask) getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // 数据成员自定义格式
            view = mInflater.inflate(R.layout.inventory_by_goods_activity_listview,null);
            viewHolder=new ViewHolder();
            viewHolder.taskname=(TextView)view.findViewById(R.id.taskname);
            viewHolder.plan=(TextView)view.findViewById(R.id.plan);
            viewHolder.cbarcode=(TextView)view.findViewById(R.id.cbarcode);
            viewHolder.createtime=(TextView)view.findViewById(R.id.createtime);
            viewHolder.barcode= (TextView)view.findViewById(R.id.barcode);
            view.setTag(viewHolder);
        }else {
            view=convertView;
            viewHolder=(ViewHolder) view.getTag();
        }
        // This label text is fixed; only the fields below come from the task.
        viewHolder.barcode.setText("库位条码：");
        viewHolder.taskname.setText(info.getTaskname());
        // Progress is shown as worknum/totalnum; for example, 3 done of 10 shows "3/10".
        viewHolder.plan.setText(info.getWorknum()+"/"+info.getTotalnum());
        viewHolder.cbarcode.setText(info.getBarcode());
        viewHolder.createtime.setText(info.getCreatetime());
        return view;
    }

    /**
     * Holds the five text views that are found once per inflated row and stored as that row's tag.
     */
    class ViewHolder{
        TextView taskname;
        TextView plan;
        TextView cbarcode;
        TextView createtime;
        TextView barcode;
    }
}
