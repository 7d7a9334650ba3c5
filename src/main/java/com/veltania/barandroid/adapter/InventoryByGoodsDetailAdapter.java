/*
 * Builds one editable count row per Taskdetail, showing stock status, the planned amount scaled by
 * carry, a piece/box/pallet spinner, optional attributes and dates, and an EditText for the
 * counted quantity. Typing a count or picking a unit writes straight back into the record at that
 * row's index, so the list itself holds the user's input. For rows flagged attr_new, edit opens
 * InventoryByGoodsDetailNewAttributeActivity with the whole list, and delete removes the record
 * after a confirmation dialog and re-enables the newAttribute button. The custom KeyboardView
 * appears on touch only when Constants.slipButtonStatus is true.
 */
package com.veltania.barandroid.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.activity.InventoryByGoodsDetailNewAttributeActivity;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public class InventoryByGoodsDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private KeyboardView keyboard;//自定义数字键盘
	private AlertDialog alertDialog;
	/**
	 * Static, so all instances share one list and each new adapter replaces it; rows and their
	 * listeners read and write records here by index.
	 */
	private static List<Taskdetail> selectedTaskDetailList;
	/**
	 * Holds the record of the row built last; getView overwrites it, so only code within a single
	 * getView call may rely on it.
	 */
	private Taskdetail info;
	private ListView listview;
	private Button newAttribute;

	/**
	 * This and the widget fields below belong to whichever row getView built last and are replaced
	 * on every call.
	 */
	private TextView status;//商品状态
	private TextView amount;//计划数量
	private Spinner unit;//单位
	private LinearLayout layoutAttribute1,layoutAttribute2,layoutAttribute3,layoutAttribute4;
	private LinearLayout layoutAttribute5,layoutAttribute6,layoutAttribute7,layoutAttribute8;
	private TextView attribute1,attribute2,attribute3,attribute4;
	private TextView attribute5,attribute6,attribute7,attribute8;
	private LinearLayout layoutProduceddate,layoutExpirationdate,layoutIndate;
	private TextView produceddate,expirationdate,indate;
	private EditText num;//输入数量
	private TextView edit;//编辑
	private TextView delete;//删除
	private ImageView image;

	public InventoryByGoodsDetailAdapter(Context context,
			List<Taskdetail> instockdetailList,KeyboardView keyboard,ListView listview,
			Button newAttribute) {
		this.context = context;
		selectedTaskDetailList = instockdetailList;
		this.keyboard = keyboard;
		mInflater = LayoutInflater.from(context);
		this.listview = listview;
		this.newAttribute = newAttribute;
	}

	@Override
	public int getCount() {
		return selectedTaskDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return selectedTaskDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		info = (Taskdetail) selectedTaskDetailList.get(position);
		// Every call inflates a new row instead of reusing convertView, so the listeners added
		// below never pile up on a recycled view and hidden sections never need to be shown again.
		View view = mInflater.inflate(R.layout.inventory_by_goods_detail_listview, null);

		status = (TextView) view.findViewById(R.id.status);
		amount = (TextView) view.findViewById(R.id.amount);
		unit = (Spinner) view.findViewById(R.id.unit);
		layoutAttribute1 = (LinearLayout)view.findViewById(R.id.layoutAttribute1);
		layoutAttribute2 = (LinearLayout)view.findViewById(R.id.layoutAttribute2);
		layoutAttribute3 = (LinearLayout)view.findViewById(R.id.layoutAttribute3);
		layoutAttribute4 = (LinearLayout)view.findViewById(R.id.layoutAttribute4);
		layoutAttribute5 = (LinearLayout)view.findViewById(R.id.layoutAttribute5);
		layoutAttribute6 = (LinearLayout)view.findViewById(R.id.layoutAttribute6);
		layoutAttribute7 = (LinearLayout)view.findViewById(R.id.layoutAttribute7);
		layoutAttribute8 = (LinearLayout)view.findViewById(R.id.layoutAttribute8);
		layoutProduceddate = (LinearLayout)view.findViewById(R.id.layoutProduceddate);
		layoutExpirationdate = (LinearLayout)view.findViewById(R.id.layoutExpirationdate);
		layoutIndate = (LinearLayout)view.findViewById(R.id.layoutIndate);
		attribute1 = (TextView) view.findViewById(R.id.attribute1);
		attribute2 = (TextView) view.findViewById(R.id.attribute2);
		attribute3 = (TextView) view.findViewById(R.id.attribute3);
		attribute4 = (TextView) view.findViewById(R.id.attribute4);
		attribute5 = (TextView) view.findViewById(R.id.attribute5);
		attribute6 = (TextView) view.findViewById(R.id.attribute6);
		attribute7 = (TextView) view.findViewById(R.id.attribute7);
		attribute8 = (TextView) view.findViewById(R.id.attribute8);
		produceddate = (TextView) view.findViewById(R.id.produceddate);
		expirationdate = (TextView) view.findViewById(R.id.expirationdate);
		indate = (TextView) view.findViewById(R.id.indate);
		num = (EditText) view.findViewById(R.id.num);

		edit = (TextView) view.findViewById(R.id.edit);
		delete = (TextView) view.findViewById(R.id.delete);
		image = (ImageView) view.findViewById(R.id.image);
		image.setBackgroundResource(R.drawable.remove);

		// Known status codes map to localized labels and any other code is shown as is;
		// getStockstatus must not return null, or equals throws NullPointerException.
		if (info.getStockstatus().equals("DJ")) {
			status.setText(context.getString(R.string.text_freeze));
		} else if (info.getStockstatus().equals("PS")) {
			status.setText(context.getString(R.string.text_damaged));
		} else if (info.getStockstatus().equals("CC")) {
			status.setText(context.getString(R.string.text_imperfect));
		} else if (info.getStockstatus().equals("ZC")) {
			status.setText(context.getString(R.string.text_normal));
		} else if (info.getStockstatus().equals("ZJ")) {
			status.setText(context.getString(R.string.text_zj));
		} else if (info.getStockstatus().equals("TH")) {
			status.setText(context.getString(R.string.text_th));
		} else {
			status.setText(info.getStockstatus());
		}

		// Spinner positions are fixed as 0 piece, 1 box, 2 pallet; the unit codes J, X and T below
		// and in onItemSelected depend on this order.
		List<String> units = new ArrayList<String>();
		units.add(0, context.getString(R.string.Piece));
		units.add(1, context.getString(R.string.box));
		units.add(2, context.getString(R.string.pallet));
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(context,
				R.layout.spinner_style_item, units);
		adapterSpinner.setDropDownViewResource(R.layout.spinner_style_dropdown_item);
		unit.setAdapter(adapterSpinner);
		// units always holds three entries here, so piece becomes the default, and a unit code
		// other than J, T or X keeps that default.
		if (units != null && !units.isEmpty()) {
			unit.setSelection(0);
		}
		if (info.getUnit().equals("J")) {
			unit.setSelection(0);
		} else if (info.getUnit().equals("T")) {
			unit.setSelection(2);
		} else if (info.getUnit().equals("X")) {
			unit.setSelection(1);
		}

		//规整－计划数量
			if (TextUtils.isEmpty(info.getAmount()) || info.getAmount().equals("null")) {
				amount.setText("0");
			}else {
				// With a carry above 1 the amount is shown in carry units: amount "24" with carry
				// 4 gives 6, and "25" with carry 2 gives 12.5. A non-numeric amount makes the
				// BigDecimal constructor throw NumberFormatException.
				if (info.getCarry() != null && info.getCarry() > 1) {
					BigDecimal carryNum = new BigDecimal(info.getAmount());
					// A quotient that does not terminate, as 10 / 3, is rounded to the
					// precision of the math context.
					BigDecimal resultNum = carryNum.divide(new BigDecimal(info.getCarry()), MathContext.DECIMAL64);
					// toPlainString is needed after stripTrailingZeros: 100 / 10 gives 10, which
					// stripTrailingZeros turns into 1E+1, and only toPlainString prints that as
					// "10".
					amount.setText(resultNum.stripTrailingZeros().toPlainString());
				}else {
					amount.setText(info.getAmount());
				}
			}

		//规整－盘点数量
			if (TextUtils.isEmpty(info.getDoneamount()) || info.getDoneamount().equals("null")) {
				num.setText("0");
			}else {
				// Shown as stored: afterTextChanged stores the typed count as entered, and
				// CompleteInventoryTaskServer multiplies it by carry when sending.
				num.setText(info.getDoneamount());
			}

		// Only records flagged attr_new can be edited or deleted; other rows hide both controls
		// and the remove icon.
		if (!info.isAttr_new()) {
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
		}

		// Each optional attribute and date line is hidden when its value is empty or the text
		// "null", and is filled in otherwise.
		if (TextUtils.isEmpty(info.getAttr1()) || info.getAttr1().equals("null")) {
			layoutAttribute1.setVisibility(View.GONE);
		}else {
			attribute1.setText(info.getAttr1());
		}
		if (TextUtils.isEmpty(info.getAttr2()) || info.getAttr2().equals("null")) {
			layoutAttribute2.setVisibility(View.GONE);
		}else {
			attribute2.setText(info.getAttr2());
		}
		if (TextUtils.isEmpty(info.getAttr3()) || info.getAttr3().equals("null")) {
			layoutAttribute3.setVisibility(View.GONE);
		}else {
			attribute3.setText(info.getAttr3());
		}
		if (TextUtils.isEmpty(info.getAttr4()) || info.getAttr4().equals("null")) {
			layoutAttribute4.setVisibility(View.GONE);
		}else {
			attribute4.setText(info.getAttr4());
		}
		if (TextUtils.isEmpty(info.getAttr5()) || info.getAttr5().equals("null")) {
			layoutAttribute5.setVisibility(View.GONE);
		}else {
			attribute5.setText(info.getAttr5());
		}
		if (TextUtils.isEmpty(info.getAttr6()) || info.getAttr6().equals("null")) {
			layoutAttribute6.setVisibility(View.GONE);
		}else {
			attribute6.setText(info.getAttr6());
		}
		if (TextUtils.isEmpty(info.getAttr7()) || info.getAttr7().equals("null")) {
			layoutAttribute7.setVisibility(View.GONE);
		}else {
			attribute7.setText(info.getAttr7());
		}
		if (TextUtils.isEmpty(info.getAttr8()) || info.getAttr8().equals("null")) {
			layoutAttribute8.setVisibility(View.GONE);
		}else {
			attribute8.setText(info.getAttr8());
		}
		if (TextUtils.isEmpty(info.getProduceddate()) || info.getProduceddate().equals("null")) {
			layoutProduceddate.setVisibility(View.GONE);
		}else {
			produceddate.setText(info.getProduceddate());
		}
		if (TextUtils.isEmpty(info.getExpirationdate()) || info.getExpirationdate().equals("null")) {
			layoutExpirationdate.setVisibility(View.GONE);
		}else {
			expirationdate.setText(info.getExpirationdate());
		}
		if (TextUtils.isEmpty(info.getIndate()) || info.getIndate().equals("null")) {
			layoutIndate.setVisibility(View.GONE);
		}else {
			indate.setText(info.getIndate());
		}

		//当前行的控件，供监听器使用
		final TextView rowAmount = amount;
		// Needed because the amount and num fields are replaced when the next row is built;
		// without these locals the listeners would read the last built row instead of their own.
		final EditText rowNum = num;

		//触摸数量栏时显示自定义键盘
		num.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch and take focus; the
				// custom keyboard is shown only while Constants.slipButtonStatus is set.
				if (Constants.slipButtonStatus) {
					keyboard.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		//监听回车键
		num.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On Enter key down the list moves its selection to the next row, for example from
				// position 4 to position 5; returning false still passes the key on to the
				// EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					listview.setSelection(index+1);
				}
				return false;
			}
		});
		//同步输入的盘点数量
		num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field stores an empty count, and afterTextChanged then stores the
				// same empty text.
				if (TextUtils.isEmpty(rowNum.getText().toString())) {
					selectedTaskDetailList.get(index).setDoneamount("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the raw text as typed into the record at this row's captured index; after
				// a deletion, notifyDataSetChanged rebuilds the rows so the captured indexes match
				// the list again.
				selectedTaskDetailList.get(index).setDoneamount(s.toString());
			}
		});

		unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Maps the spinner position back to a unit code, the inverse of the selection made
				// from getUnit above.
				if (arg2 == 0) {
					selectedTaskDetailList.get(index).setUnit("J");
				} else if (arg2 == 1) {
					selectedTaskDetailList.get(index).setUnit("X");
				} else if (arg2 == 2) {
					selectedTaskDetailList.get(index).setUnit("T");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole list goes along as oldAttributeList; the cast throws
				// ClassCastException if the list given to the constructor is not Serializable.
				Intent intent = new Intent(context, InventoryByGoodsDetailNewAttributeActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("oldAttributeList", (Serializable) selectedTaskDetailList);
				intent.putExtras(bundle);

				// currentIndex tells the opened screen which record to work on; the launch below
				// casts context to Activity, so the adapter must be built with an Activity, and
				// the result comes back with request code 1.
				intent.putExtra("currentIndex", index);
				System.out.println("传递的角标"+index);
				// currentNumber is the displayed, carry-scaled planned amount, not the stored
				// value; inventoryNumber is added only when a count has been typed.
				intent.putExtra("currentNumber", rowAmount.getText().toString());
				if (!TextUtils.isEmpty(rowNum.getText().toString())) {
					intent.putExtra("inventoryNumber", rowNum.getText().toString());
				}

				((Activity) context).startActivityForResult(intent, 1);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record at the captured index is removed only if the dialog is confirmed.
				cancelDelete("是否删除该属性？",index);
			}
		});

		return view;
	}

	/**
	 * 删除确认
	 */
	private void cancelDelete(String result,final int index) {
		// Each call replaces the alertDialog field; the dialog is not cancelable, so only the
		// submit or cancel button can close it.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(new EditText(context));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// setContentView runs after show(), so this layout replaces the dialog's own content, and
		// the buttons below are looked up inside it.
		window.setContentView(R.layout.unpositiondialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView content = (TextView) window.findViewById(R.id.content);

		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the record from the shared list, then notifyDataSetChanged rebuilds
				// every row so the captured indexes shift to the new positions; newAttribute is
				// then turned green and enabled again.
				selectedTaskDetailList.remove(index);
				notifyDataSetChanged();
				alertDialog.dismiss();
				newAttribute.setBackgroundResource(R.drawable.corner_background_button_green);
				newAttribute.setEnabled(true);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
