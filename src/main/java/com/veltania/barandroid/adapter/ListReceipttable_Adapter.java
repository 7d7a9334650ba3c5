/*
 * Binds a list of Instocks records to rows of list_receipt_item. Each row shows the record's from
 * code, gnum and name, plus two status fields. The adapter keeps the caller's list rather than a
 * copy, so getCount follows that list's current size. Both status values arrive as strings and
 * pass through the same code-to-label table, and a code outside the table is shown as its raw
 * text.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Instocks;

import java.util.ArrayList;

public class ListReceipttable_Adapter extends BaseAdapter {
    private ArrayList<Instocks> Instocks_list;
    private LayoutInflater minflater;
    private Context mcontext;

    public ListReceipttable_Adapter(Context context, ArrayList<Instocks> Instocks) {
        this.mcontext = context;
        this.Instocks_list = Instocks;
        minflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Instocks_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Hands back the position itself rather than the Instocks record, so getItemAtPosition on
        // the owning list yields an Integer.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is, and every field is set again below, so no text from an
        // earlier row survives.
        if(view == null)
            view = minflater.inflate(R.layout.list_receipt_item,null);
        Instocks receipt_item= Instocks_list.get(i);

        TextView fromcodeI = (TextView) view.findViewById(R.id.fromcodeI);
        TextView gnumI = (TextView) view.findViewById(R.id.gnumI);
        TextView nameI = (TextView) view.findViewById(R.id.nameI);
        TextView firststatusI = (TextView) view.findViewById(R.id.firststatusI);
        TextView laststatusI = (TextView) view.findViewById(R.id.laststatusI);

        fromcodeI.setText(receipt_item.getFromcode());
        gnumI.setText(receipt_item.getGnum());
        nameI.setText(receipt_item.getName());


        // Example: "300" parses to 300 and picks its fixed label, while "150" matches no case and
        // is shown as "150". A null or non-numeric status makes parseInt throw
        // NumberFormatException out of getView.
        switch (Integer.parseInt(receipt_item.getFirststatus())){
            case 91:firststatusI.setText("待提交");break;
            case 92:firststatusI.setText("待初审");break;
            case 93:firststatusI.setText("待终审");break;
            case 100:firststatusI.setText("待收货");break;
            case 200:firststatusI.setText("待定位");break;
            case 300:firststatusI.setText("待上架");break;
            case 400:firststatusI.setText("上架中");break;
            case 500:firststatusI.setText("已上架");break;
            default:firststatusI.setText(receipt_item.getFirststatus());
        }

        // The last status follows the same eight codes and labels as the first status switch, with
        // the same fallback to the raw text.
        switch (Integer.parseInt(receipt_item.getLaststatus())){
            case 91:    laststatusI.setText("待提交");   break;
            case 92:    laststatusI.setText("待初审");   break;
            case 93:    laststatusI.setText("待终审");   break;
            case 100:   laststatusI.setText("待收货");   break;
            case 200:   laststatusI.setText("待定位");   break;
            case 300:   laststatusI.setText("待上架");   break;
            case 400:   laststatusI.setText("上架中");   break;
            case 500:   laststatusI.setText("已上架");   break;
            default:laststatusI.setText(receipt_item.getLaststatus());
        }

        return view;
    }


}
