/*
 * Shows the position records for a code passed in as the intent extra "fromCode", lets the user
 * mark records by scanning a goods barcode or typing a goods number, and sends the marked records
 * off to be cancelled. onCreate stores the code in data and starts a GetPositionServer request
 * whose reply reaches handler, which fills pinfoList and builds the list adapter. Each record's
 * isSelect flag holds the selection: scans, the all checkbox and the adapter all set it, and
 * sortListRefresh moves selected records to the top. The cancel button gathers the selected
 * records and asks for confirmation in a dialog. CancelLocationServer then replies to
 * cancelHandler, which usually reloads the list through handler using the same code.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetShelvesAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetPositionInfo;
import com.veltania.barandroid.server.CancelLocationServer;
import com.veltania.barandroid.server.GetPositionServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetShelvesActivity extends Activity {

	private RelativeLayout back;
	private RelativeLayout positionListview;
	private RelativeLayout mainLayout;
	private EditText fromcode;
	private ExpandableListView listview;
	private Button cancelLocation;
	private TextView tab;
	/**
	 * Replaced on every load from handler and sorted in place; each entry's isSelect flag is what
	 * the cancel button and the all checkbox read and write.
	 */
	private List<GetPositionInfo> pinfoList;
	/**
	 * Rebuilt from scratch on every scan and every cancel press, so it never keeps matches from an
	 * earlier action.
	 */
	private List<GetPositionInfo> selectInfoList;
	private KeyboardView keyboard;
	private GetShelvesAdapter adapter;
	private AlertDialog alertDialog;
	private LayoutInflater mInflater;
	private CheckBox all;
	/**
	 * Position code from the intent; it is reused for every reload and handed back on leaving.
	 * When it is null, only the back button gets a listener.
	 */
	private String data;
	private PopupWindow popupWindow;
	private ListView listTab;
	/**
	 * Shown before each request and removed by whichever handler message ends that request.
	 */
	private AlertDialog loadingDialog;
	
	private GetPositionServer server;
	private CancelLocationServer cancelServer;
	
	
	/**
	 * Handles replies from GetPositionServer: what 0 carries the record list, 3 carries a failure
	 * text (null means no network), and 21 carries a message to toast. The loading dialog is
	 * removed first for every message.
	 */
	private Handler handler=new MyHandler() {
		public void Message(Message msg) {
			
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				try {
					pinfoList = (List<GetPositionInfo>) msg.obj;
					if(pinfoList != null && !pinfoList.isEmpty()){
						// Only the first record's status decides whether the barcode/goods-number
						// selector is shown.
						if("1".equals(pinfoList.get(0).getStatus())){
							tab.setVisibility(View.VISIBLE);
						}else{
							tab.setVisibility(View.GONE);
						}
					}else{
						
						// An empty or null list only raises a toast; an adapter is still built
						// below with that same list.
						ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.gti_12));
					}
					Tools.getFocus(fromcode);
					listview.setGroupIndicator(null);
					// A fresh adapter is built on every load, so selections made before a reload
					// are not kept.
					adapter = new GetShelvesAdapter(GetShelvesActivity.this,pinfoList,all);
					listview.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.error_data_exception));
				}
				break;
				
			case 3:
				if(msg.obj == null){
					ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					String resultMessage = msg.obj.toString();
					ToastUtil.toastCenter(GetShelvesActivity.this, resultMessage+getString(R.string.input_cbarcode_again));
					// Clearing the input lets the user rescan straight away after a failure
					// message.
					fromcode.setText("");
				}
				Tools.getFocus(fromcode);
				break;
				
			case 21:
				ToastUtil.toastCenter(GetShelvesActivity.this, (String) msg.obj);
				break;
			}
			
		}
	};
	
	/**
	 * Handles replies from CancelLocationServer. On success, and on a failure that has a message,
	 * it toasts and reloads the records through handler, which then removes the loading dialog.
	 * Only the no-network case and what 21 remove the dialog here.
	 */
	private Handler cancelHandler=new MyHandler() {
		public void Message(Message msg) {
			
			switch (msg.what) {
			case 0:
				String succeedResult = msg.obj.toString();
				ToastUtil.toastCenter(GetShelvesActivity.this, succeedResult);
				server = new GetPositionServer();
				server.getPosition(GetShelvesActivity.this,handler,data,"300");
				break;
				
			case 3:
				if(msg.obj == null){
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					String failrealResult = msg.obj.toString();
					ToastUtil.toastCenter(GetShelvesActivity.this, failrealResult);
					server = new GetPositionServer();
					server.getPosition(GetShelvesActivity.this,handler,data,"300");
				}
				
				break;
				
			case 21:
				Tools.removeLoadingDialog(loadingDialog);
				ToastUtil.toastCenter(GetShelvesActivity.this, (String) msg.obj);
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_shelves_listview);
		fromcode = (EditText)findViewById(R.id.fromcode);
		listview = (ExpandableListView) findViewById(R.id.ListView);
		cancelLocation = (Button) findViewById(R.id.cancel);
		positionListview = (RelativeLayout) findViewById(R.id.shelvesListview);
		back = (RelativeLayout) findViewById(R.id.back);
		all = (CheckBox) findViewById(R.id.All);
		tab = (TextView) findViewById(R.id.tab);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);

		data = getIntent().getStringExtra("fromCode");
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Without a code there is nothing to load, so the request and all the listeners below are
		// set up only when data is present.
		if(data != null){
			loadingDialog = Loading.alertDialogCenter(this);
			server = new GetPositionServer();
			server.getPosition(this,handler,data,"300");
			
			fromcode.clearFocus();
			mInflater = LayoutInflater.from(this);
			View contentView = mInflater.inflate(R.layout.popwindow_tab, null);
			listTab = (ListView) contentView.findViewById(R.id.listview_tab);
			listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
		
			// A PopupWindow with a background and focus closes when the user touches outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		
			// The tab text is set to one of these entries, and the key listener checks it against
			// the barcode string to choose the search mode.
			final List<String> list = new ArrayList<String>();
			list.add(getString(R.string.goodsbarcode));
			list.add(getString(R.string.goodsNo));
			TabAdapter tabAdapter = new TabAdapter(this, list);
			listTab.setAdapter(tabAdapter);
			
			tab.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tabWidth = tab.getWidth();
					int tabHeigh = tab.getHeight(); 
					ViewGroup.LayoutParams params = listTab.getLayoutParams();
					params.width = tabWidth;
					// The popup is sized for the two entries plus 5 px; for example, a tab 40 px
					// high gives a list 85 px high.
					params.height = tabHeigh*2+5;
					listTab.setLayoutParams(params);
					popupWindow.showAsDropDown(tab);
				}
			});
			
			listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					tab.setText(list.get(position));
					if(list.get(position).equals(getString(R.string.goodsNo))){
						fromcode.setHint(getString(R.string.inputGoodsNo));
					}else{
						fromcode.setHint(getString(R.string.inputGoodsBarcode));
					}
					Tools.getFocus(fromcode);
					popupWindow.dismiss();
				}
			});
			
			fromcode.setOnKeyListener(new View.OnKeyListener() {
	
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
	
					// Only the ENTER key-down is handled. Returning false lets the event carry on
					// to the EditText.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if(TextUtils.isEmpty(fromcode.getText().toString())){
							
							// Any tab text other than the barcode string is handled as
							// goods-number mode.
							if(tab.getText().toString().equals(getString(R.string.goodsbarcode))){
								ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.toast_input_goodsbar1));
							}else{
								ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.inputGoodsNo));
							}
							Tools.getFocus(fromcode);
						}else{
							
							if(tab.getText().toString().equals(getString(R.string.goodsbarcode))){
								selectInfoList = new ArrayList<GetPositionInfo>();
								for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
									GetPositionInfo info = pinfoList.get(i);
									// One record can hold several comma-separated barcodes. For
									// example, "A1,B2" matches the input "B2". Each part must
									// equal the input exactly, with no trimming.
									if(info.getCbarcode().contains(",")){
										String[] str = info.getCbarcode().split(",");
										for(int j=0;j<str.length;j++){
											if(str[j].equals(fromcode.getText().toString())){
												selectInfoList.add(info);
												// The break stops a record from being added twice
												// when its barcode list contains the same value more
												// than once.
												break;
											}
										}
									}else{
										if(info.getCbarcode().equals(fromcode.getText().toString())){
											selectInfoList.add(info);
										}
									}
								}
								// Earlier selections are cleared only when something matched; a
								// scan with no match leaves the current selection unchanged.
								if(selectInfoList.size()>0){
									for (int i = 0; i < pinfoList.size(); i++) {
										GetPositionInfo info = pinfoList.get(i);
										info.setIsSelect(false);
									}
									for (int i = 0; i < selectInfoList.size(); i++) {
										// Every match is an element of pinfoList, so indexOf
										// always finds an index, which is the first element that
										// is equal to it.
										int index = pinfoList.indexOf(selectInfoList.get(i));
										GetPositionInfo info = pinfoList.get(index);
										info.setIsSelect(true);
									}
									// Sorts the selected records to the top and redraws the list.
									sortListRefresh();
								}else{
									ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.barcodeNotInInstock));
								}
								fromcode.setText("");
								Tools.getFocus(fromcode);
							}else{
								selectInfoList = new ArrayList<GetPositionInfo>();
								for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
									GetPositionInfo info = pinfoList.get(i);
									if(info.getArticleNumber().equals(fromcode.getText().toString())){
										selectInfoList.add(info);
									}
								}
								if(selectInfoList.size()>0){
									for (int i = 0; i < pinfoList.size(); i++) {
										GetPositionInfo info = pinfoList.get(i);
										info.setIsSelect(false);
									}
									for (int i = 0; i < selectInfoList.size(); i++) {
										int index = pinfoList.indexOf(selectInfoList.get(i));
										GetPositionInfo info = pinfoList.get(index);
										info.setIsSelect(true);
									}
									sortListRefresh();
									// Unlike barcode mode, goods-number mode also shows a success
									// toast.
									ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.querySuccess));
								}else{
									ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.numberNotInInstock));
								}
								fromcode.setText("");
								Tools.getFocus(fromcode);
							}
						}
					}
					return false;
				}
			});
			
			positionListview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			mainLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					keyboard.setVisibility(View.GONE);
					fromcode.clearFocus();
				}
			});
			
			cancelLocation.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					selectInfoList = new ArrayList<GetPositionInfo>();
					for (int i = 0; pinfoList != null && i < pinfoList.size(); i++) {
						GetPositionInfo info = pinfoList.get(i);
						if(info.getIsSelect()){
							selectInfoList.add(info);
						}
					}
					// With nothing selected there is nothing to cancel, so a toast is shown and no
					// dialog opens.
					if(selectInfoList.size() == 0){
						Tools.removeLoadingDialog(loadingDialog);
						ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.gsv_1));
						return;
					}
					unreceiveInitial(selectInfoList);
				}
			});
			
			all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Before the first load returns, there is no list or adapter to update, so the
					// click is ignored.
					if(pinfoList == null || adapter == null){
						return;
					}
					if(all.isChecked()){
						for (int i = 0; i < pinfoList.size(); i++) {
							GetPositionInfo info = pinfoList.get(i);
							info.setIsSelect(true);
						}
					}else{
						for (int i = 0; i < pinfoList.size(); i++) {
							GetPositionInfo info = pinfoList.get(i);
							info.setIsSelect(false);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			
			// Constants.slipButtonStatus decides whether touching the input shows the on-screen
			// KeyboardView. If it is off, the keyboard stays hidden.
			if(Constants.slipButtonStatus){
				fromcode.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						// Returning false lets the EditText still handle the touch itself, such as
						// focus and cursor placement.
						return false;
					}
				});
			}else{
				keyboard.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows a modal confirmation dialog for the given records. Submit opens the loading dialog and
	 * sends the list to CancelLocationServer, whose reply goes to cancelHandler. Cancel closes the
	 * dialog and sends nothing.
	 */
	private void unreceiveInitial(final List<GetPositionInfo> selectList) {
		alertDialog = new AlertDialog.Builder(GetShelvesActivity.this)
				.create();
		alertDialog.setView(new EditText(GetShelvesActivity.this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// The window content is replaced after show(), so the buttons must be looked up from the
		// window after this call.
		window.setContentView(R.layout.unreceivedialog);
		
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog = Loading.alertDialogCenter(GetShelvesActivity.this);
				cancelServer = new CancelLocationServer();
				cancelServer.getCancelLocation(cancelHandler,selectList,GetShelvesActivity.this);
				alertDialog.dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Tools.removeLoadingDialog(loadingDialog);
			}
		});	
	}

	@Override
	public void onBackPressed() {
		// Leaving this screen always opens GetPositionActivity with the same code and finishes
		// this one.
		Intent intent = new Intent(GetShelvesActivity.this,GetPositionActivity.class);
		intent.putExtra("fromCode", data);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Moves selected records ahead of unselected ones. Collections.sort is stable, so each group
	 * keeps its order: flags [F,T,F,T] become [T,T,F,F] with the two T records in their original
	 * order. A null flag would throw here, and sortListRefresh catches it.
	 */
	private void sortList(List<GetPositionInfo> goodsInfo) {
		
		if (goodsInfo != null) {
			Collections.sort(goodsInfo, new Comparator<GetPositionInfo>() {
				@Override
				public int compare(GetPositionInfo goods1, GetPositionInfo goods2) {
					// selected items first
					if (goods1.getIsSelect().equals(goods2.getIsSelect())) {
						return 0;
					}
					if (goods1.getIsSelect()) {
						return -1;
					} else {
						return 1;
					}
				}
			});
		}
	}
	
	/**
	 * Sorts pinfoList in place and redraws it. If sorting fails, a toast is shown but the list is
	 * still refreshed in its current order.
	 */
	private void sortListRefresh() {
		
		try {
			sortList(pinfoList);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toastCenter(GetShelvesActivity.this, getString(R.string.sortFailure));
		}
		
		// The adapter can be null here if no load has completed yet, so one is created on demand.
		if (adapter == null) {
			adapter = new GetShelvesAdapter(this, pinfoList,all);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
