/*
 * Shows a list of withdraw-location-move items fetched when the screen opens, and lets the user
 * look one up by typing a code or tapping a row. Each lookup takes two server calls:
 * GetWLMTaskdInfoByCode replies to checkedHandler, which takes the first result's name and calls
 * GetWLMTaskdInfo on the same server object. That call replies to getDetailHandler, which opens
 * WithdrawLocationMoveDetailActivity with the detail list and closes this screen. The
 * loadingDialog, server and task-number fields are shared between the listeners and the three
 * handlers.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetWLMListAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.model.GetWLMListInfo;
import com.veltania.barandroid.model.GetWLMTaskdInfo;
import com.veltania.barandroid.server.GetWLMListServer;
import com.veltania.barandroid.server.GetWLMTaskdInfoServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 撤回移库Activity
 *
 */
public class WithdrawLocationMoveActivity extends Activity {

	private RelativeLayout back;

	/**
	 * Its current text picks which request parameter the typed code fills, by matching it against
	 * three string resources.
	 */
	private TextView select_type;
	private TextView title;

	/**
	 * 移库商品的输入框
	 */
	private EditText fromcode;

	/**
	 * Built on the first tap of select_type and reused after that, so lists only needs to be
	 * filled once.
	 */
	private SpinnerSelect select;
	private List<String> lists;

	private ListView listview;
	/**
	 * 进度条
	 */
	private AlertDialog loadingDialog;

	private KeyboardView keyboard;

	private LinearLayout mainLayout;

	/**
	 * listview的适配器
	 */
	private GetWLMListAdapter adapter;

	/**
	 * Filled by handler case 0 and indexed by row clicks, so a row position equals its index here.
	 */
	private List<GetWLMListInfo> infoList;

	private List<GetWLMTaskdInfo> pinfoList;

	private List<GetTaskdInfo> pdinfoList;

	private GetWLMListServer wlmListServer;

	/**
	 * Replaced on every lookup; checkedHandler reuses this same instance for the detail request.
	 */
	private GetWLMTaskdInfoServer server;

	private String taskNumber;
	/**
	 * Name taken from the first lookup result; it is sent to the detail screen as "taskNumber".
	 */
	private String taskNumber4SearchDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_location_move);

		back = (RelativeLayout) findViewById(R.id.back_to);
		select_type = (TextView) findViewById(R.id.select_type);
		title = (TextView) findViewById(R.id.title);
		fromcode = (EditText) findViewById(R.id.fromcode);
		listview = (ListView) findViewById(R.id.listview_WLM);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		// This dialog covers the initial list fetch; handler removes it when any reply arrives.
		loadingDialog = Loading.alertDialogCenter(WithdrawLocationMoveActivity.this);

		wlmListServer = new GetWLMListServer();
		wlmListServer.getWLMList(WithdrawLocationMoveActivity.this, handler);
		// 隐藏软键盘
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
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
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// 按下回车键时按所选类型查询
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (TextUtils.isEmpty(fromcode.getText().toString())) {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.WLM_Toast_1));
					} else {
						// The field is overwritten so that whichever handler replies removes this
						// new dialog.
						loadingDialog = Loading.alertDialogCenter(WithdrawLocationMoveActivity.this);
						taskNumber = fromcode.getText().toString().trim();
						server = new GetWLMTaskdInfoServer();
						// The code goes in the first, second or third argument for task, order ID
						// and send code respectively.
						if (select_type.getText().toString().equals(getString(R.string.text_task))) {
							server.GetWLMTaskdInfoByCode(WithdrawLocationMoveActivity.this, checkedHandler, taskNumber, null, null);
						} else if (select_type.getText().toString().equals(getString(R.string.orderIDStr))) {
							server.GetWLMTaskdInfoByCode(WithdrawLocationMoveActivity.this, checkedHandler, null, taskNumber, null);
						} else if (select_type.getText().toString().equals(getString(R.string.text_sendcode))) {
							server.GetWLMTaskdInfoByCode(WithdrawLocationMoveActivity.this, checkedHandler, null, null, taskNumber);
						}
					}
				}
				return false;
			}
		});

		select_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Options are added in the order send code, task, order ID.
				if (lists == null) {
					lists = new ArrayList<String>();
					lists.add(getString(R.string.text_sendcode));
					lists.add(getString(R.string.text_task));
					lists.add(getString(R.string.orderIDStr));
				}
				final TextView tv = (TextView) view;
				if (select == null) {
					// The popup is twice the width of the tapped label, e.g. a 120 px label gives
					// a 240 px popup.
					select = new SpinnerSelect(WithdrawLocationMoveActivity.this, view.getWidth() * 2, lists, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// After a choice, the hint becomes the input prompt followed by the
							// option, and both the label and the title show the option.
							StringBuilder sb = new StringBuilder(getString(R.string.taost_input_scan));
							String text = ((TextView) v).getText().toString().trim();
							sb.append(text);
							fromcode.setHint(sb);
							tv.setText(text);
							title.setText("撤回移库" + text);
							select.dismiss();
						}
					});
					select.showAsDropDown(select_type);
				} else {
					select.showAsDropDown(select_type);
				}
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				loadingDialog = Loading.alertDialogCenter(WithdrawLocationMoveActivity.this);
				// A row lookup always sends the row name as a task code, whatever select_type
				// currently shows.
				GetWLMListInfo shelfListInfo = infoList.get(index);
				taskNumber = shelfListInfo.getName();
				System.out.println("当前任务号为" + taskNumber);

				server = new GetWLMTaskdInfoServer();
				server.GetWLMTaskdInfoByCode(WithdrawLocationMoveActivity.this, checkedHandler, taskNumber, null, null);
			}
		});

		// This flag is read only once, at creation; when it is set, touching the field shows the
		// custom keyboard, and false from onTouch keeps normal focus and cursor handling.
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

	@Override
	public void onBackPressed() {
		// Going back starts MainFuncActivity and finishes this screen instead of popping to
		// whatever was below it.
		Intent i = new Intent(this, MainFuncActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Receives the initial list fetch; every reply first removes the loading dialog, then a toast
	 * or the list is shown depending on msg.what.
	 */
	private Handler handler = new MyHandler() {

		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {

				case 0:
					infoList = (List<GetWLMListInfo>) msg.obj;
					// A null or empty list leaves any existing adapter in place and only shows a
					// toast.
					if (infoList != null && !infoList.isEmpty()) {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.toast_find_success));
						adapter = new GetWLMListAdapter(WithdrawLocationMoveActivity.this, infoList);
						listview.setAdapter(adapter);
					} else {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, "没有待撤回移库商品");
					}
					break;
				case 21:
					ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, (String) msg.obj);
					break;
				case 3:
					// A null obj in case 3 is treated as a network problem.
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						String resultMessage = msg.obj.toString();
						// The literal success text is swapped for the gsl_2 message; any other
						// text is shown as it is.
						if ("成功".equals(resultMessage)) {
							ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.gsl_2));
						} else {
							ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, resultMessage);
						}
					}
					break;
				case 6:
					ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.gsl_1));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Receives the first step of a lookup; it clears and refocuses the input before branching, so
	 * the next scan starts empty whatever the result.
	 */
	private Handler checkedHandler = new MyHandler() {

		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			fromcode.setText("");
			Tools.getFocus(fromcode);
			switch (msg.what) {
				case 0:
					pinfoList = (List<GetWLMTaskdInfo>) msg.obj;
					System.out.println("111" + String.valueOf(pinfoList));
					if (pinfoList != null && !pinfoList.isEmpty()) {
						// Only element 0 is used; any further matches are ignored.
						taskNumber4SearchDetail = pinfoList.get(0).getName();
						System.out.println("当前查询撤回移库商品详情的任务号为：" + taskNumber4SearchDetail);
						// Relies on server still holding the instance that made the first request,
						// so another lookup must not replace it between the two steps.
						server.GetWLMTaskdInfo(WithdrawLocationMoveActivity.this, getDetailHandler, taskNumber4SearchDetail);
					} else {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, "待撤回移库商品为空");
					}
					break;
				case 21:
					ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, (String) msg.obj);
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						String resultMessage = msg.obj.toString();
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, resultMessage);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Receives the detail reply; a non-empty list is the only case that leaves this screen.
	 */
	private Handler getDetailHandler = new MyHandler() {

		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			fromcode.setText("");
			Tools.getFocus(fromcode);
			switch (msg.what) {

				case 0:
					pdinfoList = (List<GetTaskdInfo>) msg.obj;
					if (pdinfoList != null && !pdinfoList.isEmpty()) {
						Intent intent = new Intent(WithdrawLocationMoveActivity.this, WithdrawLocationMoveDetailActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("taskNumber", taskNumber4SearchDetail);
						// The cast throws ClassCastException if the returned list type is not
						// Serializable.
						bundle.putSerializable("pinfoList", (Serializable) pdinfoList);
						intent.putExtras(bundle);
						// isContainer is passed as the string "false", not as a boolean extra.
						intent.putExtra("isContainer", "false");
						startActivity(intent);
						// Finishing here means back on the detail screen does not return to this
						// one.
						finish();
					} else {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.gsl_1));
					}
					break;
				case 21:
					ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, (String) msg.obj);
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						String resultMessage = msg.obj.toString();
						ToastUtil.toastCenter(WithdrawLocationMoveActivity.this, resultMessage);
					}
					break;
				default:
					break;
			}
		}
	};

}
