/*
 * Shows replenishment put-away tasks fetched through GetReplenishDetailServer and opens a detail
 * screen for the row the user taps. onCreate sends one query straight away, answered by handler;
 * each Enter press in fromcode sends the same query with the field's text, answered by
 * refercodeHandle. Both handlers branch on msg.what, read msg.obj, and share the infoList, adapter
 * and loadingDialog fields. The type picked from a drop-down decides whether Enter sends a query
 * at all, and back always returns to SelectReplenishMenuActivity.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetReplenishUpAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;
import com.veltania.barandroid.server.GetReplenishDetailServer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class GetReplenishUpListActivity extends Activity { //上架收货页面
	private RelativeLayout back;
	private EditText fromcode;
	private ListView listview;
	private KeyboardView keyboard;
	private AlertDialog loadingDialog;
	/**
	 * Last list received by either handler; a success replaces it, and a non-success text in case
	 * 3 clears it in place.
	 */
	private List<GetReplenishTaskdInfo> infoList; //数据集合
	private GetReplenishUpAdapter adapter;
	private GetReplenishDetailServer server; //查询上架任务明细server
	private GetReplenishDetailServer replenishListServer;
	private RelativeLayout mainLayout;
	/**
	 * Assigned only when Enter is pressed and forwarded with the detail intent, so it is still
	 * null if a row is tapped after only the opening query.
	 */
	private String taskNumber;
	private TextView select_type;
	/**
	 * Starts as the label text from the layout and is replaced by each drop-down choice; Enter
	 * queries only while it equals "上架库位".
	 */
	private String codeType;
	// 收货类型
	private List<String> lists;
	/**
	 * Created on the first click of select_type and reused afterwards, so its single-entry list
	 * and width are fixed at that moment.
	 */
	private SpinnerSelect select;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_replenish_up_listview);
		back = (RelativeLayout) findViewById(R.id.back);
		fromcode = (EditText) findViewById(R.id.fromcode);
		listview = (ListView) findViewById(R.id.ListView);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// Whichever handler answers first passes this dialog to Tools.removeLoadingDialog.
		loadingDialog = Loading.alertDialogCenter(GetReplenishUpListActivity.this);
		
		replenishListServer = new GetReplenishDetailServer();
			// The field text is read before any listener is attached, so this query runs without
			// user input.
			replenishListServer.getReplenishDetail(GetReplenishUpListActivity.this,  handler,"","2","",fromcode.getText().toString());
			mainLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the background hides both the system soft input and the custom
					// keyboard.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
					keyboard.setVisibility(View.GONE);
				
				}
			});
			select_type = (TextView) findViewById(R.id.select_type);// 收货类型选择
			codeType = select_type.getText().toString();
			select_type.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lists == null) {
						lists = new ArrayList<String>();
						lists.add("上架库位");
					}
					final TextView textView = (TextView) v;//刚点击的控件
					if (select == null) {
						// The drop-down is twice the width of the tapped label; picking an entry
						// sets the field hint to the scan prompt plus the choice, shows the choice
						// on the label and stores it in codeType.
						select = new SpinnerSelect(GetReplenishUpListActivity.this, v
								.getWidth() * 2, lists,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										StringBuilder builder = new StringBuilder(
												getString(R.string.taost_input_scan)
														);
										String string = ((TextView) v)
												.getText().toString().trim();
										builder.append(string);
										fromcode.setHint(builder);
										textView.setText(string);
										codeType = string;
										select.dismiss();
									}
								});
						select.showAsDropDown(select_type);
					} else {
						select.showAsDropDown(select_type);
					}
				}
			});
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			fromcode.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Checking ACTION_DOWN sends one query per key press rather than one for the
					// down and one for the up event.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					// Each Enter replaces the field with a new dialog, and the reply removes
					// whichever dialog the field holds at that moment.
					loadingDialog = Loading.alertDialogCenter(GetReplenishUpListActivity.this);
					taskNumber = fromcode.getText().toString();
					
					if(codeType.equals("上架库位")) {
					server = new GetReplenishDetailServer();
					server.getReplenishDetail(GetReplenishUpListActivity.this,  refercodeHandle,"","2","",fromcode.getText().toString());
					}
				}
					// Returning false leaves the key event unconsumed, so normal EditText handling
					// still runs.
					return false;
				}
			});
			if (Constants.slipButtonStatus) {// 判断软键盘是否启用
				// Constants.slipButtonStatus is read once in onCreate; returning false from the
				// touch listener lets the field still take focus and place the cursor as usual.
				fromcode.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
							return false;
					}
				});
			}else {
				keyboard.setVisibility(View.GONE);
			}
	}
	private Handler handler = new MyHandler(){
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:// 查询成功
				infoList=(List<GetReplenishTaskdInfo>) msg.obj;
				// A null or empty result only shows a toast, so the rows, adapter and click
				// listener from an earlier success stay on screen.
				if(infoList!=null && !infoList.isEmpty()){
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.toast_find_success));
				adapter = new GetReplenishUpAdapter(GetReplenishUpListActivity.this, infoList);
				listview.setAdapter(adapter);
				final List<GetReplenishTaskdInfo> shownList = infoList;
				listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(GetReplenishUpListActivity.this,GetReplenishUpTaskdInfoActivity.class);//跳转到上架收货明细页面
						Bundle bundle = new Bundle();
						intent.putExtra("taskNumber",taskNumber);
						// The list shown with this adapter is read when the row is clicked, so a
						// later query does not change which list is indexed.
						bundle.putSerializable("pinfoList", shownList.get(position));// 上架任务信息
						intent.putExtras(bundle);
						startActivity(intent);
						// Calling finish() right after starting the detail screen closes this list
						// instead of leaving it underneath.
						finish();
					}
				});
				}else{
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.replenish_up_5));
				}
				break;
			
			case 6:
				ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.replenish_up_6));
				break;
			case 3:
				// A null payload with code 3 is reported as a connection problem; otherwise the
				// text "成功" counts as success and any other text is shown as an error message.
				if(msg.obj==null){
					ToastUtil.toastCenter(GetReplenishUpListActivity.this,getString(R.string.checkTheNetworkConnection));
					break;
				}
				String obj = msg.obj.toString();
				if("成功".equals(obj)){
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.gsl_2));
				}else{
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, obj);
					// clear() empties the same list object an earlier click listener captured, and
					// the new adapter over the empty list removes the rows, so no stale row can be
					// opened.
					if (infoList!=null){
						infoList.clear();
						adapter = new GetReplenishUpAdapter(GetReplenishUpListActivity.this, infoList);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged(); 
					}
				}
				break;
			case 21:
				ToastUtil.toastCenter(GetReplenishUpListActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Serves queries started by Enter. Like handler, it sets an item click listener on the rows
	 * it shows, so they open the detail screen.
	 */
	private Handler refercodeHandle = new MyHandler(){
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			// The cases mirror handler, except that a "成功" reply shows an empty toast text here.
			switch (msg.what) {
			case 0:// 查询成功
				infoList=(List<GetReplenishTaskdInfo>) msg.obj;
				if(infoList!=null && !infoList.isEmpty()){
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.toast_find_success));
				adapter = new GetReplenishUpAdapter(GetReplenishUpListActivity.this, infoList);
				listview.setAdapter(adapter);
				final List<GetReplenishTaskdInfo> shownList = infoList;
				listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(GetReplenishUpListActivity.this,GetReplenishUpTaskdInfoActivity.class);//跳转到上架收货明细页面
						Bundle bundle = new Bundle();
						intent.putExtra("taskNumber",taskNumber);
						bundle.putSerializable("pinfoList", shownList.get(position));// 上架任务信息
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
				}else{
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.replenish_up_5));
				}
				break;
			case 6:
				ToastUtil.toastCenter(GetReplenishUpListActivity.this, getString(R.string.replenish_up_6));
				break;
			case 3:
				if(msg.obj==null){
					ToastUtil.toastCenter(GetReplenishUpListActivity.this,getString(R.string.checkTheNetworkConnection));
					break;
				}
				String obj = msg.obj.toString();
				if("成功".equals(obj)){
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, "");
				}else{
					ToastUtil.toastCenter(GetReplenishUpListActivity.this, obj);
					if (infoList!=null){
						infoList.clear();
						adapter = new GetReplenishUpAdapter(GetReplenishUpListActivity.this, infoList);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged(); 
					}
				}
				break;
			case 21:
				ToastUtil.toastCenter(GetReplenishUpListActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			// Runs after every message code, clearing and refocusing the field for the next scan;
			// handler does not do this.
			fromcode.setText("");
			Tools.getFocus(fromcode);
		}
	};
	@Override
	public void onBackPressed() {
		// Both the hardware back key and the back layout come here; this always starts the menu
		// screen and closes this one, whatever activity opened it.
		Intent intent = new Intent(GetReplenishUpListActivity.this,SelectReplenishMenuActivity.class);
		startActivity(intent);
		finish();
	}
}
