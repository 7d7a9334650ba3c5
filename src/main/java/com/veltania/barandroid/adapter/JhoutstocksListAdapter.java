/*
 * Lists Jhoutstocks entries with the recipient name, dispatch code, a 1-based row number and a
 * flow-step marker. getView reuses the recycled view when given one and fills it from the entry at
 * that position.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.Jhoutstocks;

import java.util.ArrayList;

public class JhoutstocksListAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private Context context;
	private ArrayList<Jhoutstocks> tp;

	public JhoutstocksListAdapter(Context context, ArrayList<Jhoutstocks> tp) {
		this.context = context;
		this.tp = tp;
		this.minflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return tp.size();
	}

	@Override
	public Object getItem(int position) {
		return tp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = minflater.inflate(R.layout.packing_jhoutstockslist_item_task,
					null);
		}
		Jhoutstocks task = tp.get(position);

		TextView tousername = (TextView) view.findViewById(R.id.tousername);
		TextView dispatchcode = (TextView) view.findViewById(R.id.dispatchcode);
		TextView basketid = (TextView) view.findViewById(R.id.basketid);
		TextView flowstepcode = (TextView) view.findViewById(R.id.flowstepcode);
		// The marker is shown when the flow step code parses to 600 or more, e.g. "650", and
		// hidden below that, e.g. "300". A null code leaves the visibility unchanged, and
		// Integer.valueOf throws NumberFormatException for non-numeric text.
		if (task.getFlowstepcode() != null) {
			if (Integer.valueOf(task.getFlowstepcode()) >= 600) {
				flowstepcode.setVisibility(View.VISIBLE);
			} else {
				flowstepcode.setVisibility(View.GONE);
			}
		}

		tousername.setText(task.getTousername());
		dispatchcode.setText(task.getDispatchcode());
		// The addition happens before string concatenation, so position 0 shows "1" and position 4
		// shows "5".
		basketid.setText(position + 1 + "");

		return view;
	}
}
