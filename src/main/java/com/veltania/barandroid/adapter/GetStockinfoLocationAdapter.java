/*
 * Shows stock records as an expandable list in which each group row has a goods name, outer id,
 * barcode and check box, and each group has one child showing the client, amount, status, unit,
 * attributes and dates of the same record. A static boolean array holds a single-choice selection
 * indexed by group position; ticking a box sets its own slot and clears every other slot. Each
 * group render also rebinds an Enter-key listener on the barcode field. A scan that matches a
 * record in infoList moves that record to position 0 and marks it as the ticked group. A scan that
 * matches nothing there is looked up in allInfoList only to pick a toast explaining why the item
 * can't be moved.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.onclick.MultipleClickProcess;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GetStockinfoLocationAdapter extends BaseExpandableListAdapter{
	

	/**
	 * Static, so it is shared by every instance. It carries the matched index and record from the
	 * search loop to the move step, and it is cleared right after the move.
	 */
	private static TreeMap<Integer,GetStockInfo> findMap=new TreeMap<Integer,GetStockInfo>();
	private GetStockInfo selectInfo=null;
	/**
	 * Set when the scan matched a record in infoList, and reset once the success toast has been
	 * shown.
	 */
	private boolean hasSelected=false;
	private GetStockInfo info;
	private List<GetStockInfo> cacheInfoList;
	/**
	 * Counts the records moved to the top since the last group render; getGroupView uses it to
	 * reset the selection.
	 */
	private int changeIndex=0;
	/**
	 * Used only when the scan matches nothing in infoList, to choose which failure message to
	 * show.
	 */
	private List<GetStockInfo> allInfoList;
	
	private Context context;
	private List<GetStockInfo> infoList;
	private EditText fromcode;// 源条码
	// 视图构造器
	private LayoutInflater mInflater;

	/**
	 * Static and shared by every instance. Slot i is the tick state of group position i, and other
	 * classes read it through getSelectedGroup.
	 */
	private static boolean[] selectedGroup;
	
	public GetStockinfoLocationAdapter() {}
	
	/**
	 * Replaces the static selection array with one sized to infoList and all false, so building a
	 * new adapter discards any earlier selection. infoList must not be null.
	 */
	public GetStockinfoLocationAdapter(Context context, List<GetStockInfo> infoList,
			EditText fromcode,List<GetStockInfo> allInfoList) {
		this.context = context;
		this.infoList = infoList;
		this.allInfoList=allInfoList;
		this.fromcode = fromcode;
		this.mInflater = LayoutInflater.from(this.context);
		
		// 请定好集合控件的初始化要在item里面的控件初始化之前，否则会出现NullPointerException异常
		selectedGroup = new boolean[infoList.size()];
		for (int i = 0; i < infoList.size(); i++) {
			selectedGroup[i] = false;
		}
	}

	// 返回一级元素数量
	@Override
	public int getGroupCount() {
		return infoList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, and getChild returns the group's own record for it.
		return 1;
	}

	// 返回指定的一级ID,取得groupPosition位置的数据
	@Override
	public Object getGroup(int groupPosition) {
		return infoList.get(groupPosition);
	}

	// 返回指定的子条目，一级ID,二级ID取得groupPosition,childPosition位置的数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return infoList.get(groupPosition);
	}

	// 返回一级元素ID
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 返回二级元素ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and positions change when a scanned record is moved to the top, so
		// they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Returns the live array rather than a copy, so writes made by a caller change what the next
	 * render ticks.
	 */
	public static boolean[] getSelectedGroup() {
		return selectedGroup;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		// A final copy of the position, so the click listener below can read it.
		final int index = groupPosition;

		final GetStockInfo groupinfo = infoList.get(index);
		convertView=mInflater.inflate(R.layout.get_stockinfo_location_listview_item,null);
		
		final CheckBox select=(CheckBox) convertView.findViewById(R.id.select);
		TextView GoodsName=(TextView) convertView.findViewById(R.id.GoodsName);
		TextView Num=(TextView) convertView.findViewById(R.id.Num);
		TextView Cbarcode=(TextView) convertView.findViewById(R.id.Location);
		ImageView Arrows=(ImageView) convertView.findViewById(R.id.Arrows);
		
		GoodsName.setText(groupinfo.getGname());
		Num.setText(groupinfo.getOuterid());
		Cbarcode.setText(groupinfo.getCbarcode());
			
		// Runs after a barcode hit has moved the found entry to position 0, so the moved entry
		// shows as the only ticked group.
		if (changeIndex>0) {
			Arrays.fill(selectedGroup, false);
			selectedGroup[0] = true;
			changeIndex=0;
		}
		
		// This must run after the reset above, so that right after a move only position 0 shows as
		// checked.
		if (selectedGroup[groupPosition]) {
			select.setChecked(true);
		}else {
			select.setChecked(false);
		}
		
		
		select.setOnClickListener(new MultipleClickProcess() {			
			@Override
			public void onLockClick(View view) {
				// Only the clicked slot flips, and all other slots are cleared. For example,
				// [F,T,F] clicked at 2 becomes [F,F,T], while clicking 1 again turns it into
				// [F,F,F], leaving nothing ticked. notifyDataSetChanged then redraws every box
				// from the array.
				for(int i=0;i<selectedGroup.length;i++){
					if (i == index) {
						if (selectedGroup[i]) {
							selectedGroup[i]=false;
						} else {
							selectedGroup[i] = true;
						}
					} else {
						// 一级列表只能单选，其余设为false
						selectedGroup[i] = false;
					}
				}
				notifyDataSetChanged();
			}
		});
		

		// Only expanded rows get the grey background. A collapsed row is freshly inflated, so it
		// keeps the layout's default background.
		if (isExpanded) {
			
			Arrows.setImageResource(R.drawable.arrow_up);
			convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
			
		} else {
			
			Arrows.setImageResource(R.drawable.arrow_down);
		}
		// Every group render sets this listener on the same EditText and replaces the previous
		// one. The body uses only adapter fields and never index, so whichever group rendered last
		// behaves the same as any other.
		fromcode.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter runs the search, so one press runs one lookup.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

					// Records are scanned in order, and the first match stops the loop. Records
					// checked before the match get isFind false, and records after it keep their
					// old flag. A barcode with commas matches if any piece equals the scan:
					// "A1,A2" split gives ["A1","A2"], which matches "A2". A barcode without
					// commas must equal the scan exactly. getCbarcode must not be null.
					for (int i = 0; i < infoList.size(); i++) {
						info = infoList.get(i);

						if (info.getCbarcode().contains(",")) {
							String[] cbarcodeList = info.getCbarcode().split(",");
							if (Arrays.asList(cbarcodeList).contains(
									fromcode.getText().toString())) {
								info.setIsFind(true);
								hasSelected=true;
								findMap.put(i, info);
								System.out.println("第" + i + "项是相同项" );
								break;
								
							} else {
								info.setIsFind(false);
							}
						} else {
							if (info.getCbarcode().equals(fromcode.getText().toString())) {
								info.setIsFind(true);
								hasSelected=true;
								findMap.put(i, info);
								System.out.println("第" +i + "项是相同项");
								break;
								
							} else {
								info.setIsFind(false);
							}
						}
						
					}
					
					// selectInfo is cleared first so that a record found by an earlier scan cannot
					// decide this message. The same matching rules are then applied to
					// allInfoList.
					if(!hasSelected){
						selectInfo=null;
						loop: for (int i = 0; i < allInfoList.size(); i++) {
							GetStockInfo info1 = allInfoList.get(i);
							
							if (info1.getCbarcode().contains(",")) {
								String[] cbarcodeList=info1.getCbarcode().split(",");
								if(Arrays.asList(cbarcodeList).contains(fromcode.getText().toString())){
									selectInfo=info1;
									break loop;
								}
							}else {
								if(fromcode.getText().toString().equals(info1.getCbarcode())){
									selectInfo=info1;
									break;
								}
							}
							
						}
						
						// In order: no record found; the record's have flag is "false"; or the
						// available or total amount is "0". Each of these clears and refocuses the
						// field. The checks compare text, so "0.00" does not count as zero. A
						// found record that passes all three checks shows nothing and leaves the
						// scan in place.
						if (selectInfo == null) {
							ToastUtil.toastCenter(context,"当前库位没有此商品!");
							fromcode.setText("");
							Tools.getFocus(fromcode);
						} else if (selectInfo.getHave().equals("false")) {
							ToastUtil.toastCenter(context,"该商品当前操作人没有权限操作");
							fromcode.setText("");
							Tools.getFocus(fromcode);
						} else if (selectInfo.getAvalnum().equals("0")||selectInfo.getAmount().equals("0")) {
							ToastUtil.toastCenter(context,"该商品可用库存为0，不可移动");
							fromcode.setText("");
							Tools.getFocus(fromcode);
						}
					}else{
						ToastUtil.toastCenter(context, "查找成功");
						hasSelected=false;
					}
					
					// cacheInfoList is the same list object as infoList, so contains checks
					// infoList itself.
					if(findMap.size()>0){
						System.out.println(findMap.size());
						cacheInfoList=infoList;
						//迭代查找对象
						Iterator iter=findMap.entrySet().iterator();
						while(iter.hasNext()){
							Map.Entry entry= (Map.Entry) iter.next();
							
							int key=(Integer) entry.getKey();
							GetStockInfo value=(GetStockInfo) entry.getValue();
							
							value.getCbarcode();
							if(cacheInfoList.contains(value)){
								System.out.println("Key:"+key);
								// key is an int, so this removes by index, not by object, before
								// the record is reinserted at 0.
								infoList.remove(key);
								value.setIsSelect(true);
								
								infoList.add(0,value);
								// Slots 0..key-1 shift up one place and the moved slot goes to 0,
								// keeping the flags aligned with the records. For example, key 2
								// with [T,F,F,F] gives [F,T,F,F]. The next render then overrides
								// this, because changeIndex is now above 0.
								boolean movedSelected = selectedGroup[key];
								System.arraycopy(selectedGroup, 0, selectedGroup, 1, key);
								selectedGroup[0] = movedSelected;
								changeIndex=changeIndex+1;
							}
							
						}
						
						// Cleared so the next scan starts with no leftover match.
						findMap.clear();
						
						// Forces every group to redraw, which is what applies the changeIndex
						// reset in getGroupView.
						notifyDataSetInvalidated();
					}

				}
				// Returning false leaves the key event to the EditText's normal handling.
				return false;
			}
		});
		
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		// The child shows the details of its group's record, since each group has one child.
		final GetStockInfo childinfo = infoList.get(groupPosition);
		convertView = mInflater.inflate(R.layout.get_stockinfo_location_listview_childitem, null);

		TextView customer = (TextView) convertView.findViewById(R.id.customer);
		TextView trueNum = (TextView) convertView.findViewById(R.id.trueNum);
		TextView unit = (TextView) convertView.findViewById(R.id.unit);
		TextView pres=(TextView) convertView.findViewById(R.id.pres);
		TextView status = (TextView) convertView.findViewById(R.id.status);
		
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
		
		customer.setText(childinfo.getClientname());
		// The amount is parsed as a number, and null or non-numeric text throws here. Only a
		// positive amount is shown, for example "12(x)", where x is getAmounttxj. Otherwise the
		// field keeps its layout text.
		if (Double.valueOf(childinfo.getAmount())>0) {
			trueNum.setText(childinfo.getAmount()+"("+childinfo.getAmounttxj()+")");
		}
		pres.setText(childinfo.getPres());

		// Six fixed status codes map to string resources, and any other value is shown as raw
		// text.
		if ("ZC".equals(childinfo.getStockstatus())) {
			status.setText(R.string.text_normal);
		} else if ("CC".equals(childinfo.getStockstatus())) {
			status.setText(R.string.text_imperfect);
		} else if ("PS".equals(childinfo.getStockstatus())) {
			status.setText(R.string.text_damaged);
		} else if ("DJ".equals(childinfo.getStockstatus())) {
			status.setText(R.string.text_freeze);
		}else if ("ZJ".equals(childinfo.getStockstatus())) {
			status.setText(R.string.text_zj);
		}else if ("TH".equals(childinfo.getStockstatus())) {
			status.setText(R.string.text_th);
		} else {
			status.setText(childinfo.getStockstatus());
		}

		// J, X and T map to the Piece, box and pallet resources, and any other unit is shown as
		// raw text.
		if("J".equals(childinfo.getUnit())){
			unit.setText(R.string.Piece);
		}else if("X".equals(childinfo.getUnit())){
			unit.setText(R.string.box);
		}else if("T".equals(childinfo.getUnit())){
			unit.setText(R.string.pallet);	
		}else{
			unit.setText(childinfo.getUnit());
		}
		
		// The constant-first "null".equals is null-safe, and the container is hidden as in the
		// group attributes. The next seven blocks and the three date blocks use the same rule.
		if(TextUtils.isEmpty(childinfo.getAttribute1())||"null".equals(childinfo.getAttribute1())){
			layoutAttribute1.setVisibility(View.GONE);
		}else
		{
			attribute1.setText(childinfo.getAttribute1());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute2())||"null".equals(childinfo.getAttribute2())){
			layoutAttribute2.setVisibility(View.GONE);
		}else
		{
			attribute2.setText(childinfo.getAttribute2());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute3())||"null".equals(childinfo.getAttribute3())){
			layoutAttribute3.setVisibility(View.GONE);
		}else
		{
			attribute3.setText(childinfo.getAttribute3());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute4())||"null".equals(childinfo.getAttribute4())){
			layoutAttribute4.setVisibility(View.GONE);
		}else
		{
			attribute4.setText(childinfo.getAttribute4());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute5())||"null".equals(childinfo.getAttribute5())){
			layoutAttribute5.setVisibility(View.GONE);
		}else
		{
			attribute5.setText(childinfo.getAttribute5());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute6())||"null".equals(childinfo.getAttribute6())){
			layoutAttribute6.setVisibility(View.GONE);
		}else
		{
			attribute6.setText(childinfo.getAttribute6());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute7())||"null".equals(childinfo.getAttribute7())){
			layoutAttribute7.setVisibility(View.GONE);
		}else
		{
			attribute7.setText(childinfo.getAttribute7());
		}
		if(TextUtils.isEmpty(childinfo.getAttribute8())||"null".equals(childinfo.getAttribute8())){
			layoutAttribute8.setVisibility(View.GONE);
		}else
		{
			attribute8.setText(childinfo.getAttribute8());
		}

		if(TextUtils.isEmpty(childinfo.getProduceddate())|| "null".equals(childinfo.getProduceddate())){
			layoutProduceddate.setVisibility(View.GONE);
		}else
		{
			produceddate.setText(childinfo.getProduceddate());
		}
		
		if(TextUtils.isEmpty(childinfo.getExpirationdate())|| "null".equals(childinfo.getExpirationdate())){
			layoutExpirationdate.setVisibility(View.GONE);
		}else
		{
			expirationdate.setText(childinfo.getExpirationdate());
		}
		
		if(TextUtils.isEmpty(childinfo.getIndate())|| "null".equals(childinfo.getIndate())){
			layoutIndate.setVisibility(View.GONE);
		}else
		{
			indate.setText(childinfo.getIndate());
		}
		
		// Each child row is newly inflated, so hidden containers never carry over from a recycled
		// view.
		return convertView;

		
	}
	

}
