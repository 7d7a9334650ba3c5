/*
 * Loads a list of locations as soon as the screen opens, then lets the user pick one by tapping a
 * row or by typing a code and pressing Enter. The startup request goes through
 * GetLocationServer.GetPosition, and handler fills the ListView from the reply. Both ways of
 * picking send the code, with the fixed argument "200", to GetPositionServer.getPosition; a
 * success reply opens GetPositionActivity with the code as the "fromCode" extra. Typed codes
 * report to checkedInputHandler, which also finishes this screen, while row taps report to
 * checkedHandler, which keeps this screen on the back stack.
 */
package com.veltania.barandroid.activity;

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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetLocationAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetLocationInfo;
import com.veltania.barandroid.server.GetLocationServer;
import com.veltania.barandroid.server.GetPositionServer;

import java.util.List;

public class GetLocationActivity extends Activity {

	private ListView listview;
	private RelativeLayout back;
	private EditText fromcode;
	private KeyboardView keyboard;
	/**
	 * Rows from the startup request; the item click listener reads from it by position.
	 */
	private List<GetLocationInfo> infoList;
	private GetLocationAdapter adapter;
	private AlertDialog loadingDialog;
	private GetLocationServer server;
	private GetPositionServer positionServer;
	/**
	 * Code of the last tapped row, read by checkedHandler when the check succeeds.
	 */
	private String num;
	/**
	 * Text typed before Enter, read by checkedInputHandler when the check succeeds.
	 */
	private String inputNum;//获取输入框的地址
	private RelativeLayout mainLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_location_listview);
		fromcode=(EditText) findViewById(R.id.fromcode);
		back=(RelativeLayout) findViewById(R.id.back);
		keyboard=(KeyboardView) findViewById(R.id.keyboard);		
		mainLayout=(RelativeLayout) findViewById(R.id.mainLayout);
		
		// The location list is requested once, in onCreate; no other code here reloads it.
		loadingDialog=Loading.alertDialogCenter(GetLocationActivity.this);
		server=new GetLocationServer();
		server.GetPosition(GetLocationActivity.this, handler);
		listview=(ListView) findViewById(R.id.ListView);
		//允许列表项内的控件获取焦点
		listview.setItemsCanFocus(true);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		fromcode.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 输入完成Enter键响应
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// There is no empty-input check here: the untrimmed field text is sent as is.
					loadingDialog=Loading.alertDialogCenter(GetLocationActivity.this);
					inputNum = fromcode.getText().toString();// 获取输入的来源地址
					positionServer=new GetPositionServer();
					positionServer.getPosition(GetLocationActivity.this,
							checkedInputHandler, inputNum,"200");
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
				loadingDialog=Loading.alertDialogCenter(GetLocationActivity.this);
				GetLocationInfo locationInfo = infoList.get(position);
				// The row's fromcode value becomes num, which checkedHandler passes on as the
				// "fromCode" extra.
				num = locationInfo.getFromcode().toString();
				positionServer=new GetPositionServer();
				positionServer.getPosition(GetLocationActivity.this,
						checkedHandler, num,"200");
			}
		});
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);   
				keyboard.setVisibility(View.GONE);
			}
		});
		// The same keyboard rule as the container screen: the custom keyboard is shown on touch
		// only when Constants.slipButtonStatus is true.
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
	
	@Override
	public void onBackPressed() {
		// Back always starts MainFuncActivity and finishes this screen.
		Intent intent = new Intent(this,MainFuncActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Handles the startup list reply; it dismisses the loading dialog first, then branches on
	 * msg.what.
	 */
	private Handler handler = new MyHandler() {
		@Override
		public void Message(android.os.Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				infoList = (List<GetLocationInfo>) msg.obj;
				// An empty or null list leaves the ListView without an adapter and shows a toast.
				if (infoList == null || infoList.size() == 0) {
						
						ToastUtil.toastCenter(GetLocationActivity.this,
								getString(R.string.gsi_1));
					} else {
						ToastUtil.toastCenter(GetLocationActivity.this,
								getString(R.string.toast_find_success));
						adapter = new GetLocationAdapter(GetLocationActivity.this,
								infoList);
						listview.setAdapter(adapter);
					}
				break;
			case 6:
				
				ToastUtil.toastCenter(GetLocationActivity.this,
						getString(R.string.glc_1));
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(GetLocationActivity.this,
							getString(R.string.checkTheNetworkConnection));
				} else {
				// The server text is shown with the input_cbarcode_again string appended.
				String resultMessage = msg.obj.toString();
				ToastUtil.toastCenter(GetLocationActivity.this,
						resultMessage+getString(R.string.input_cbarcode_again));
				}
				break;
			case 21:
				ToastUtil.toastCenter(GetLocationActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * On what 0 it opens GetPositionActivity for the tapped row but does not finish, so back
	 * returns to this list. On what 3 with a null obj, nothing is shown.
	 */
	private Handler checkedHandler = new MyHandler() {
		@Override
		public void Message(android.os.Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(GetLocationActivity.this,
						GetPositionActivity.class);
				intent.putExtra("fromCode", num);
				startActivity(intent);
				break;
			case 3:
				if (msg.obj != null) {
					ToastUtil.toastCenter(GetLocationActivity.this, msg.obj.toString());
				}

				break;
			case 21:
				ToastUtil.toastCenter(GetLocationActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * On what 0 it opens GetPositionActivity for the typed code, finishes this screen, and clears
	 * the field.
	 */
	private Handler checkedInputHandler = new MyHandler() {
		@Override
		public void Message(android.os.Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(GetLocationActivity.this,
						GetPositionActivity.class);
				intent.putExtra("fromCode", inputNum);
				startActivity(intent);
				finish();
				fromcode.setText("");
				break;
			case 3:
				// The field is cleared only when an error text came back; focus returns to it in
				// both branches.
				if (msg.obj != null) {
					String resultMessage = (String) msg.obj;
					ToastUtil.toastCenter(GetLocationActivity.this,
							resultMessage);
					fromcode.setText("");
				}else {
					ToastUtil.toastCenter(GetLocationActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}
				Tools.getFocus(fromcode);
				
				break;
			case 21:
				ToastUtil.toastCenter(GetLocationActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}

		}
	};
	
}
