/*
 * Takes a goods barcode typed or scanned into the field, asks the server for that barcode's stock,
 * and opens the stock detail screen only when the reply shows stock that can be moved. Pressing
 * Enter starts the request and shows a loading dialog. The handler is passed to the request, and
 * the reply arrives as a message on it. The handler closes the dialog, then either moves on, shows
 * a toast, or clears the field. The custom keyboard and the soft keyboard are shown or hidden by
 * touch and click listeners set up in onCreate.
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
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.GetStockInfoServer;

import java.util.List;

/**
 * 按商品移出库存
 * */
public class MoveByGoodsActivity extends Activity {
	
	private RelativeLayout back;
	private EditText fromcode;
	
	private KeyboardView keyboard;
	private LinearLayout mainLayout;
	
	private GetStockInfoServer server;
	private AlertDialog loadingDialog;
	
	/**
	 * Set by the reply handler and reset for every reply: isAvalnum is true when at least one
	 * returned entry has an available number other than "0", and isHave when at least one has have
	 * equal to "true".
	 */
	private boolean isAvalnum;
	private boolean isHave;
	private List<GetStockInfo> infoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.move_by_goods_main);
		
		fromcode = (EditText)findViewById(R.id.fromcode);
		back = (RelativeLayout)findViewById(R.id.back);
		
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		keyboard = (KeyboardView)findViewById(R.id.keyboard);
		
		fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
			@Override
			public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so one press sends one request;
				// returning false lets the field still process the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					if (TextUtils.isEmpty(fromcode.getText().toString())) {
						ToastUtil.toastCenter(
								MoveByGoodsActivity.this,
								getString(R.string.toast_input_goodsbar1));
					}else {
						// The dialog is kept in a field because the handler closes it when the
						// reply arrives; a new server object is made for each request.
						loadingDialog = Loading.alertDialogCenter(MoveByGoodsActivity.this);
						server = new GetStockInfoServer();
						server.getStockInfo(MoveByGoodsActivity.this, handler, fromcode.getText().toString());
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
			// Touching the field shows the custom keyboard, and returning false lets the field
			// keep its normal touch handling such as cursor placement and focus.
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
		// Back always opens the main function screen and finishes this one, instead of returning
		// to whatever screen was below it.
		Intent intent = new Intent(MoveByGoodsActivity.this, MainFuncActivity.class);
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
					infoList = (List<GetStockInfo>) msg.obj;
					//有货数量判断
					isAvalnum = false;
					isHave = false;
					for (int i = 0; i < infoList.size(); i++) {
						if (!("0").equals(infoList.get(i).getAvalnum())) {
							isAvalnum = true;
							break;
						}
					}
					// The two checks are independent of each other. For [{avalnum "0", have
					// "true"}, {avalnum "5", have "false"}] both flags become true and the detail
					// screen opens. A null avalnum also counts as not "0".
					if (isAvalnum == true) {
						for (int i = 0; i < infoList.size(); i++) {
							if ("true".equals(infoList.get(i).getHave())) {
								isHave = true;
								break;
							}
						}
						if (isHave == true) {
							ToastUtil.toastCenter(MoveByGoodsActivity.this, getString(R.string.toast_find_success));
							Intent intent = new Intent(MoveByGoodsActivity.this, GetStockinfoActivity.class);
							// The barcode is read from the field before the field is cleared and
							// is sent as "cbarcodeString". This screen finishes, so Back on the
							// detail screen does not return here.
							String cbarcodeString = fromcode.getText().toString();
							fromcode.setText("");
							intent.putExtra("cbarcodeString", cbarcodeString);
							startActivity(intent);
							finish();
						}else {
							ToastUtil.toastCenter(MoveByGoodsActivity.this, getString(R.string.mbg_1));
							fromcode.setText("");
							Tools.getFocus(fromcode);
						}
					}else {
						ToastUtil.toastCenter(MoveByGoodsActivity.this, getString(R.string.mbld_4));
						fromcode.setText("");
						Tools.getFocus(fromcode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastCenter(
							MoveByGoodsActivity.this,
							getString(R.string.error_data_exception));
				}
				break;
			
			case 3:
				// With no message, the failure is shown as a network problem and the typed code is
				// kept for a retry; with a server message, the field is cleared.
				if (msg.obj == null) {
					ToastUtil.toastCenter(MoveByGoodsActivity.this, getString(R.string.checkTheNetworkConnection));
				}else {
					ToastUtil.toastCenter(MoveByGoodsActivity.this, msg.obj.toString());
					fromcode.setText("");
				}
				Tools.getFocus(fromcode);
				break;
				
			case 21:
				ToastUtil.toastCenter(MoveByGoodsActivity.this, (String) msg.obj);
				break;
			}
		}
	};
	
}
