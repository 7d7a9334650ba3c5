/*
 * Collects stock status, unit, quantity, up to eight attribute values and three dates for one
 * Taskdetail row, and hands the result back to the calling screen through setResult. The intent
 * selects the mode: an "oldAttribute" list means a row is being added, while "oldAttributeList"
 * plus "currentIndex" means the row at that index is being edited and its values are prefilled.
 * onCreate binds the views, hides the rows that init finds flagged "false", and installs the save
 * handler. That handler validates the input, builds a fresh Taskdetail and asks exist() whether an
 * equal row is already in the list. exist() reads the field attributeAmount, so each caller
 * updates that count before the call.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryByGoodsDetailNewAttributeActivity extends Activity {
	private EditText number, produceddate, expirationdate, indate, attribute1,
			attribute2, attribute3, attribute4, attribute5, attribute6, attribute7, attribute8;
	private Spinner status;
	private RelativeLayout back, save;
	private TextView unit,param1,param2,param3,param4,param5,param6,param7,param8;
	private ArrayAdapter<String> adapter;
	private List<String> list;
	/**
	 * The mode depends on which of these lists is non-null. If both are set, the add list wins,
	 * because every branch below tests oldAttributeListFromNew first.
	 */
	private List<Taskdetail> oldAttributeListFromNew, oldAttributeListFromEdit;
	/**
	 * Rebuilt on every save attempt and returned to the caller under the extra key "newAttribute".
	 */
	private Taskdetail newAttribute;
	/**
	 * attributeAmount is shared state: the save paths write the number of filled attribute values
	 * into it, and exist() reads it to decide which stored rows are comparable. currentIndex is -1
	 * when the intent has no "currentIndex" extra.
	 */
	private int attributeAmount = 0, currentIndex;
	/**
	 * In edit mode, currentNumber becomes the amount of the rebuilt row. inventoryNumber prefills
	 * the quantity field and is echoed back in the edit result.
	 */
	private String currentNumber, inventoryNumber;
	private KeyboardView keyboard;
	private LinearLayout mainLayout,layoutProduceddate,layoutExpirationdate,layoutIndate,
	layoutAttribute1,layoutAttribute2,layoutAttribute3,layoutAttribute4,layoutAttribute5,layoutAttribute6,layoutAttribute7,layoutAttribute8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inventory_by_goods_detail_newattribute_activity);
		list = new ArrayList<String>();
		back = (RelativeLayout) findViewById(R.id.back);
		save = (RelativeLayout) findViewById(R.id.save);
		status = (Spinner) findViewById(R.id.status);
		produceddate = (EditText) findViewById(R.id.produceddate);
		expirationdate = (EditText) findViewById(R.id.expirationdate);
		indate = (EditText) findViewById(R.id.indate);
		attribute1 = (EditText) findViewById(R.id.attribute1);
		attribute2 = (EditText) findViewById(R.id.attribute2);
		attribute3 = (EditText) findViewById(R.id.attribute3);
		attribute4 = (EditText) findViewById(R.id.attribute4);
		attribute5 = (EditText) findViewById(R.id.attribute5);
		attribute6 = (EditText) findViewById(R.id.attribute6);
		attribute7 = (EditText) findViewById(R.id.attribute7);
		attribute8 = (EditText) findViewById(R.id.attribute8);
		param1 = (TextView) findViewById(R.id.param1); 
		param2 = (TextView) findViewById(R.id.param2);
		param3 = (TextView) findViewById(R.id.param3);
		param4 = (TextView) findViewById(R.id.param4);
		param5 = (TextView) findViewById(R.id.param5);
		param6 = (TextView) findViewById(R.id.param6);
		param7 = (TextView) findViewById(R.id.param7);
		param8 = (TextView) findViewById(R.id.param8);
		layoutProduceddate = (LinearLayout) findViewById(R.id.layoutProduceddate);
		layoutExpirationdate = (LinearLayout) findViewById(R.id.layoutExpirationdate);
		layoutIndate = (LinearLayout) findViewById(R.id.layoutIndate);
		layoutAttribute1 = (LinearLayout) findViewById(R.id.layoutAttribute1);
		layoutAttribute2 = (LinearLayout) findViewById(R.id.layoutAttribute2);
		layoutAttribute3 = (LinearLayout) findViewById(R.id.layoutAttribute3);
		layoutAttribute4 = (LinearLayout) findViewById(R.id.layoutAttribute4);
		layoutAttribute5 = (LinearLayout) findViewById(R.id.layoutAttribute5); 
		layoutAttribute6 = (LinearLayout) findViewById(R.id.layoutAttribute6); 
		layoutAttribute7 = (LinearLayout) findViewById(R.id.layoutAttribute7);
		layoutAttribute8 = (LinearLayout) findViewById(R.id.layoutAttribute8); 
		number = (EditText) findViewById(R.id.number);
		unit = (TextView) findViewById(R.id.unit);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		// The order of these six entries is relied on twice: edit mode selects positions 0 to 5
		// from the stored status code, and save maps the selected text back to a code by comparing
		// it with the same strings.
		list.add(getString(R.string.text_normal));
		list.add(getString(R.string.text_imperfect));
		list.add(getString(R.string.text_damaged));
		list.add(getString(R.string.text_freeze));
		list.add(getString(R.string.text_zj));
		list.add(getString(R.string.text_th));
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_style_item,
				list);
		adapter.setDropDownViewResource(R.layout.spinner_style_dropdown_item);
		status.setAdapter(adapter);
		// Both lists arrive as Serializable extras and are cast without a check. Add mode uses the
		// "oldAttribute" key and edit mode uses the "oldAttributeList" key.
		oldAttributeListFromNew = (List<Taskdetail>) getIntent()
				.getSerializableExtra("oldAttribute");
		oldAttributeListFromEdit = (List<Taskdetail>) getIntent()
				.getSerializableExtra("oldAttributeList");
		currentIndex = getIntent().getIntExtra("currentIndex", -1);
		currentNumber = getIntent().getStringExtra("currentNumber");
		inventoryNumber = getIntent().getStringExtra("inventoryNumber");
		// The template row that controls which fields are visible is entry 0 in add mode and the
		// entry at currentIndex in edit mode. So the add list must hold at least one entry, and
		// currentIndex must be a valid position in the edit list.
		if (oldAttributeListFromNew != null) {
			init(oldAttributeListFromNew.get(0));
		}else if(oldAttributeListFromEdit != null){
			init(oldAttributeListFromEdit.get(currentIndex));
		}
		// The unit codes "J", "T" and "X" are shown as the localized piece, pallet and box
		// strings, and any other code is shown verbatim. Save applies the reverse mapping to this
		// label text, so the code round-trips unchanged.
		if (oldAttributeListFromNew != null) {
			if ("J".equals(oldAttributeListFromNew.get(0).getUnit())) {
				unit.setText(getString(R.string.Piece));
			} else if ("T".equals(oldAttributeListFromNew.get(0).getUnit())) {
				unit.setText(getString(R.string.pallet));
			} else if ("X".equals(oldAttributeListFromNew.get(0).getUnit())) {
				unit.setText(getString(R.string.box));
			} else {
				unit.setText(oldAttributeListFromNew.get(0).getUnit());
			}
		} else if (oldAttributeListFromEdit != null) {
			if ("J".equals(oldAttributeListFromEdit.get(currentIndex).getUnit())) {
				unit.setText(getString(R.string.Piece));
			} else if ("T".equals(oldAttributeListFromEdit.get(currentIndex)
					.getUnit())) {
				unit.setText(getString(R.string.pallet));
			} else if ("X".equals(oldAttributeListFromEdit.get(currentIndex)
					.getUnit())) {
				unit.setText(getString(R.string.box));
			} else {
				unit.setText(oldAttributeListFromEdit.get(currentIndex)
						.getUnit());
			}
			// Maps the stored status code to a spinner position that matches the list order above.
			// For a null or unrecognized code no selection is made, so the spinner keeps its
			// initial position 0.
			if (oldAttributeListFromEdit.get(currentIndex).getStockstatus() != null) {
				if ("ZC".equals(oldAttributeListFromEdit.get(currentIndex)
						.getStockstatus())) {
					status.setSelection(0);
				} else if ("CC".equals(oldAttributeListFromEdit
						.get(currentIndex).getStockstatus())) {
					status.setSelection(1);
				} else if ("PS".equals(oldAttributeListFromEdit
						.get(currentIndex).getStockstatus())) {
					status.setSelection(2);
				} else if ("DJ".equals(oldAttributeListFromEdit
						.get(currentIndex).getStockstatus())) {
					status.setSelection(3);
				} else if ("ZJ".equals(oldAttributeListFromEdit
						.get(currentIndex).getStockstatus())) {
					status.setSelection(4);
				} else if ("TH".equals(oldAttributeListFromEdit
						.get(currentIndex).getStockstatus())) {
					status.setSelection(5);
				}
			}

			// Each stored value is copied into its field. The literal text "null" is then cleared,
			// so the field appears empty and is skipped as blank when saved.
			if (oldAttributeListFromEdit.get(currentIndex).getAttr1() != null) {
				attribute1.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr1());
				if(attribute1.getText().toString().equals("null")){
					attribute1.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getAttr2() != null) {
				attribute2.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr2());
				if(attribute2.getText().toString().equals("null")){
					attribute2.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getAttr3() != null) {
				attribute3.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr3());
				if(attribute3.getText().toString().equals("null")){
					attribute3.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getAttr4() != null) {
				attribute4.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr4());
				if(attribute4.getText().toString().equals("null")){
					attribute4.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getAttr5() != null) {
				attribute5.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr5());
				if(attribute5.getText().toString().equals("null")){
					attribute5.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getAttr6() != null) {
				attribute6.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr6());
				if(attribute6.getText().toString().equals("null")){
					attribute6.setText("");
				}
			}
			
			if (oldAttributeListFromEdit.get(currentIndex).getAttr7() != null) {
				attribute7.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr7());
				if(attribute7.getText().toString().equals("null")){
					attribute7.setText("");
				}
			}
			
			if (oldAttributeListFromEdit.get(currentIndex).getAttr8() != null) {
				attribute8.setText(oldAttributeListFromEdit.get(currentIndex)
						.getAttr8());
				if(attribute8.getText().toString().equals("null")){
					attribute8.setText("");
				}
			}
			
			// The dates follow the same copy-then-clear-"null" pattern as the attributes.
			if (oldAttributeListFromEdit.get(currentIndex).getProduceddate() != null) {
				produceddate.setText(oldAttributeListFromEdit.get(currentIndex)
						.getProduceddate());
				if(produceddate.getText().toString().equals("null")){
					produceddate.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getExpirationdate() != null) {
				expirationdate.setText(oldAttributeListFromEdit.get(
						currentIndex).getExpirationdate());
				if(expirationdate.getText().toString().equals("null")){
					expirationdate.setText("");
				}
			}
			if (oldAttributeListFromEdit.get(currentIndex).getIndate() != null) {
				indate.setText(oldAttributeListFromEdit.get(currentIndex)
						.getIndate());
				if(indate.getText().toString().equals("null")){
					indate.setText("");
				}
			}
			// Only edit mode prefills the quantity; in add mode the field starts empty, and save
			// refuses an empty quantity.
			number.setText(inventoryNumber);
		}
		// Tapping the background hides both the system soft keyboard and the on-screen
		// KeyboardView.
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});
		// When Constants.slipButtonStatus is true, touching the quantity field or attribute fields
		// 1 to 4 shows the KeyboardView. Fields 5 to 8 and the date fields get no such listener.
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		if (Constants.slipButtonStatus) {
			number.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			attribute4.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		} else {
			keyboard.setVisibility(View.GONE);
		}
		// The checks run in a fixed order: template present, quantity filled, dates match their
		// expressions, no repeated attribute value, and no equal row in the list. The first
		// failure shows a toast and leaves the screen open.
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The template supplies the date expressions and the visibility flags that are
				// copied onto the result. It is always entry 0 of whichever list exists, including
				// in edit mode. With no usable list, the handler returns without feedback.
				Taskdetail taskDeatailNew;
				if(oldAttributeListFromNew != null && !oldAttributeListFromNew.isEmpty()){
					taskDeatailNew = oldAttributeListFromNew.get(0);
				}else{
					if(oldAttributeListFromEdit != null && !oldAttributeListFromEdit.isEmpty()){
						taskDeatailNew = oldAttributeListFromEdit.get(0);
					}else{
						return;
					}
				}
				if (TextUtils.isEmpty(number.getText().toString())) {
					ToastUtil.toastCenter(
							InventoryByGoodsDetailNewAttributeActivity.this,  
							getString(R.string.nga_5));
					return;
				}
				// A date is validated only when it is non-empty, against the expression carried by
				// the template. On a mismatch the field is cleared, focus moves back to it, and
				// the save is abandoned.
				if(!TextUtils.isEmpty(produceddate.getText().toString())){
					boolean flage = Tools.isRegularExpression(taskDeatailNew.getProduceddateExpression(),produceddate.getText().toString());
					if(!flage){
						ToastUtil.toastCenter(
								InventoryByGoodsDetailNewAttributeActivity.this,
								getString(R.string.ibgdna_1));
						 
						produceddate.setText("");
						Tools.getFocus(InventoryByGoodsDetailNewAttributeActivity.this.produceddate);
						return;
					}
				}
				
				if(!TextUtils.isEmpty(expirationdate.getText().toString())){
					boolean flage = Tools.isRegularExpression(taskDeatailNew.getExpirationdateExpression(),expirationdate.getText().toString());
					if(!flage){
						ToastUtil.toastCenter(
								InventoryByGoodsDetailNewAttributeActivity.this,
								getString(R.string.ibgdna_2));
						expirationdate.setText("");
						Tools.getFocus(InventoryByGoodsDetailNewAttributeActivity.this.expirationdate);
						return;
					}
				}
				if(!TextUtils.isEmpty(indate.getText().toString())){
					boolean flage = Tools.isRegularExpression(taskDeatailNew.getIndateExpression(),indate.getText().toString());
					if(!flage){
						ToastUtil.toastCenter(
								InventoryByGoodsDetailNewAttributeActivity.this,
								getString(R.string.ibgdna_3));
						indate.setText("");
						Tools.getFocus(InventoryByGoodsDetailNewAttributeActivity.this.indate);
						return;
					}
				}
				// A new object is required because the slot-filling loop below writes each value
				// into the first empty attr slot. Reusing the previous attempt's object would keep
				// its earlier values and shift new ones into later slots.
				newAttribute = new Taskdetail();
				if (getString(R.string.Piece).equals(unit.getText().toString())) {
					newAttribute.setUnit("J");
				} else if (getString(R.string.pallet).equals(
						unit.getText().toString())) {
					newAttribute.setUnit("T");
				} else if (getString(R.string.box).equals(
						unit.getText().toString())) {
					newAttribute.setUnit("X");
				} else {
					newAttribute.setUnit(unit.getText().toString());
				}
				// Turns the selected spinner text back into the status code, in the same order as
				// the list built in onCreate.
				if (getString(R.string.text_normal).equals(
						status.getSelectedItem().toString())) {
					newAttribute.setStockstatus("ZC");
				} else if (getString(R.string.text_imperfect).equals(
						status.getSelectedItem().toString())) {
					newAttribute.setStockstatus("CC");
				} else if (getString(R.string.text_damaged).equals(
						status.getSelectedItem().toString())) {
					newAttribute.setStockstatus("PS");
				} else if (getString(R.string.text_freeze).equals(
						status.getSelectedItem().toString())) {
					newAttribute.setStockstatus("DJ");
				} else if (getString(R.string.text_zj).equals(
						status.getSelectedItem().toString())) {
					newAttribute.setStockstatus("ZJ");
				} else if (getString(R.string.text_th).equals(
						status.getSelectedItem().toString())) {
					newAttribute.setStockstatus("TH");
				}

				// Non-blank attribute texts are gathered in field order, so gaps are closed up.
				// For example, attribute1 "A", attribute2 empty and attribute3 "B" give the list
				// [A, B]. Dates go into a separate map keyed by name, so they never occupy an attr
				// slot here.
				List<String> attributeList = new ArrayList<>();
				Map<String,String> attributeMap = new HashMap<>();
				if (!TextUtils.isEmpty(attribute1.getText().toString())) {
					attributeList.add(attribute1.getText().toString());
				}

				if (!TextUtils.isEmpty(attribute2.getText().toString())) {
					attributeList.add(attribute2.getText().toString());
				}
				if (!TextUtils.isEmpty(attribute3.getText().toString())) {
					attributeList.add(attribute3.getText().toString());
				}

				if (!TextUtils.isEmpty(attribute4.getText().toString())) {
					attributeList.add(attribute4.getText().toString());
				}
				if (!TextUtils.isEmpty(attribute5.getText().toString())) {
					attributeList.add(attribute5.getText().toString());
				}
				if (!TextUtils.isEmpty(attribute6.getText().toString())) {
					attributeList.add(attribute6.getText().toString());
				}
				if (!TextUtils.isEmpty(attribute7.getText().toString())) {
					attributeList.add(attribute7.getText().toString());
				}
				if (!TextUtils.isEmpty(attribute8.getText().toString())) {
					attributeList.add(attribute8.getText().toString());
				}
				if (!TextUtils.isEmpty(produceddate.getText().toString())) {
					attributeMap.put("produceddate", produceddate.getText().toString());
				}

				if (!TextUtils.isEmpty(expirationdate.getText().toString())) {
					attributeMap.put("expirationdate", expirationdate.getText().toString());
				}

				if (!TextUtils.isEmpty(indate.getText().toString())) {
					attributeMap.put("indate", indate.getText().toString());
				}

				// attributeAmount counts attribute values only, not dates. In the example [A, B]
				// it becomes 2. The three dates are copied only inside this branch; if every field
				// is empty, they stay unset and the count is 0.
				if (!attributeList.isEmpty() || !attributeMap.isEmpty()) {
					attributeAmount = attributeList.size();
					// Because newAttribute is fresh, the i-th value always lands in attr(i+1). So
					// [A, B] fills attr1 with A and attr2 with B, and attr3 to attr8 stay empty.
					for (int i = 0; i < attributeList.size(); i++) {
						if (TextUtils.isEmpty(newAttribute.getAttr1())) {
							newAttribute.setAttr1(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr2())) {
							newAttribute.setAttr2(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr3())) {
							newAttribute.setAttr3(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr4())) {
							newAttribute.setAttr4(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr5())) {
							newAttribute.setAttr5(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr6())) {
							newAttribute.setAttr6(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr7())) {
							newAttribute.setAttr7(attributeList.get(i));
						} else if (TextUtils.isEmpty(newAttribute.getAttr8())) {
							newAttribute.setAttr8(attributeList.get(i));
						}
					}
					newAttribute.setProduceddate(attributeMap.get("produceddate"));
					newAttribute.setExpirationdate(attributeMap.get("expirationdate"));
					newAttribute.setIndate(attributeMap.get("indate"));
				} else {
					attributeAmount = 0;
				}
				
				
				// The visibility flags come from the template unchanged, so the returned row
				// carries the same field configuration as the row it was based on.
				newAttribute.setAutovalue1(taskDeatailNew.getAutovalue1());
				newAttribute.setAutovalue2(taskDeatailNew.getAutovalue2());
				newAttribute.setAutovalue3(taskDeatailNew.getAutovalue3());
				newAttribute.setAutovalue4(taskDeatailNew.getAutovalue4());
				newAttribute.setAutovalue5(taskDeatailNew.getAutovalue5());
				newAttribute.setAutovalue6(taskDeatailNew.getAutovalue6());
				newAttribute.setAutovalue7(taskDeatailNew.getAutovalue7());
				newAttribute.setAutovalue8(taskDeatailNew.getAutovalue8());
				newAttribute.setProduceddateValue(taskDeatailNew.getProduceddateValue());
				newAttribute.setExpirationdateValue(taskDeatailNew.getExpirationdateValue());
				newAttribute.setIndateValue(taskDeatailNew.getIndateValue());
				
				
				
				// Rejects the same value entered in two attribute fields. The labeled break leaves
				// both loops at the first equal pair: for [A, B, A], the pair i=0, j=2 sets repet.
				// The comparison is exact and case-sensitive.
				boolean repet = false;

				if (!attributeList.isEmpty() && attributeList.size() > 1) {
					a: for (int i = 0; i < attributeList.size(); i++) {
						for (int j = i + 1; j < attributeList.size(); j++) {
							if (attributeList.get(i).equals(attributeList.get(j))) {
								repet = true;
								break a;
							}
						}
					}
				}
				if (repet) {
					ToastUtil.toastCenter(
							InventoryByGoodsDetailNewAttributeActivity.this,
							getString(R.string.ina_1));
				} else {

					// In add mode the typed quantity becomes doneamount, amount is "0", and the
					// new row is compared against the whole add list.
					if (oldAttributeListFromNew != null) {
						newAttribute.setDoneamount(number.getText().toString());
						newAttribute.setAmount("0");
						if (exist(oldAttributeListFromNew, newAttribute)) {
							ToastUtil.toastCenter(
									InventoryByGoodsDetailNewAttributeActivity.this,
									getString(R.string.ina_1));

						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The accepted row is flagged new, gets the literal stockinfoid
							// "null", and is returned with result code -1, the value of
							// Activity.RESULT_OK.
							newAttribute.setAttr_new(true);
							newAttribute.setStockinfoid("null");
							newAttribute.setAmount("0");
							bundle.putSerializable("newAttribute", newAttribute);

							intent.putExtras(bundle);
							setResult(-1, intent);
							finish();
						}

					} else if (oldAttributeListFromEdit != null) {
						// In edit mode the comparison runs against a copy without the row being
						// edited, so the row cannot match its own old values. With an int
						// argument, remove drops by position. An out-of-range index throws
						// IndexOutOfBoundsException; that is caught and printed, and the full copy
						// is then used for the comparison.
						List<Taskdetail> otherAttributes = new ArrayList<Taskdetail>(oldAttributeListFromEdit);
						try {
							otherAttributes.remove(currentIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Here amount keeps the value passed in as currentNumber, while doneamount
						// receives the typed quantity further down.
						newAttribute.setAmount(currentNumber);
						if (exist(otherAttributes, newAttribute)) {
							ToastUtil.toastCenter(
									InventoryByGoodsDetailNewAttributeActivity.this,
									getString(R.string.ina_1));

						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							newAttribute.setAttr_new(true);
							newAttribute.setStockinfoid("null");
							newAttribute.setDoneamount(number.getText()
									.toString());
							bundle.putSerializable("newAttribute", newAttribute);
							intent.putExtras(bundle);
							intent.putExtra("currentIndex", currentIndex);
							intent.putExtra("inventoryNumber", inventoryNumber);
							// The edit result uses code 0 and echoes currentIndex and
							// inventoryNumber alongside the row.
							setResult(0, intent);
							finish();
						}
					}
				}
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Back only finishes without calling setResult, so the caller receives RESULT_CANCELED and no
	 * data intent.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Reports whether oldAList already holds a row equal to newgoods in three stages: the same
	 * stock status, the same number of leading filled attributes as attributeAmount, and then a
	 * candidate whose first attributeAmount slots contain every attribute of newgoods in any
	 * order. Unit, quantities and dates are not compared. newgoods must carry a stock status, and
	 * attributeAmount must already describe newgoods.
	 */
	public boolean exist(List<Taskdetail> oldAList, Taskdetail newgoods) {
		boolean flag = false;

		List<Taskdetail> a_list = new ArrayList<Taskdetail>();
		for (Taskdetail t1 : oldAList) {
			if (newgoods.getStockstatus().equals(t1.getStockstatus())) {
				a_list.add(t1);
			}
		}

		if (a_list.isEmpty()) {
			flag = false;
		} else {
			List<Taskdetail> b_list = new ArrayList<Taskdetail>();
			for (Taskdetail t2 : a_list) {
				// count the filled attributes from attr1 on, stopping at the first empty one
				int attributeAmount_new = 0;
				// Both an empty slot and the text "null" end the count. For example, attr1 "A",
				// attr2 "B", attr3 empty and attr4 "D" count as 2.
				if (!TextUtils.isEmpty(t2.getAttr1())
						&& !t2.getAttr1().equals("null")) {
					attributeAmount_new++;
					if (!TextUtils.isEmpty(t2.getAttr2())
							&& !t2.getAttr2().equals("null")) {
						attributeAmount_new++;
						if (!TextUtils.isEmpty(t2.getAttr3())
								&& !t2.getAttr3().equals("null")) {
							attributeAmount_new++;
							if (!TextUtils.isEmpty(t2.getAttr4())
									&& !t2.getAttr4().equals("null")) {
								attributeAmount_new++;
								if (!TextUtils.isEmpty(t2.getAttr5())&& !t2.getAttr5().equals("null")) {
									attributeAmount_new++;
									if (!TextUtils.isEmpty(t2.getAttr6())&& !t2.getAttr6().equals("null")) {
										attributeAmount_new++;
										if (!TextUtils.isEmpty(t2.getAttr7())&& !t2.getAttr7().equals("null")) {
											attributeAmount_new++;
											if (!TextUtils.isEmpty(t2.getAttr8())&& !t2.getAttr8().equals("null")) {
												attributeAmount_new++;
											}
										}
									}
								}
							}
						}
					}
				}
				// Only rows with exactly the same count move on. A row with values [A, B, C] never
				// matches a new [A, B], even though it contains both.
				if (attributeAmount_new == attributeAmount) {
					b_list.add(t2);

				}

			}
			if (b_list.isEmpty()) {
				flag = false;
			} else {
				flag = false;
				ArrayList<String> old_Attr = new ArrayList<String>();
				// The entries of b_list are compared in turn until one matches. Each attribute of
				// newgoods must appear somewhere in that entry's first attributeAmount slots.
				while (!flag && !b_list.isEmpty()) {
				// old_Attr is reused for each candidate, so it is emptied before the next row's
				// slots are loaded.
				old_Attr.clear();
				switch (attributeAmount) {
				// With no attributes on either side, any row with the same stock status counts as
				// a match.
				case 0:
					flag = true;
					break;
				case 1:
					old_Attr.add(b_list.get(0).getAttr1());
					if (existString(old_Attr, newgoods.getAttr1())) {
						flag = true;
					}
					break;
				// Matching is by membership, not position. A stored attr1 "A", attr2 "B" matches a
				// new attr1 "B", attr2 "A", because each new value is found in [A, B].
				case 2:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())) {
						flag = true;
					}
					break;
				case 3:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					old_Attr.add(b_list.get(0).getAttr3());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())
							&& existString(old_Attr, newgoods.getAttr3())) {
						flag = true;
					}
					break;
				case 4:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					old_Attr.add(b_list.get(0).getAttr3());
					old_Attr.add(b_list.get(0).getAttr4());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())
							&& existString(old_Attr, newgoods.getAttr3())
							&& existString(old_Attr, newgoods.getAttr4())) {
						flag = true;
					}
					break;
				case 5:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					old_Attr.add(b_list.get(0).getAttr3());
					old_Attr.add(b_list.get(0).getAttr4());
					old_Attr.add(b_list.get(0).getAttr5());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())
							&& existString(old_Attr, newgoods.getAttr3())
							&& existString(old_Attr, newgoods.getAttr4())
							&& existString(old_Attr, newgoods.getAttr5())) {
						flag = true;
					}
					break;
				case 6:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					old_Attr.add(b_list.get(0).getAttr3());
					old_Attr.add(b_list.get(0).getAttr4());
					old_Attr.add(b_list.get(0).getAttr5());
					old_Attr.add(b_list.get(0).getAttr6());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())
							&& existString(old_Attr, newgoods.getAttr3())
							&& existString(old_Attr, newgoods.getAttr4())
							&& existString(old_Attr, newgoods.getAttr5())
							&& existString(old_Attr, newgoods.getAttr6())) {
						flag = true;
					}
					break;
				case 7:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					old_Attr.add(b_list.get(0).getAttr3());
					old_Attr.add(b_list.get(0).getAttr4());
					old_Attr.add(b_list.get(0).getAttr5());
					old_Attr.add(b_list.get(0).getAttr6());
					old_Attr.add(b_list.get(0).getAttr7());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())
							&& existString(old_Attr, newgoods.getAttr3())
							&& existString(old_Attr, newgoods.getAttr4())
							&& existString(old_Attr, newgoods.getAttr5())
							&& existString(old_Attr, newgoods.getAttr6())
							&& existString(old_Attr, newgoods.getAttr7())) {
						flag = true;
					}
					break;
				case 8:
					old_Attr.add(b_list.get(0).getAttr1());
					old_Attr.add(b_list.get(0).getAttr2());
					old_Attr.add(b_list.get(0).getAttr3());
					old_Attr.add(b_list.get(0).getAttr4());
					old_Attr.add(b_list.get(0).getAttr5());
					old_Attr.add(b_list.get(0).getAttr6());
					old_Attr.add(b_list.get(0).getAttr7());
					old_Attr.add(b_list.get(0).getAttr8());
					if (existString(old_Attr, newgoods.getAttr1())
							&& existString(old_Attr, newgoods.getAttr2())
							&& existString(old_Attr, newgoods.getAttr3())
							&& existString(old_Attr, newgoods.getAttr4())
							&& existString(old_Attr, newgoods.getAttr5())
							&& existString(old_Attr, newgoods.getAttr6())
							&& existString(old_Attr, newgoods.getAttr7())
							&& existString(old_Attr, newgoods.getAttr8())) {
						flag = true;
					}
					break;
				// Only counts above eight reach this case. Row counts stop at eight, so b_list is
				// already empty then and this loop does not run.
				default:
					break;
				}
				// Dropping the head moves on to the next candidate. The loop ends at the first
				// match or when every candidate has been tried.
				b_list.remove(0);
				}
			}
		}
		return flag;
	}

	/**
	 * Uses exact, case-sensitive equals against each stored value. A null new_Attr matches no
	 * non-null entry, because equals(null) returns false.
	 */
	public boolean existString(ArrayList<String> old_Attr, String new_Attr) {
		for (String a_ : old_Attr) {
			if (a_.equals(new_Attr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds and returns a row much like the save handler, but without the date expression check
	 * or the repeated-value check. In add mode the dates join the same list as the attributes and
	 * fill the first empty slot. For example, only attribute1 "A" and a produced date "D" give
	 * attr1 "A", attr2 "D" and attributeAmount 2.
	 */
	public void saveAttribute() {
		newAttribute = new Taskdetail();
		if (oldAttributeListFromNew != null) {
			newAttribute.setDoneamount(number.getText().toString());
			newAttribute.setAmount("0");
			if (getString(R.string.Piece).equals(unit.getText().toString())) {
				newAttribute.setUnit("J");
			} else if (getString(R.string.pallet).equals(
					unit.getText().toString())) {
				newAttribute.setUnit("T");
			} else if (getString(R.string.box)
					.equals(unit.getText().toString())) {
				newAttribute.setUnit("X");
			} else {
				newAttribute.setUnit(unit.getText().toString());
			}
			if (getString(R.string.text_normal).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("ZC");
			} else if (getString(R.string.text_imperfect).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("CC");
			} else if (getString(R.string.text_damaged).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("PS");
			} else if (getString(R.string.text_freeze).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("DJ");
			} else if (getString(R.string.text_zj).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("ZJ");
			} else if (getString(R.string.text_th).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("TH");
			}

			List<String> attributeList = new ArrayList<String>();
			if (!TextUtils.isEmpty(attribute1.getText().toString())) {
				attributeList.add(attribute1.getText().toString());
			}

			if (!TextUtils.isEmpty(attribute2.getText().toString())) {
				attributeList.add(attribute2.getText().toString());
			}
			if (!TextUtils.isEmpty(attribute3.getText().toString())) {
				attributeList.add(attribute3.getText().toString());
			}

			if (!TextUtils.isEmpty(attribute4.getText().toString())) {
				attributeList.add(attribute4.getText().toString());
			}

			if (!TextUtils.isEmpty(attribute5.getText().toString())) {
				attributeList.add(attribute5.getText().toString());
			}

			if (!TextUtils.isEmpty(attribute6.getText().toString())) {
				attributeList.add(attribute6.getText().toString());
			}

			if (!TextUtils.isEmpty(attribute7.getText().toString())) {
				attributeList.add(attribute7.getText().toString());
			}

			if (!TextUtils.isEmpty(attribute8.getText().toString())) {
				attributeList.add(attribute8.getText().toString());
			}
			if (!TextUtils.isEmpty(produceddate.getText().toString())) {
				attributeList.add(produceddate.getText().toString());
			}

			if (!TextUtils.isEmpty(expirationdate.getText().toString())) {
				attributeList.add(expirationdate.getText().toString());
			}

			if (!TextUtils.isEmpty(indate.getText().toString())) {
				attributeList.add(indate.getText().toString());
			}

			if (!attributeList.isEmpty()) {
				attributeAmount = attributeList.size();
				for (int i = 0; i < attributeList.size(); i++) {
					if (TextUtils.isEmpty(newAttribute.getAttr1())) {
						newAttribute.setAttr1(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr2())) {
						newAttribute.setAttr2(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr3())) {
						newAttribute.setAttr3(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr4())) {
						newAttribute.setAttr4(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr5())) {
						newAttribute.setAttr5(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr6())) {
						newAttribute.setAttr6(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr7())) {
						newAttribute.setAttr7(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getAttr8())) {
						newAttribute.setAttr8(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getProduceddate())) {
						newAttribute.setProduceddate(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute
							.getExpirationdate())) {
						newAttribute.setExpirationdate(attributeList.get(i));
					} else if (TextUtils.isEmpty(newAttribute.getIndate())) {
						newAttribute.setIndate(attributeList.get(i));
					}
				}

			} else {
				attributeAmount = 0;
			}

			
			if (exist(oldAttributeListFromNew, newAttribute)) {
				ToastUtil.toastCenter(
						InventoryByGoodsDetailNewAttributeActivity.this,
						getString(R.string.ina_1));

			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				newAttribute.setAttr_new(true);
				newAttribute.setAmount("0");
				// In this add path the barcode is taken from entry 0 of the add list; the save
				// handler does not set it.
				newAttribute.setCbarcode(oldAttributeListFromNew.get(0)
						.getCbarcode());
				bundle.putSerializable("newAttribute", newAttribute);

				intent.putExtras(bundle);
				setResult(-1, intent);
				finish();
			}

		} else if (oldAttributeListFromEdit != null) {

			// This edit path removes the entry at currentIndex from oldAttributeListFromEdit
			// itself rather than from a copy. It then writes each field into its own slot without
			// closing gaps, and adds one to attributeAmount for each filled attribute or date,
			// starting from the value it already holds.
			oldAttributeListFromEdit.remove(currentIndex);
			newAttribute.setAmount(currentNumber);
			System.out.println("编辑");
			if (getString(R.string.Piece).equals(unit.getText().toString())) {
				newAttribute.setUnit("J");
			} else if (getString(R.string.pallet).equals(
					unit.getText().toString())) {
				newAttribute.setUnit("T");
			} else if (getString(R.string.box)
					.equals(unit.getText().toString())) {
				newAttribute.setUnit("X");
			} else {
				newAttribute.setUnit(unit.getText().toString());
			}
			if (getString(R.string.text_normal).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("ZC");
			} else if (getString(R.string.text_imperfect).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("CC");
			} else if (getString(R.string.text_damaged).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("PS");
			} else if (getString(R.string.text_freeze).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("DJ");
			} else if (getString(R.string.text_zj).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("ZJ");
			} else if (getString(R.string.text_th).equals(
					status.getSelectedItem().toString())) {
				newAttribute.setStockstatus("TH");
			}
			if (!TextUtils.isEmpty(attribute1.getText().toString())) {
				newAttribute.setAttr1(attribute1.getText().toString());
				attributeAmount++;
			}

			if (!TextUtils.isEmpty(attribute2.getText().toString())) {
				newAttribute.setAttr2(attribute2.getText().toString());
				attributeAmount++;
			}
			if (!TextUtils.isEmpty(attribute3.getText().toString())) {
				newAttribute.setAttr3(attribute3.getText().toString());
				attributeAmount++;
			}

			if (!TextUtils.isEmpty(attribute4.getText().toString())) {
				newAttribute.setAttr4(attribute4.getText().toString());
				attributeAmount++;
			}

			if (!TextUtils.isEmpty(attribute5.getText().toString())) {
				newAttribute.setAttr5(attribute5.getText().toString());
				attributeAmount++;
			}
			if (!TextUtils.isEmpty(attribute6.getText().toString())) {
				newAttribute.setAttr6(attribute6.getText().toString());
				attributeAmount++;
			}
			if (!TextUtils.isEmpty(attribute7.getText().toString())) {
				newAttribute.setAttr7(attribute7.getText().toString());
				attributeAmount++;
			}
			if (!TextUtils.isEmpty(attribute8.getText().toString())) {
				newAttribute.setAttr8(attribute8.getText().toString());
				attributeAmount++;
			}
			if (!TextUtils.isEmpty(produceddate.getText().toString())) {
				newAttribute.setProduceddate(produceddate.getText().toString());
				attributeAmount++;
			}

			if (!TextUtils.isEmpty(expirationdate.getText().toString())) {
				newAttribute.setExpirationdate(expirationdate.getText()
						.toString());
				attributeAmount++;
			}

			if (!TextUtils.isEmpty(indate.getText().toString())) {
				newAttribute.setIndate(indate.getText().toString());
				attributeAmount++;
			}

			if (exist(oldAttributeListFromEdit, newAttribute)) {
				ToastUtil.toastCenter(
						InventoryByGoodsDetailNewAttributeActivity.this,
						getString(R.string.ina_1));

			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				newAttribute.setAttr_new(true);
				// The barcode comes from entry 0 of the edit list as it stands after the removal
				// above.
				newAttribute.setCbarcode(oldAttributeListFromEdit.get(0)
						.getCbarcode());
				newAttribute.setDoneamount(number.getText().toString());
				bundle.putSerializable("newAttribute", newAttribute);
				intent.putExtras(bundle);
				intent.putExtra("currentIndex", currentIndex);
				setResult(0, intent);
				finish();
			}
		}

	}
	/**
	 * Hides a field's row only when its flag is exactly the string "false". Null or any other
	 * value leaves the row visible, and a null taskdetail changes nothing.
	 */
	private void init(Taskdetail taskdetail) {
		if(taskdetail != null){
			if("false".equals(taskdetail.getProduceddateValue())){
				layoutProduceddate.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getExpirationdateValue())){
				layoutExpirationdate.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getIndateValue())){
				layoutIndate.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue1())){
				layoutAttribute1.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue2())){
				layoutAttribute2.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue3())){
				layoutAttribute3.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue4())){
				layoutAttribute4.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue5())){
				layoutAttribute5.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue6())){
				layoutAttribute6.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue7())){
				layoutAttribute7.setVisibility(View.GONE);
			}
			if("false".equals(taskdetail.getAutovalue8())){
				layoutAttribute8.setVisibility(View.GONE);
			}
		}
	}
}
