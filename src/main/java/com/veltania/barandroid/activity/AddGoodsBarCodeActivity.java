/*
 * Screen for adding a goods barcode record for a chosen client and merchant item code, or for
 * editing a record passed in as JSON; the goodsSpecify extra (0 add, 1 edit) is held in
 * activityState. In add mode, after a client is picked and the item code entered, pressing enter
 * or focusing the barcode field asks addGoodsBarCodeServer for the stored record. The units, sizes
 * and unit aliases are filled from that record, or from defaults when none comes back. Submit
 * validates the fields, then updates directly in edit mode, while add mode looks the record up
 * again and, through checkAddInfo, asks before adding when values differ. Both paths post their
 * result to addhandler, which in add mode clears the barcode and steps the quantity unit for the
 * next entry, and in edit mode returns to GoodsMaintainActivity.
 */
package com.veltania.barandroid.activity;

import PullXml.AddGoodsMainTainInfoPullxml;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.Fragment.PromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.SpinnerPopupWindow;
import com.veltania.barandroid.layout.SpinnerPopupWindow.ResponseData;
import com.veltania.barandroid.model.GoodsMaintain;
import com.veltania.barandroid.server.ServerGoodsMaintain;
import com.veltania.barandroid.server.addGoodsBarCodeServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared state: mclientid is null until a client is picked (add) or loaded (edit), unit_old is the
 * quantity-unit position last handled by selectedListener, and nowGoodsMaintain holds the pending
 * add between the lookup and the user's answer in checkAddInfo.
 */
public class AddGoodsBarCodeActivity extends SuperBaseActivity implements OnClickListener, OnFocusChangeListener {
	private Spinner sp_weight_unit;// 重量单位下拉列表
	private Spinner sp_number_nunit;// 数量单位下拉列表
	private Spinner sp_lenght_unit;// 长度单位下拉列表
	private EditText et_number, et_weight, et_length, et_width, et_height;// 数量，重量、长、宽、高输入框
	private TextView clinet_name, tv_client_code_bar;// 客商名称文本视图
	private EditText merchant_bar_code; // 商家货号
	private ClearEditText goods_bar_code; // 商品条码
	private Button bt_submit;// 提交按钮
	private ServerGoodsMaintain serverGoodsMaintain;
	private GoodsMaintain oldgoodsMaintain, nowGoodsMaintain; // 原货品信息
	/* 数量下拉列表老的单位条目序号 */
	private int unit_old = 0;
	/**
	 * Positions matter here: loadUnitData and the edit branch of intDatat map "g" to 0 and any
	 * other weight unit to 1, and initUnitData takes index 0 as its default.
	 */
	private String[] weight_items = { "g", "kg" };
	/**
	 * Each fill adds three labels for positions 0, 1 and 2, which requestData and
	 * requestGoodsMaintainInfo turn into the unit codes J, X and T; ClearAllinfo wraps on its
	 * size.
	 */
	private List<String> number_itmes = new ArrayList<String>();
	/**
	 * Order matches the selection mapping used elsewhere: "cm" is 0, "m" is 1, and any other
	 * length unit falls to 2.
	 */
	private String[] length_itmes = { "cm", "m", "mm" };
	/**
	 * Client id sent with lookups and adds; while it is null, add-mode submit and every lookup
	 * stop with a select-client prompt.
	 */
	private String mclientid;
	/**
	 * Message for the first empty field found by isempty, shown by onClick.
	 */
	private String isemptyinfo;
	/** 页面状态，0：新增，1：修改 */
	private int activityState = 0;
	/**
	 * Kept as a field so the prompt's own button handlers can dismiss it.
	 */
	private PromptFragment fragment;
	private addGoodsBarCodeServer serverAddGoodsBarCode;

	/**
	 * Screen height read once in Init; the client popup is half of it minus 30, so 1280 gives 610.
	 */
	private int displayheight;

	/**
	 * Also sets activityState from the goodsSpecify extra, so code running after this call sees
	 * the mode; a value other than 0 or 1 leaves the title empty.
	 */
	@Override
	String SetTitle() {
		String Title = "";
		activityState = getIntent().getExtras().getInt("goodsSpecify");
		if (activityState == 0) {
			Title = getString(R.string.new_add_barcode);
		} else if (activityState == 1) {
			Title = getString(R.string.goodsdetail);
		}
		return Title;
	}

	/**
	 * Redirects to GoodsMaintainActivity through RedirectUtil; used by the back key and after a
	 * successful edit.
	 */
	@Override
	void BackTo() {
		RedirectUtil.redirect(this, GoodsMaintainActivity.class, true);
	}

	@Override
	int SetLayout() {
		return R.layout.activity_goodspecify;
	}

	/**
	 * Looks up the views and wires listeners, then calls intDatat, which relies on every lookup
	 * above having run first.
	 */
	void Init() {
		// When Constants.slipButtonStatus is true the base-class ChangeEnter(false) is called;
		// when false, the fields below get the IME next action instead.
		if (Constants.slipButtonStatus) {
			// 处理滑动按钮的事件
			ChangeEnter(false);
		}
		serverAddGoodsBarCode = new addGoodsBarCodeServer(this);
		displayheight = getWindowManager().getDefaultDisplay().getHeight();
		sp_weight_unit = (Spinner) findViewById(R.id.sp_weight_unit);
		sp_number_nunit = (Spinner) findViewById(R.id.sp_number_nunit);
		sp_lenght_unit = (Spinner) findViewById(R.id.sp_lenght_unit);
		clinet_name = (TextView) findViewById(R.id.clinet_name);
		clinet_name.setOnClickListener(this);
		merchant_bar_code = (EditText) findViewById(R.id.merchant_bar_code);
		goods_bar_code = (ClearEditText) findViewById(R.id.goods_bar_code);
		et_number = (EditText) findViewById(R.id.et_number);
		et_length = (EditText) findViewById(R.id.et_length);
		et_width = (EditText) findViewById(R.id.et_width);
		et_height = (EditText) findViewById(R.id.et_height);
		et_weight = (EditText) findViewById(R.id.et_weight);
		if (!Constants.slipButtonStatus) {
			et_height.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			goods_bar_code.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			et_length.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			et_width.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			et_height.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		// Focus events drive both the add-mode barcode lookup and moving the cursor to the end of
		// each field.
		goods_bar_code.setOnFocusChangeListener(this);
		et_length.setOnFocusChangeListener(this);
		et_width.setOnFocusChangeListener(this);
		et_height.setOnFocusChangeListener(this);
		et_weight.setOnFocusChangeListener(this);
		et_number.setOnFocusChangeListener(this);
		// The unit listener is attached through post, so it is added only after this setup pass,
		// including the spinner selections made in intDatat, has run.
		sp_number_nunit.post(new Runnable() {
			@Override
			public void run() {
				sp_number_nunit.setOnItemSelectedListener(selectedListener);
			}

		});
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		intDatat();
	}

	/**
	 * Fills the spinners and, in edit mode, every field from the record in the info extra; in add
	 * mode it only sets the default piece, box and pallet labels.
	 */
	void intDatat() {
		merchant_bar_code.setOnKeyListener(new onkey());
		sp_weight_unit.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_list_text, R.id.tv_name,
				weight_items));
		// Weight unit defaults to position 1, "kg", until a record says otherwise.
		sp_weight_unit.setSelection(1);
		sp_lenght_unit.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_list_text, R.id.tv_name, length_itmes));
		Bundle extras = getIntent().getExtras();
		activityState = extras.getInt("goodsSpecify");
		if (activityState == 1) {
			SetTitle();
			findViewById(R.id.sp_bg).setVisibility(View.GONE);
			bt_submit.setText(R.string.save);
			String info = extras.getString("info");
			Gson gson = new Gson();
			// The record's aliases become the quantity-unit labels, so positions 0, 1 and 2 still
			// stand for J, X and T.
			oldgoodsMaintain = gson.fromJson(info, GoodsMaintain.class);
			number_itmes.add(oldgoodsMaintain.getJalias());
			number_itmes.add(oldgoodsMaintain.getXalias());
			number_itmes.add(oldgoodsMaintain.getTalias());
			sp_number_nunit.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_list_text, R.id.tv_name,
					number_itmes));
			sp_weight_unit.setSelection(oldgoodsMaintain.getWunit().equals("g") ? 0 : 1);
			String unit = oldgoodsMaintain.getUnit();
			// Unit code to position: "J" gives 0, "x" or "X" gives 1, anything else 2; unit_old is
			// then set to match, so selectedListener does not see a change and reset the amount.
			sp_number_nunit.setSelection(unit.equals("J") ? 0 : (unit.equalsIgnoreCase("x") ? 1 : 2));
			unit_old = sp_number_nunit.getSelectedItemPosition();
			// Any unit other than piece gets an editable amount field.
			if (!unit.equals("J")) {
				et_number.setFocusable(true);
				et_number.setFocusableInTouchMode(true);
			}
			sp_lenght_unit.setSelection(oldgoodsMaintain.getLunit().equals("cm") ? 0 : (oldgoodsMaintain.getLunit()
					.equals("m") ? 1 : 2));
			// In edit mode the quantity unit, client and item code are fixed: the spinner is made
			// non-clickable, and the item code is shown as text in place of the input.
			sp_number_nunit.setClickable(false);
			merchant_bar_code.setVisibility(View.GONE);
			tv_client_code_bar = (TextView) findViewById(R.id.tv_client_code_bar);
			tv_client_code_bar.setVisibility(View.VISIBLE);
			tv_client_code_bar.setText(oldgoodsMaintain.getOuterid().trim());
			goods_bar_code.setText(oldgoodsMaintain.getCbarcode());
			goods_bar_code.requestFocus();
			clinet_name.setGravity(Gravity.LEFT);
			clinet_name.setText(oldgoodsMaintain.getCname());
			clinet_name.setClickable(false);
			et_height.setText(oldgoodsMaintain.getHeight());
			et_length.setText(oldgoodsMaintain.getLength());
			et_number.setText(oldgoodsMaintain.getAmount());
			et_weight.setText(oldgoodsMaintain.getWeight());
			et_width.setText(oldgoodsMaintain.getWidth());
			// Sets mclientid in edit mode too, from the stored record.
			mclientid = oldgoodsMaintain.getClientid();
		} else if (activityState == 0) {
			SetTitle();
			number_itmes.add(getString(R.string.Piece));
			number_itmes.add(getString(R.string.box));
			number_itmes.add(getString(R.string.pallet));
			sp_number_nunit.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_list_text, R.id.tv_name,
					number_itmes));
		}
		serverGoodsMaintain = new ServerGoodsMaintain();
	}

	/**
	 * The client label opens a popup whose RequestData callback stores the chosen client; submit
	 * checks for a client (add mode only) and for empty fields before calling requestData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clinet_name: // 选择对应客商
			SpinnerPopupWindow pw = new SpinnerPopupWindow(AddGoodsBarCodeActivity.this, v.getWidth(), displayheight / 2 - 30, false, new RequestData());
			pw.showAsDropDown(clinet_name);
			break;
		case R.id.bt_submit: // 提交货品信息
			if (mclientid == null && activityState == 0) {
				ToastUtil.toastCenter(this, getString(R.string.select_client));
			} else {
				if (isempty()) {
					ToastUtil.toastCenter(this, isemptyinfo);
				} else {
					requestData();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 数据处理，调保存、更新接口
	 */
	public void requestData() {
		// Unit code comes from the spinner position: 0 is J, 1 is X, anything else T.
		String unit;
		int convertunit = sp_number_nunit.getSelectedItemPosition();
		if (convertunit == 0) {
			unit = "J";
		} else if (convertunit == 1) {
			unit = "X";
		} else {
			unit = "T";
		}
		String lunit = sp_lenght_unit.getSelectedItem().toString();
		String wunit = sp_weight_unit.getSelectedItem().toString();
		// Amount is sent as typed, only trimmed, unlike the sizes below.
		String amount = GetText(et_number);
		// Float.parseFloat normalises the dimensions, so "5" is sent as "5.0"; isempty() has
		// already rejected blank fields, and non-numeric text shows a hint and sends nothing.
		String length, width, height, weight;
		try {
			length = Float.parseFloat(GetText(et_length)) + "";
			width = Float.parseFloat(GetText(et_width)) + "";
			height = Float.parseFloat(GetText(et_height)) + "";
			weight = Float.parseFloat(GetText(et_weight)) + "";
		} catch (NumberFormatException e) {
			ToastUtil.toastCenter(this, getString(R.string.data_error));
			return;
		}
		String cbarcode = GetText(goods_bar_code);
		// Edit mode updates by the record's stored ids and keeps its client and item code; only
		// the unit, amount, barcode, sizes and units come from the screen.
		if (activityState == 1) {// 更新Barcode
			serverGoodsMaintain.RequestUpdate(this, addhandler, oldgoodsMaintain.getClientid(), oldgoodsMaintain.getOuterid(), unit, amount,
					oldgoodsMaintain.getGoodsid(), oldgoodsMaintain.getGoodsbarcodeid(), oldgoodsMaintain.getUnitconvertid(), cbarcode, length, width, height, lunit, weight,
					wunit);
		} else if (activityState == 0) {// 新增Barcode
			// Add mode first stores the entered values in nowGoodsMaintain, then asks the server
			// for a stored record with this client, item code and unit before adding.
			String outerid = GetText(merchant_bar_code);
			nowGoodsMaintain = new GoodsMaintain();
			nowGoodsMaintain.setClientid(mclientid);
			nowGoodsMaintain.setOuterid(outerid);
			nowGoodsMaintain.setUnit(unit);
			nowGoodsMaintain.setWunit(wunit);
			nowGoodsMaintain.setLunit(lunit);
			nowGoodsMaintain.setAmount(amount);
			nowGoodsMaintain.setLength(length);
			nowGoodsMaintain.setWidth(width);
			nowGoodsMaintain.setHeight(height);
			nowGoodsMaintain.setWeight(weight);
			nowGoodsMaintain.setCbarcode(cbarcode);
			serverAddGoodsBarCode.getGoodsMaintainInfo(mclientid, outerid, unit, new AbSoapListener() {

				@Override
				public void onSuccess(int arg0, String arg1) {
					Log.i("serverAddGoodsBarCode", "" + arg1);
					if (arg1 != null) {
						Map<String, String> map = commonPullXml.pullInfo(arg1);
						// rc "0000" means a stored record exists, so it is compared with the
						// entries; any other code adds directly, while a null body loads default
						// units and sends nothing.
						if ("0000".equals(map.get("rc"))) {
							
							List<GoodsMaintain> goodsMaintains = AddGoodsMainTainInfoPullxml.pullGoodsMaintain(arg1);
							if (goodsMaintains == null) {
								ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, getString(R.string.data_error));
							} else {
								/** 检测服务器和页面输入信息是否有区别，如果有区别提示用户是否有更新 */
								checkAddInfo(goodsMaintains.get(0));

							}
						} else {
							requestAddGoodsmaintain(nowGoodsMaintain);
						}

					} else {
						// 服务器错误
						initUnitData();
					}

				}

				@Override
				public void onFailure(int arg0, String arg1, Throwable arg2) {
					Log.i("test", "onFailure" + arg1);
					// Failure shows the throwable's message and sends nothing.
					ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, arg2.getMessage());
				}
			});

		}
	}

	/**
	 * Compares the stored record with nowGoodsMaintain by exact string equality, in the order
	 * length unit, weight unit, weight, quantity unit, length, width, height, and joins the names
	 * of those that differ. Example: if only the length unit and the weight differ, the prompt is
	 * the goodsupdate text, the length-unit label, a comma, the weight label, then msg_is_rep.
	 */
	public void checkAddInfo(GoodsMaintain goodsMaintain) {
		StringBuilder builder = new StringBuilder(getString(R.string.goodsupdate));
		// isAdd records that a name is already present, so commas go only between names.
		boolean isAdd = false;
		if (!goodsMaintain.getLunit().equals(nowGoodsMaintain.getLunit())) {
			builder.append(getString(R.string.length_unit));
			isAdd = true;
		}
		if (!goodsMaintain.getWunit().equals(nowGoodsMaintain.getWunit())) {
			if (isAdd) {
				builder.append(",");
			}
			builder.append(getString(R.string.weight_unit));
			isAdd = true;
		}
		if (!goodsMaintain.getWeight().equals(nowGoodsMaintain.getWeight())) {
			if (isAdd) {
				builder.append(",");
			}
			builder.append(getString(R.string.weight));
			isAdd = true;
		}
		if (!goodsMaintain.getUnit().equals(nowGoodsMaintain.getUnit())) {
			if (isAdd) {
				builder.append(",");
			}
			builder.append(getString(R.string.unit));
			isAdd = true;
		}
		if (!goodsMaintain.getLength().equals(nowGoodsMaintain.getLength())) {
			if (isAdd) {
				builder.append(",");
			}
			builder.append(getString(R.string.length));
			isAdd = true;
		}
		if (!goodsMaintain.getWidth().equals(nowGoodsMaintain.getWidth())) {
			if (isAdd) {
				builder.append(",");
			}
			builder.append(getString(R.string.width));
			isAdd = true;
		}
		if (!goodsMaintain.getHeight().equals(nowGoodsMaintain.getHeight())) {
			if (isAdd) {
				builder.append(",");
			}
			builder.append(getString(R.string.height));
			isAdd = true;
		}
		// With no difference the add goes ahead without asking; otherwise the confirm button adds
		// and the other button only dismisses.
		if (!isAdd) {
			/** 更新信息一样,提交货品信息*/
			requestAddGoodsmaintain(nowGoodsMaintain);
		} else {
			builder.append(getString(R.string.msg_is_rep));
			fragment = new PromptFragment(builder.toString(), new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestAddGoodsmaintain(nowGoodsMaintain);
					fragment.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					fragment.dismiss();
				}
			});
			fragment.show(getFragmentManager(), "fragment");
		}

	}

	/** 新增信息提交*/
	public void requestAddGoodsmaintain(GoodsMaintain goodsMaintain) {
		// Result arrives at addhandler, the same handler the update uses.
		serverGoodsMaintain.RequestAdd(this, addhandler, goodsMaintain.getClientid(), goodsMaintain.getOuterid(), goodsMaintain.getUnit(), goodsMaintain.getAmount(), "",
				goodsMaintain.getCbarcode(), goodsMaintain.getLength(), goodsMaintain.getWidth(), goodsMaintain.getHeight(), goodsMaintain.getLunit(),
				goodsMaintain.getWeight(), goodsMaintain.getWunit());
	}

	/**
	 * 检测信息是否有空值
	 * 
	 * @return
	 */
	public Boolean isempty() {
		// Checks fields in array order and stops at the first empty one, so only that field's
		// message is set; in edit mode index 0, the hidden item code, is skipped. Example: in add
		// mode with the item code filled but barcode and amount empty, the loop stops at index 1
		// and isemptyinfo becomes the add_barcode text.
		Boolean isempty = false;
		EditText not_null_ev[] = { merchant_bar_code, goods_bar_code, et_number, et_length, et_width, et_weight, et_height };
		EditText notNullEditText = null;
		for (int i = 0; i < not_null_ev.length; i++) {
			if (activityState != 1 || i != 0) {// 当页面状态为修改时商家货号可以不输入
				notNullEditText = not_null_ev[i];
				if (GetText(notNullEditText).equals("") || GetText(notNullEditText) == null) {
					isempty = true;
					break;
				}
			}
		}
		if (isempty) {
			// notNullEditText is the field that stopped the loop, matched by identity.
			if (notNullEditText == merchant_bar_code && activityState == 0) {
				isemptyinfo = getString(R.string.add_outerid);
			} else if (notNullEditText == goods_bar_code) {
				isemptyinfo = getString(R.string.add_barcode);
			} else if (notNullEditText == et_number) {
				isemptyinfo = getString(R.string.input_amount);
			} else if (notNullEditText == et_length) {
				isemptyinfo = getString(R.string.input_length);
			} else if (notNullEditText == et_width) {
				isemptyinfo = getString(R.string.input_width);
			} else if (notNullEditText == et_weight) {
				isemptyinfo = getString(R.string.input_weight);
			} else if (notNullEditText == et_height) {
				isemptyinfo = getString(R.string.input_height);
			}
		}
		return isempty;

	}

	/**
	 * 取值转字符串
	 * 
	 * @param editText
	 * @return
	 */
	public String GetText(EditText editText) {
		// Trimmed text, so a field holding only spaces counts as empty in isempty.
		return editText.getText().toString().trim();
	}

	/**
	 * 清空商品条码并切换到下一个数量单位
	 */
	public void ClearAllinfo() {
		// Steps the unit forward and wraps: with three labels, 0 goes to 1, 1 goes to 2, and 2
		// (size - 1) goes back to 0. The new selection passes through selectedListener, which sets
		// the amount to "1" for piece or clears it for box and pallet.
		goods_bar_code.setText("");
		int convertunit = sp_number_nunit.getSelectedItemPosition();
		int initconvertunit = convertunit >= number_itmes.size() - 1 ? 0 : convertunit + 1;
		sp_number_nunit.setSelection(initconvertunit);

	}

	/**
	 * 提交结果处理
	 */
	private Handler addhandler = new Handler() {

		// what 0 carries the server reply, parsed by PullResponseInfo and compared with the
		// success string; any other what counts as failed. A null obj returns at once, before the
		// submit button is set clickable.
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.obj == null) {
					return;
				}
				Log.i("test", msg.obj.toString());
				if (msg.what == 0) {
					String addresultInfo = null;
					try {
						addresultInfo = serverGoodsMaintain.PullResponseInfo(msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If PullResponseInfo throws, addresultInfo stays null and the operation is
					// reported as failed.
					if (addresultInfo == null) {
						ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, getString(R.string.operation_failed));
					} else if (addresultInfo.equals(getString(R.string.success))) {
						ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, activityState == 0 ? getString(R.string.save_success) : getString(R.string.update_success));
						if (activityState == 0) {
							ClearAllinfo();
						} else {
							BackTo();
						}
					} else {
						ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, addresultInfo);
					}
				} else {
					ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, getString(R.string.operation_failed));
				}
			}
			bt_submit.setClickable(true);

		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back redirects to the maintenance list and still passes the key on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键
			BackTo();// 返回货品维护页面
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Enter on the item code field runs the lookup with the unit from the spinner.
	 */
	private class onkey extends OnSingleKeyEnterListener {

		@Override
		public boolean onKeyEnter(View v, int key, KeyEvent event) {
			requestGoodsMaintainInfo(null);
			return false;
		}

	}

	/**
	 * Ids handed to the base class; the item code and height fields are not in the list.
	 */
	@Override
	int[] setEdite() {
		int eds[] = { R.id.goods_bar_code, R.id.et_number, R.id.et_length, R.id.et_width, R.id.et_weight };
		return eds;
	}

	@Override
	protected void onResume() {
		// Input types are set on every resume, and the first focus goes to the item code when
		// adding and to the barcode when editing.
		merchant_bar_code.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		goods_bar_code.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (activityState == 0) {
			merchant_bar_code.requestFocus();
		} else {
			goods_bar_code.requestFocus();
		}
		super.onResume();
	}

	/**
	 * Callback from SpinnerPopupWindow; ResponseClient shows the chosen name and stores its id for
	 * later lookups and submit.
	 */
	public class RequestData implements ResponseData {

		@Override
		public void ResponseClient(String clientid, String clientname) {
			clinet_name.setText(clientname);
			mclientid = clientid;
		}

		@Override
		public void SetChecked() {

		}

	}

	/**
	 * Acts only when the position differs from unit_old, then records it. Piece (0) forces the
	 * amount to "1" and makes the field unfocusable; box (1) and pallet (2) make it editable,
	 * focus it and clear it. Example: switching from box to piece sets the amount to 1, and going
	 * back to box clears it again.
	 */
	private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (sp_number_nunit.getSelectedItemPosition() == 0 && unit_old != 0) {
				unit_old = 0;
				et_number.setText("1");
				et_number.setFocusable(false);
				et_number.setFocusableInTouchMode(false);
			} else if (sp_number_nunit.getSelectedItemPosition() == 1 && unit_old != 1) {
				unit_old = 1;
				et_number.setFocusable(true);
				et_number.setFocusableInTouchMode(true);
				et_number.requestFocus();
				et_number.setText("");
			} else if (sp_number_nunit.getSelectedItemPosition() == 2 && unit_old != 2) {
				unit_old = 2;
				et_number.setFocusable(true);
				et_number.setFocusableInTouchMode(true);
				et_number.requestFocus();
				et_number.setText("");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	/**
	 * Runs only when a field gains focus; in add mode, focusing the barcode field looks up the
	 * stored record for the current client, item code and unit.
	 */
	@Override
	public void onFocusChange(View edField, boolean hasfocus) {
		if (hasfocus) {
			if (activityState == 0) {
				switch (edField.getId()) {
				case R.id.goods_bar_code:
					requestGoodsMaintainInfo(null);

					break;
				}
			}
			// Clear icon shows only while the barcode field has text.
			if (edField == goods_bar_code) {
				goods_bar_code.setHasFoucs(hasfocus);
				if (hasfocus) {
					boolean isVisible = goods_bar_code.getText().length() > 0;
					goods_bar_code.setClearIconVisible(isVisible);
				} else {
					goods_bar_code.setClearIconVisible(false);
				}
			}

			// Every listened field gets its cursor moved to the end.
			toDownEdittext((EditText) edField);
		}

	}

	// 输入框自动定位到最后
	public void toDownEdittext(EditText downEditText) {
		// Cursor goes to the length of the trimmed text, so "12 " puts it at 2, before the
		// trailing space; the field is then passed to the base class's setEditText.
		Editable etext;
		etext = downEditText.getEditableText();
		Selection.setSelection(etext, GetText(downEditText).length());
		setEditText(downEditText);
	}

	// 焦点移到指定输入框
	public void goDownEdittext(EditText downEditText) {
		downEditText.requestFocus();
	}

	/**
	 * After the base action, focus moves on from the field returned by getEditText: item code and
	 * amount go to the barcode, then barcode, length, width, height and weight follow in order;
	 * weight has no next field.
	 */
	@Override
	public void EnterAction() {
		super.EnterAction();
		switch (getEditText().getId()) {
		case R.id.merchant_bar_code:
			goDownEdittext(goods_bar_code);
			break;
		case R.id.et_number:
			goDownEdittext(goods_bar_code);
			break;
		case R.id.goods_bar_code:
			goDownEdittext(et_length);
			break;
		case R.id.et_length:
			goDownEdittext(et_width);
			break;
		case R.id.et_width:
			goDownEdittext(et_height);
			break;
		case R.id.et_height:
			goDownEdittext(et_weight);
			break;
		}
	}

	/**
	 * 根据货品信息查询对应的计量单位
	 * @param selecedUnit 加载计量单位数据时使用的计量单位 null时默认为sp_number_nunit行单位用
	 */
	public void requestGoodsMaintainInfo(String selecedUnit) {
		// Needs a client and a non-empty item code, else shows a prompt and returns; every call
		// shown passes null, so the unit code comes from the spinner position.
		String info;
		if (mclientid == null) {
			info = getString(R.string.select_client);
			ToastUtil.makeText(this, info);
		} else {
			String outerid = GetText(merchant_bar_code);
			if ("".equals(outerid)) {
				info = getString(R.string.add_outerid);
				ToastUtil.makeText(this, info);
			} else {
				String unit;
				if (selecedUnit == null) {
					int convertunit = sp_number_nunit.getSelectedItemPosition();
					if (convertunit == 0) {
						unit = "J";
					} else if (convertunit == 1) {
						unit = "X";
					} else {
						unit = "T";
					}
				} else {
					unit = selecedUnit;
				}
				serverAddGoodsBarCode.getGoodsMaintainInfo(mclientid, outerid, unit, new AbSoapListener() {

					@Override
					public void onSuccess(int arg0, String arg1) {
						Log.i("serverAddGoodsBarCode", "" + arg1);
						if (arg1 != null) {
							Map<String, String> map = commonPullXml.pullInfo(arg1);
							// On "0000" the first returned record fills the fields; an rm equal to
							// the outerid_not_exist text sends focus back to the item code, and
							// any other code or a null body loads defaults.
							if ("0000".equals(map.get("rc"))) {
								List<GoodsMaintain> goodsMaintains = AddGoodsMainTainInfoPullxml.pullGoodsMaintain(arg1);
								if (goodsMaintains == null) {
									ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, getString(R.string.data_error) + "！");
								} else {
									loadUnitData(goodsMaintains.get(0));
								}
							} else {
								String info = getString(R.string.outerid_not_exist);
								if (info.equals(map.get("rm"))) {
									/**
									 * 自定义码不存在
									 */
									ToastUtil.makeText(AddGoodsBarCodeActivity.this, info);
									merchant_bar_code.requestFocus();
								} else {
									/** 
									 * 加载空计量单位数据*/
									initUnitData();
								}
								
							}

						} else {
							// 服务器错误
							initUnitData();
						}

					}

					@Override
					public void onFailure(int arg0, String arg1, Throwable arg2) {
						ToastUtil.toastCenter(AddGoodsBarCodeActivity.this, arg2.getMessage());
					}
				});

			}
		}
	}

	/** 
	 * 加载计量单位数据*/
	public void loadUnitData(GoodsMaintain goodsMaintain) {
		
		// Weight unit "g" selects 0 and anything else 1; length "cm" selects 0, "m" 1, anything
		// else 2.
		sp_weight_unit.setSelection(goodsMaintain.getWunit().equals("g") ? 0 : 1);
		sp_lenght_unit.setSelection(goodsMaintain.getLunit().equals("cm") ? 0 : (goodsMaintain.getLunit().equals("m") ? 1 : 2));
		goods_bar_code.requestFocus();
		et_height.setText(goodsMaintain.getHeight());
		et_length.setText(goodsMaintain.getLength());
		et_weight.setText(goodsMaintain.getWeight());
		et_width.setText(goodsMaintain.getWidth());
		// Labels are rebuilt from the record's aliases, with piece, box and pallet standing in for
		// a null or empty alias, and a new adapter is set. unit_old is then reselected, so the
		// user's unit survives the reload. The stored amount fills the field only when it is empty
		// and the unit is not piece.
		number_itmes.clear();
		number_itmes.add(goodsMaintain.getJalias() == null || goodsMaintain.getJalias().isEmpty() ? getString(R.string.Piece) : goodsMaintain.getJalias());
		number_itmes.add(goodsMaintain.getXalias() == null || goodsMaintain.getXalias().isEmpty() ? getString(R.string.box) : goodsMaintain.getXalias());
		number_itmes.add(goodsMaintain.getTalias() == null || goodsMaintain.getTalias().isEmpty() ? getString(R.string.pallet) : goodsMaintain.getTalias());
		sp_number_nunit.setAdapter(new ArrayAdapter<String>(AddGoodsBarCodeActivity.this, R.layout.layout_list_text, R.id.tv_name, number_itmes));
		sp_number_nunit.setSelection(unit_old);
		
		/** 
		 * 当页面数据为空时，数量输入框输入默认值*/
		if ("".equals(et_number.getText().toString().trim())&&sp_number_nunit.getSelectedItemPosition()!=0) {
			et_number.setText(goodsMaintain.getAmount());
		}
	}

	/**
	 * 加载空计量单位数据
	 */
	public void initUnitData() {
		// Defaults are "g", "cm" and "0.0" for each size; the record has no aliases, so
		// loadUnitData falls back to the standard labels.
		GoodsMaintain initGoodsMaintain = new GoodsMaintain();
		initGoodsMaintain.setWunit(weight_items[0]);
		initGoodsMaintain.setLunit(length_itmes[0]);
		String InitValue = "0.0";
		initGoodsMaintain.setLength(InitValue);
		initGoodsMaintain.setWidth(InitValue);
		initGoodsMaintain.setHeight(InitValue);
		initGoodsMaintain.setWeight(InitValue);
		loadUnitData(initGoodsMaintain);
	}
}
