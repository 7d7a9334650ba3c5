/*
 * Edits a single Taskdetail received in the "newtaskdetail" extra and hands it back to the caller
 * with result code 3. The four attribute fields are enabled only when the incoming detail has a
 * value for them. In add mode that value becomes the field's label; in edit mode it prefills the
 * field. A status spinner converts between six labels and the codes ZC, CC, PS, DJ, ZJ and TH. It
 * matches by position when the form loads and by label text when it is saved. Save checks the
 * required inputs and writes them into the same Taskdetail before finishing.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;

import java.util.ArrayList;
import java.util.List;

public class NewGoodsAddActivity extends Activity {

	private ArrayAdapter<String>adapter;
	private TextView back;
	private TextView save;
	private Spinner status;
	private EditText barcode;
	private EditText attribute1;
	private EditText attribute2;
	private EditText attribute3;
	private EditText attribute4;
	private TextView attribute1_tv;
	private TextView attribute2_tv;
	private TextView attribute3_tv;
	private TextView attribute4_tv;
	private EditText number;
	private TextView unit;
	private KeyboardView keyboard;
	private LinearLayout mainLayout;
	/**
	 * Label order here must match the positions used by setSelection in edit mode: 0 ZC, 1 CC, 2
	 * PS, 3 DJ, 4 ZJ, 5 TH.
	 */
	private List<String> list;
	/**
	 * The object read from the intent is changed in place and sent back whole, so fields this
	 * screen doesn't touch keep their incoming values.
	 */
	private Taskdetail newtaskdetail;

	/**
	 * True whenever the "edit_p" extra is present, whatever its value. It switches between
	 * prefilling the fields and relabelling them.
	 */
	private boolean edit_=false;
	// 是否需要录入属性1
	private boolean attr1=false;

	// 是否需要录入属性2
	private boolean attr2=false;

	// 是否需要录入属性3
	private boolean attr3=false;

	// 是否需要录入属性4
	private boolean attr4=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_goods_add);

		list = new ArrayList<String>();
		back=(TextView)findViewById(R.id.back);
		save=(TextView)findViewById(R.id.save);
		status = (Spinner) findViewById(R.id.status);
		barcode=(EditText)findViewById(R.id.barcode);
		attribute1=(EditText)findViewById(R.id.attribute1);
		attribute2=(EditText)findViewById(R.id.attribute2);
		attribute3=(EditText)findViewById(R.id.attribute3);
		attribute4=(EditText)findViewById(R.id.attribute4);
		attribute1_tv=(TextView)findViewById(R.id.attribute1_tv);
		attribute2_tv=(TextView)findViewById(R.id.attribute2_tv);
		attribute3_tv=(TextView)findViewById(R.id.attribute3_tv);
		attribute4_tv=(TextView)findViewById(R.id.attribute4_tv);
		number=(EditText)findViewById(R.id.number);
		unit=(TextView)findViewById(R.id.unit);
		keyboard=(KeyboardView)findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		//初始化适配器 设置样式
		list.add(getString(R.string.text_normal));
		list.add(getString(R.string.text_imperfect));
		list.add(getString(R.string.text_damaged));
		list.add(getString(R.string.text_freeze));
		list.add(getString(R.string.text_zj));
		list.add(getString(R.string.text_th));
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_style_item,list);
		adapter.setDropDownViewResource(R.layout.spinner_style_dropdown_item);
		status.setAdapter(adapter);

		// 获取intent实例
		Intent intent_ = getIntent();
		// Every later step reads this object, so the screen expects the caller to supply it.
		newtaskdetail = (Taskdetail) intent_.getSerializableExtra("newtaskdetail");
		// Any string, even an empty one, turns on edit mode; only a missing extra leaves add mode.
		Object obj = intent_.getStringExtra("edit_p");
		if(obj !=null){
			edit_=true;
		}
		//设置提示语
		if(TextUtils.isEmpty(newtaskdetail.getAttr1()) || newtaskdetail.getAttr1().equals("null")){
			attribute1.setEnabled(false);
			attribute1_tv.setTextColor(Color.GRAY);
		}else {
			if(edit_){
				attribute1.setText(newtaskdetail.getAttr1());

			}else {
				attribute1_tv.setText(newtaskdetail.getAttr1() + ":");
			}
			attribute1.setEnabled(true);
			attr1 = true;
		}
		// Attributes 2 to 4 follow the same rule as attribute 1, each with its own flag.
		if(TextUtils.isEmpty(newtaskdetail.getAttr2()) || newtaskdetail.getAttr2().equals("null")){
			attribute2.setEnabled(false);
			attribute2_tv.setTextColor(Color.GRAY);
		}else {
			if(edit_){
				attribute2.setText(newtaskdetail.getAttr2());
			}else {
				attribute2_tv.setText(newtaskdetail.getAttr2() + ":");
			}
			attribute2.setEnabled(true);
			attr2 = true;
		}
		if(TextUtils.isEmpty(newtaskdetail.getAttr3()) || newtaskdetail.getAttr3().equals("null")){
			attribute3.setEnabled(false);
			attribute3_tv.setTextColor(Color.GRAY);
		}else {
			if(edit_){
				attribute3.setText(newtaskdetail.getAttr3());
			}else {
				attribute3_tv.setText(newtaskdetail.getAttr3() + ":");
			}
			attribute3.setEnabled(true);
			attr3 = true;
		}
		if(TextUtils.isEmpty(newtaskdetail.getAttr4()) || newtaskdetail.getAttr4().equals("null")){
			attribute4.setEnabled(false);
			attribute4_tv.setTextColor(Color.GRAY);
		}else {
			if(edit_){
				attribute4.setText(newtaskdetail.getAttr4());
			}else {
				attribute4_tv.setText(newtaskdetail.getAttr4() + ":");
			}
			attribute4.setEnabled(true);
			attr4 = true;
		}

		// A done amount that is empty or "null" leaves the quantity field blank for the user to
		// fill.
		if(!TextUtils.isEmpty(newtaskdetail.getDoneamount()) && !newtaskdetail.getDoneamount().equals("null")){
			number.setText(newtaskdetail.getDoneamount());
		}
		// The unit codes J, T and X are shown as localized names; any other unit is displayed as
		// received.
		if (newtaskdetail.getUnit().equals("J")) {
			unit.setText(getString(R.string.Piece));
		} else if (newtaskdetail.getUnit().equals("T")) {
			unit.setText(getString(R.string.pallet));
		}else if(newtaskdetail.getUnit().equals("X")){
			unit.setText(getString(R.string.box));
		}else {
			unit.setText(newtaskdetail.getUnit());
		}
		if (edit_) {
			// An unrecognized status code leaves the spinner at its default first entry, which
			// save would then store as ZC.
			if (newtaskdetail.getStockstatus().equals("ZC")) {
				status.setSelection(0);
			} else if (newtaskdetail.getStockstatus().equals("CC")) {
				status.setSelection(1);
			} else if (newtaskdetail.getStockstatus().equals("PS")) {
				status.setSelection(2);
			} else if (newtaskdetail.getStockstatus().equals("DJ")) {
				status.setSelection(3);
			} else if (newtaskdetail.getStockstatus().equals("ZJ")) {
				status.setSelection(4);
			}else if (newtaskdetail.getStockstatus().equals("TH")) {
				status.setSelection(5);
			}
			//初始化条码
			barcode.setText(newtaskdetail.getBarcode());
		}
		// Nothing happens on selection; save reads the selected item directly.
		status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});

		// When Constants.slipButtonStatus is set, touching any of the six inputs shows the custom
		// keyboard. Each touch handler returns false, so the field still takes focus and places
		// its cursor.
		if (Constants.slipButtonStatus) {
			// 触摸输入框时显示虚拟小键盘
			barcode.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			number.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});

			attribute1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute4.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});

		}else{
			keyboard.setVisibility(View.GONE);
		}

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: required attributes 1 to 4, then quantity, then
				// barcode present, then barcode equal to the detail's. The first failure shows its
				// message and stops the save.
				if(attr1 && TextUtils.isEmpty(attribute1.getText().toString())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_1));
					return;
				}
				if(attr2 && TextUtils.isEmpty(attribute2.getText().toString())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_2));
					return;
				}
				if(attr3 && TextUtils.isEmpty(attribute3.getText().toString())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_3));
					return;
				}
				if(attr4 && TextUtils.isEmpty(attribute4.getText().toString())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_4));
					return;
				}

				if(TextUtils.isEmpty(number.getText().toString())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_5));
					return;
				}
				if(TextUtils.isEmpty(barcode.getText().toString())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_6));
					return;
				}
				// This is an exact, case-sensitive comparison, so the scanned barcode must match
				// the task's barcode character for character.
				if(!barcode.getText().toString().equals(newtaskdetail.getBarcode())){
					ToastUtil.toastCenter(NewGoodsAddActivity.this,getString(R.string.nga_7));
					return;
				}

				// 判断每个商品的状态。
				if (status.getSelectedItem().toString().equals(getString(R.string.text_normal))) {
					newtaskdetail.setStockstatus("ZC");
				} else if (status.getSelectedItem().toString().equals(getString(R.string.text_imperfect))) {
					newtaskdetail.setStockstatus("CC");
				} else if (status.getSelectedItem().toString().equals(getString(R.string.text_damaged))) {
					newtaskdetail.setStockstatus("PS");
				} else if (status.getSelectedItem().toString().equals(getString(R.string.text_freeze))) {
					newtaskdetail.setStockstatus("DJ");
				} else if (status.getSelectedItem().toString().equals(getString(R.string.text_zj))) {
					newtaskdetail.setStockstatus("ZJ");
				}else if (status.getSelectedItem().toString().equals(getString(R.string.text_th))) {
					newtaskdetail.setStockstatus("TH");
				}
				// Only enabled attributes are overwritten; disabled ones keep whatever the
				// incoming detail held.
				if (attr1){
					newtaskdetail.setAttr1(attribute1.getText().toString());
				}
				if (attr2){
					newtaskdetail.setAttr2(attribute2.getText().toString());
				}
				if (attr3){
					newtaskdetail.setAttr3(attribute3.getText().toString());
				}
				if (attr4){
					newtaskdetail.setAttr4(attribute4.getText().toString());
				}
				//将结果通过intent返回上一页面
				Intent intent = new Intent();
				//利用Bundle携带数据
				Bundle bundle = new Bundle();
				// The quantity is stored as typed text, and amount is reset to "0" on every save.
				newtaskdetail.setDoneamount(number.getText().toString());
				newtaskdetail.setAmount("0");

				//放入bundle
				bundle.putSerializable("newtaskdetail", newtaskdetail);
				//传入intent
				intent.putExtras(bundle);
				//返回结果码3
				setResult(3, intent);
				finish();

			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult returns the default canceled result, so the caller
				// gets no detail.
				finish();
			}
		});

	}

	/**
	 * The system back key behaves like the back button: no data is returned.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
