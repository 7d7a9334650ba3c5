/*
 * Lets the user enter a stock status, up to four attribute values and a quantity for one goods
 * item, either as a new row or as an edit of an existing row. The caller passes the current rows
 * as the serializable extra "oldAttribute", and optionally a string "edit_p" holding the index of
 * the row being edited. On save, the entered values are compacted into a Taskdetail and checked
 * against the other rows and against each other. The goods identity fields are copied from the
 * first row, and the result is returned as result code 2 when editing or RESULT_OK when adding. A
 * custom KeyboardView replaces the soft keyboard when Constants.slipButtonStatus is set.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;

import java.util.ArrayList;
import java.util.List;

public class InventoryNewAttributeActivity extends Activity{
	private Spinner status;
	private EditText attribute1;
	private EditText attribute2;
	private EditText attribute3;
	private EditText attribute4;
	private TextView unit;
	private EditText number;
	private RelativeLayout back;
	private RelativeLayout save;
	private Taskdetail newAttribute;
	private ArrayAdapter<String> adapter;
	private List<String> list;
	/**
	 * Number of non-empty attribute fields found by the last save. exist() reads this field
	 * instead of recounting the new item, so it is only meaningful after the save handler has set
	 * it.
	 */
	private int attributeAmount = 0;
	private List<Taskdetail> oldAttributeList;
	private LinearLayout mainLayout;
	private KeyboardView keyboard;
	
	/** 修改时为被编辑项的位置 **/
	private int edit_p = -2;
	/**
	 * True only when the "edit_p" extra was supplied; decides whether the edited row is excluded
	 * from the duplicate check and which result code is returned.
	 */
	private boolean edit_bl = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.inventory_by_goods_detail_newattribute_activity);
		
		list = new ArrayList<String>();
		
		back = (RelativeLayout) findViewById(R.id.back);
	    save = (RelativeLayout) findViewById(R.id.save);
		status = (Spinner) findViewById(R.id.status);
		attribute1 = (EditText) findViewById(R.id.attribute1);
		attribute2 = (EditText) findViewById(R.id.attribute2);
		attribute3 = (EditText) findViewById(R.id.attribute3);
		attribute4 = (EditText) findViewById(R.id.attribute4);
		number = (EditText) findViewById(R.id.number);
		unit = (TextView) findViewById(R.id.unit);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
		//设置status列表
	    list.add(getString(R.string.text_normal));
	    list.add(getString(R.string.text_imperfect));
	    list.add(getString(R.string.text_damaged));
	    list.add(getString(R.string.text_freeze));
	    list.add(getString(R.string.text_zj));
	    list.add(getString(R.string.text_th));
	    adapter = new ArrayAdapter<String>(this,R.layout.spinner_style_item, list);
	    adapter.setDropDownViewResource(R.layout.spinner_style_dropdown_item);
	    status.setAdapter(adapter);
	    
	    //初始化属性
	    Intent intent_ = getIntent();
	    // The list must be non-empty. onCreate reads index edit_p (or 0 when adding), and save
	    // always reads index 0.
	    oldAttributeList = (List<Taskdetail>) intent_.getSerializableExtra("oldAttribute");
	    if(intent_.getStringExtra("edit_p") != null){
	    	// A non-numeric extra makes Integer.valueOf throw NumberFormatException.
	    	edit_p = Integer.valueOf(intent_.getStringExtra("edit_p"));
	    	edit_bl = true;
		    // Blank values and the literal string "null" are skipped, so those fields stay empty
		    // instead of showing "null".
		    if(!TextUtils.isEmpty(oldAttributeList.get(edit_p).getAttr1()) && !oldAttributeList.get(edit_p).getAttr1().equals("null")){
		    	attribute1.setText(oldAttributeList.get(edit_p).getAttr1());
		    }
		    if(!TextUtils.isEmpty(oldAttributeList.get(edit_p).getAttr2()) && !oldAttributeList.get(edit_p).getAttr2().equals("null")){
		    	attribute2.setText(oldAttributeList.get(edit_p).getAttr2());
		    }
		    if(!TextUtils.isEmpty(oldAttributeList.get(edit_p).getAttr3()) && !oldAttributeList.get(edit_p).getAttr3().equals("null")){
		    	attribute3.setText(oldAttributeList.get(edit_p).getAttr3());
		    }
		    if(!TextUtils.isEmpty(oldAttributeList.get(edit_p).getAttr4()) && !oldAttributeList.get(edit_p).getAttr4().equals("null")){
		    	attribute4.setText(oldAttributeList.get(edit_p).getAttr4());
		    }
		    if(!TextUtils.isEmpty(oldAttributeList.get(edit_p).getDoneamount()) && !oldAttributeList.get(edit_p).getDoneamount().equals("null")){
		    	number.setText(oldAttributeList.get(edit_p).getDoneamount());
		    }
		    // The spinner starts at the edited row's stock status.
		    String stockstatus_ = oldAttributeList.get(edit_p).getStockstatus();
		    // Stays -1 for an unrecognised status code, so the spinner keeps its default first
		    // item.
		    int status_p = -1;
		    if("ZC".equals(stockstatus_)){
		    	status_p = list.indexOf(getString(R.string.text_normal));
		    }else if("CC".equals(stockstatus_)){
		    	status_p = list.indexOf(getString(R.string.text_imperfect));
		    }else if("PS".equals(stockstatus_)){
		    	status_p = list.indexOf(getString(R.string.text_damaged));
		    }else if("DJ".equals(stockstatus_)){
		    	status_p = list.indexOf(getString(R.string.text_freeze));
		    }else if("ZJ".equals(stockstatus_)){
		    	status_p = list.indexOf(getString(R.string.text_zj));
		    }else if("TH".equals(stockstatus_)){
		    	status_p = list.indexOf(getString(R.string.text_th));
		    }
		    if(status_p >= 0){
		    	status.setSelection(status_p);
		    }
	    }else{
	    	// When adding, row 0 supplies the unit label below.
	    	edit_p = 0;
	    }
	    
	    // getUnit() must not be null here. The codes J, T and X map to localized labels, and any
	    // other unit is shown as is.
	    if(oldAttributeList.get(edit_p).getUnit().equals("J")){
	    	unit.setText(getString(R.string.Piece));
	    }else if(oldAttributeList.get(edit_p).getUnit().equals("T")){
	    	unit.setText(getString(R.string.pallet));
	    }else if(oldAttributeList.get(edit_p).getUnit().equals("X")){
	    	unit.setText(getString(R.string.box));
	    }else{
	    	 unit.setText(oldAttributeList.get(edit_p).getUnit());
	    }
	    
	    // The selection is read directly from the spinner at save time, so nothing needs to happen
	    // on change.
	    status.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    // Tapping the background hides both the system soft keyboard and the custom keyboard.
	    mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭软键盘
		      	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		      	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		      	keyboard.setVisibility(View.GONE);
			}
		});
	    
	    //关闭系统键盘  调用自定义键盘
		  if(Constants.slipButtonStatus){
			  // Each listener returns false so the EditText still handles the touch itself (focus,
			  // cursor), while the custom keyboard is made visible.
			  number.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 //开启自定义键盘
				      keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			  attribute1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 //开启自定义键盘
					      keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
			  attribute2.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 //开启自定义键盘
					      keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
			  attribute3.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 //开启自定义键盘
					      keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
			  attribute4.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 //开启自定义键盘
					      keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
  	    }else{
  	    	// With the flag off, only the system keyboard is used.
  	    	keyboard.setVisibility(View.GONE);
  	    }
	    
	    save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			       //重置属性数量
				   attributeAmount = 0;
			       // The quantity is required. When it is empty, a toast is shown and nothing is
			       // returned.
			       if(TextUtils.isEmpty(number.getText().toString())){
			    	   ToastUtil.toastCenter(InventoryNewAttributeActivity.this, getString(R.string.nga_5));
			       }else{
			    	   newAttribute = new Taskdetail();
                       //获取库存状态
					  if(status.getSelectedItem().toString().equals(getString(R.string.text_normal))){
						  newAttribute.setStockstatus("ZC");
					  }else if(status.getSelectedItem().toString().equals(getString(R.string.text_imperfect))){
						  newAttribute.setStockstatus("CC");
					  }else if(status.getSelectedItem().toString().equals(getString(R.string.text_damaged))){
						  newAttribute.setStockstatus("PS");
					  }else if(status.getSelectedItem().toString().equals(getString(R.string.text_freeze))){
						  newAttribute.setStockstatus("DJ");
					  }else if(status.getSelectedItem().toString().equals(getString(R.string.text_zj))){
						  newAttribute.setStockstatus("ZJ");
					  }else if(status.getSelectedItem().toString().equals(getString(R.string.text_th))){
						  newAttribute.setStockstatus("TH");
					  }
					  
					//获取属性
					  List<String> attributeList = new ArrayList<String>();
					  if(!TextUtils.isEmpty(attribute1.getText().toString())){
						  attributeList.add(attribute1.getText().toString());
					  }
					  if(!TextUtils.isEmpty(attribute2.getText().toString())){
						  attributeList.add(attribute2.getText().toString());
					  }
					  if(!TextUtils.isEmpty(attribute3.getText().toString())){
						  attributeList.add(attribute3.getText().toString());
					  }
					  if(!TextUtils.isEmpty(attribute4.getText().toString())){
						  attributeList.add(attribute4.getText().toString());
					  }
					  if(!attributeList.isEmpty()){
						  attributeAmount = attributeList.size();
						  //填写属性
						  for(int i = 0;i < attributeList.size();i++){
							  if(TextUtils.isEmpty(newAttribute.getAttr1())){
								  newAttribute.setAttr1(attributeList.get(i));
							  }else if(TextUtils.isEmpty(newAttribute.getAttr2())){
								  newAttribute.setAttr2(attributeList.get(i));
							  }else if(TextUtils.isEmpty(newAttribute.getAttr3())){
								  newAttribute.setAttr3(attributeList.get(i));
							  }else if(TextUtils.isEmpty(newAttribute.getAttr4())){
								  newAttribute.setAttr4(attributeList.get(i));
							  }
						  }
					  }else{
						  attributeAmount = 0;
					  }
					  

					  // When editing, the row being edited is left out so that saving it unchanged
					  // is not reported as already existing. When adding, the caller's list itself
					  // is used, and exist() only reads it.
					  List<Taskdetail> exist_oldlist = new ArrayList<Taskdetail>();
					  if(edit_bl){
						  for(int j = 0; j< oldAttributeList.size();j++){
							  if(j != edit_p){
								  exist_oldlist.add(oldAttributeList.get(j));
							  }
						  }
					  }else{
						  exist_oldlist = oldAttributeList;
					  }
					  
					  //判断是否重复
					  boolean repet = false;
					  // Pairwise comparison of the entered values. For ("red", "L", "red"), i=0
					  // and j=2 match, and the labelled break ends both loops at the first
					  // duplicate.
					  if(!attributeList.isEmpty() && attributeList.size() > 1){
						  in:for(int i = 0;i < attributeList.size();i++){
							  for(int j = i+1 ;j< attributeList.size();j++){
								  System.out.println(i+"@@@"+j);
								  if(attributeList.get(i).equals(attributeList.get(j))){
									  repet = true;
									  break in;
								  }
							  }
						  }
					  }

					  //存在   已经存在了
					  if(exist(exist_oldlist,newAttribute)){
						  ToastUtil.toastCenter(InventoryNewAttributeActivity.this, getString(R.string.ina_1));
					  }
					  //存在  属性重复
					  else if(repet){
						  ToastUtil.toastCenter(InventoryNewAttributeActivity.this, getString(R.string.ina_2));
					  }
					  else{
						  	Intent intent = new Intent();
						  	Bundle bundle = new Bundle();
							newAttribute.setAttr_new(true);
							//填充其它数据
							Taskdetail old_t = oldAttributeList.get(0);
							newAttribute.setClientid(old_t.getClientid());
							newAttribute.setGoodsid(old_t.getGoodsid());
							newAttribute.setOuterid(old_t.getOuterid());
							newAttribute.setCbarcode(old_t.getCbarcode());
							newAttribute.setPropname(old_t.getPropname());
							newAttribute.setGoodsname(old_t.getGoodsname());
							newAttribute.setClientname(old_t.getClientname());
							//新增属性的数量
							newAttribute.setDoneamount(number.getText().toString());
							newAttribute.setAmount("0");
							newAttribute.setUnit(oldAttributeList.get(0).getUnit());
							newAttribute.setBarcode(old_t.getBarcode());
							newAttribute.setIspdadd(old_t.getIspdadd());
							newAttribute.setFinish(false);
							bundle.putSerializable("newAttribute", newAttribute);
							intent.putExtras(bundle);
							// In edit mode the original "edit_p" string is echoed back with code 2
							// so the caller can replace that row.
							if(edit_bl){
								intent.putExtra("edit_p", getIntent().getStringExtra("edit_p"));
								setResult(2, intent);
							}else{
								setResult(RESULT_OK, intent);
							}
						    finish();
					  }
			  }
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Finishing without setResult gives the caller RESULT_CANCELED, the same as the back button in
	 * the layout.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Filters the rows in three stages: same stock status, then the same number of filled
	 * attributes, then the same set of attribute values. The first row that passes all three makes
	 * the result true, and an empty list at any stage gives false.
	 */
	public boolean exist(List<Taskdetail> oldAList,Taskdetail newgoods){
		//取出库存状态相同的item
		List<Taskdetail> a_list = new ArrayList<Taskdetail>();
		for(Taskdetail t1 : oldAList){
			if(newgoods.getStockstatus().equals(t1.getStockstatus())){
				a_list.add(t1);
			}
		}
		if(a_list.isEmpty()){
			return false;
		}
		//属性个数相同的item
		List<Taskdetail> b_list = new ArrayList<Taskdetail>();
		for(Taskdetail t2:a_list){
			// Counts filled slots consecutively from attr1 and stops at the first blank or "null".
			// For example, (a, empty, c) counts as 1, so it only matches a new entry with one
			// attribute.
			int attributeAmount_new = 0;
			if(!TextUtils.isEmpty(t2.getAttr1()) && !t2.getAttr1().equals("null")){
				attributeAmount_new += 1;
				if(!TextUtils.isEmpty(t2.getAttr2()) && !t2.getAttr2().equals("null")){
					attributeAmount_new += 1;
					if(!TextUtils.isEmpty(t2.getAttr3()) && !t2.getAttr3().equals("null")){
						attributeAmount_new += 1;
						if(!TextUtils.isEmpty(t2.getAttr4()) && !t2.getAttr4().equals("null")){
							attributeAmount_new += 1;
						}
					}
				}
			}
			System.out.println("attributeAmount_new"+attributeAmount_new);
			System.out.println("attributeAmount"+attributeAmount);
			// Compared against the field set by the save handler, not a count taken from newgoods.
			if(attributeAmount_new == attributeAmount){
				b_list.add(t2);
			}
		}
		if(b_list.isEmpty()){
			return false;
		}
		//如果相同的item 一个能满足条件就是存在
		boolean existbool = false;
		ArrayList<String> old_Attr = new ArrayList<String>();
		for(Taskdetail t3 : b_list){
			old_Attr.clear();
			// Case 0 matches any row with the same status and no attributes. For n attributes,
			// each new value must appear among the old row's first n values, so order does not
			// matter: old (red, L) matches new (L, red).
			switch (attributeAmount) {
			case 0:
				existbool = true;
				break;
			case 1:
				// These old slots are non-empty, because the count filter required attr1 to attrN
				// to be filled.
				old_Attr.add(t3.getAttr1());
				if(existString(old_Attr,newgoods.getAttr1())){
					existbool = true;
				}
				break;
			case 2:
				old_Attr.add(t3.getAttr1());
				old_Attr.add(t3.getAttr2());
				if(existString(old_Attr,newgoods.getAttr1()) && existString(old_Attr,newgoods.getAttr2())){
					existbool = true;
				}
				break;
			case 3:
				old_Attr.add(t3.getAttr1());
				old_Attr.add(t3.getAttr2());
				old_Attr.add(t3.getAttr3());
				if(existString(old_Attr,newgoods.getAttr1()) && existString(old_Attr,newgoods.getAttr2())&& existString(old_Attr,newgoods.getAttr3())){
					existbool = true;
				}
				break;
			case 4:
				old_Attr.add(t3.getAttr1());
				old_Attr.add(t3.getAttr2());
				old_Attr.add(t3.getAttr3());
				old_Attr.add(t3.getAttr4());
				if(existString(old_Attr,newgoods.getAttr1()) && existString(old_Attr,newgoods.getAttr2())&& existString(old_Attr,newgoods.getAttr3())&& existString(old_Attr,newgoods.getAttr4())){
					existbool = true;
				}
				break;
			}
			// Stops at the first matching row.
			if(existbool){
				break;
			}
		}
		
		return existbool;
	}
	
	/**
	 * Linear scan of the old values with equals, returning true on the first match and false for
	 * an empty list.
	 */
	public boolean existString(ArrayList<String> old_Attr,String new_Attr){
		boolean existStringBool = false;
		for(String a_:old_Attr){
			if(a_.equals(new_Attr)){
				existStringBool = true;
				break;
			}
		}
		return existStringBool;
	}
}
