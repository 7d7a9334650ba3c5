/*
 * The activity lists replenishment tasks waiting to be taken down, lets the operator narrow them
 * by a typed or scanned location code, and opens a detail screen for a tapped row. On creation it
 * asks GetReplenishDetailServer for the list, and the reply arrives as a Message on `handler`.
 * Pressing Enter in the location field sends another request whose reply goes to
 * `refercodeHandle`, which keeps only rows whose from-item code equals the field text. Both
 * handlers and the row-click listeners share the infoList, adapter and taskNumber fields. Tapping
 * a row, or pressing back, starts another activity and finishes this one.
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
import com.veltania.barandroid.adapter.GetReplenishDownAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;
import com.veltania.barandroid.server.GetReplenishDetailServer;
import com.veltania.barandroid.server.GetTaskdInfoServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GetReplenishDownListActivity extends Activity{
	private RelativeLayout back;//返回

	private EditText fromcode;//调出库位
	private ListView listview;
	private GetTaskdInfoServer server;
	private GetReplenishDetailServer replenishListServer;
	private GetReplenishDownAdapter adapter;
	private List<GetReplenishTaskdInfo> infoList;
	private String taskNumber;
	private KeyboardView keyboard;
	private RelativeLayout mainLayout;
	private AlertDialog loadingDialog;
	private TextView select_type;//定义类型的下拉选项
	private List<String> lists;//弹出窗显示的内容类型
	private SpinnerSelect select;//选择弹出的下拉框的内容
	/**
	 * Starts as the label's current text and is replaced by whichever dropdown entry is picked;
	 * the Enter handler only sends a request while it equals "下架库位".
	 */
	private String codeType;//选择类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_replenish_down_listview);

		back = (RelativeLayout) findViewById(R.id.back);

		fromcode = (EditText) findViewById(R.id.fromcode);
		listview = (ListView) findViewById(R.id.ListView);
		keyboard=(KeyboardView)findViewById(R.id.keyboard);
		mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		// This dialog is removed by `handler` when the first reply arrives.
		loadingDialog = Loading.alertDialogCenter(this);

		replenishListServer = new GetReplenishDetailServer();
		// Sends the field's current text with the same fixed extra arguments the Enter handler
		// uses, but routes the reply to `handler`, which shows the list without filtering.
		replenishListServer.getReplenishDetail(this, handler, fromcode.getText().toString(), "1", "", "");

		mainLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                keyboard.setVisibility(View.GONE);
			}
		});
		select_type = (TextView) findViewById(R.id.select_type);
		codeType = select_type.getText().toString();
		select_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The option list is built lazily on the first click and holds a single entry.
				if (lists == null) {
					lists = new ArrayList<String>();
					lists.add("下架库位");
				}
				final TextView textView = (TextView) v;
				// The popup is created once, twice as wide as the clicked label, and reused on
				// later clicks; picking an entry sets the field hint to the scan prompt plus that
				// entry's text, updates the label and codeType, then closes the popup.
				if (select == null) {
					select = new SpinnerSelect(GetReplenishDownListActivity.this, v.getWidth() * 2, lists,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									StringBuilder builder=new StringBuilder(getString(R.string.taost_input_scan));
									String text = ((TextView) v).getText().toString().trim();
									builder.append(text);
									fromcode.setHint(builder);
									textView.setText(text);

									codeType = text;
									select.dismiss();
								}
							});
					select.showAsDropDown(select_type);
				} else {
					select.showAsDropDown(select_type);
				}
			}
		});
		// Both handlers replace this listener when they install a new adapter.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GetReplenishDownListActivity.this, GetReplenishDownTaskdInfoActivity.class);
				Bundle b = new Bundle();
				intent.putExtra("taskNumber", taskNumber);
				// The chosen row is passed as a Serializable under "pinfoList", together with
				// taskNumber, and this activity finishes after starting the detail screen.
				b.putSerializable("pinfoList", (Serializable) infoList.get(position));
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		/**
		 * 回车事件--调出库位
		 */
		fromcode.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is acted on, so the matching key-up does not send a
				// second request; returning false leaves the key to the EditText's normal
				// handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The new dialog replaces the field so that refercodeHandle removes this one.
					loadingDialog = Loading.alertDialogCenter(GetReplenishDownListActivity.this);
					// Captured before the request because refercodeHandle clears the field after
					// every reply; the detail screen receives this scanned value.
					taskNumber = fromcode.getText().toString();
					if (codeType.equals("下架库位")) {
						replenishListServer = new GetReplenishDetailServer();
						replenishListServer.getReplenishDetail(GetReplenishDownListActivity.this, refercodeHandle,
								fromcode.getText().toString(), "1", "", "");
					}
				}
				return false;
			}
		});
		//虚拟键盘
		if (Constants.slipButtonStatus) {
			fromcode.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
			
		}else{
			keyboard.setVisibility(View.GONE);
		}

	}
	private Handler handler = new MyHandler() {
		// what 0 carries the task list, 3 carries a status text (null meaning no response), and 6
		// and 21 only produce toasts.
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				infoList = (List<GetReplenishTaskdInfo>) msg.obj;
				if (infoList != null && !infoList.isEmpty()) {
					adapter = new GetReplenishDownAdapter(GetReplenishDownListActivity.this, infoList);
					listview.setAdapter(adapter);
					
					listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(GetReplenishDownListActivity.this,
									GetReplenishDownTaskdInfoActivity.class);
							Bundle b = new Bundle();
							intent.putExtra("taskNumber", taskNumber);
							// This listener reads the row from the installed adapter rather than
							// from infoList.
							b.putSerializable("pinfoList", (Serializable) listview.getAdapter().getItem(position));
							intent.putExtras(b);
							startActivity(intent);
							finish();
						}
					});
				} else {
					// An empty reply shows a "no replenishment items" toast.
					ToastUtil.toastCenter(GetReplenishDownListActivity.this, "无补货商品");
					infoList.clear();
					adapter = new GetReplenishDownAdapter(GetReplenishDownListActivity.this, infoList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				// A null status is reported as a network problem and the method returns at once.
				if (msg.obj == null) {
					ToastUtil.toastCenter(GetReplenishDownListActivity.this,
							getString(R.string.checkTheNetworkConnection));
					return;
				}
				String str = msg.obj.toString();
				if ("成功".equals(str)) {
					ToastUtil.toastCenter(GetReplenishDownListActivity.this,
							GetReplenishDownListActivity.this.getString(R.string.gsl_2));
				} else {
					ToastUtil.toastCenter(GetReplenishDownListActivity.this, str);
					// On any status other than "成功", the status text is shown and the held list is
					// emptied.
					if (infoList != null) {
						infoList.clear();
						adapter = new GetReplenishDownAdapter(GetReplenishDownListActivity.this, infoList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:
				ToastUtil.toastCenter(GetReplenishDownListActivity.this, "待补货任务为空");
				break;
			case 21:
				String error = (String) msg.obj;// 结果
				ToastUtil.toastCenter(GetReplenishDownListActivity.this, error);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 回车事件handle
	 */
	private Handler refercodeHandle = new MyHandler() {
		// Handles the reply to an Enter-key lookup; whatever the message, the field is cleared and
		// refocused at the end.
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				List<GetReplenishTaskdInfo> result = (List<GetReplenishTaskdInfo>) msg.obj;
				if (result != null && !result.isEmpty()) {
					infoList = result;
					ToastUtil.toastCenter(GetReplenishDownListActivity.this,GetReplenishDownListActivity.this.getString(R.string.toast_find_success));
					// With an empty field no filtering happens and every returned row is shown.
					if (StringUtils.isNotEmpty(fromcode.getText())) {
						// Non-matching rows are removed in place, and i-- makes the loop re-check
						// the slot the next row shifts into. For codes [A, B, A] with A in the
						// field, B at index 1 is removed, i returns to 0 and then moves to 1, the
						// second A is kept, and the result is [A, A].
						for (int i = 0; i < infoList.size(); i++) {
							if (!infoList.get(i).getFromitemcode().equals(fromcode.getText().toString())) {
								infoList.remove(i);
								i--;
							}
						}
					}
					// The adapter is rebuilt over the filtered list, so list positions line up
					// with infoList indexes in the click listener below.
					adapter = new GetReplenishDownAdapter(GetReplenishDownListActivity.this, infoList);
					listview.setAdapter(adapter);
					
					listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(GetReplenishDownListActivity.this,
									GetReplenishDownTaskdInfoActivity.class);
							Bundle b = new Bundle();
							intent.putExtra("taskNumber", taskNumber);
							b.putSerializable("pinfoList", (Serializable) infoList.get(position));
							intent.putExtras(b);
							startActivity(intent);
							finish();
						}
					});
				} else {
					ToastUtil.toastCenter(GetReplenishDownListActivity.this, "无补货商品");
				}
				break;
			case 3:
				// Uses break rather than return, so the field is still cleared and refocused
				// afterwards.
				if (msg.obj == null) {
					ToastUtil.toastCenter(GetReplenishDownListActivity.this,
							getString(R.string.checkTheNetworkConnection));
					break;
				}
				String str = msg.obj.toString();
				if ("成功".equals(str)) {
					ToastUtil.toastCenter(GetReplenishDownListActivity.this, "");
				} else {
					// On a failure text, the held rows are cleared and an empty adapter is
					// installed, so old rows disappear from the list.
					ToastUtil.toastCenter(GetReplenishDownListActivity.this, str);
					if (infoList != null) {
						infoList.clear();
						adapter = new GetReplenishDownAdapter(GetReplenishDownListActivity.this, infoList);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:
				ToastUtil.toastCenter(GetReplenishDownListActivity.this, "待补货任务为空");
				break;
			case 21:
				String error = (String) msg.obj;// 结果
				ToastUtil.toastCenter(GetReplenishDownListActivity.this, error);
				break;
			default:
				break;
			}
			// Runs after every message type, leaving the field empty and focused for the next
			// scan.
			fromcode.setText("");
			Tools.getFocus(fromcode);
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(GetReplenishDownListActivity.this, SelectReplenishMenuActivity.class);
		startActivity(intent);
		finish();
	}
}
