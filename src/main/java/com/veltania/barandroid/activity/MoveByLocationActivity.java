/*
 * Looks up stock by a storage location code entered in the field and, when any returned entry
 * still has an available number, opens the location detail screen for that code. Enter sends the
 * request and shows a loading dialog, and the handler closes the dialog and acts on the reply
 * code. Unlike the goods screen, only the available number is checked, and this screen stays open
 * under the detail screen with its field cleared for the next code. The custom keyboard follows
 * the same touch and click rules as the goods screen.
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.GetStockInfoLocationServer;

import java.util.List;

/**
 * 按货位移出库存
 * */
public class MoveByLocationActivity extends Activity {
	
	private RelativeLayout back;
	private EditText fromcode;
	
	private KeyboardView keyboard;
	private LinearLayout mainLayout;
	
	private GetStockInfoLocationServer server;
	private AlertDialog loadingDialog;
	
	/**
	 * The last list received; only the reply handler reads it.
	 */
	private List<GetStockInfo> datas;
	/**
	 * True when any entry in the latest reply has an available number other than "0"; it is reset
	 * for each reply.
	 */
	private boolean isAvalnum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.move_by_location_main);
		
		fromcode = (EditText)findViewById(R.id.fromcode);
		back = (RelativeLayout)findViewById(R.id.back);
		
		keyboard = (KeyboardView)findViewById(R.id.keyboard);
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		
		fromcode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key-down is handled; when the field is empty, only a prompt is
				// shown and no request is sent.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					if (TextUtils.isEmpty(fromcode.getText().toString())) {
						ToastUtil.toastCenter(
								MoveByLocationActivity.this,
								getString(R.string.mbl_2));
					}else {
						// The dialog is kept in a field so the handler can close it when the reply
						// comes back.
						loadingDialog = Loading.alertDialogCenter(MoveByLocationActivity.this);
						server = new GetStockInfoLocationServer();
						server.getStockInfoLocation(MoveByLocationActivity.this, handler, fromcode.getText().toString());
					}
				}
				return false;
			}
		});
		
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				//隐藏自定义键盘
				keyboard.setVisibility(View.GONE);
			}
		});
		//控制是否显示自定义键盘
		if (Constants.slipButtonStatus == true) {
			// Touch shows the custom keyboard and returns false so the field still handles the
			// touch itself.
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
		
		//返回按钮
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens the main function screen and finishes this one.
		Intent intent = new Intent(MoveByLocationActivity.this, MainFuncActivity.class);
		startActivity(intent);
		finish();
	}
	
	private Handler handler = new MyHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			//删除正在加载提示框
			Tools.removeLoadingDialog(loadingDialog);
			// Reply codes handled: 0 carries the stock list, 3 a failure with an optional message,
			// and 21 a plain text message.
			switch (msg.what) {
			case 0:
				try {
					datas = (List<GetStockInfo>) msg.obj;
					//有货数量判断
					isAvalnum = false;
					// Example: for entries with available numbers "0", "0", "3", the loop stops at
					// the third and isAvalnum becomes true. An empty list leaves it false and
					// shows the no-stock toast.
					for (int i = 0; i < datas.size(); i++) {
						if (!("0").equals(datas.get(i).getAvalnum())) {
							isAvalnum = true;
							break;
						}
					}
					if (isAvalnum == true) {
						ToastUtil.toastCenter(MoveByLocationActivity.this, getString(R.string.toast_find_success));
						Intent intent = new Intent(MoveByLocationActivity.this, MoveByLocationDetailActivity.class);
						// The code goes into the "barcode" extra before the field is cleared.
						// There is no finish() here, so Back on the detail screen comes back to
						// this one.
						intent.putExtra("barcode", fromcode.getText().toString());
                        fromcode.setText("");
						startActivity(intent);
					}else {
						ToastUtil.toastCenter(MoveByLocationActivity.this, getString(R.string.mbl_1));
						fromcode.setText("");
						Tools.getFocus(fromcode);
					}
				} catch (Exception e) {
					// A msg.obj that is null or not a list ends up here and only shows a data
					// error toast.
					e.printStackTrace();
					ToastUtil.toastCenter(
							MoveByLocationActivity.this,
							getString(R.string.error_data_exception));
				}
				break;
				
			case 3:
				// With no message, the failure is shown as a network problem and the code is kept;
				// with a server message, the field is cleared. Focus returns to the field in both
				// cases.
				if (msg.obj == null) {
					ToastUtil.toastCenter(MoveByLocationActivity.this, getString(R.string.checkTheNetworkConnection));
				}else {
					ToastUtil.toastCenter(MoveByLocationActivity.this, msg.obj.toString());
					fromcode.setText("");
				}
				Tools.getFocus(fromcode);
				break;
				
			case 21:
				ToastUtil.toastCenter(MoveByLocationActivity.this, (String) msg.obj);
				break;
				
			}
		}
		
	};
}
