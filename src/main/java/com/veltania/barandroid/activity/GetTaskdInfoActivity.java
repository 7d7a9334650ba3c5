/*
 * Runs one shelving screen for a single task. The task lines arrive in the launching Intent; the
 * operator picks a line by goods barcode or article number, enters a code in doneamount that is
 * checked against the line's wbarcode, then enters a quantity and a unit and submits. Each server
 * call is given one of this activity's handler fields as its callback, so the flow runs as a
 * chain: CheckItemBarcodeServer answers in checkHandler or noCheckShelfHandler, and
 * noCheckShelfHandler calls ConfirmShelfTaskServer. That server answers in shelfHandler, which
 * shows the success dialog directly, or first runs the occupying-area query and update when the
 * client parameter fetched at start is "1". The fields checkedInfo, unit, listSpinner, map and
 * repeat carry state between these steps, and cleanUpData must run before setUpData each time a
 * line is chosen. A persisted one-by-one switch changes how quantities are filled and lets Enter
 * on doneamount submit directly.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.CheckItemBarcodeServer;
import com.veltania.barandroid.server.ConfirmShelfTaskServer;
import com.veltania.barandroid.server.GetTaskdInfoServer;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class GetTaskdInfoActivity extends Activity {
	/**
	 * Filled from the chosen task line by setUpData and blanked by cleanUpData; cbarcode and
	 * wbarcode also hold the reference values that the submit checks compare the inputs against,
	 * and tab's text decides the search mode by string comparison.
	 */
	private TextView outerid, cbarcode, shortname, amounttxj, wbarcode,amount, tab;
	/**
	 * fromcode is the search input, goodsid the confirmed goods barcode, doneamount the code sent
	 * to CheckItemBarcodeServer, and upAmount the quantity sent to ConfirmShelfTaskServer.
	 */
	private EditText fromcode, goodsid, doneamount, upAmount;
	private RelativeLayout taskdInfo, back, mainLayout;
	/**
	 * Unit names built by spinnerHandler in the same order as unit, so a spinner position indexes
	 * both lists; null until the first unit reply arrives.
	 */
	private List<String> listSpinner;
	/**
	 * Set on a single search match, on a pick in either selection dialog, or from the preview
	 * result; noCheckShelfHandler reads its carry and passes it as the line to confirm.
	 */
	private GetTaskdInfo checkedInfo;//用户选择的任务对象

	private TextView articleNumber;
	private TextView size;
	private TextView color;
	private LinearLayout articleNumberLayout;
	private LinearLayout sizeLayout;
	private LinearLayout colorLayout;
	private TextView title;

	/**
	 * Task lines for taskNumber, taken first from the Intent and replaced by judgeHandler after
	 * each finished shelving and by RefreshHandler on a refresh; only the first element's status
	 * and clientid are ever read.
	 */
	private List<GetTaskdInfo> pinfoList;
	private String clientid;
	private Spinner spinner;
	private Button submit , setcbarcode;
	private ConfirmShelfTaskServer shelfServer;
	private GetTaskdInfoServer server;
	private AlertDialog alertDialog;
	private AlertDialog updateDialog;
	/**
	 * Units for the current goods as returned by GetUnit_Server; cleanUpData sets it to null, so
	 * it stays null from choosing a line until the unit reply arrives.
	 */
	private ArrayList<G_Unit> unit;
	private G_Unit goodsUnit;
	private AlertDialog loadingDialog;
	private GetUnit_Server unitServer;
	private KeyboardView keyboard;
	private CheckItemBarcodeServer checkServer;
	/**
	 * Reply map of the last successful code check; its whitemid is sent again by the
	 * occupying-area requests, so those requests need a check to have succeeded first.
	 */
	private Map<String, String> map;
	private String whitemid;
	private String minunit;
	/**
	 * Passed to GetTaskdInfoServer to reload this task's lines after shelving and on refresh.
	 */
	private String taskNumber;
	private String isContainer;//判断上个页面的编码是否是Container(容器上架)
	private String containerNo;//如果是容器上架需要返回参数给上个页面继续服务
	private LayoutInflater mInflater;
	private ListView listTab;
	private PopupWindow popupWindow;

	private CheckBox cbOneByOne;
	private SharedPreferences sharedPreferences;
	/**
	 * 0 means a mismatch between doneamount and wbarcode must still be confirmed in a dialog;
	 * DoneamountCoveragedialog sets it to 1 on confirm, and checkHandler sets it back to 0 on a
	 * failed check, so later mismatches skip the dialog only while it stays 1.
	 */
	private int repeat = 0;

	/**
	 * Matches of the last search, rebuilt on every Enter in fromcode.
	 */
	private List<GetTaskdInfo> selectList;

	private JsonBaseServer jsonServer;
	/**
	 * Only "1" turns on the occupying-area steps after shelving; it stays null until
	 * queryModeHandler answers, and null takes the plain path in shelfHandler.
	 */
	private String  isUpdateOccupyingarea;//是否维护占用区域
	/**
	 * Binds the views and restores the one-by-one switch, then reads the task from the Intent;
	 * only when a task number and a non-empty line list arrived does it wire the search, submit,
	 * refresh and keyboard listeners and ask the server for the occupying-area parameter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_taskd_info);
		cbOneByOne = (CheckBox) findViewById(R.id.cb_1by1);
		// Mode 0 is MODE_PRIVATE; the file holds the one boolean "isOneByOne", which survives
		// restarts of the screen.
		sharedPreferences = getSharedPreferences("isGetTaskOneByOne", 0);
		back = (RelativeLayout) findViewById(R.id.back);
		fromcode = (EditText) findViewById(R.id.fromcode);
		tab = (TextView) findViewById(R.id.tab);
		outerid = (TextView) findViewById(R.id.outerid1);
		cbarcode = (TextView) findViewById(R.id.cbarcode1);
		shortname = (TextView) findViewById(R.id.shortname1);
		articleNumber = (TextView) findViewById(R.id.articleNumber);
		size = (TextView) findViewById(R.id.size);
		color = (TextView) findViewById(R.id.color);
		articleNumberLayout = (LinearLayout) findViewById(R.id.articleNumberLayout);
		sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		amounttxj = (TextView) findViewById(R.id.amounttxj1);
		amount = (TextView) findViewById(R.id.amount1);
		taskdInfo = (RelativeLayout) findViewById(R.id.taskdInfo);
		submit = (Button) findViewById(R.id.submit);
		wbarcode = (TextView) findViewById(R.id.wbarcode);
		goodsid = (EditText) findViewById(R.id.goodsid1);
		setcbarcode = (Button) findViewById(R.id.setcbarcode);
		doneamount = (EditText) findViewById(R.id.doneamount);
		spinner = (Spinner) findViewById(R.id.taskdid1);
		upAmount = (EditText) findViewById(R.id.taskdid2);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		title = (TextView) findViewById(R.id.top_title);
		// In one-by-one mode the quantity field cannot take focus because setUpData fills it; the
		// click listener below repeats this same styling for each state.
		if (sharedPreferences.getBoolean("isOneByOne", false)) {
			cbOneByOne.setChecked(true);
			cbOneByOne.setBackgroundColor(getResources().getColor(R.color.blue_top_bar_color));
			cbOneByOne.setTextColor(getResources().getColor(R.color.white));
			upAmount.setFocusable(false);
			upAmount.setFocusableInTouchMode(false);
		} else {
			cbOneByOne.setChecked(false);
			cbOneByOne.setBackgroundColor(getResources().getColor(R.color.gray_btn_color));
			cbOneByOne.setTextColor(getResources().getColor(R.color.black));
			upAmount.setFocusable(true);
			upAmount.setFocusableInTouchMode(true);
		}
		cbOneByOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so its new state is saved
				// first and then read back to restyle; commit writes synchronously, so the read
				// sees the new value.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isOneByOne", cbOneByOne.isChecked());
				editor.commit();
				if (sharedPreferences.getBoolean("isOneByOne", false)) {
					cbOneByOne.setChecked(true);
					cbOneByOne.setBackgroundColor(getResources().getColor(R.color.blue_top_bar_color));
					cbOneByOne.setTextColor(getResources().getColor(R.color.white));
					upAmount.setFocusable(false);
					upAmount.setFocusableInTouchMode(false);
				} else {
					cbOneByOne.setChecked(false);
					cbOneByOne.setBackgroundColor(getResources().getColor(R.color.gray_btn_color));
					cbOneByOne.setTextColor(getResources().getColor(R.color.black));
					upAmount.setFocusable(true);
					upAmount.setFocusableInTouchMode(true);
				}
			}
		});
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		//返回布局
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                onBackPressed();
			}
		});
		Intent intent = getIntent();
		isContainer = intent.getStringExtra("isContainer");
		if ("true".equals(isContainer)){
			title.setText(R.string.activity_main_func_text_5);
		}
		System.out.println("当前页面的上一个页面编码是"+isContainer+taskNumber);
		taskNumber = intent.getStringExtra("taskNumber");
		containerNo = intent.getStringExtra("containerNo");
		// Without a task number or a line list the method returns here, leaving search, submit and
		// refresh with no listeners; an empty list only shows a toast.
		pinfoList = (List<GetTaskdInfo>) intent.getSerializableExtra("pinfoList");
		if (taskNumber == null || pinfoList == null) {
			return;
		}else if (pinfoList.isEmpty()) {
			ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_1));//数据为空时只提示，不初始化界面
		}else {
			mInflater = LayoutInflater.from(GetTaskdInfoActivity.this);
			final View contentView = mInflater.inflate(R.layout.popwindow_tab,null);
			listTab = (ListView) contentView.findViewById(R.id.listview_tab);
			listTab.setBackgroundColor(this.getResources().getColor(R.color.gray_btn_corner_color));
			// Popup that switches the search mode between goods barcode and article number; its
			// list has exactly the two entries added below.
			popupWindow = new PopupWindow(contentView,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
			// A background drawable together with setFocusable(true) lets the popup close on a
			// touch outside it and on the back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
			final List<String> list = new ArrayList<String>();
			list.add(getString(R.string.goodsbarcode));
			list.add(getString(R.string.goodsNo));
			TabAdapter tabAdapter = new TabAdapter(GetTaskdInfoActivity.this, list);
			listTab.setAdapter(tabAdapter);
            jsonServer = new JsonBaseServer();
            // Asks for the client parameter isUpdateOccupyingarea; queryModeHandler stores the
            // answer, and a failed call stores "0".
            String url = "http://"+ LoginSetInfoUtil.getIp(GetTaskdInfoActivity.this) +
                    ":" + LoginSetInfoUtil.getPort(GetTaskdInfoActivity.this) + "/wms/pda/getClientInitParam";
            JSONObject json = HttpTool.createRequest(GetTaskdInfoActivity.this);
            JSONObject data = new JSONObject();
            data.put("paramName", "isUpdateOccupyingarea");
            json.put("data", data.toJSONString());
            jsonServer.call(GetTaskdInfoActivity.this, queryModeHandler, json.toJSONString(), url, new CallBackForServer());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tabWidth = tab.getWidth();
					int tabHeigh = tab.getHeight();
					// The popup list takes the tab's width and two tab heights plus 5 px for its
					// two rows; a 40 px tall tab gives 85 px.
					ViewGroup.LayoutParams params = listTab.getLayoutParams();
					params.width = tabWidth;
					params.height = tabHeigh * 2 + 5;
					listTab.setLayoutParams(params);
					popupWindow.showAsDropDown(tab);
				}
			});

				// Status "1" on the first line shows the mode tab and the article number, size and
				// color rows; any other status hides them, and with the tab hidden the search mode
				// cannot be changed.
				if ("1".equals(pinfoList.get(0).getStatus())) {
					tab.setVisibility(View.VISIBLE);
					articleNumberLayout.setVisibility(View.VISIBLE);
					sizeLayout.setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.VISIBLE);
				} else {
					tab.setVisibility(View.GONE);
					articleNumberLayout.setVisibility(View.GONE);
					sizeLayout.setVisibility(View.GONE);
                	colorLayout.setVisibility(View.GONE);
				}
				listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						// The chosen label is written into tab, and every later search compares
						// tab's text with R.string.goodsbarcode to pick barcode or article-number
						// matching.
						tab.setText(list.get(i));
						if(getString(R.string.goodsNo).equals(list.get(i))){
							fromcode.setHint(getString(R.string.inputGoodsNo));
						}else {
							fromcode.setHint(getString(R.string.inputGoodsBarcode));
						}

						Tools.getFocus(fromcode);
						popupWindow.dismiss();

					}
				});

			//用于第一页面的输入框，输入商品条码或者货号  查找是否有这个任务
			fromcode.setOnKeyListener( new OnSingleKeyEnterListener() {
				@Override
				public boolean onKeyEnter(View v , int keyCode, KeyEvent event) {
					// Acts only on the Enter key-down event and returns false in every case, so
					// the key event is never consumed here.
					if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Empty input only prompts, worded for the current mode, and keeps focus
						// on fromcode.
						if(TextUtils.isEmpty(fromcode.getText().toString())){
							if (getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
								ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.toast_input_goodsbar1)); //输入商品条码
							}else{
								ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.inputGoodsNo));  //输入货号
							}
							Tools.getFocus(fromcode);
						}else {
							if (pinfoList != null && !pinfoList.isEmpty()) {
								String attr2 = null;
								// attr2 stays null unless the trimmed input has the shape tested
								// below; a null attr2 makes every line fall back to barcode
								// matching.
								String from = fromcode.getText().toString().trim();
								if(StringUtils.isNotEmpty(from)){
									// 两者这个指令时两码合一所用
									from = from.replaceAll(new String(new byte[]{0x1D}), "");
									// With the byte stripped, text of 30 or more characters that
									// starts "00" and has "10" at positions 20–21 yields attr2
									// from positions 2–19, 18 characters; e.g. "00"+18
									// chars+"10"+8 chars gives those 18 chars, while 29
									// characters, or anything else at 20–21, leaves attr2 null.
									if (from.startsWith("00") && from.length() >= 30) {
										String str = from.substring(20,22);
										if (str.equals("10")) {
											attr2 = from.substring(2,20);
										}
									}
								}
								// Barcode mode: a line matches on equal attr2 when attr2 was
								// parsed, else when its cbarcode, or any one element of a
								// comma-separated cbarcode, equals the trimmed input; "A1,B2"
								// matches input "B2".
								if(getString(R.string.goodsbarcode).equals(tab.getText().toString())){
									selectList = new ArrayList<GetTaskdInfo>() ;
									for(int i = 0 ; i < pinfoList.size() ; i ++){
										GetTaskdInfo info = pinfoList.get(i);
										if(StringUtils.isNotEmpty(attr2) && attr2.equals(info.getAttr2())){
											selectList.add(info);
										}else if(info.getCbarcode().contains(",")){
											String[] cbarcode = info.getCbarcode().split(",");
											for(int j = 0 ; j < cbarcode.length ; j++ ){
												if(cbarcode[j].equals(from)){
													selectList.add(info);
												}
											}
										}else if(info.getCbarcode().equals(from)){
											selectList.add(info);
										}
									}
								}else{
									// Article-number mode compares each line's article number with
									// the untrimmed field text, unlike barcode mode, which uses
									// the trimmed value.
									selectList = new ArrayList<GetTaskdInfo>() ;
									for(int i = 0 ; i < pinfoList.size() ; i ++){
										GetTaskdInfo info = pinfoList.get(i);
										if(info.getArticleNumber().equals(fromcode.getText().toString())){
											selectList.add(info);
										}
									}
								}
								if(selectList.size() > 0 ){
									if(selectList.size() == 1){
										unitServer = new GetUnit_Server();
										// The unit request is asynchronous; spinnerHandler fills
										// the unit list later, and cleanUpData empties it until
										// the request answers.
										unitServer.getUnit(GetTaskdInfoActivity.this, selectList.get(0).getGoodsid(), selectList.get(0).getCbarcode(), spinnerHandler);
										//先调用cleanUpData()再调用setUpData()，这样子可以保证输入框不串货
										cleanUpData();
										setUpData(selectList.get(0));
										// goodsid is filled with the line's barcode, so the goods
										// comparison on submit passes without a rescan and focus
										// moves straight to doneamount.
										goodsid.setText(selectList.get(0).getCbarcode());
										fromcode.setText("");
										Tools.getFocus(doneamount);
										ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.querySuccess));
										// checkedInfo is set only after setUpData has filled the
										// form from this same line.
										checkedInfo = selectList.get(0);
									}else if(selectList.size() > 1){
										if(getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
											selectGoods2(selectList);
										}else{
											selectGoods(selectList);
										}
										fromcode.setText("");
									}
								}else{
									// No match clears the whole form, so a previous line's data
									// cannot be submitted against a mistyped search.
									ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_7));//条码错误
									cleanUpData();
									fromcode.setText("");
									Tools.getFocus(fromcode);
								}
							}else {
								ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_1));
							}
						}
					}
					return false;
				}
			});

			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks run in this order: any of doneamount, upAmount or goodsid empty, then
					// amount text "0", then upAmount text "0"; the first that applies shows its
					// toast and stops.
					if(TextUtils.isEmpty(doneamount.getText().toString()) || TextUtils.isEmpty(upAmount.getText().toString()) || TextUtils.isEmpty(goodsid.getText().toString())){
						ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.gti_11));
					}else if("0".equals(amount.getText().toString())){
						ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.gti_8));
					}else if("0".equals(upAmount.getText().toString())){
						ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.gti_9));
					}else if(goodsid.getText().toString().equals(cbarcode.getText().toString())){
						if(wbarcode.getText().toString().endsWith(doneamount.getText().toString())){
							loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
							checkServer = new CheckItemBarcodeServer();
							// The check result lands in noCheckShelfHandler, which submits the
							// shelving if the code is accepted.
							checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
						}else{
							if(repeat == 0){
								SubmitCoveragedialog(getString(R.string.gti_10));
							}else{
								loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
								checkServer = new CheckItemBarcodeServer();
								checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
							}
						}
					}else{
						// With a comma-separated cbarcode, goodsid must equal one element; the
						// first equal element starts the check and ends the loop, and no equal
						// element gives the barcode-error toast.
						if(cbarcode.getText().toString().contains(",")){//当商品详情中的商品条码中有逗号隔开的时候需要逐个判断
							List<String> selectCbarcode = new ArrayList<>();
							String[] numCode = cbarcode.getText().toString().split(",");
							for(int i = 0; i < numCode.length; i++){
								if(numCode[i].equals(goodsid.getText().toString())){
									selectCbarcode.add(numCode[i]);
									loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
									checkServer = new CheckItemBarcodeServer();
									checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
									break;
								}
							}
							if(selectCbarcode.size()==0){
								ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_7));
							}
						}else{
							ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_7));
						}
					}
				}
			});
			setcbarcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Copies the displayed barcode into goodsid so the goods comparison on submit
					// passes without a scan.
					goodsid.setText(cbarcode.getText());
					Tools.getFocus(goodsid);
				}
			});
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the background hides both the system soft keyboard and the custom
					// KeyboardView.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					keyboard.setVisibility(View.GONE);
				}
			});
			taskdInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reloads the lines through RefreshHandler, which opens the preview screen;
					// the operator's pick comes back through onActivityResult.
					if (pinfoList == null || pinfoList.isEmpty()) {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_12));
					} else {
						loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
						server = new GetTaskdInfoServer();
						server.GetTaskdInfo(GetTaskdInfoActivity.this, RefreshHandler, taskNumber);
					}
				}
			});

			doneamount.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// In one-by-one mode Enter on doneamount runs the same checks and submit
						// as the button; otherwise it only checks the code through checkHandler,
						// which moves focus to upAmount without submitting.
						if(cbOneByOne.isChecked()){
							if( TextUtils.isEmpty(doneamount.getText().toString()) || TextUtils.isEmpty(upAmount.getText().toString()) || TextUtils.isEmpty(goodsid.getText().toString()) ){
								ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.gti_11));
							}else if("0".equals(amount.getText().toString())){
								ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.gti_8));
							}else if("0".equals(upAmount.getText().toString())){
								ToastUtil.toastCenter(GetTaskdInfoActivity.this,getString(R.string.gti_9));
							}else if(goodsid.getText().toString().equals(cbarcode.getText().toString())){
								if(wbarcode.getText().toString().endsWith(doneamount.getText().toString())){
									loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
									checkServer = new CheckItemBarcodeServer();
									checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
								}else{
									if(repeat == 0){
										SubmitCoveragedialog(getString(R.string.gti_10));
									}else{
										loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
										checkServer = new CheckItemBarcodeServer();
										checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
									}
								}
							}else{
								if(cbarcode.getText().toString().contains(",")){//当商品详情中的商品条码中有逗号隔开的时候需要逐个判断
									List<String> selectCbarcode = new ArrayList<>();
									String[] numCode = cbarcode.getText().toString().split(",");
									for(int i = 0; i < numCode.length; i++){
										if(numCode[i].equals(goodsid.getText().toString())){
											selectCbarcode.add(numCode[i]);
											loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
											checkServer = new CheckItemBarcodeServer();
											checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
											break;
										}
									}
									if(selectCbarcode.size()==0){
										ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_7));
									}
								}else{
									ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_7));
								}
							}
						}else{
							if (!TextUtils.isEmpty(doneamount.getText().toString())) {
								// Outside one-by-one mode the code must equal wbarcode exactly; a
								// mismatch asks through DoneamountCoveragedialog until repeat is
								// 1, after which it is checked directly.
								if (wbarcode.getText().toString().equals(doneamount.getText().toString())) {
									loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
									checkServer = new CheckItemBarcodeServer();
									checkServer.checkItemBarcode(GetTaskdInfoActivity.this, checkHandler, doneamount.getText().toString());
								}else{
									if(repeat == 0){
										DoneamountCoveragedialog(getString(R.string.gti_10));
									}else{
										loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
										checkServer = new CheckItemBarcodeServer();
										checkServer.checkItemBarcode(GetTaskdInfoActivity.this, checkHandler, doneamount.getText().toString());
									}
								}
							}
						}
					}
					return false;
				}
			});
			// When Constants.slipButtonStatus is true, touching any of the four inputs shows the
			// custom keyboard; each touch listener returns false so normal focus and cursor
			// handling still run.
			if (Constants.slipButtonStatus) {
				fromcode.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
				goodsid.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
				doneamount.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
				upAmount.setOnTouchListener(new View.OnTouchListener() {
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
	 * Back always starts the list screen explicitly and finishes this one, rather than returning
	 * to whatever is below in the stack; in container mode containerNo is passed back as
	 * returnContainerNo.
	 */
	@Override
	public void onBackPressed() {
		Intent intent;
		if("true".equals(isContainer)) {

			 intent = new Intent(GetTaskdInfoActivity.this, GetContainerShelfListActivity.class);
			intent.putExtra("returnContainerNo", containerNo);

		}else{

			intent = new Intent(GetTaskdInfoActivity.this, GetShelfListActivity.class);

		}
		startActivity(intent);
		finish();
	}






	/**
	 * Only resultCode is checked, not requestCode; the preview started by RefreshHandler is the
	 * only screen this class starts for a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode){
			case RESULT_OK:
				if(data != null){
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.querySuccess));
					// The preview's result extras must hold the chosen line under "checkedInfo".
					checkedInfo  = (GetTaskdInfo) data.getExtras().getSerializable("checkedInfo");
					//先初始化输入框，再设置输入框数据，只要设置过输入框数据都要先进行清理一下，保证所有的输入框的数据都不串
					cleanUpData();
					setUpData(checkedInfo);
					// Here goodsid is left empty and focused, unlike the single-match search path,
					// which pre-fills it.
					Tools.getFocus(goodsid);
					// The unit request runs after cleanUpData, and spinnerHandler rebuilds unit
					// from its reply.
					unitServer = new GetUnit_Server();
					unitServer.getUnit(GetTaskdInfoActivity.this, checkedInfo.getGoodsid(), checkedInfo.getCbarcode(), spinnerHandler);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Editable pallet-count dialog shown after a successful shelving when the occupying-area mode
	 * is on; result is the success text passed on to dialog and amount pre-fills the field. Cancel
	 * skips saving and opens the success dialog at once; submit saves the edited value, and
	 * updateOccupyingareaHandler opens the success dialog when the save succeeds.
	 */
	private void updateOccupyingareaDialog(final String result,String amount){
		updateDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		// The dummy EditText given before show lets the soft keyboard appear for the inputs in the
		// content that replaces it below.
		updateDialog.setView(new EditText(GetTaskdInfoActivity.this));
		updateDialog.setCancelable(false);
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setContentView(R.layout.update_occupyingarea_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		final EditText palletdoneamount = (EditText)window.findViewById(R.id.doneamount);
		palletdoneamount.setText(amount);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                updateDialog.dismiss();
                dialog(result);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateDialog.dismiss();
                jsonServer = new JsonBaseServer();
                JSONObject json = HttpTool.createRequest(GetTaskdInfoActivity.this);
                JSONObject data = new JSONObject();
                // whitemid comes from the last accepted code check and clientid from the first
                // task line; both must already exist when this button is pressed.
                data.put("whitemid", map.get("whitemid"));
                data.put("warehouseid", LoginSetInfoUtil.getSharedP(GetTaskdInfoActivity.this, "warehouseid"));
                data.put("clientid", pinfoList.get(0).getClientid());
                data.put("pallet", palletdoneamount.getText().toString());
                json.put("data", data.toString());
                String url = "http://" + LoginSetInfoUtil.getIp(GetTaskdInfoActivity.this)+
                        ":"+LoginSetInfoUtil.getPort(GetTaskdInfoActivity.this)+"/wms/pda/saveOrUpdateOccupyingArea";
                jsonServer.call(GetTaskdInfoActivity.this, updateOccupyingareaHandler, json.toString(), url, new CallBackForServer());
			}
		});
	}

	/**
	 * 显示对话框
	 */
	private void dialog(final String result) {
		// Success dialog after shelving; its OK reloads the task lines through judgeHandler, which
		// clears the form for the next item. In one-by-one mode the same reload and dismissal also
		// run after 2000 ms without a tap.
		alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		alertDialog.setView(new EditText(GetTaskdInfoActivity.this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		if(cbOneByOne.isChecked()){
			//延迟2秒(2000毫秒)后执行run方法里的任务
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				//要执行的任务
				public void run() {
					server = new GetTaskdInfoServer();
					server.GetTaskdInfo(GetTaskdInfoActivity.this, judgeHandler, taskNumber);
					alertDialog.dismiss();
					// Cancelling the Timer after its single run ends its background thread.
					t.cancel();
				}
			}, 2000);
		}
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// The loading dialog shown here is removed when judgeHandler receives the
					// reload.
					loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
					server = new GetTaskdInfoServer();
					server.GetTaskdInfo(GetTaskdInfoActivity.this,judgeHandler, taskNumber);
					alertDialog.dismiss();
			}
		});
	}

	/**
	 * 失败的对话框
	 */
	private void Faildialog(String result) {
		// Shows the server's failure text from shelfHandler; OK clears upAmount so the quantity
		// must be entered again.
		alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		alertDialog.setView(new EditText(GetTaskdInfoActivity.this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				upAmount.setText("");
			}
		});
	}

	/**
	 * Asks for confirmation when doneamount does not match wbarcode in the submit path; confirm
	 * sends the check to noCheckShelfHandler, which submits, and cancel clears doneamount. Unlike
	 * DoneamountCoveragedialog it leaves repeat unchanged, so the next mismatch asks again.
	 */
	private void SubmitCoveragedialog(String result) {
		alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		alertDialog.setView(new EditText(GetTaskdInfoActivity.this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.unreceivedialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
				checkServer = new CheckItemBarcodeServer();
				checkServer.checkItemBarcode(GetTaskdInfoActivity.this, noCheckShelfHandler, doneamount.getText().toString());
				alertDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				Tools.getFocus(doneamount);
				doneamount.setText("");
			}
		});
	}

	/**
	 * 接收数据，显示数据
	 */
	private void setUpData(GetTaskdInfo taskdInfo) {
		// Fills the display from one line; amount is shown as amount(amounttxj), so 10 and 4 give
		// "10(4)", and submit is enabled at the end. It never clears fields itself, which is why
		// callers run cleanUpData first.
		outerid.setText(taskdInfo.getOuterid());
		cbarcode.setText(taskdInfo.getCbarcode());
		shortname.setText(taskdInfo.getShortname());
		articleNumber.setText(taskdInfo.getArticleNumber());
		size.setText(taskdInfo.getSize());
		color.setText(taskdInfo.getColor());
		amount.setText(taskdInfo.getAmount() + "(" + taskdInfo.getAmounttxj() + ")");
		amounttxj.setText(taskdInfo.getAmounttxj());
		// The quantity is filled only in one-by-one mode; otherwise the operator types it.
		if (sharedPreferences.getBoolean("isOneByOne" , false)){
			if(upAmount.getText().toString().equals("")){
				// In one-by-one mode each scan adds 1/carry to the quantity field, to ten places;
				// with carry 4 an empty field becomes 0.25, then 0.5. The shelving turns it back
				// into whole pieces.
				if(taskdInfo.getCarry()!= null && taskdInfo.getCarry().intValue() != 1){
					// 1/carry to ten places with trailing zeros stripped: carry 4 gives 0.25,
					// carry 3 gives 0.3333333333; a null carry or carry 1 gives 1.
					BigDecimal num = new BigDecimal("1").divide(new BigDecimal(taskdInfo.getCarry().toString()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
					upAmount.setText(String.valueOf(num));
				}else{
					upAmount.setText(String.valueOf(new BigDecimal("1")));
				}
			}else{
				// A non-empty field gets 1/carry added: 0.25 with carry 4 becomes 0.5.
				if(taskdInfo.getCarry()!= null && taskdInfo.getCarry().intValue() != 1){
					BigDecimal num = new BigDecimal("1").divide(new BigDecimal(taskdInfo.getCarry().toString()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
					upAmount.setText(String.valueOf(new BigDecimal(upAmount.getText().toString()).add(num)));
				}else{
					upAmount.setText(String.valueOf(new BigDecimal(upAmount.getText().toString()).add(new BigDecimal("1"))));
				}
			}
		}
		wbarcode.setText(taskdInfo.getWbarcode());
		// Submit stays enabled until the next cleanUpData.
		submit.setEnabled(true);
		submit.setBackgroundResource(R.drawable.corner_background_button_mian);
	}

	/**
	 * 清空商品信息和输入框，并禁用提交按钮
	 */
	private void cleanUpData() {
		outerid.setText("");
		cbarcode.setText("");
		shortname.setText("");
		articleNumber.setText("");
        size.setText("");
		color.setText("");
		amount.setText("");
		amounttxj.setText("");
		wbarcode.setText("");
		goodsid.setText("");
		// With unit null a submit stops in noCheckShelfHandler until the unit reply arrives;
		// listSpinner and the spinner adapter are not reset and keep the previous goods' unit
		// names until then.
		unit = null;
		doneamount.setText("");
		upAmount.setText("");
		// Disabled here and re-enabled only by setUpData, so submit needs a chosen line.
		submit.setEnabled(false);
		submit.setBackgroundResource(R.drawable.corner_background_button_gray);
	}

	/**
	 * Asks for confirmation when doneamount does not equal wbarcode on Enter outside one-by-one
	 * mode; confirm sends the code to checkHandler and sets repeat to 1 so later mismatches are
	 * checked without asking, and cancel clears doneamount and refocuses it.
	 */
	private void DoneamountCoveragedialog(String result){
		alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		alertDialog.setView(new EditText(GetTaskdInfoActivity.this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.unreceivedialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
				checkServer = new CheckItemBarcodeServer();
				checkServer.checkItemBarcode(GetTaskdInfoActivity.this, checkHandler, doneamount.getText().toString());
				repeat = 1;
				alertDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				doneamount.setText("");
				Tools.getFocus(doneamount);
			}
		});
	}


	/* ========== 事件处理 ========== */
	private Handler judgeHandler = new MyHandler() {
		// Receives the reloaded lines after a shelving; a non-empty list replaces pinfoList,
		// refreshes clientid and clears the form with focus on the search field.
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					pinfoList = (List<GetTaskdInfo>) msg.obj;
					if (pinfoList == null || pinfoList.isEmpty()) {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_1));
					}else {
						fromcode.setText("");
						clientid = pinfoList.get(0).getClientid();
						Tools.getFocus(fromcode);
						// The form is cleared after the new list is stored, so the next search
						// runs against the updated lines.
						cleanUpData();
					}
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
					} else if (msg.arg1 == 3100) {
						alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
						alertDialog.setView(new EditText(GetTaskdInfoActivity.this)); // 设置setView，使对话框显示的时候显示输入法
						alertDialog.setCancelable(false);
						alertDialog.show();
						Window window = alertDialog.getWindow();
						window.setContentView(R.layout.shelf_dialog);
						Button submit = (Button) window.findViewById(R.id.submit);
						TextView content = (TextView) window.findViewById(R.id.content);
						content.setText(R.string.gti_2);
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
								onBackPressed();
							}
						});
					}
					break;
				case 21:
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					break;
			}
		}
	};
		/**
		 * A non-empty reload opens the preview screen with request code 1 and all lines as
		 * "listData"; an empty list only shows a toast.
		 */
		private Handler RefreshHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					pinfoList = (List<GetTaskdInfo>) msg.obj;
					if (pinfoList == null || pinfoList.isEmpty()) {

	                    ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_1));
					} else {
						// 跳转Preview界面
						Intent intent = new Intent(GetTaskdInfoActivity.this, TaskdInfoPreviewActivity.class);
						intent.putExtra("listData", (Serializable) pinfoList);
						startActivityForResult(intent, 1);
					}
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					}
					break;
				case 21:
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					break;
			}
		}
	};
	/**
	 * 对下拉框进行赋值
	 */
	private Handler spinnerHandler = new MyHandler() {
		// Removes the loading dialog shown by the picker dialogs, whatever the result.
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 19:
					// unit and listSpinner are rebuilt in the same order, so spinner position i
					// names unit.get(i).
					unit = new ArrayList<>();
					unit = (ArrayList) msg.obj;
					listSpinner = new ArrayList<>();
					for (int i = 0; i < unit.size(); i++) {
						goodsUnit = unit.get(i);
						listSpinner.add(goodsUnit.getUnitname());
					}
					//设置下拉框的展开效果
					ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(GetTaskdInfoActivity.this, R.layout.spinner_style_item, listSpinner);
					// 设置列表显示时的选项
					adapterSpinner.setDropDownViewResource(R.layout.spinner_style_dropdown_item);
					spinner.setAdapter(adapterSpinner);
					// The first unit becomes the default selection.
					if (listSpinner != null && !listSpinner.isEmpty()) {
						spinner.setSelection(0);// 设置默认值
					}
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.error_fail_get_unit));
					}
					break;
				case 21:
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					break;
			}
		}
	};
	/**
	 * Checks the code only, with no submit: on success it stores map, whitemid and minunit and
	 * moves focus to upAmount.
	 */
	private Handler checkHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_3));
					map = (Map<String, String>) msg.obj;
					if (map != null) {
						whitemid = map.get("whitemid");
						minunit = map.get("minunit");
						Tools.getFocus(upAmount);
					}
					break;
				case 3:
					// Any failure resets repeat to 0, so the next mismatch asks for confirmation
					// again; doneamount is cleared only when the server answered.
					repeat = 0;
					if (msg.obj == null) {
					    ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_4));
						doneamount.setText("");
					}
					Tools.getFocus(doneamount);
					break;
				case 21:
					repeat = 0;
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					break;
			}
		}
	};
	/**
	 * Checks the code and, on success, submits the shelving through ConfirmShelfTaskServer, whose
	 * reply goes to shelfHandler.
	 */
	private Handler noCheckShelfHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
				case 0:
					map = (Map<String, String>) msg.obj;
					if (map != null) {
						whitemid = map.get("whitemid");
						minunit = map.get("minunit");
						// The selected spinner index must be valid in unit; if the unit request
						// has not come back, unit is null and the submit stops here.
						if (unit == null || unit.isEmpty()) {
							Tools.removeLoadingDialog(loadingDialog);
							ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.error_fail_get_unit));
							break;
						}
						// One-by-one scans count 1/carry each: shelve the whole pieces they make.
						if (cbOneByOne.isChecked() && checkedInfo.getCarry() != null && checkedInfo.getCarry().intValue() != 1) {
							// E.g. carry 4 with 0.75 gives 3, and carry 3 with 0.3333333333 gives
							// 0.9999999999, rounded to 1; the spinner is then forced to the first
							// unit.
							upAmount.setText(new BigDecimal(upAmount.getText().toString()).multiply(new BigDecimal(checkedInfo.getCarry()))
									.setScale(0, RoundingMode.HALF_UP).toString());
							spinner.setSelection(0);
						}
						// If the selected unit's code equals minunit, upAmount is sent as typed
						// with the selected position; otherwise it is converted to the first unit
						// below.
						String unitcode = unit.get(spinner.getSelectedItemPosition()).getUnitcode();
						if(minunit.equals(unitcode)){
							shelfServer = new ConfirmShelfTaskServer();
							shelfServer.getShelf(GetTaskdInfoActivity.this, shelfHandler, checkedInfo, upAmount.getText().toString(), spinner.getSelectedItemPosition(), unit, whitemid);
							Tools.removeLoadingDialog(loadingDialog);
						}else {
							// Integer.valueOf throws on typed decimal text such as "0.5"; one-by-one
							// quantities are whole pieces by now.
							int goodsamount = Integer.valueOf(upAmount.getText().toString());
							int unitamount = Integer.valueOf(unit.get(spinner.getSelectedItemPosition()).getUnitamount());
							// 3 in a unit whose unitamount is 12 gives 36, sent with position 0 so
							// it is counted in the first unit.
							Integer allamount = unitamount * goodsamount;
							Log.i("转化商品规格", "商品" + goodsid.getText().toString() + "数量" + upAmount.getText().toString() + unit.get(spinner.getSelectedItemPosition()).getUnitname()
									+ "------------>" + allamount + unit.get(0).getUnitname());
							shelfServer = new ConfirmShelfTaskServer();
							shelfServer.getShelf(GetTaskdInfoActivity.this, shelfHandler, checkedInfo, String.valueOf(allamount), 0, unit, whitemid);
							Tools.removeLoadingDialog(loadingDialog);
						}
					}
					break;
				case 3:
					Tools.removeLoadingDialog(loadingDialog);
					if (msg.obj == null) {
					    ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.gti_4));
						doneamount.setText("");
					}
					Tools.getFocus(doneamount);
					break;
				case 21:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					break;
			}
		}
	};
	/**
	 * On success, occupying-area mode "1" queries the current pallet count before any dialog;
	 * otherwise the success dialog opens right away.
	 */
	private Handler shelfHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			String unit_name = "J";
			switch (msg.what) {
				case 0:
					if("1".equals(isUpdateOccupyingarea)){
                        String url = "http://"+ LoginSetInfoUtil.getIp(GetTaskdInfoActivity.this) +":"
                                + LoginSetInfoUtil.getPort(GetTaskdInfoActivity.this) + "/wms/pda/queryOccupyingArea";
                        jsonServer = new JsonBaseServer();
                        JSONObject json = HttpTool.createRequest(GetTaskdInfoActivity.this);
                        JSONObject data = new JSONObject();
                        data.put("whitemid", map.get("whitemid"));
                        data.put("warehouseid", LoginSetInfoUtil.getSharedP(GetTaskdInfoActivity.this, "warehouseid"));
                        data.put("clientid", pinfoList.get(0).getClientid());
                        json.put("data", data.toString());
                        jsonServer.call(GetTaskdInfoActivity.this, queryOccupyingareaHandler, json.toString(), url, new CallBackForServer());
					}else{
						// The unit name comes from the selected position: from string resources
						// for positions 0–2 while listSpinner is null, otherwise from listSpinner;
						// any higher position keeps "J".
						if(listSpinner == null){
                            if (spinner.getSelectedItemPosition() == 0) {
                                unit_name = getString(R.string.Piece);
                            } else if (spinner.getSelectedItemPosition() == 1) {
                                unit_name = getString(R.string.box);
                            } else if (spinner.getSelectedItemPosition() == 2) {
                                unit_name = getString(R.string.pallet);
                            }
						}else{
                            if (spinner.getSelectedItemPosition() == 0) {
                                unit_name = listSpinner.get(0);
                            } else if (spinner.getSelectedItemPosition() == 1) {
                                unit_name = listSpinner.get(1);
                            } else if (spinner.getSelectedItemPosition() == 2) {
                                unit_name = listSpinner.get(2);
                            }
						}
                        // The message uses the typed upAmount with the selected unit name, not the
                        // converted total sent to the server.
                        dialog(getString(R.string.gti_6) + upAmount.getText().toString() + unit_name + getString(R.string.goods));
					}
					break;
				case 3:
					if (msg.obj == null) {
					    ToastUtil.toastCenter(GetTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						// A failure with a server message shows it in Faildialog, which clears the
						// quantity.
						Faildialog(msg.obj.toString());
					}
					break;
				case 21:
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, (String) msg.obj);
					break;
			}
		}
	};

    /**
     * Works out the unit name the same way as shelfHandler, then opens updateOccupyingareaDialog
     * whether the query succeeded or not.
     */
    private Handler queryOccupyingareaHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			String unit_name = "J";
			if(listSpinner == null){
                if (spinner.getSelectedItemPosition() == 0) {
                    unit_name = getString(R.string.Piece);
                } else if (spinner.getSelectedItemPosition() == 1) {
                    unit_name = getString(R.string.box);
                } else if (spinner.getSelectedItemPosition() == 2) {
                    unit_name = getString(R.string.pallet);
                }
			}else{
                if (spinner.getSelectedItemPosition() == 0) {
                    unit_name = listSpinner.get(0);
                } else if (spinner.getSelectedItemPosition() == 1) {
					unit_name = listSpinner.get(1);
                } else if (spinner.getSelectedItemPosition() == 2) {
					unit_name = listSpinner.get(2);
                }
			}
            switch (msg.what) {
                case 0:
                    // The reply must contain occupyingarea.pallet; {"occupyingarea":{"pallet":2}}
                    // pre-fills 2, and what 3 pre-fills "0".
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
					ToastUtil.toastCenter(GetTaskdInfoActivity.this, "保存成功");
                    updateOccupyingareaDialog(getString(R.string.gti_6) + upAmount.getText().toString() + unit_name + getString(R.string.goods), jsonObject.getJSONObject("occupyingarea").getInteger("pallet").toString());
                    break;
                case 3:
                    updateOccupyingareaDialog(getString(R.string.gti_6) + upAmount.getText().toString() + unit_name + getString(R.string.goods), "0");
                    break;
            }
		}
	};

    /**
     * A successful save opens the success dialog with the shelved quantity and unit name, so the
     * reload for the next item follows from there.
     */
    private Handler updateOccupyingareaHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
			String unit_name = "J";
            switch (msg.what) {
                case 0:
                    ToastUtil.toastCenter(GetTaskdInfoActivity.this, "保存成功");
					if(listSpinner == null){
                        if (spinner.getSelectedItemPosition() == 0) {
                            unit_name = getString(R.string.Piece);
                        } else if (spinner.getSelectedItemPosition() == 1) {
                            unit_name = getString(R.string.box);
                        } else if (spinner.getSelectedItemPosition() == 2) {
                            unit_name = getString(R.string.pallet);
                        }
					}else{
                        if (spinner.getSelectedItemPosition() == 0) {
                            unit_name = listSpinner.get(0);
                        } else if (spinner.getSelectedItemPosition() == 1) {
                            unit_name = listSpinner.get(1);
                        } else if (spinner.getSelectedItemPosition() == 2) {
                            unit_name = listSpinner.get(2);
                        }
					}
                    dialog(getString(R.string.gti_6) + upAmount.getText().toString() + unit_name + getString(R.string.goods));
					break;
                case 3:
                    // A failure toasts the reply's "message" field, or the fixed text when there
                    // is no reply.
                    ToastUtil.toastCenter(GetTaskdInfoActivity.this, msg.obj != null ? JSONObject.parseObject(String.valueOf(msg.obj)).getString("message") : "保存失败");
                    break;
            }
        }
    };

	/**
	 * A reply carrying paramName stores its paramValue, a reply without it stores "0", and a
	 * failure stores "0"; any other result leaves the field null.
	 */
	private Handler queryModeHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
				case 0:
					JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
					if (jsonObject.containsKey("paramName")) {
						isUpdateOccupyingarea = jsonObject.getString("paramValue");
					} else {
						isUpdateOccupyingarea = "0";
					}
					break;
				case 3:
					isUpdateOccupyingarea = "0";
					break;
			}
		}
	};

	/**
	 * 按商品条码匹配到多个商品时，弹框让用户选择
	 * @param goodsInfo 匹配到的商品列表
	 */
	private void selectGoods2(final List<GetTaskdInfo> goodsInfo){
		// The message shows the first match's barcode for all of them, since every entry matched
		// the same scan.
		alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_xinzeng);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView titleDialog = (TextView) window.findViewById(R.id.title);
		TextView backDialog = (TextView) window.findViewById(R.id.tv_dialog);
		ListView listviewDialog = (ListView) window.findViewById(R.id.clientlist);
		TextView messageDialog = (TextView) window.findViewById(R.id.tv_number);
		titleDialog.setText(getString(R.string.goodsbarcode));
		messageDialog.setText(getString(R.string.goodsbarcode) + goodsInfo.get(0).getCbarcode() + getString(R.string.niri_7));
		SelectGoodsAdapter selectGoodsAdapter = new SelectGoodsAdapter(GetTaskdInfoActivity.this, goodsInfo);
		listviewDialog.setAdapter(selectGoodsAdapter);
		backDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		listviewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading dialog is removed by spinnerHandler once the unit reply arrives.
				loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
				GetTaskdInfo info = goodsInfo.get(position);
				alertDialog.dismiss();
				unitServer = new GetUnit_Server();
				unitServer.getUnit(GetTaskdInfoActivity.this, info.getGoodsid(), info.getCbarcode(), spinnerHandler);
				checkedInfo = info;
				// goodsid is left empty after a pick, so the operator must scan it or press
				// setcbarcode before submitting.
				cleanUpData();
				setUpData(info);
			}
		});

	}

	/**
	 * 按货号匹配到多个商品时，弹框让用户选择
	 * @param goodsInfo 匹配到的商品列表
	 */
	private void selectGoods(final List<GetTaskdInfo> goodsInfo){
		// Same picker as selectGoods2, but titled and worded with the first match's article
		// number.
		alertDialog = new AlertDialog.Builder(GetTaskdInfoActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_xinzeng);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView titleDialog = (TextView) window.findViewById(R.id.title);
		TextView backDialog = (TextView) window.findViewById(R.id.tv_dialog);
		ListView listviewDialog = (ListView) window.findViewById(R.id.clientlist);
		TextView messageDialog = (TextView) window.findViewById(R.id.tv_number);
		titleDialog.setText(getString(R.string.goodsNo));
		messageDialog.setText(getString(R.string.goodsNo) + goodsInfo.get(0).getArticleNumber() + getString(R.string.niri_7));
		SelectGoodsAdapter selectGoodsAdapter = new SelectGoodsAdapter(GetTaskdInfoActivity.this, goodsInfo);
		listviewDialog.setAdapter(selectGoodsAdapter);
		backDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		listviewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadingDialog = Loading.alertDialogCenter(GetTaskdInfoActivity.this);
				GetTaskdInfo info = goodsInfo.get(position);
				alertDialog.dismiss();
				unitServer = new GetUnit_Server();
				unitServer.getUnit(GetTaskdInfoActivity.this, info.getGoodsid(), info.getCbarcode(), spinnerHandler);
				checkedInfo = info;
				// Clearing before filling keeps the previous line's inputs from carrying over to
				// the picked line.
				cleanUpData();
				setUpData(info);
			}
		});

	}

}
