/*
 * Drives a stock move screen. It loads the stock rows for the barcode passed in the intent. The
 * user scans a code in fromcode to pick the current row, then confirms the product barcode.
 * Entering a quantity sends a check-out request, entering a target code sends a check-in request,
 * and submit sends a save request. Each request goes through a server class, and the reply arrives
 * at one of the Handler fields below, which switch on msg.what and update shared state. The
 * current row lives in cacheGinfo, the working list in taskdInfoListData with its position in
 * itemNum, and the units of the current goods in unitList. A row and its units must therefore be
 * loaded before quantity, check-in or submit can act.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetStockinfoByMoveAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.CheckInWhitemServer;
import com.veltania.barandroid.server.CheckOutWhitemServer;
import com.veltania.barandroid.server.GetStockInfoLocationServer;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.SaveMoveServer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MoveByLocationDetailActivity extends Activity {
	//控制点
	private RelativeLayout back, taskdInfo;
	/**
	 * cbarcode holds the barcode of the current row, and the product input must equal it before
	 * the flow can go on.
	 */
	private TextView outerid, shortname, pres, status, produceddate, 
		      expirationdate, indate, avalnum, unit, doneamount, cbarcode;	
	
	/**
	 * fromcode takes the scan that selects a row. product must match cbarcode. number is the
	 * quantity in the selected unit. trueInWhitemid is the target code sent with check-in and
	 * save.
	 */
	private EditText product, number, trueInWhitemid,fromcode;
	/**
	 * statusSpinner positions 0 to 5 map to the six status codes, both in setData and on submit.
	 */
	private Spinner unitSpinner, statusSpinner;
	private Button submit, main;
	private LinearLayout attributeLayout1, attributeLayout2, attributeLayout3, attributeLayout4, attributeLayout5,
	attributeLayout6, attributeLayout7, attributeLayout8, layoutProduceddate, layoutExpirationdate, layoutIndate;
	private TextView attribute1, attribute2, attribute3, attribute4, attribute5, attribute6, attribute7, attribute8;
	/**
	 * datas holds the server rows filtered by parseData, until the helpers point it at
	 * taskdInfoListData. Linfo is the raw server list. taskdInfoListData is built lazily from
	 * allData and edited after each save. selectList holds every detail row matched by the latest
	 * scan.
	 */
	private List<GetStockInfo> datas, Linfo, taskdInfoListData, selectList;
	/**
	 * Starts empty and is replaced by the list each unit handler receives, so the unit lookups
	 * never see null.
	 */
	private ArrayList<G_Unit> unitList = new ArrayList<G_Unit>();
	/**
	 * Spinner labels, one per unit name. The array is kept from the previous unit reply when a new
	 * reply holds no units.
	 */
	private String[] item;
	/**
	 * cacheGinfo is the row that check-out, check-in and save act on. nextInfo is set only when
	 * the confirmation dialog advances to another row.
	 */
	private GetStockInfo returnedData, cacheGinfo = null, nextInfo = null;
	private boolean find = false;
	private TextView tvRecommendedLocation;
	private String recommendedStr;
	/**
	 * The list the detail rows are built from: datas when a code is scanned, or the "allItem"
	 * extra after the row list returns.
	 */
	private List<GetStockInfo> allData;
	private GetStockInfoLocationServer server;
	private CheckInWhitemServer checkinServer;
	private CheckOutWhitemServer checkoutServer;
	private SaveMoveServer moveServer;
	private GetUnit_Server unitServer;
	/**
	 * One loadingDialog reference is shared. Each handler removes whichever dialog it currently
	 * points to.
	 */
	private AlertDialog loadingDialog, alertDialog;
	/**
	 * Read from the "barcode" intent extra. When it is absent, only the back button is wired.
	 */
	private String barcodeString;
	/**
	 * Binds the views, then starts the stock query and wires every input. Each input reacts only
	 * to a key-down ENTER.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_stockinfo_detail);
		back = (RelativeLayout) this.findViewById(R.id.back);
		taskdInfo = (RelativeLayout) this.findViewById(R.id.taskdInfo);
		
		outerid = (TextView) this.findViewById(R.id.outerid1);
		shortname = (TextView) this.findViewById(R.id.shortname1);
		pres = (TextView) this.findViewById(R.id.amount1);
		status = (TextView) this.findViewById(R.id.amounttxj1);
		avalnum  = (TextView) this.findViewById(R.id.avalnum1);
		unit = (TextView) this.findViewById(R.id.unit1);
		product = (EditText) this.findViewById(R.id.goodsid1);
		cbarcode = (TextView) this.findViewById(R.id.cbarcode1);
		number = (EditText) this.findViewById(R.id.number);
		//attributes
		attributeLayout1 = (LinearLayout) this.findViewById(R.id.attributeLayout1);
		attributeLayout2 = (LinearLayout) this.findViewById(R.id.attributeLayout2);
		attributeLayout3 = (LinearLayout) this.findViewById(R.id.attributeLayout3);
		attributeLayout4 = (LinearLayout) this.findViewById(R.id.attributeLayout4);
		attributeLayout5 = (LinearLayout) this.findViewById(R.id.attributeLayout5);
		attributeLayout6 = (LinearLayout) this.findViewById(R.id.attributeLayout6);
		attributeLayout7 = (LinearLayout) this.findViewById(R.id.attributeLayout7);
		attributeLayout8 = (LinearLayout) this.findViewById(R.id.attributeLayout8);
		layoutProduceddate = (LinearLayout) this.findViewById(R.id.layoutProduceddate);
		layoutExpirationdate = (LinearLayout) this.findViewById(R.id.layoutExpirationdate);
		
		tvRecommendedLocation = (TextView) this.findViewById(R.id.recommendedLocation);
		
		layoutIndate = (LinearLayout) this.findViewById(R.id.layoutIndate);
		
		attribute1 = (TextView) this.findViewById(R.id.attribute1);
		attribute2 = (TextView) this.findViewById(R.id.attribute2);
		attribute3 = (TextView) this.findViewById(R.id.attribute3);
		attribute4 = (TextView) this.findViewById(R.id.attribute4);
		attribute5 = (TextView) this.findViewById(R.id.attribute5);
		attribute6 = (TextView) this.findViewById(R.id.attribute6);
		attribute7 = (TextView) this.findViewById(R.id.attribute7);
		attribute8 = (TextView) this.findViewById(R.id.attribute8);
		produceddate = (TextView) this.findViewById(R.id.produceddate);
		expirationdate = (TextView) this.findViewById(R.id.expirationdate);
		indate = (TextView) this.findViewById(R.id.indate);
		doneamount = (TextView) this.findViewById(R.id.doneamount);
		
		trueInWhitemid = (EditText) this.findViewById(R.id.taskdid1);
		fromcode = (EditText) this.findViewById(R.id.fromcode);
		unitSpinner = (Spinner) this.findViewById(R.id.unitSpinner);
		statusSpinner = (Spinner) this.findViewById(R.id.statusSpinner);
		submit = (Button) this.findViewById(R.id.submit);
		main = (Button) this.findViewById(R.id.main);
		
		//简易键盘
		keyboard = (KeyboardView) this.findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Intent i = getIntent();
		barcodeString = i.getStringExtra("barcode");
		// Everything from here to the end of onCreate, including submit and the keyboard setup, is
		// wired only when a barcode was passed.
		if (barcodeString != null) {
			loadingDialog = Loading.alertDialogCenter(this);
			server = new GetStockInfoLocationServer();
			// The reply goes to handler. Until its success case fills datas, a scan in fromcode
			// returns at once.
			server.getStockInfoLocation(this, handler, barcodeString);
			
			//扫箱码：先查是否有限制，再判断是否有货、是否有数量，最后加载或选择记录
			fromcode.setOnKeyListener(new OnKeyListener() {
				// These fields belong to the listener object, so they keep their values from one
				// key press to the next.
				GetStockInfo ginfoLimits = null, ginfo = null;
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(fromcode.getText().toString())) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.toast_input_goodsbar1));
							Tools.getFocus(fromcode);
							return false;
						}
						// allData follows datas on each scan, so a later lazy build of the detail
						// list starts from the current rows.
						if (datas != null) {
							allData = datas;
						} else {
							return false;
						}
						String scanText = fromcode.getText().toString().trim();
						String attribute2 = null;
						if (StringUtils.isNotEmpty(scanText)) {
							// The character built from byte value 29 is removed first, so it
							// cannot shift the fixed positions checked next.
							scanText = scanText.replaceAll(new String(new byte[] { 29 }), "");
							// A scan such as "00" + "123456789012345678" + "10" + "LOT12345" has
							// 30 characters and "10" at positions 20–21. That gives attribute2
							// "123456789012345678". Any other shape leaves attribute2 null, and
							// matching then uses the barcode only.
							if (scanText.startsWith("00") && scanText.length() >= 30 && scanText.substring(20, 22).equals("10")) {
								attribute2 = scanText.substring(2, 20);
							}
						}
						// The first pass searches every row in datas, including rows not marked as
						// held. It finds the row whose limits are checked below, and the first
						// match wins.
						for (int i = 0; i < datas.size(); i++) {
							GetStockInfo info = datas.get(i);
							if (StringUtils.isNotEmpty(attribute2) && info.getAttribute2().equals(attribute2)) {
								ginfoLimits = info;
								break;
							}
							// A comma-separated cbarcode lists several child codes, and the scan
							// must equal one of them exactly. "A1,A2" matches "A2" but not "A".
							// Barcode matching uses the raw field text, not the cleaned scanText.
							if (info.getCbarcode().contains(",")) {
								String[] childCbarcode = info.getCbarcode().split(",");
								if (Arrays.asList(childCbarcode).contains(fromcode.getText().toString())) {
									ginfoLimits = info;
									break;
								}
							} else {
								if (fromcode.getText().toString().equals(info.getCbarcode())) {
									ginfoLimits = info;
									break;
								}
							}
						}
						// Built once, then reused. Later saves shrink it or edit it in place
						// instead of rebuilding it.
						if (taskdInfoListData == null) {
							//从详单中过滤数据
							taskdInfoListData = parseDataFromTaskdInfo(allData);
						}
						// The second pass collects every matching detail row. ginfo ends as the
						// last match. itemNum is updated only by barcode matches, not by
						// attribute2 matches.
						selectList = new ArrayList<GetStockInfo>();
						for (int i = 0; i < taskdInfoListData.size(); i++) {
							GetStockInfo info = taskdInfoListData.get(i);
							if (StringUtils.isNotEmpty(attribute2) && info.getAttribute2().equals(attribute2)) {
								ginfo = info;
								selectList.add(info);
							} else if (info.getCbarcode().contains(",")) {
								String[] childCbarcode = info.getCbarcode().split(",");
								if (Arrays.asList(childCbarcode).contains(fromcode.getText().toString())) {
									ginfo = info;
									itemNum = i;
									System.out.println("总共有：" + taskdInfoListData.size() + "查找的是：" +itemNum);
									selectList.add(info);
								}
							} else {
								if (fromcode.getText().toString().equals(info.getCbarcode())) {
									ginfo = info;
									itemNum = i;
									System.out.println("总共有：" + taskdInfoListData.size() + "查找的是：" +itemNum);
									selectList.add(info);
								}
							}
						}
						// The checks run in this order: no match, a row not held, then zero
						// quantity. Each failure clears the form and refocuses the scan field.
						// Only the exact text "0" counts as zero here.
						if (ginfoLimits == null) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_2));
							clearData();
							Tools.getFocus(fromcode);
							return false;
						} else if (ginfoLimits.getHave().equals("false")) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_3));
							clearData();
							Tools.getFocus(fromcode);
							return false;
						} else if (ginfoLimits.getAvalnum().equals("0") || ginfoLimits.getAmount().equals("0")) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_4));
							clearData();
							Tools.getFocus(fromcode);
							return false;
						} else {
							cacheGinfo = ginfo;
							ginfoLimits = null;
							//list大于1条记录的时候提示用户选择
							if (selectList.size() > 1) {
								//调用提示框
								selectStockinfo();
							} else if (selectList.size() == 1) {
								loadData(cacheGinfo);
								return false;
							}
						}
					}
					return false;
				}
			});
			// Pressing ENTER on a matching product moves focus to quantity. A mismatch clears
			// quantity, target and product so that the product can be scanned again.
			product.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(product.getText().toString())) {
							// An empty product sends focus back to the scan field.
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_5));
							product.setText("");
							Tools.getFocus(fromcode);
						} else if (product.getText().toString().equals(cbarcode.getText().toString())) {
							Tools.getFocus(number);
						} else {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_6));
							number.setText("");
							trueInWhitemid.setText("");
							product.setText("");
							Tools.getFocus(product);
						}
					}
					return false;
				}
			});
			// A valid quantity sends the check-out request right away, and checkOutHandler moves
			// focus to the target on success.
			number.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(number.getText().toString())) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_7));
							number.setText("");
							Tools.getFocus(number);
						} else if ("0".equals(number.getText().toString())) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_8));
							number.setText("");
							Tools.getFocus(number);
						} else {
							// The unit label comes from the spinner's selected view. unitCode
							// becomes the code of the last unit whose name equals that label, or
							// stays null if none does.
							TextView unitTextView = (TextView) unitSpinner.getSelectedView();
							String unitStr = unitTextView.getText().toString();
							if (unitList != null && unitStr != null) {
								G_Unit gunit;
								String unitCode = null;
								for (int i = 0; i < unitList.size(); i++) {
									gunit = unitList.get(i);
									if (unitStr.equals(gunit.getUnitname())) {
										unitCode = gunit.getUnitcode();
									}
								}
								checkoutServer = new CheckOutWhitemServer();
								// After a row has been finished, nextInfo is the auto-advanced row
								// and is used for check-out while it is still the current row.
								if (nextInfo != null && nextInfo == cacheGinfo) {
									String amount;
									// A carry other than null or 1 converts the entered quantity
									// into base units and rounds it to a whole number. For example,
									// 2.5 × 12 gives 30, and 1.5 × 3 = 4.5 gives 5.
									if (nextInfo.getCarry() != null && nextInfo.getCarry() != 1) {
										amount = String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * nextInfo.getCarry()));
									} else {
										amount = number.getText().toString();
									}
									checkoutServer.CheckOutWhitem(MoveByLocationDetailActivity.this, checkOutHandler, amount, unitCode, nextInfo.getStockinfoid());
								} else {
									String s;
									if (cacheGinfo.getCarry() != null && cacheGinfo.getCarry() != 1) {
										s = String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * cacheGinfo.getCarry()));
									} else {
										s = number.getText().toString();
									}
									checkoutServer.CheckOutWhitem(MoveByLocationDetailActivity.this, checkOutHandler, s, unitCode, cacheGinfo.getStockinfoid());
								}
							}
						}
					}
					return false;
				}
			});
			// The check-in request carries the same converted quantity and unit code as check-out,
			// plus the target text.
			trueInWhitemid.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(trueInWhitemid.getText().toString())) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_9));
							trueInWhitemid.setText("");
							Tools.getFocus(trueInWhitemid);
						} else if (TextUtils.isEmpty(number.getText().toString())) {
							ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_7));
							Tools.getFocus(number);
						} else {
							TextView unitTextViewEsn = (TextView) unitSpinner.getSelectedView();
							String unitStrEsn = unitTextViewEsn.getText().toString();
							if(unitList!= null && unitStrEsn != null){
								G_Unit gunitEsn;
								String unitCodeEsn = null;
								for(int i = 0; i < unitList.size(); i++){
									gunitEsn = unitList.get(i);
									if(unitStrEsn.equals(gunitEsn.getUnitname())){
										unitCodeEsn = gunitEsn.getUnitcode();
									}
								}
								// checkInHandler removes this dialog when the reply arrives.
								loadingDialog = Loading.alertDialogCenter(MoveByLocationDetailActivity.this);
								checkinServer = new CheckInWhitemServer();
								String s;
								if(cacheGinfo.getCarry() != null && cacheGinfo.getCarry() != 1){
									s = String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * cacheGinfo.getCarry()));
								}else{
									s = number.getText().toString();
								}
								checkinServer.CheckInWhitem(MoveByLocationDetailActivity.this, checkInHandler, s, unitCodeEsn, cacheGinfo.getStockinfoid(), trueInWhitemid.getText().toString());
							}
						}
					}
					return false;
				}
			});
		// Submit does nothing when product, quantity or target is empty. It rejects a quantity of
		// exactly "0" with a message.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(product.getText().toString()) || TextUtils.isEmpty(number.getText().toString()) ||
						TextUtils.isEmpty(trueInWhitemid.getText().toString())) {
					return;
				} else if ("0".equals(number.getText().toString())) {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_8));
					Tools.getFocus(number);
					return;
				}
				TextView unitTextView = (TextView) unitSpinner.getSelectedView();
				String unitStr = unitTextView.getText().toString();
				// Positions 0 to 5 map in order to ZC, CC, PS, DJ, ZJ and TH. Any other position
				// leaves statusStr null.
				int code = statusSpinner.getSelectedItemPosition();
				String statusStr = null;
				if (code == 0) {
					statusStr = "ZC";
				} else if (code == 1) {
					statusStr = "CC";
				} else if(code == 2) {
					statusStr = "PS";
				}else if(code == 3) {
					statusStr = "DJ";
				}else if(code ==4){
					statusStr = "ZJ";
				}else if(code ==5){
					statusStr = "TH";
				}
				// A product that differs from cbarcode clears the form and makes quantity and
				// target unfocusable. Only the product field stays ready for a new scan.
				if (!product.getText().toString().equals(cbarcode.getText().toString())) {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.mbld_10));
					number.setText("");
					number.setFocusable(false);
					trueInWhitemid.setText("");
					trueInWhitemid.setFocusable(false);
					product.setText("");
					Tools.getFocus(product);
				} else if (unitList != null && unitStr != null) {
					G_Unit gunit;
					String unitCode = null;
					for (int i = 0; i < unitList.size(); i++) {
						gunit = unitList.get(i);
						if (unitStr.equals(gunit.getUnitname())) {
							unitCode = gunit.getUnitcode();
						}
					}
					// The save reply goes to saveHandler, which updates the row's quantity and
					// opens the confirmation dialog.
					loadingDialog = Loading.alertDialogCenter(MoveByLocationDetailActivity.this);
					moveServer = new SaveMoveServer();
					String s;
					if (cacheGinfo.getCarry() != null && cacheGinfo.getCarry() != 1) {
						s = String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * cacheGinfo.getCarry()));
					} else {
						s = number.getText().toString();
					}
					// The quantity is converted by carry in the same way as for check-out and
					// check-in.
					moveServer.SaveMove(MoveByLocationDetailActivity.this, saveHandler, s, unitCode, cacheGinfo.getStockinfoid(),
					trueInWhitemid.getText().toString(), statusStr, cacheGinfo.getGoodsid());
				}
			}
		});

			// Request code 1 is sent, but onActivityResult checks only the result code.
			taskdInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoveByLocationDetailActivity.this, MoveByLocationListviewActivity.class);
				    intent.putExtra("barcode",barcodeString);
					startActivityForResult(intent, 1);
				}
			});

			// Opens MainFuncActivity and finishes this screen, so Back does not return here.
			main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoveByLocationDetailActivity.this, MainFuncActivity.class);
					startActivity(intent);
					finish();
				}
			});
			
			//简易键盘
			mainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
					keyboard.setVisibility(View.GONE);
				}
			});
		// When Constants.slipButtonStatus is set, touching any of the four inputs shows the in-app
		// keyboard. Returning false lets the field still handle the touch. When it is not set, the
		// keyboard stays hidden.
		if (Constants.slipButtonStatus) {
			fromcode.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			product.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			number.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			trueInWhitemid.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		} else {
			keyboard.setVisibility(View.GONE);
		}
		}
	}
	/**
	 * Finishes directly, with no extra state to save.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Only RESULT_OK with data is handled. The picked row becomes both returnedData and
	 * cacheGinfo. allData and itemNum take the list screen's values, and the form is refilled.
	 * Units go to unitHandler, and the recommended location is fetched with them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if(data != null){
				Bundle bundle = data.getExtras();
				returnedData = (GetStockInfo) bundle.getSerializable("data_return");
				cacheGinfo = returnedData;
				allData = (List<GetStockInfo>) bundle.getSerializable("allItem");
				itemNum = bundle.getInt("itemNum");
				//动态加载布局
				clearData();
				setData(returnedData);
				// Both requests share this one loading dialog, and whichever handler replies first
				// removes it.
				loadingDialog = Loading.alertDialogCenter(this);
				unitServer = new GetUnit_Server();
				unitServer.getUnit(this, returnedData.getGoodsid(), returnedData.getCbarcode(), unitHandler);			
				unitServer.getRecommendedLocation(this, returnedData.getGoodsid(), handler4RecommendedLocation);			
			}
			break;
		}
	}
	/**
	 * Position of cacheGinfo inside taskdInfoListData. The confirmation dialog uses it to choose
	 * the next row.
	 */
	private int itemNum;
	// submit对话框
	private void dialog(String result, final String stockinfoid) {
		// Shows a message dialog that cannot be cancelled. Its one button applies the save result
		// to the working list. On a failed save stockinfoid is null, so the remove and update
		// helpers below return without changes.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		// setContentView on the window comes after show(), because AlertDialog installs its own
		// content when it is first shown and would replace a layout set earlier.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 设置窗口的内容页面,shelf_dialog.xml文件中定义view内容
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//得到唯一的stockinfoid
				//submit后stockinfo数据有变动，所以detail和listview上的数据，包括datas也要变动
				if (taskdInfoListData == null) {
					taskdInfoListData = parseDataFromTaskdInfo(allData);
				}
				alertDialog.dismiss();
				// An available quantity of zero on the saved row means the row is used up. The
				// screen shows avalnum with a bracket suffix, so the row's own value is tested.
				if ("0".equals(cacheGinfo.getAvalnum()) || "0.0".equals(cacheGinfo.getAvalnum())) {
					// isLast is computed before the removal, while the size still includes the
					// row. With 3 rows and itemNum 2, isLast is true.
					boolean isLast = false;
					if (itemNum + 1 == taskdInfoListData.size()) {
						isLast= true;
					}
					// When the removed row sat at itemNum, the row after it shifts into that
					// index. With 3 rows and itemNum 1, the old third row becomes index 1.
					removeItemWithStockinfoid(stockinfoid, taskdInfoListData);
					
					// With no rows left the screen finishes and opens MoveByLocationActivity.
					if (taskdInfoListData.size() == 0) {
						//直接跳转
						finish();
						Intent intent = new Intent(MoveByLocationDetailActivity.this, MoveByLocationActivity.class);
						startActivity(intent);
					} else {
						// Removing the last row wraps to the start. With 3 rows and itemNum 2, 2
						// rows remain and itemNum becomes 0.
						if (isLast) {
							itemNum = 0;
						}
						if (taskdInfoListData.get(itemNum) != null) {
							System.out.println("itemNum为：" + itemNum);
							// The next row becomes current and is marked as nextInfo, which the
							// quantity listener checks. Only its units are requested, through
							// unitHandlerFromcode, and no recommended location.
							nextInfo = taskdInfoListData.get(itemNum);
							cacheGinfo = nextInfo;
							returnedData = nextInfo;
							System.out.println("nextInfo" + nextInfo.getGname() + nextInfo.getStockinfoid());
							clearData();
							setData(nextInfo);
							loadingDialog = Loading.alertDialogCenter(MoveByLocationDetailActivity.this);
							unitServer = new GetUnit_Server();
							unitServer.getUnit(MoveByLocationDetailActivity.this, nextInfo.getGoodsid(), nextInfo.getCbarcode(), unitHandlerFromcode);	
						}
						
					}
				} else {
					// The row stays in the list, and its available quantity takes the value that
					// saveHandler has already reduced.
					alterAvalnumWithStockinfoid(stockinfoid, taskdInfoListData);
				}
				// This start runs after both branches, once the dialog button has been pressed.
				Intent intent = new Intent(MoveByLocationDetailActivity.this, MoveByLocationActivity.class);
				startActivity(intent);
			}
		});
	}
	// ListView的数据
	private List<GetStockInfo> parseData(List<GetStockInfo> datas) {
		// Keeps a row unless avalnum and amount are both exactly "0". A row with avalnum "0" and
		// amount "5" stays.
		List<GetStockInfo> infoList = new ArrayList<GetStockInfo>();
		for (int i = 0; i < datas.size(); i++) {
			GetStockInfo info = datas.get(i);
			if (!("0".equals(info.getAvalnum())) || !("0".equals(info.getAmount()))) {
				infoList.add(info);
			}
		}
		return infoList;
	}
	// detail的数据
	private List<GetStockInfo> parseDataFromTaskdInfo(List<GetStockInfo> datas) {
		// Applies the same zero filter and also requires have to equal "true" exactly, so a value
		// such as "TRUE" drops the row.
		List<GetStockInfo> infoList = new ArrayList<GetStockInfo>();
		for (GetStockInfo list : datas) {
			if (!("0".equals(list.getAvalnum())) || !("0".equals(list.getAmount()))) {
				if ("true".equals(list.getHave())) {
					infoList.add(list);
				}
			}
		}
		return infoList;
	}
	/**
	 * Returns 0 and shows a toast when the text is not a whole number. "2.5" or null gives 0, and
	 * "12" gives 12.
	 */
	private int parseInt(String string) {
		int number;
		try {
			number = Integer.parseInt(string);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(this, getString(R.string.data_conversion_anomaly));
			number = 0;
		}
		return number;
	}
	/**
	 * Fills the form from one row. null leaves the form unchanged. The literal text "null" counts
	 * as absent for attributes and dates. product is prefilled with cbarcode, so the product check
	 * passes unless the user edits it. avalnum shows as value(avalnumtxj), for example "24(2箱)".
	 */
	private void setData(GetStockInfo info) {
		//加载布局
		if (info != null) {
			outerid.setText(info.getOuterid());
			shortname.setText(info.getGname());
			pres.setText(info.getPres());
			avalnum.setText(info.getAvalnum() + "(" + info.getAvalnumtxj() + ")");
			doneamount.setText(info.getWibarcode());
			cbarcode.setText(info.getCbarcode());
			product.setText(info.getCbarcode());
			// Attributes 1 and 2 are made visible when present. Attributes 3 to 8 only get their
			// text set or are hidden.
			if (TextUtils.isEmpty(info.getAttribute1()) || info.getAttribute1().equals("null")) {
				attributeLayout1.setVisibility(View.GONE);
			} else {
				attributeLayout1.setVisibility(View.VISIBLE);
				attribute1.setText(info.getAttribute1());
			}
			if(TextUtils.isEmpty(info.getAttribute2()) || info.getAttribute2().equals("null")) {
				attributeLayout2.setVisibility(View.GONE);
			} else {
				attributeLayout2.setVisibility(View.VISIBLE);
				attribute2.setText(info.getAttribute2());
			}
			if(TextUtils.isEmpty(info.getAttribute3()) || info.getAttribute3().equals("null")) {
				attributeLayout3.setVisibility(View.GONE);
			} else {
				attribute3.setText(info.getAttribute3());
			}
			if(TextUtils.isEmpty(info.getAttribute4()) || info.getAttribute4().equals("null")) {
				attributeLayout4.setVisibility(View.GONE);
			} else {
				attribute4.setText(info.getAttribute4());
			}
			if(TextUtils.isEmpty(info.getAttribute5()) || info.getAttribute5().equals("null")) {
				attributeLayout5.setVisibility(View.GONE);
			} else {
				attribute5.setText(info.getAttribute5());
			}
			if(TextUtils.isEmpty(info.getAttribute6()) || info.getAttribute6().equals("null")) {
				attributeLayout6.setVisibility(View.GONE);
			} else {
				attribute6.setText(info.getAttribute6());
			}
			if(TextUtils.isEmpty(info.getAttribute7()) || info.getAttribute7().equals("null")) {
				attributeLayout7.setVisibility(View.GONE);
			} else {
				attribute7.setText(info.getAttribute7());
			}
			if(TextUtils.isEmpty(info.getAttribute8()) || info.getAttribute8().equals("null")) {
				attributeLayout8.setVisibility(View.GONE);
			} else {
				attribute8.setText(info.getAttribute8());
			}
			if (TextUtils.isEmpty(info.getProduceddate()) || info.getProduceddate().equals("null")) {
				layoutProduceddate.setVisibility(View.GONE);
			} else {
				layoutProduceddate.setVisibility(View.VISIBLE);
				produceddate.setText(info.getProduceddate());
			}			
			if (TextUtils.isEmpty(info.getExpirationdate()) || info.getExpirationdate().equals("null")) {
				layoutExpirationdate.setVisibility(View.GONE);
			} else {
				layoutExpirationdate.setVisibility(View.VISIBLE);
				expirationdate.setText(info.getExpirationdate());
			}	
			if (TextUtils.isEmpty(info.getIndate()) || info.getIndate().equals("null")) {
				layoutIndate.setVisibility(View.GONE);
			} else {
				layoutIndate.setVisibility(View.VISIBLE);
				indate.setText(info.getIndate());
			}
			// Each known status code sets its label and the matching spinner position. An unknown
			// code is shown as raw text, and the spinner is left as it was.
			if ("ZC".equals(info.getStockstatus())) {
				status.setText(getString(R.string.text_normal));
				statusSpinner.setSelection(0);
			} else if ("CC".equals(info.getStockstatus())) {
				status.setText(getString(R.string.text_imperfect));
				statusSpinner.setSelection(1);
			} else if ("PS".equals(info.getStockstatus())) {
				status.setText(getString(R.string.text_damaged));
				statusSpinner.setSelection(2);
			} else if ("DJ".equals(info.getStockstatus())) {
				status.setText(getString(R.string.text_freeze));
				statusSpinner.setSelection(3);
			}else if ("ZJ".equals(info.getStockstatus())) {
				status.setText(getString(R.string.text_zj));
				statusSpinner.setSelection(4);
			}else if ("TH".equals(info.getStockstatus())) {
				status.setText(getString(R.string.text_th));
				statusSpinner.setSelection(5);
			} else {
				status.setText(info.getStockstatus());
			}
			// The codes "J", "X" and "T" map to string resources. Any other unit code is shown as
			// it is.
			if (info.getUnit().equals("J")) {
				unit.setText(getString(R.string.Piece));
			} else if (info.getUnit().equals("X")) {
				unit.setText(getString(R.string.box));
			} else if (info.getUnit().equals("T")){
				unit.setText(getString(R.string.pallet));
			}  else {
				unit.setText(info.getUnit());
			}
		}
	}
	/**
	 * Empties every text field, including the scan field, and hides all optional rows. It does not
	 * reset the spinners, unitList or the recommended location.
	 */
	private void clearData() {
		outerid.setText("");
		shortname.setText("");
		pres.setText("");
		status.setText("");
		produceddate.setText("");
		expirationdate.setText("");
		indate.setText("");
		avalnum.setText("");
		unit.setText("");
		product.setText("");
		number.setText("");
		doneamount.setText("");
		trueInWhitemid.setText("");
		fromcode.setText("");
		cbarcode.setText("");
		attributeLayout1.setVisibility(View.GONE);
		attribute1.setText("");
		attributeLayout2.setVisibility(View.GONE);
		attribute2.setText("");
		attributeLayout3.setVisibility(View.GONE);
		attribute3.setText("");
		attributeLayout4.setVisibility(View.GONE);
		attribute4.setText("");
		attributeLayout5.setVisibility(View.GONE);
		attribute5.setText("");
		attributeLayout6.setVisibility(View.GONE);
		attribute6.setText("");
		attributeLayout7.setVisibility(View.GONE);
		attribute7.setText("");
		attributeLayout8.setVisibility(View.GONE);
		attribute8.setText("");
		layoutProduceddate.setVisibility(View.GONE);
		produceddate.setText("");
		layoutExpirationdate.setVisibility(View.GONE);
		expirationdate.setText("");
		layoutIndate.setVisibility(View.GONE);
		indate.setText("");
	}
	//detail移除一条记录
	private void removeItemWithStockinfoid(String stockinfoid, List<GetStockInfo> taskdInfoListData) {
		// Removes only the first row with an equal stockinfoid. datas then points at this shrunk
		// list, so the next scan searches it.
		if (stockinfoid == null || taskdInfoListData == null) {
			return;
		}
		for (int i = 0; i < taskdInfoListData.size(); i++) {
			GetStockInfo info = taskdInfoListData.get(i);
			if (stockinfoid.equals(info.getStockinfoid())) {
				taskdInfoListData.remove(info);
				datas = taskdInfoListData;
				return;
			}
		}
	}
	//detail中更新数量
	private void alterAvalnumWithStockinfoid(String stockinfoid, List<GetStockInfo> taskdInfoListData) {
		// Copies the reduced avalnum from cacheGinfo into the matching row and points datas at
		// this list. avalnumtxj is not copied.
		if (stockinfoid == null || taskdInfoListData == null) {
			return;
		}
		for (int i = 0; i < taskdInfoListData.size(); i++) {
			GetStockInfo info = taskdInfoListData.get(i);
			if (stockinfoid.equals(info.getStockinfoid())) {
				info.setAvalnum(cacheGinfo.getAvalnum());
				datas = taskdInfoListData;
				return;
			}
		}
	}
	/**
	 * Clears the form, fills it from the row and focuses the scan field. It then asks for the
	 * row's units through unitHandlerFromcode and for its recommended location. It does not change
	 * cacheGinfo or itemNum.
	 */
	private void loadData(GetStockInfo info) {
		clearData();
		Tools.getFocus(fromcode);
		setData(info);
		
		loadingDialog = Loading.alertDialogCenter(MoveByLocationDetailActivity.this);
		unitServer = new GetUnit_Server();
		unitServer.getUnit(this, info.getGoodsid(), info.getCbarcode(), unitHandlerFromcode);	
		unitServer.getRecommendedLocation(this, info.getGoodsid(), handler4RecommendedLocation);	
	}
	//同一条码有多条记录时弹框选择
	private void selectStockinfo() {
		// Lists the rows in selectList under a title that names the scanned barcode. As in dialog,
		// the window content is set after show().
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_xinzeng);
		// 设置window背景
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		// The window keeps full opacity, dims what lies behind it to 40% and fills the screen
		// width.
		lp.dimAmount = 0.4f;
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
		ListView clientlist = (ListView) window.findViewById(R.id.clientlist);
		TextView tv_dialog = (TextView) window.findViewById(R.id.tv_dialog);
		title.setText(getString(R.string.goods));
		tv_number.setText(getString(R.string.s1_barcode) + selectList.get(0).getCbarcode() + "有多条记录，请选择!");
		GetStockinfoByMoveAdapter adapter = new GetStockinfoByMoveAdapter(MoveByLocationDetailActivity.this, selectList);
		clientlist.setAdapter(adapter);
		// Closing the picker also removes loadingDialog.
		tv_dialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				loadingDialog.dismiss();
				new Handler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 200);

			}
		});
		// A tapped row is loaded by its position in selectList.
		clientlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				alertDialog.dismiss();
				GetStockInfo info = selectList.get(position);
				loadData(info);
			}
		});
	}
	/**
	 * Handles the stock query: case 0 stores the raw list and its filtered copy, case 3 shows the
	 * server message or a network hint, and case 21 shows the message text.
	 */
	private Handler handler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				Linfo = (List<GetStockInfo>) msg.obj;
				datas = parseData(Linfo);
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
				} else {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, msg.obj.toString());
				}
				break;
				case 21:
				//连接超时
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, (String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Case 19 shows the recommended location text. Case 3 with a message shows a fixed text
	 * instead of the server's message.
	 */
	private Handler handler4RecommendedLocation = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 19:
				recommendedStr = msg.obj.toString();
				tvRecommendedLocation.setText(recommendedStr);
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					
				} else {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, "该商品暂无存放过库位");
				}
				break;
				case 21:
				//连接超时
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, msg.obj.toString());				
				break;
			}
		}
	};
	/**
	 * Handles units for a row picked from the list screen. Case 19 replaces unitList and rebuilds
	 * the spinner labels. Focus then goes to product when it is empty, otherwise to quantity.
	 */
	private Handler unitHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 19:
				G_Unit unitName = null;
				unitList = (ArrayList<G_Unit>) msg.obj;
				for(int i = 0; i < unitList.size(); i++){
					unitName = unitList.get(i);
				}
				// unitName ends as the last list element, so it is null when the list is empty.
				// That shows the unit-failure message, and item stays unchanged.
				if(unitName == null){
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.error_fail_get_unit));
					Tools.getFocus(number);
				}else{
					item = new String[unitList.size()];
					for(int i = 0; i < unitList.size(); i++){
						item[i] = unitList.get(i).getUnitname();
					}
				}
				// On an empty unit list, item keeps its previous array, so the spinner may show
				// stale units, or stays empty when there is no previous array.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(MoveByLocationDetailActivity.this, android.R.layout.simple_spinner_item, item != null ? item : new String[0]);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				unitSpinner.setAdapter(adapter);
				if (TextUtils.isEmpty(product.getText().toString().trim())) {
					Tools.getFocus(product);
				} else {
					Tools.getFocus(number);
				}
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
				} else {
					String failMessage = (String) msg.obj;
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, failMessage);
				}
				break;
				case 21:
				//连接超时
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, msg.obj.toString());				
				break;
			}
		}
	};
	//Handler for fromcode
	private Handler unitHandlerFromcode = new MyHandler() {
	@Override
	public void Message(Message msg) {
		Tools.removeLoadingDialog(loadingDialog);
		switch (msg.what) {
		case 19:
			G_Unit unitName = null;
			unitList = (ArrayList<G_Unit>) msg.obj;
			for(int i = 0; i < unitList.size(); i++){
				unitName = unitList.get(i);
			}
			if(unitName == null){
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.error_fail_get_unit));
				Tools.getFocus(number);
			}else{
				item = new String[unitList.size()];
				for(int i = 0; i < unitList.size(); i++){
					item[i] = unitList.get(i).getUnitname();
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(MoveByLocationDetailActivity.this, android.R.layout.simple_spinner_item, item != null ? item : new String[0]);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			unitSpinner.setAdapter(adapter);
			if (TextUtils.isEmpty(product.getText().toString().trim())) {
				Tools.getFocus(product);
			} else {
				Tools.getFocus(number);
			}
			break;
		case 3:
			if (msg.obj == null) {
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
			} else {
				String failMessage = (String) msg.obj;
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, failMessage);
			}
			break;
		case 21:
			//连接超时
			ToastUtil.toastCenter(MoveByLocationDetailActivity.this, msg.obj.toString());				
			break;
		}
	}
	};
	/**
	 * Case 0 has no branch here, so a successful check-in only removes the loading dialog. A
	 * failure with a message clears the target, and focus returns to it either way.
	 */
	private Handler checkInHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 3:
				if(msg.obj == null){
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					String failMessage = (String) msg.obj;
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, failMessage);
					trueInWhitemid.setText("");
				}
				Tools.getFocus(trueInWhitemid);
				break;
			case 21:
				//连接超时
				ToastUtil.toastCenter(MoveByLocationDetailActivity.this, (String) msg.obj);				
				break;
				}
			}
		};
		/**
		 * Success moves focus to the target field. A failure with a message clears target and
		 * quantity, and focus returns to quantity.
		 */
		private Handler checkOutHandler = new MyHandler() {
			@Override
			public void Message(Message msg) {
				Tools.removeLoadingDialog(loadingDialog);
				switch (msg.what) {
				case 0:
					Tools.getFocus(trueInWhitemid);
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						String failMessage = (String) msg.obj;
						ToastUtil.toastCenter(MoveByLocationDetailActivity.this, failMessage);
						trueInWhitemid.setText("");
						number.setText("");
					}
					Tools.getFocus(number);
					break;
				case 21:
					//连接超时
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, (String) msg.obj);				
					break;
				}
			}
		};
			/**
			 * Case 0 subtracts the saved quantity from cacheGinfo, refreshes the avalnum text and
			 * opens the confirmation dialog with the saved stock id. Case 3 opens the same dialog
			 * with the failure message and no id.
			 */
			private Handler saveHandler = new MyHandler(){

				@Override
				public void Message(Message msg) {
					Tools.removeLoadingDialog(loadingDialog);
					switch(msg.what){
					case 0:
						TextView unitTextView = (TextView) unitSpinner.getSelectedView();
						String unitStr = unitTextView.getText().toString();
						int num = unitSpinner.getSelectedItemPosition();
						// unitamount is the base-unit count of the selected spinner position, read
						// from the same position in unitList.
						int unitamount = Integer.valueOf(unitList.get(num).getUnitamount());
						try {
							if (cacheGinfo.getCarry() != null && cacheGinfo.getCarry() != 1) {
								// With a carry, the entered number is subtracted as a decimal, and
								// the label uses the first unit's name. Avalnum "10.5" minus "2.5"
								// gives "8.0".
								Double surplusNum = Double.valueOf(cacheGinfo.getAvalnum()) - Double.valueOf(number.getText().toString());
								cacheGinfo.setAvalnumtxj(surplusNum + unitList.get(0).getUnitname());
								cacheGinfo.setAvalnum(String.valueOf(surplusNum));
							} else {
								// Without a carry, avalnum "100" with quantity "3" in a unit of 12
								// gives 100 − 36 = 64. Tools.amountToJXT builds the label from 64
								// and unitList.
								int surplusNum = parseInt(cacheGinfo.getAvalnum()) - parseInt(number.getText().toString()) * unitamount;
								cacheGinfo.setAvalnumtxj(Tools.amountToJXT(surplusNum, unitList));
								cacheGinfo.setAvalnum(String.valueOf(surplusNum));
							}
							avalnum.setText(cacheGinfo.getAvalnum() + "(" + cacheGinfo.getAvalnumtxj() + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}
						DecimalFormat df1 = new DecimalFormat("0");  
					String successStockinfoid = (String) msg.obj;
					// The message is mbld_1, then the whole-number quantity, the unit label and
					// "!". A decimal quantity such as "2.5" shows 0 here, with the parseInt toast.
					dialog(getString(R.string.mbld_1) + df1.format(parseInt(number.getText().toString())) + unitStr +"!", successStockinfoid);
					break;
					case 3:
					if(msg.obj == null){
						ToastUtil.toastCenter(MoveByLocationDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					}else{
						String failMessage = (String) msg.obj;
						int res = msg.arg1;
						dialog(failMessage, null);
						// arg1 610 clears the target and refocuses it. arg1 510 clears the
						// quantity and refocuses it. Any other code only shows the dialog.
						if (res == 610) {
							trueInWhitemid.setText("");
							Tools.getFocus(trueInWhitemid);
						} else if(res == 510) {
							number.setText("");
							Tools.getFocus(number);
						}
					}
					break;
				case 21:
					//连接超时
					ToastUtil.toastCenter(MoveByLocationDetailActivity.this, (String) msg.obj);				
					break;
				}
			}
		};
		//简易键盘
		private KeyboardView keyboard;
		private LinearLayout mainLayout;
	}
