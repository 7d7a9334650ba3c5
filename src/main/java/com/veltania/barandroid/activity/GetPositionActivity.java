/*
 * Loads the items received under the document number passed in the "fromCode" extra, then loads
 * the rule list before it shows those items in an expandable list. onCreate calls
 * GetPositionServer.getPosition with handler. A non-empty result makes handler call
 * GetSJGZRuleServer with unitHandler, and unitHandler fills listSpinner and ruleMap and builds the
 * GetPositionAdapter. Scanning a barcode or article number selects the matching items and moves
 * them to the top. The unreceive and position buttons send the selected items to
 * CancelReceivingServer or LocationWhitemServer, and their handlers reload the list with the same
 * num. pinfoList and the isSelect flag on each of its items are the state that the scan,
 * select-all and both buttons share.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetPositionAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Rule;
import com.veltania.barandroid.model.GetPositionInfo;
import com.veltania.barandroid.server.CancelReceivingServer;
import com.veltania.barandroid.server.GetPositionServer;
import com.veltania.barandroid.server.GetSJGZRuleServer;
import com.veltania.barandroid.server.LocationWhitemServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *描述：根据入库单号获取品项
 */
public class GetPositionActivity extends Activity {
	private EditText fromcode;
	private TextView tab;
	private ListView listTab;
	private ExpandableListView listview;
	private Button unreceive;
	private CheckBox selectAll;
	private Button position;
	private RelativeLayout back;
	private RelativeLayout shelvesListview;
	private KeyboardView keyboard;
	private RelativeLayout mainLayout;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private GetPositionAdapter adapter;
	private AlertDialog alertDialog;
	private GetPositionServer server;
	private CancelReceivingServer cancelServer;
	private LocationWhitemServer locationServer;
	private AlertDialog loadingDialog;
	/**
	 * Document number read from the intent extra; every reload and the switch to
	 * GetShelvesActivity reuse it.
	 */
	private String num;
	/**
	 * Items from the latest successful load. Each item's isSelect flag is the selection that the
	 * buttons act on.
	 */
	private List<GetPositionInfo>pinfoList;
	/**
	 * Scratch list that each scan and each button press rebuilds from pinfoList.
	 */
	private List<GetPositionInfo>selectInfoList;
	/**
	 * Rule names in the order the server returned them; the adapter receives this same list
	 * instance.
	 */
	private List<String>listSpinner;
	private ArrayList<G_Rule> ruleList;
	/**
	 * Maps a rule name to its rule id for the adapter; it is rebuilt on every rule load.
	 */
	private Map<String, String> ruleMap;
	private GetSJGZRuleServer ruleServer;
	/**
	 * Set by the expand listener to the last group index other than the expanded one. For example,
	 * with 5 groups and group 4 expanded it ends at 3.
	 */
	private int position4ChildViewUpdate;
	
	/**
	 * Receives the getPosition result. The loading dialog is removed first, whatever the message
	 * code.
	 */
	private Handler handler = new MyHandler() {
		public void Message(Message msg) {

			Tools.removeLoadingDialog(loadingDialog);
			switch(msg.what){
			case 0:// 成功
				try {
					// Unchecked cast; a payload of another type throws and is reported through the
					// catch below.
					pinfoList=(List<GetPositionInfo>) msg.obj;
					// The adapter is not built here. Rules are fetched first so that listSpinner
					// and ruleMap are filled before unitHandler creates it. An empty result only
					// shows a toast and leaves the current adapter in place.
					if(pinfoList!=null&&pinfoList.size()!= 0){
						ruleServer=new GetSJGZRuleServer();
						ruleServer.getSJGZRule(GetPositionActivity.this,unitHandler);
					}else{
						ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.gp_1));
					}
				}catch(Exception e){
					e.printStackTrace();
					ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.error_data_exception));
				}
				break;
			case 3:// 失败
				// A failure with no payload is reported as a network problem, and the input keeps
				// its text.
				if(msg.obj==null){
					ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					int succeed=msg.arg1;
					// When arg1 is 2100, the list is emptied on screen and a dialog naming num is
					// shown, whose button leaves for GetLocationActivity. Any other failure shows
					// the server text.
					if(2100==succeed){
						pinfoList=new ArrayList<GetPositionInfo>();
						pinfoList.clear();
						adapter=new GetPositionAdapter(GetPositionActivity.this,pinfoList,listSpinner,selectAll,ruleMap);
						listview.setAdapter(adapter);
						String resRult=getString(R.string.gp_2)+num+getString(R.string.gp_3);
						lastDialog(resRult);
					}else{
						String failrealResult = msg.obj.toString();
						ToastUtil.toastCenter(GetPositionActivity.this, failrealResult+getString(R.string.input_cbarcode_again));
					}
					fromcode.setText("");
				}
				// Both failure branches return focus to the input so the next scan lands there.
				Tools.getFocus(fromcode);
				break;
			case 21:
				ToastUtil.toastCenter(GetPositionActivity.this, (String)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Receives the rule list requested after a non-empty item load, then builds the item adapter
	 * from both results.
	 */
	private Handler unitHandler=new MyHandler(){
		public void Message(android.os.Message msg) {
			switch(msg.what){
			case 19:
				try{
					Tools.removeLoadingDialog(loadingDialog);
					ruleList=(ArrayList<G_Rule>)msg.obj;
					if (ruleList != null) {
						// If two rules share a name, the later rule id wins in the map while
						// listSpinner keeps both names. For example, rules X/1 and X/2 give map
						// X→2 and spinner [X, X].
						ruleMap=new HashMap<String, String>();
						listSpinner.clear();
						ruleMap.clear();
						for (int i = 0; i < ruleList.size(); i++) {
							G_Rule unit = ruleList.get(i);
							String unitName=unit.getName();
							listSpinner.add(unitName);
							ruleMap.put(unit.getName(), unit.getRuleid());
						}
						// The adapter is built only when items exist; setGroupIndicator(null)
						// removes the default expand arrows.
						if(pinfoList!=null&&pinfoList.size()!= 0){
							listview.setGroupIndicator(null);
							adapter=new GetPositionAdapter(GetPositionActivity.this,pinfoList,listSpinner,selectAll,ruleMap);
							listview.setAdapter(adapter);
							// Only the first item's status decides whether the search-mode
							// selector is visible; the other items are not checked.
							if("1".equals(pinfoList.get(0).getStatus())){
								tab.setVisibility(View.VISIBLE);
							}else{
								tab.setVisibility(View.GONE); 
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.error_data_exception));
				}
				
				break;
			case 3:// 失败
				Tools.removeLoadingDialog(loadingDialog);
				if(msg.obj==null){
					ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					String failrealResult = msg.obj.toString();
					ToastUtil.toastCenter(GetPositionActivity.this, failrealResult);
				}
				break;
			case 21:
				Tools.removeLoadingDialog(loadingDialog);
				ToastUtil.toastCenter(GetPositionActivity.this, (String)msg.obj);
				break;
			}
		}
	};
	
/**
 * Receives the cancel-receiving result. On success, or on a failure that carries a message, it
 * reloads the list with the same num and leaves the loading dialog open until handler removes it.
 * A failure without a payload only toasts and closes the dialog.
 */
private Handler cancelHandler = new MyHandler() {
		
		public void Message(Message msg) {
			switch(msg.what){
			case 0:
				String succeedResult = msg.obj.toString();
				ToastUtil.toastCenter(GetPositionActivity.this, succeedResult);
				server=new GetPositionServer();
				server.getPosition(GetPositionActivity.this,handler,num,"200");
				break;
			case 3:// 失败
				if(msg.obj==null){
					ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.checkTheNetworkConnection));
					Tools.removeLoadingDialog(loadingDialog);
				}else{
					String failrealResult = msg.obj.toString();
					ToastUtil.toastCenter(GetPositionActivity.this, failrealResult);
					server=new GetPositionServer();
					server.getPosition(GetPositionActivity.this,handler,num,"200");
				}
				break;
			case 21:
				Tools.removeLoadingDialog(loadingDialog);
				ToastUtil.toastCenter(GetPositionActivity.this, (String)msg.obj);
				break;
			
			}
		}
	};
	
	/**
	 * Receives the LocationWhitemServer result. Success toasts and reloads. A failure with a
	 * message shows it in a modal dialog and still reloads, so the list reflects whatever the
	 * server applied.
	 */
	private Handler locationHandler = new MyHandler() {
		
		public void Message(Message msg) {
			
			switch(msg.what){
			case 0:
				ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.gp_4));
				server=new GetPositionServer();
				server.getPosition(GetPositionActivity.this,handler,num,"200");
				break;
			case 3:// 失败
				if(msg.obj==null){
					loadingDialog.dismiss();
					ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					String failrealResult = msg.obj.toString();
					dialog(failrealResult);
					server=new GetPositionServer();
					server.getPosition(GetPositionActivity.this,handler,num,"200");
				}
				break;
			case 21:
				loadingDialog.dismiss();
				ToastUtil.toastCenter(GetPositionActivity.this, (String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_position_listview);
		
		fromcode = (EditText)findViewById(R.id.fromcode);
		tab = (TextView)findViewById(R.id.tab);
		listview = (ExpandableListView)findViewById(R.id.ListView);
		// Makes the list accordion-like: expanding a group collapses every other group.
		listview.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
				// 获取――Adapter绑定的数据的长度
				int count = listview.getExpandableListAdapter().getGroupCount();
				
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						listview.collapseGroup(i);
						position4ChildViewUpdate=i;
					}
				}
			}
		});
		listview.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Collapses and re-expands the clicked group, which fires the expand listener
				// again. Returning false reports the click as not handled.
				listview.collapseGroup(groupPosition);
				listview.expandGroup(groupPosition);
				return false;
			}
		});
		unreceive = (Button)findViewById(R.id.Unreceive);
		shelvesListview=(RelativeLayout)findViewById(R.id.shelvesListview);
		selectAll = (CheckBox)findViewById(R.id.All);
		position = (Button)findViewById(R.id.AllPosition);
		back = (RelativeLayout) findViewById(R.id.back);
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		listSpinner=new ArrayList<String>();
		
		fromcode.requestFocus();
		fromcode.findFocus();
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		// If the extra is absent, num is null. In that case the block below is skipped: nothing is
		// loaded and only the back and list listeners are set.
		num = getIntent().getStringExtra("fromCode");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				onBackPressed();			
				
			}
		});
		
		
		if(num != null){	
			loadingDialog = Loading.alertDialogCenter(this);
			server=new GetPositionServer();
			server.getPosition(this,handler,num,"200");
				// Builds the drop-down used to choose between barcode and article-number search.
				mInflater = LayoutInflater.from(GetPositionActivity.this);
				View m = (View) mInflater.inflate(R.layout.popwindow_tab, null);
				listTab = (ListView) m.findViewById(R.id.listview_tab);
				listTab.setBackgroundColor(getResources().getColor(
						R.color.gray_btn_corner_color));
				popupWindow = new PopupWindow(m, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);// 创建一个PopuWidow对象
				// A background drawable is set so the focusable popup can be dismissed by touching
				// outside it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
				
				// Index 0 is the barcode label and index 1 the article-number label. The chosen
				// label becomes the tab text that the scan handler compares against.
				final List<String> list=new ArrayList<String>();
				list.add(getString(R.string.goodsbarcode));
				list.add(getString(R.string.goodsNo));
				TabAdapter tabAdapter = new TabAdapter(GetPositionActivity.this,list);
				listTab.setAdapter(tabAdapter);
				
				tab.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int width = tab.getWidth();
						int heigh = tab.getHeight();
						ViewGroup.LayoutParams lp = listTab.getLayoutParams();
						lp.width = width;
						// Sized for the two rows plus 5 px; a tab 40 px high gives a list 85 px
						// high, as wide as the tab.
						lp.height = (heigh * 2) + 5;
						listTab.setLayoutParams(lp);
						popupWindow.showAsDropDown(tab);
					}
				});
				listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						tab.setText(list.get(position));
						// The input hint follows the chosen mode; only the article-number label
						// switches to the article-number hint.
						if(list.get(position).equals(getString(R.string.goodsNo))){
							fromcode.setHint(getString(R.string.inputGoodsNo));
						}else{
							fromcode.setHint(getString(R.string.inputGoodsBarcode));
						}
						Tools.getFocus(fromcode);
						popupWindow.dismiss();
						
					}
					
				});
			
			// Tapping the background hides the system soft keyboard and the custom KeyboardView,
			// and takes focus off the input.
			mainLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
                    keyboard.setVisibility(android.view.View.GONE); 
                    fromcode.clearFocus();
				}
			});
			shelvesListview.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Opens GetShelvesActivity for the same document number and finishes this
					// screen.
					Intent intent=new Intent(GetPositionActivity.this,GetShelvesActivity.class);
					intent.putExtra("fromCode", num);
					startActivity(intent);
					finish();
				}
			});
			
			/**
			 * 根据货號或条码查询已收货品项
			 */
			fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
				
				@Override
				public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
					
					// Acts only on the Enter key-down event.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
						if(TextUtils.isEmpty(fromcode.getText().toString())){
							// The mode is taken from the tab text: an exact match with the barcode
							// label means barcode mode, and any other text means article-number
							// mode.
							if(tab.getText().toString().equals(getString(R.string.goodsbarcode))){
								ToastUtil.toastCenter(GetPositionActivity.this,getString(R.string.toast_input_goodsbar1));
							}else{
								ToastUtil.toastCenter(GetPositionActivity.this,getString(R.string.inputGoodsNo));
							}
							Tools.getFocus(fromcode);
						}else{
							if(tab.getText().toString().equals(getString(R.string.goodsbarcode))){
								selectInfoList = new ArrayList<GetPositionInfo>();
								for (int j = 0; pinfoList != null && j < pinfoList.size(); j++) {
									GetPositionInfo pinfo = pinfoList.get(j);
									// A barcode field may hold several comma-separated codes, and
									// a scan must equal one of them exactly. "A1,B2" matches "B2"
									// but not "B". The break keeps one item from being added
									// twice.
									if (pinfo.getCbarcode().contains(",")) {
										String[] str = pinfo.getCbarcode().split(",");
										for (int i = 0; i < str.length; i++) {
											if (str[i].equals(fromcode.getText().toString())) {
												selectInfoList.add(pinfo);
												break;
											}
										}

									} else {
										// A single barcode must match exactly; nothing is trimmed
										// or case-folded.
										if (pinfo.getCbarcode().equals(fromcode.getText().toString())) {
											selectInfoList.add(pinfo);
										}
									}
								}
							} else{
								selectInfoList = new ArrayList<GetPositionInfo>();
								for (int j = 0; pinfoList != null && j < pinfoList.size(); j++) {
									GetPositionInfo pinfo = pinfoList.get(j);
									// Article-number mode also requires exact equality.
									if (pinfo.getArticleNumber().equals(fromcode.getText().toString())) {
										selectInfoList.add(pinfo);
									}
								}
							}
							// Every flag is cleared first, so a successful scan replaces the
							// earlier selection instead of adding to it. pinfoList cannot be null
							// here because the matches came from it.
							if (selectInfoList.size() > 0) { // 说明条码在商品中已存在
								
								for (int j = 0; j < pinfoList.size(); j++) {
									GetPositionInfo pinfo = pinfoList.get(j);
									pinfo.setIsSelect(false);
								}
								for (int j = 0; j < selectInfoList.size(); j++) {
									// Each match is located in pinfoList with indexOf and flagged
									// there.
									int index = pinfoList.indexOf(selectInfoList.get(j));
									pinfoList.get(index).setIsSelect(true);
								}

								// 如果扫描成功的条码已经在列表中加载，则排到第一行第一条
								sortListRefresh();
								ToastUtil.toastCenter(GetPositionActivity.this,getString(R.string.querySuccess));
							}else{
								if(tab.getText().toString().equals(getString(R.string.goodsbarcode))){
									ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.barcodeNotInInstock));
								}else{
									ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.numberNotInInstock));
								}
							}
							// Any non-empty scan clears the input and refocuses it, whether or not
							// it matched.
							fromcode.setText("");
							Tools.getFocus(fromcode);
						}
					}
					return false;
				}
			});
			unreceive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Gathers the flagged items. With none, a toast is shown; otherwise a
					// confirmation dialog opens before anything is sent.
					selectInfoList = new ArrayList<GetPositionInfo>();
					for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
						GetPositionInfo select = pinfoList.get(i);
						if(select.getIsSelect()){
								selectInfoList.add(select);	
							}
					}
					if(selectInfoList.size() == 0){
						ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.gp_5));
						Tools.removeLoadingDialog(loadingDialog);
					}else{ 
						unreceiveInitial(selectInfoList);
					}
				}
			});
			position.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same gathering as the unreceive button. A non-empty selection opens a new
					// loading dialog and sends the items to LocationWhitemServer, whose result
					// goes to locationHandler.
					selectInfoList = new ArrayList<GetPositionInfo>();
					for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
						GetPositionInfo select = pinfoList.get(i);
						if(select.getIsSelect()){
								selectInfoList.add(select);	
							}
					}
					if(selectInfoList.size() == 0){
						ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.gp_6));
						loadingDialog.dismiss();
					}else{
						loadingDialog = Loading.alertDialogCenter(GetPositionActivity.this);
						locationServer = new LocationWhitemServer();
						locationServer.GetLocationWhitem(locationHandler,selectInfoList,GetPositionActivity.this);
					}
				}
			});
			
			selectAll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The check box sets or clears the flag on every item, then the adapter
					// redraws. Items the adapter changes individually are not reflected in the box
					// here.
					if (selectAll.isChecked()) {
						for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
							GetPositionInfo select = pinfoList.get(i);
							select.setIsSelect(true);
						}
					} else {
						for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
							GetPositionInfo select = pinfoList.get(i);
							select.setIsSelect(false);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
			
			// When Constants.slipButtonStatus is true, touching the input shows the custom
			// keyboard; otherwise that keyboard stays hidden.
			if (Constants.slipButtonStatus) {
				fromcode.setOnTouchListener(new OnTouchListener() {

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
	@Override
	public void onBackPressed() {
		// Back always opens GetLocationActivity and finishes this screen, instead of returning to
		// whatever screen was shown before.
		Intent intent = new Intent(GetPositionActivity.this, GetLocationActivity.class);
		startActivity(intent);
		GetPositionActivity.this.finish();
	}
	
	/**
	 *描述：取消收货确认窗口
	 */
	private void unreceiveInitial(final List<GetPositionInfo> selectList) {
		// The dialog cannot be dismissed by back or an outside touch; only its two buttons close
		// it. Its content is replaced through the window after show().
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.unpositiondialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a loading dialog and sends the selection captured when the dialog was
				// built; cancelHandler handles the reply.
				loadingDialog = Loading.alertDialogCenter(GetPositionActivity.this);
				cancelServer=new CancelReceivingServer();
				cancelServer.getCancelReceiving(cancelHandler,selectList,GetPositionActivity.this);
				alertDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				// Declining makes the unreceive button clickable again.
				unreceive.setClickable(true);
			}
		});
	}
	
	/**
	 * Shows a server message in a non-cancelable dialog that only its button closes, while the
	 * reload continues behind it.
	 */
	private void dialog(String result){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content=(TextView)window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Same dialog layout, but its button leaves for GetLocationActivity and finishes this screen.
	 */
	private void lastDialog(String result){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content=(TextView)window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetPositionActivity.this,GetLocationActivity.class);
				startActivity(intent);
				alertDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 *描述：已选中的品项排在前面
	 */
	private void sortList(List<GetPositionInfo> goodsInfo) {
		// Collections.sort is stable, so each group keeps its previous order. For example, [a, B*,
		// c, D*] becomes [B*, D*, a, c].
		if (goodsInfo != null) {
			Collections.sort(goodsInfo, new Comparator<GetPositionInfo>() {

				public int compare(GetPositionInfo infoA, GetPositionInfo infoB) {
						// Selected items come first. Two selected items or two unselected ones
						// are reported as equal.
						return (infoB.getIsSelect() ? 1 : 0) - (infoA.getIsSelect() ? 1 : 0);
					}
			});
		}
	}
	/**
	 * 排序刷新
	 */
	private void sortListRefresh() {
		// A sort failure is reported but does not stop the refresh below.
		try {
			sortList(pinfoList);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toastCenter(GetPositionActivity.this, getString(R.string.sortFailure));
		}
		// With no adapter yet, one is built from the current rule data, which may still be empty;
		// otherwise the existing adapter redraws the reordered list.
		if (adapter == null) {
			
			adapter = new GetPositionAdapter(GetPositionActivity.this,pinfoList,listSpinner,selectAll,ruleMap);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
