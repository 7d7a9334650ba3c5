/*
 * Shows a list of pending shelving entries and lets the user open one as a task-detail screen. On
 * creation it requests the full list, and the handler fills the ListView with the result. Pressing
 * Enter in the code field starts one of two lookups, chosen by the dropdown label: a task-detail
 * lookup answered by checkedHandler, or a list-by-code lookup answered by refercodeHandle. Tapping
 * a row also starts a task-detail lookup. All lookups share loadingDialog, which each handler
 * dismisses first. taskNumber must be set before any detail lookup, because checkedHandler
 * forwards it to GetTaskdInfoActivity together with the returned detail list.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetShelfListAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.GetShelfListInfo;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.server.GetShelfListServer;
import com.veltania.barandroid.server.GetTaskdInfoServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetShelfListActivity extends Activity {
	
	private RelativeLayout back;
	
	private EditText fromcode;
	
	/**
	 * Rows currently bound to the adapter; row clicks index into it by position, so it must stay
	 * the same list the adapter was built from.
	 */
	private List<GetShelfListInfo> infoList;
	
	private GetShelfListAdapter adapter;
	
	private GetShelfListServer shelfListServer;
	
	/**
	 * Detail rows from the last successful task lookup, handed on as a Serializable extra.
	 */
	private List<GetTaskdInfo> pinfoList;
	
	private ListView listview;
	
	private RelativeLayout mainLayout;
	
	private KeyboardView keyboard;
	
	private TextView select_type;
	// 弹出选择框
	private SpinnerSelect select;
	
	/**
	 * Dropdown entries, built on the first tap of select_type and reused afterwards.
	 */
	private List<String> lists;
	
	/**
	 * Starts as the label's initial text and is replaced by each dropdown choice; the Enter
	 * handler compares it with the literal "任务号" to pick which lookup to run.
	 */
	private String codeType;
	
	/**
	 * Written just before every detail lookup and read back in checkedHandler, because the server
	 * reply is not used to supply it.
	 */
	private String taskNumber;
	// 加载窗
	private android.app.AlertDialog loadingDialog;
	
	private GetTaskdInfoServer server;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_shelflist_listview);
		
		back = (RelativeLayout)findViewById(R.id.back);
		
		fromcode = (EditText)findViewById(R.id.fromcode);
		//显示所有待上架任务
		listview = (ListView)findViewById(R.id.ListView);
		
		keyboard= (KeyboardView)findViewById(R.id.keyboard);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		// Created before the first request so that handler has a dialog to remove when the list
		// arrives.
		loadingDialog = Loading.alertDialogCenter(GetShelfListActivity.this);
		
		
		shelfListServer = new GetShelfListServer();
		
		// Runs asynchronously; the reply is delivered to handler, not returned here.
		shelfListServer.getShelfList(GetShelfListActivity.this, handler);
		
		
		// 隐藏键盘
		mainLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the system soft keyboard and also the custom KeyboardView, so a tap on the
				// background clears both.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});
		select_type = (TextView)findViewById(R.id.select_type);
		codeType = select_type.getText().toString();
		
		select_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (lists == null) {
					lists = new ArrayList<String>();
					// 添加选择对象
					lists.add(getString(R.string.text_task));
					lists.add(getString(R.string.activity_count_instock_text_1));
				}
				final TextView textView = (TextView) v;
				// The popup is built once, and its item listener keeps the label view captured on
				// that first tap; later taps only show it again.
				if (select == null) {
					// The popup is twice as wide as the label it drops down from.
					select = new SpinnerSelect(GetShelfListActivity.this, v.getWidth() * 2, lists,
							new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The hint becomes the scan prompt followed by the chosen item, and
							// the same item becomes the label text and the new codeType.
							StringBuilder  sb = new StringBuilder(getString(R.string.taost_input_scan));
							String code = ((TextView) v).getText().toString().trim();
							sb.append(code);
							fromcode.setHint(sb);
							textView.setText(code);
							codeType = code;
							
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
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		fromcode.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Only the key-down half of Enter is handled, so one press starts one lookup
				// rather than two.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& arg2.getAction() == KeyEvent.ACTION_DOWN) {
					
					if (TextUtils.isEmpty(fromcode.getText().toString())) {
						// Empty input shows a different warning depending on whether the task mode
						// is selected.
						if (codeType.equals("任务号")) {
							ToastUtil.toastCenter(GetShelfListActivity.this,
									getString(R.string.gsl_3));
						}else{
							ToastUtil.toastCenter(GetShelfListActivity.this,
									"请输入待上架入库单号!");
						}
					}else{
						// A fresh dialog is shown for this lookup; whichever handler receives the
						// reply removes it.
						loadingDialog = Loading.alertDialogCenter(GetShelfListActivity.this);
						taskNumber = fromcode.getText().toString();
						if (codeType.equals("任务号")) {
							
							// 网络查询入库单详细信息
							server = new GetTaskdInfoServer();
							server.GetTaskdInfo(GetShelfListActivity.this, checkedHandler, fromcode.getText().toString().trim());
						}else{
							shelfListServer = new GetShelfListServer();
							shelfListServer.getShelfListByCode(GetShelfListActivity.this, refercodeHandle, taskNumber);
						}
					}
				}
				// Returning false lets the EditText still process the key itself.
				return false;
			}
		});
		
		
		/**
		 * 点击后网络获得入库单信息
		 */
		listview.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * parent 发生点击动作的AdapterView. view 在AdapterView中被点击的视图(它是由adapter提供的一个视图). 
			 * position 视图在adapter中的位置. id 被点击元素的行id. 
			 */
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadingDialog = Loading.alertDialogCenter(GetShelfListActivity.this);
				// The position maps straight into infoList, and the row's name is used as the task
				// number.
				GetShelfListInfo info = infoList.get(position);
				taskNumber = info.getName();
				// 网络查询入库单详细信息
				server = new GetTaskdInfoServer();
				server.GetTaskdInfo(GetShelfListActivity.this, checkedHandler, info.getName());
			}
		});
		
		
		// The custom keyboard opens on touch only when slipButtonStatus is on; otherwise it stays
		// hidden. Returning false keeps normal touch handling such as focus and cursor placement.
		if (Constants.slipButtonStatus) {
			// 触摸时显示虚拟键盘
			fromcode.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}else{
			// 隐藏虚拟键盘
			keyboard.setVisibility(View.GONE);
		}
		

	}
	/**
	 * 处理子线程，更新主线程
	 */
	private Handler handler = new MyHandler() {
		// Result codes: 0 carries the list, 3 a network failure (null obj) or a server text, 6 and
		// 21 are shown as messages.
		public void Message(Message msg) {
			//Loading结束
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				//成功
				infoList = (List<GetShelfListInfo>) msg.obj;
				// A null or empty list leaves the ListView without an adapter and only shows a
				// toast.
				if (infoList != null && !infoList.isEmpty()) {
					
					ToastUtil.toastCenter(GetShelfListActivity.this, getString(R.string.toast_find_success));
					adapter = new GetShelfListAdapter(GetShelfListActivity.this, infoList);
					listview.setAdapter(adapter);
				}else{
					ToastUtil.toastCenter(GetShelfListActivity.this, getString(R.string.gti_1));
				}
				
				break;
			case 3:
				if (msg.obj == null) {
					//网络连接失败
					ToastUtil.toastCenter(GetShelfListActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}else{
					String message = msg.obj.toString();
					// A what=3 reply whose text is "成功" means the call succeeded with no rows, so
					// it gets its own message instead of the raw text.
					if ("成功".equals(message)) {
						//成功无数据
						ToastUtil.toastCenter(GetShelfListActivity.this,
								getString(R.string.gsl_2));
					}else{
						ToastUtil.toastCenter(GetShelfListActivity.this, message);
					}
					
				}
				
				break;
			case 6:
				
				ToastUtil.toastCenter(GetShelfListActivity.this, getString(R.string.gsl_1));
				
				break;
			case 21://错误信息
				String errorMsg = (String) msg.obj;
				ToastUtil.toastCenter(GetShelfListActivity.this, errorMsg); 
				break;
			}
		}
	};
	
	/**
	 * 处理子线程，更新主线程
	 */
	private Handler refercodeHandle = new MyHandler() {
		public void Message(Message msg) {
			// The field is cleared and refocused before the result is handled, so it is ready for
			// the next scan whatever the outcome.
			fromcode.setText("");
			
			Tools.getFocus(fromcode);
			//Loading结束
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				//成功
				List<GetShelfListInfo> result = (List<GetShelfListInfo>) msg.obj;
				// infoList is replaced only by a non-empty result; on an empty one the previous
				// list stays shown and clickable.
				if (result != null && !result.isEmpty()) {
					infoList = result;
					
					ToastUtil.toastCenter(GetShelfListActivity.this, getString(R.string.toast_find_success));
					adapter = new GetShelfListAdapter(GetShelfListActivity.this, infoList);
					listview.setAdapter(adapter);
				}else{
					ToastUtil.toastCenter(GetShelfListActivity.this, getString(R.string.gti_1));
				}
				
				break;
			case 3:
				if (msg.obj == null) {
					//网络连接失败
					ToastUtil.toastCenter(GetShelfListActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}else{
					String message = msg.obj.toString();
					if ("成功".equals(message)) {
						//成功无数据
						ToastUtil.toastCenter(GetShelfListActivity.this,
								getString(R.string.gsl_2));
					}else{
						ToastUtil.toastCenter(GetShelfListActivity.this, message);
					}
					
				}
				
				break;
			case 6:
				
				ToastUtil.toastCenter(GetShelfListActivity.this, getString(R.string.gsl_1));
				
				break;
			case 21://错误信息
				String errorMsg = (String) msg.obj;
				ToastUtil.toastCenter(GetShelfListActivity.this, errorMsg);
				break;
			}
		}
	};

	/**
	 * 处理任务明细查询结果
	 */
	private Handler checkedHandler = new MyHandler() {
		// Clears and refocuses the input, then either opens the detail screen or shows why it
		// cannot.
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			fromcode.setText("");
			Tools.getFocus(fromcode);
			switch (msg.what) {
			case 0:
				// 返回数据(pinfoList)
				pinfoList = (List<GetTaskdInfo>) msg.obj;
				// Navigation happens only when detail rows came back; an empty list shows a
				// message and the user stays here.
				if (pinfoList != null && !pinfoList.isEmpty()) {
					
					Intent intent = new Intent(GetShelfListActivity.this, GetTaskdInfoActivity.class);
					
					Bundle bundle = new Bundle();
					intent.putExtra("taskNumber", taskNumber);
					bundle.putSerializable("pinfoList",
							(Serializable) pinfoList);
					intent.putExtras(bundle);
					// The flag is passed as the string "false", not a boolean extra.
					intent.putExtra("isContainer", "false");
					// 启动明细Activity
					startActivity(intent);
					// 结束当前Activity
					GetShelfListActivity.this.finish();
				}else{
					
					ToastUtil.toastCenter(GetShelfListActivity.this,
							getString(R.string.gsl_1));
				}
				break;
			case 21://异常信息
				String message = (String) msg.obj;
				ToastUtil.toastCenter(GetShelfListActivity.this, message);
				break;
			case 3:
				if (msg.obj == null) {
					//网络连接失败
					ToastUtil.toastCenter(GetShelfListActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}else{
					message = msg.obj.toString();
					ToastUtil.toastCenter(GetShelfListActivity.this, message);
				}
				break;
			// Any other code, 6 included, is ignored, unlike in the two list handlers.
			default:
				
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back always goes explicitly to MainFuncActivity and finishes this screen, rather than
		// popping the back stack.
		Intent intent = new Intent(GetShelfListActivity.this, MainFuncActivity.class);
		startActivity(intent);
		finish();
	}
}
