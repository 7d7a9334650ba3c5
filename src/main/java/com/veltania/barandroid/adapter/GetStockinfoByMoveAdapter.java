/*
 * Shows a list of stock records, one row per record, with its business number, client, pres, unit,
 * up to eight attributes and the produced, expiration and in dates. A new row is inflated on every
 * call, and the adapter keeps no state beyond the list and the inflater. Any attribute or date
 * that is empty, null or the literal text "null" has its whole container hidden rather than shown
 * blank.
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
import com.veltania.barandroid.model.GetStockInfo;

import java.util.List;

public class GetStockinfoByMoveAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so edits the caller makes to this list show up in getCount
	 * and getView the next time the list redraws.
	 */
	private List<GetStockInfo> infoList ;
	private Context context;

	//视图构造器
	private LayoutInflater mInflater;

	public GetStockinfoByMoveAdapter(Context context, List<GetStockInfo> infoList) {
		this.context=context;
		this.infoList=infoList;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The size is read at call time, so the row count follows the live list, and a null list
		// throws here.
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {

		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids shift whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
		GetStockInfo childinfo = infoList.get(position);
		// The recycled convertView is ignored and a new row is inflated each time. Every container
		// therefore starts out visible, which is why the branches below only ever set GONE and
		// never set VISIBLE back.
		convertView = mInflater.inflate(R.layout.get_stockinfo_listview_childitem, null);
		

		TextView businessNum = (TextView) convertView.findViewById(R.id.businessNum);
		TextView customer = (TextView) convertView.findViewById(R.id.customer);
		TextView pres=(TextView) convertView.findViewById(R.id.pres);
		TextView unit = (TextView) convertView.findViewById(R.id.unit);
		
		TextView produceddate = (TextView) convertView.findViewById(R.id.produceddate);
		TextView expirationdate = (TextView) convertView.findViewById(R.id.expirationdate);
		TextView indate = (TextView) convertView.findViewById(R.id.indate);
		
		TextView attribute1 = (TextView) convertView.findViewById(R.id.attribute1);
		TextView attribute2 = (TextView) convertView.findViewById(R.id.attribute2);
		TextView attribute3 = (TextView) convertView.findViewById(R.id.attribute3);
		TextView attribute4 = (TextView) convertView.findViewById(R.id.attribute4);
		TextView attribute5 = (TextView) convertView.findViewById(R.id.attribute5);
		TextView attribute6 = (TextView) convertView.findViewById(R.id.attribute6);
		TextView attribute7 = (TextView) convertView.findViewById(R.id.attribute7);
		TextView attribute8 = (TextView) convertView.findViewById(R.id.attribute8);
		
		LinearLayout layoutAttribute1=(LinearLayout) convertView.findViewById(R.id.layoutAttribute1);
		LinearLayout layoutAttribute2=(LinearLayout) convertView.findViewById(R.id.layoutAttribute2);
		LinearLayout layoutAttribute3=(LinearLayout) convertView.findViewById(R.id.layoutAttribute3);
		LinearLayout layoutAttribute4=(LinearLayout) convertView.findViewById(R.id.layoutAttribute4);
		LinearLayout layoutAttribute5=(LinearLayout) convertView.findViewById(R.id.layoutAttribute5);
		LinearLayout layoutAttribute6=(LinearLayout) convertView.findViewById(R.id.layoutAttribute6);
		LinearLayout layoutAttribute7=(LinearLayout) convertView.findViewById(R.id.layoutAttribute7);
		LinearLayout layoutAttribute8=(LinearLayout) convertView.findViewById(R.id.layoutAttribute8);
		
		LinearLayout layoutProduceddate=(LinearLayout) convertView.findViewById(R.id.layoutProduceddate);
		LinearLayout layoutExpirationdate=(LinearLayout) convertView.findViewById(R.id.layoutExpirationdate);
		LinearLayout layoutIndate=(LinearLayout) convertView.findViewById(R.id.layoutIndate);
		
		
		businessNum.setText(childinfo.getOuterid());
		customer.setText(childinfo.getClientname());
		pres.setText(childinfo.getPres());
		// A null unit name is shown as empty text, while the other three fields are passed to
		// setText unchanged.
		unit.setText(childinfo.getUnitname()==null?"":childinfo.getUnitname());
		
		
		// TextUtils.isEmpty is true for both null and "", and because || short-circuits, equals
		// runs only on a non-null value. For example, "null" hides layoutAttribute1 and "A12"
		// shows it with that text. The seven blocks that follow use the same rule.
		if(TextUtils.isEmpty(childinfo.getAttribute1())||childinfo.getAttribute1().equals("null")){
			layoutAttribute1.setVisibility(View.GONE);
		}else
		{
			attribute1.setText(childinfo.getAttribute1());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute2())||childinfo.getAttribute2().equals("null")){
			layoutAttribute2.setVisibility(View.GONE);
		}else
		{
			attribute2.setText(childinfo.getAttribute2());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute3())||childinfo.getAttribute3().equals("null")){
			layoutAttribute3.setVisibility(View.GONE);
		}else
		{
			attribute3.setText(childinfo.getAttribute3());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute4())||childinfo.getAttribute4().equals("null")){
			layoutAttribute4.setVisibility(View.GONE);
		}else
		{
			attribute4.setText(childinfo.getAttribute4());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute5())||childinfo.getAttribute5().equals("null")){
			layoutAttribute5.setVisibility(View.GONE);
		}else
		{
			attribute5.setText(childinfo.getAttribute5());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute6())||childinfo.getAttribute6().equals("null")){
			layoutAttribute6.setVisibility(View.GONE);
		}else
		{
			attribute6.setText(childinfo.getAttribute6());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute7())||childinfo.getAttribute7().equals("null")){
			layoutAttribute7.setVisibility(View.GONE);
		}else
		{
			attribute7.setText(childinfo.getAttribute7());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute8())||childinfo.getAttribute8().equals("null")){
			layoutAttribute8.setVisibility(View.GONE);
		}else
		{
			attribute8.setText(childinfo.getAttribute8());
		}

		// The three dates are hidden on the same empty, null or "null" test as the attributes.
		if(TextUtils.isEmpty(childinfo.getProduceddate())|| childinfo.getProduceddate().equals("null") ){
			layoutProduceddate.setVisibility(View.GONE);
		}else
		{
			produceddate.setText(childinfo.getProduceddate());
		}
		
		if(TextUtils.isEmpty(childinfo.getExpirationdate())|| childinfo.getExpirationdate().equals("null") ){
			layoutExpirationdate.setVisibility(View.GONE);
		}else
		{
			expirationdate.setText(childinfo.getExpirationdate());
		}
		
		if(TextUtils.isEmpty(childinfo.getIndate())|| childinfo.getIndate().equals("null") ){
			layoutIndate.setVisibility(View.GONE);
		}else
		{
			indate.setText(childinfo.getIndate());
		}
		
		
		
		// Returns the newly inflated row, never the view that was passed in.
		return convertView;
	}

}
