/*
 * Shows one replenishment take-down task passed in through the launching intent and makes the
 * worker confirm it in three steps: scan the goods barcode, scan the source location barcode, then
 * enter the quantity. Each entry is compared with the text that setUpData put on screen, and an
 * audible tone marks a match or a mismatch. Submit checks all three again, sends the task's
 * taskdid to ConfirmReplenishTaskdServer with downHandler as the callback, and returns to
 * GetReplenishDownListActivity. The server's replies reach downHandler and are shown as toasts.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.server.CheckItemBarcodeServer;
import com.veltania.barandroid.server.ConfirmReplenishTaskdServer;
import com.veltania.barandroid.server.ConfirmShelfTaskServer;
import com.veltania.barandroid.server.GetTaskdInfoServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Single-task confirmation screen; it holds no list of tasks, only the one it receives in
 * pinfoList.
 */
public class GetReplenishDownTaskdInfoActivity extends Activity {
	private TextView outerid,cbarcode,wbarcode,shortname,articleNumber,size,color,amount,tab;
	private Button submit;
	private EditText goodsid,doneamount,upAmount;
	private RelativeLayout mainLayout,back;
	private LinearLayout articleNumberLayout,sizeLayout,colorLayout;
	private SharedPreferences sharedPreferences;
	private AlertDialog alertDialog;
	private PopupWindow popupWindow;
	/**
	 * The task read from the "pinfoList" intent extra; null when the caller sent none.
	 */
	private GetReplenishTaskdInfo pinfoList;
	private AlertDialog loadingDialog;
	private String whitemid;
	private MediaPlayer mPlayer;
	private ListView listTab;
	private GetTaskdInfoServer server;
	private GetTaskdInfo checkedInfo;
	private CheckItemBarcodeServer checkServer;
	private LayoutInflater mInflater;
	private List<String> listSpinner;
	private Map<String, String> map;
	private int repeat = 0;
	private String minunit;
	private KeyboardView keyboard;
	private String taskNumber;
	private ConfirmShelfTaskServer shelfServer;
	private ConfirmReplenishTaskdServer confirmReplenishTaskdServer;
	private AlertDialog updateDialog;
	private String clientid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_replenish_down_taskd_info);
		sharedPreferences = getSharedPreferences("isGetTaskOneByOne",Context.MODE_PRIVATE);
		back = (RelativeLayout) findViewById(R.id.back);
		outerid = (TextView) findViewById(R.id.outerid1);  
		cbarcode = (TextView) findViewById(R.id.cbarcode1);
		shortname = (TextView) findViewById(R.id.shortname1);  
		articleNumber = (TextView) findViewById(R.id.articleNumber);
		articleNumberLayout = (LinearLayout) findViewById(R.id.articleNumberLayout);
		sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		size = (TextView) findViewById(R.id.size);
		color = (TextView) findViewById(R.id.color);
		amount = (TextView) findViewById(R.id.amount1);
		submit = (Button) findViewById(R.id.submit);
		wbarcode = (TextView) findViewById(R.id.wbarcode);
		goodsid = (EditText) findViewById(R.id.goodsid1);
		doneamount = (EditText) findViewById(R.id.doneamount);
		upAmount = (EditText) findViewById(R.id.taskdid2);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		taskNumber = intent.getStringExtra("taskNumber");
		pinfoList = (GetReplenishTaskdInfo) intent.getSerializableExtra("pinfoList");
		// With no task, only a toast is shown and no scan or submit listeners are attached, so the
		// fields do nothing.
		if (pinfoList == null) {
			ToastUtil.toastCenter(this, "无补货下架任务");
		}else {
			setUpData(pinfoList);
			// A value that is empty, or is the literal text "null", counts as absent and its row
			// is hidden. The same test is repeated for size and color.
			if (!StringUtils.isEmpty(pinfoList.getArticleNumber()) && !pinfoList.getArticleNumber().equals("null")) {
				articleNumberLayout.setVisibility(View.VISIBLE);
			}else {
				articleNumberLayout.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(pinfoList.getSize()) && !pinfoList.getSize().equals("null")) {
				sizeLayout.setVisibility(View.VISIBLE);
			}else {
				sizeLayout.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(pinfoList.getColor()) && !pinfoList.getColor().equals("null")) {
				colorLayout.setVisibility(View.VISIBLE);
			}else {
				colorLayout.setVisibility(View.GONE);
			}
			
			// First step: the scanned goods barcode must equal the cbarcode label.
			goodsid.setOnKeyListener(new OnSingleKeyEnterListener() {
				@Override
				public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Plain string equality, so any extra character, whitespace or differing
						// leading zero counts as a mismatch.
						if ((goodsid.getText().toString()).equals(cbarcode.getText().toString())) {
							playRaido(true);
							// This only makes the next field focusable; it does not move focus
							// there.
							doneamount.setFocusable(true);
						}else {
							playRaido(false);
							goodsid.setText("");
							// The field is cleared now and again after 200 ms, and focus is then
							// requested back, so a rescan lands in the same field.
							goodsid.postDelayed(new Runnable() {
								@Override
								public void run() {
									goodsid.setText("");
									goodsid.setFocusable(true);
									goodsid.setFocusableInTouchMode(true);
									goodsid.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this,"商品条码扫码错误");
						}
					}
					// Returning false leaves the key event unconsumed, so the view's normal key
					// handling still runs.
					return false;
				}
			});
			
			doneamount.setOnKeyListener(new OnSingleKeyEnterListener() {
				@Override
				public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Second step: the text in doneamount is compared with wbarcode, which
						// holds the task's from-location code (getFromitemcode), not a quantity.
						if ((doneamount.getText().toString()).equals(wbarcode.getText().toString())) {
							playRaido(true);
							upAmount.setFocusable(true);
							
						}else {
							playRaido(false);
							doneamount.setText("");
							doneamount.postDelayed(new Runnable() {
								@Override
								public void run() {
									doneamount.setText("");
									doneamount.setFocusable(true);
									doneamount.setFocusableInTouchMode(true);
									doneamount.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this,"确认库位和下架库位不一致");
						}
					}
					return false;
				}
			});
			
			upAmount.setOnKeyListener(new OnSingleKeyEnterListener() {
				@Override
				public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Third step: the entry must equal the planned amount's displayed text
						// exactly. For example, typing 5 against a shown 5.0 fails.
						if ((upAmount.getText().toString()).equals(amount.getText().toString())) {
							playRaido(true);
						}else {
							playRaido(false);
							upAmount.setText("");
							upAmount.postDelayed(new Runnable() {
								@Override
								public void run() {
									upAmount.setText("");
									upAmount.setFocusable(true);
									upAmount.setFocusableInTouchMode(true);
									upAmount.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this,"下架数量不正确");
						}
					}
					return false;
				}
			});
			
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Submit repeats the three checks in the same order, so values typed without
					// pressing Enter are still validated. Only the first failing check is
					// reported.
					if (!((goodsid.getText().toString()).equals(cbarcode.getText().toString()))) {
						ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this,"商品条码扫码错误");
					}else if (!(doneamount.getText().toString()).equals(wbarcode.getText().toString())) {
						ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this,"确认库位和下架库位不一致");
					}else if (!(upAmount.getText().toString()).equals(amount.getText().toString())) {
						ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this,"下架数量不正确");
					}else {
						//提交服务
						confirmReplenishTaskdServer = new ConfirmReplenishTaskdServer();
						List<String> taskds = new ArrayList<String>();
						// The update call receives a one-element list holding this task's taskdid
						// and the literal "down".
						taskds.add(pinfoList.getTaskdid());
						confirmReplenishTaskdServer.updateReplenishmentTaskd(GetReplenishDownTaskdInfoActivity.this, downHandler, taskds,"down");
						taskds.clear();
						// The screen leaves as soon as the request is started, without waiting for
						// the reply, so downHandler messages may arrive after finish().
						onBackPressed();	
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back always starts the list screen explicitly and finishes this one, whatever the back
		// stack holds.
		Intent intent = new Intent(this, GetReplenishDownListActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
     * 创建失败的dialog
     */
    private void Faildialog(String result) {
		// Builds a blocking failure dialog whose layout comes from shelf_dialog.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// The custom content is set after show(), once the dialog's window exists.
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Closing the dialog clears the quantity entry so it must be re-entered.
				upAmount.setText("");
			}
		});
    }
    
    /**
     * Receives the results of the update request; the what codes 21, 0 and 3 each show a toast,
     * and any other code is ignored.
     */
    private Handler downHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			// Code 21 closes the loading dialog if one exists and shows the message text.
			case 21:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this, (String)msg.obj);
				break;
			// Message 0 is success: the message is shown and the screen returns to the list, unless
			// submit already did.
			case 0:
				ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this, (String)msg.obj);
				if (!isFinishing()) {
					onBackPressed();
				}
				break;
			case 3:
				// A null obj on code 3 means no message came back, so a network-check hint is
				// shown instead. A non-null obj is shown without dismissing the loading dialog.
				if (msg.obj == null) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
				}else {
					ToastUtil.toastCenter(GetReplenishDownTaskdInfoActivity.this, (String)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fills the reference labels that the three checks compare against: cbarcode for goods,
	 * wbarcode from getFromitemcode, and amount from getPlanamount. It also enables submit.
	 */
	private void setUpData(GetReplenishTaskdInfo taskdInfo) {
		outerid.setText(taskdInfo.getOuterid());
		cbarcode.setText(taskdInfo.getCbarcode());
		shortname.setText(taskdInfo.getGoodsname());
		articleNumber.setText(taskdInfo.getArticleNumber());
		size.setText(taskdInfo.getSize());
		color.setText(taskdInfo.getColor());
		amount.setText(taskdInfo.getPlanamount());
		wbarcode.setText(taskdInfo.getFromitemcode());
		submit.setEnabled(true);
		submit.setBackgroundResource(R.drawable.corner_background_button_mian);
	}
	
	/**
	 * Reverse of setUpData: blanks every label and entry field and greys out and disables submit.
	 */
	private void cleanUpData() {
		
		outerid.setText("");
		cbarcode.setText("");
		shortname.setText("");
		articleNumber.setText("");
		size.setText("");
		color.setText("");
		amount.setText("");
		wbarcode.setText("");
		goodsid.setText("");
		doneamount.setText("");
		upAmount.setText("");
		submit.setEnabled(false);
		submit.setBackgroundResource(R.drawable.corner_background_button_gray);
	}

	/**
	 * Plays the over sound on success and the alert sound on failure.
	 */
	public void playRaido(boolean isSuccessful) {
		// A new player is created on each scan; each completion releases its own player and clears
		// the field only if it still points to that one.
		mPlayer = MediaPlayer.create(this, isSuccessful ? R.raw.over : R.raw.alert);
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.release();
				if (mPlayer == mediaPlayer) {
				    mPlayer = null;
				}
			}
		});
		mPlayer.start();
	}
}
