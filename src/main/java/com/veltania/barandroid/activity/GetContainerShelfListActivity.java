/*
 * Looks up the shelf rows for a container number and shows them in a list. The number comes either
 * from the launching intent or from the input field, confirmed with Enter. Each lookup opens a
 * loading dialog and passes the number to GetContainerShelfListServer with handler as the
 * callback; handler closes the dialog and fills the ListView. Tapping a row sends that row's
 * container name to GetTaskdInfoServer, and checkedHandler opens GetTaskdInfoActivity with the
 * reply and closes this screen. containerNo and taskNumber carry the current lookup from the
 * request to these callbacks.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetContainerShelfListAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetContainerShelfListInfo;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.server.GetContainerShelfListServer;
import com.veltania.barandroid.server.GetTaskdInfoServer;

import java.io.Serializable;
import java.util.List;

public class GetContainerShelfListActivity extends Activity {

	private ListView listview;
	private RelativeLayout back;
	private EditText fromcode;
	private KeyboardView keyboard;
	/**
	 * Rows last delivered to handler with what 0; the item click listener reads from it by
	 * position, so it must match the list the adapter was built from.
	 */
	private List<GetContainerShelfListInfo> infoList;
	private GetContainerShelfListAdapter adapter;
	/**
	 * Most recently opened loading dialog; each request replaces it, and both handlers dismiss it
	 * through Tools.removeLoadingDialog before anything else.
	 */
	private AlertDialog loadingDialog;
	private GetContainerShelfListServer containerShelfListServer;
	private GetTaskdInfoServer server;
	private List<GetTaskdInfo> pinfoList;
	/**
	 * Container number of the latest lookup, trimmed when typed; handler hands it to the adapter
	 * and checkedHandler forwards it to the detail screen.
	 */
	private String containerNo;
	private String taskNumber;//传给任务详情界面的任务编号
	private RelativeLayout mainLayout;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_containnershelflist_listview);
		
		back=(RelativeLayout) findViewById(R.id.back);
		fromcode=(EditText) findViewById(R.id.fromcode);
		listview=(ListView) findViewById(R.id.lv_containerList);
		keyboard=(KeyboardView) findViewById(R.id.keyboard);
		mainLayout=(RelativeLayout) findViewById(R.id.mainLayout);
		//接收传递过来的容器号
		Intent intent=getIntent();
		String returnContainerNo = intent.getStringExtra("returnContainerNo");
		// The screen queries at startup only when the intent carries this extra; otherwise it
		// waits for typed input.
		if(returnContainerNo!=null) {
			containerNo=returnContainerNo;
			System.out.println("当前容器号" + containerNo);
			loadingDialog=Loading.alertDialogCenter(GetContainerShelfListActivity.this);
			containerShelfListServer=new GetContainerShelfListServer();
			containerShelfListServer.getContainerShelfList(GetContainerShelfListActivity.this, handler, returnContainerNo);		
		}
		
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A background tap hides both the system soft keyboard and the custom
				// KeyboardView.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);   
				keyboard.setVisibility(View.GONE);
			}
		});
		// The back button reuses onBackPressed, so the button and the hardware back key behave the
		// same.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		//输入容器号后按Enter查询容器货架列表
		fromcode.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// 输入完成Enter键响应
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction()==KeyEvent.ACTION_DOWN) {
					// Empty input only shows a toast, and no request is sent.
					if(TextUtils.isEmpty(fromcode.getText().toString())){
						ToastUtil.toastCenter(GetContainerShelfListActivity.this,getString(R.string.gcsl_1));
					}else{
						loadingDialog=Loading.alertDialogCenter(GetContainerShelfListActivity.this);
						taskNumber = fromcode.getText().toString();
						containerShelfListServer=new GetContainerShelfListServer();
						// The query uses the trimmed text, while taskNumber above keeps the text
						// exactly as typed.
						containerNo =fromcode.getText().toString().trim();
						System.out.println("containerNo="+containerNo);
						containerShelfListServer.getContainerShelfList(GetContainerShelfListActivity.this, handler, fromcode.getText().toString().trim());
						// The field is cleared right after the request is sent, and focus is
						// requested again 200 ms later on the field itself.
						fromcode.setText("");
						
						//延迟获取焦点  
			             fromcode.postDelayed(new Runnable() {
			                 @Override
			                 public void run() { 
			                	 fromcode.requestFocus(); 
			                 } 
			             }, 200);
					}
					
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default key handling.
				return false;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadingDialog=Loading.alertDialogCenter(GetContainerShelfListActivity.this);
				// The clicked position indexes infoList directly, which holds only while the
				// adapter shows that same list.
				GetContainerShelfListInfo containerShelfListInfo = infoList.get(position);
				taskNumber = containerShelfListInfo.getContainerName();
				server = new GetTaskdInfoServer();
				server.GetTaskdInfo(GetContainerShelfListActivity.this, checkedHandler, containerShelfListInfo.getContainerName());
			}
		});
		// When Constants.slipButtonStatus is true, touching the field shows the custom keyboard;
		// the touch listener returns false so the EditText still receives the touch. When it is
		// false, the keyboard is hidden and no listener is set.
		if (Constants.slipButtonStatus) {
			fromcode.setOnTouchListener(new View.OnTouchListener() {
				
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
	
	/**
	 * Back always starts MainFuncActivity and finishes this screen, instead of only popping the
	 * back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,MainFuncActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Receives the shelf-list replies; it dismisses the loading dialog in every case, then
	 * branches on msg.what.
	 */
	private Handler handler = new MyHandler() {
		@Override
		public void Message(android.os.Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				// A null or empty list clears the adapter, so rows from an earlier lookup
				// disappear, and shows a not-found toast.
				infoList = (List<GetContainerShelfListInfo>) msg.obj;
				if (infoList == null || infoList.isEmpty()) {
						listview.setAdapter(null);
						ToastUtil.toastCenter(GetContainerShelfListActivity.this,
								getString(R.string.gti_1));
					} else {
						ToastUtil.toastCenter(GetContainerShelfListActivity.this,
								getString(R.string.toast_find_success));
						// The adapter gets containerNo when it is set; otherwise it falls back to
						// the current field text.
						if(containerNo!=null) {
							System.out.println("当前item中显示的容器号"+containerNo);
							adapter = new GetContainerShelfListAdapter(GetContainerShelfListActivity.this,
									infoList, containerNo);
						}else {
							adapter = new GetContainerShelfListAdapter(GetContainerShelfListActivity.this,
									infoList, fromcode.getText().toString().trim());
						}
						
						listview.setAdapter(adapter);

					}
				break;
			case 6:
				ToastUtil.toastCenter(GetContainerShelfListActivity.this,
						getString(R.string.gsl_1));
				break;
			case 3:
				// A null obj gives a network-check toast. The exact text "成功" is replaced by the
				// gsl_2 string, and any other text is shown as is.
				if (msg.obj == null) {
					ToastUtil.toastCenter(GetContainerShelfListActivity.this,
							getString(R.string.checkTheNetworkConnection));
				} else {
					String resultMessage = msg.obj.toString();
					if ("成功".equals(resultMessage)) {
						ToastUtil.toastCenter(GetContainerShelfListActivity.this,
								getString(R.string.gsl_2));
					} else {
						ToastUtil.toastCenter(GetContainerShelfListActivity.this,
								resultMessage);
					}
					
				}
				break;
			case 21:
				ToastUtil.toastCenter(GetContainerShelfListActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives the task-detail reply for a clicked row; it clears and refocuses the input field
	 * before branching on msg.what.
	 */
	private Handler checkedHandler = new MyHandler() {
		@Override
		public void Message(android.os.Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			fromcode.setText("");
			Tools.getFocus(fromcode);
			switch (msg.what) {
			case 0:
				pinfoList = (List<GetTaskdInfo>) msg.obj;
				// A non-empty list is forwarded along with taskNumber, the string "true" as
				// isContainer, and containerNo. This screen then finishes.
				if (pinfoList == null || pinfoList.isEmpty()) {
					ToastUtil.toastCenter(GetContainerShelfListActivity.this, getString(R.string.gsl_1));
				} else {
					Intent intent = new Intent(GetContainerShelfListActivity.this,GetTaskdInfoActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("taskNumber", taskNumber);
					// The cast requires the list's runtime class to be Serializable; otherwise it
					// throws ClassCastException.
					bundle.putSerializable("pinfoList", (Serializable) pinfoList);
					intent.putExtras(bundle);
					intent.putExtra("isContainer", "true");
					//传多一个参数表明是从容器号扫描进去的
					intent.putExtra("containerNo", containerNo);
					startActivity(intent);
					finish();
				}
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(GetContainerShelfListActivity.this,
							getString(R.string.checkTheNetworkConnection));
				} else {
					String resultMessage = msg.obj.toString();
					ToastUtil.toastCenter(GetContainerShelfListActivity.this,
							resultMessage);
				}
				break;
			case 21:
				ToastUtil.toastCenter(GetContainerShelfListActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}

		}
	};
	
}
