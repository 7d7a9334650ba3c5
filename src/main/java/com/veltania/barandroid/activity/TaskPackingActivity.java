/*
 * Shows the packing tasks the server returns and lets the operator open one by typing or scanning
 * a task name, a refercode or a tracking number. onCreate binds the views and asks
 * PackingListServer for the task list. Its reply arrives on handle, which keeps tasks of status 1,
 * 2 or 3 in tp_m and shows them in the list. The Enter key listener looks the input up in tp_m
 * according to the mode text in select_type, or, for tracking numbers, asks
 * GetJhOutstockBySendcodeServer, whose reply arrives on handle_sendcode. Opening a task, from a
 * key press, a list tap or a tracking-number reply, redirects to PackingOrderListActivity with a
 * map of parameters.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetJHTaskListAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.Jhoutstocks;
import com.veltania.barandroid.model.TaskPacking;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.GetJhOutstockBySendcodeServer;
import com.veltania.barandroid.server.GetOutstockByDisServer;
import com.veltania.barandroid.server.PackingListServer;
import com.veltania.barandroid.server.PackingOrderListServer;
import com.veltania.barandroid.server.PackingTasksListServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskPackingActivity extends Activity{
	private RelativeLayout back_to;
	private ClearEditText edit_tp;
	private TextView select_type;
	private TextView title;
	private ListView list_tp;
	private LinearLayout mainLayout;
	private KeyboardView keyboard;

	/**
	 * The popup and its option list are both created lazily on the first tap of select_type and
	 * reused after that.
	 */
	private SpinnerSelect select;
	private List<String> lists;

	// 获取标签集合服务
	private PackingListServer server;

	// 根据运单号获取拣货出库信息服务
	private GetJhOutstockBySendcodeServer getJhOutstockBySendcodeServer;
	private GetOutstockByDisServer getOutstockByDisServer;

	/**
	 * tp_mm holds every task parsed from the last reply, and tp_m holds those with status 1, 2 or
	 * 3 and backs both the list and the Enter-key lookup. tp_m stays null until the first
	 * successful reply, which the key listener treats as tasks not yet loaded.
	 */
	private ArrayList<TaskPacking> tp_mm, tp_m;

	/**
	 * Written on the UI thread in onDestroy and polled by the IME-hiding thread, so it is volatile
	 * to make the change visible to that thread.
	 */
	private volatile boolean destroyed = false;

	/*
	 * 标签集合
	 */
	private Handler handle = new MyHandler() {

		// Handler field reused as the loop variable of the status filter below.
		private TaskPacking tp_;

		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 19:// 服务端信息读取成功
				PackingTasksListServer pt_server = new PackingTasksListServer();
				// Example: parsed tasks with statuses 1, 3 and 4 leave tp_m with the first two, so
				// the list shows two rows.
				tp_mm = new ArrayList<TaskPacking>(pt_server.tPList(msg.obj));
				tp_m = new ArrayList<TaskPacking>();
				for (int i = 0; i < tp_mm.size(); i++) {
					tp_ = tp_mm.get(i);
					if (tp_.getStatus().equals("1") || tp_.getStatus().equals("2") || tp_.getStatus().equals("3")) {
						tp_m.add(tp_);
					}
				}
				GetJHTaskListAdapter tp_adapter = new GetJHTaskListAdapter(TaskPackingActivity.this, tp_m);
				list_tp.setAdapter(tp_adapter);
				// The item listener is attached only once data has arrived, so taps on an empty
				// list do nothing.
				list_tp.setOnItemClickListener(mItemClickListenter);
				break;
			case 3:// 无打包任务
				ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.not_taskpacking_order));
				break;
			case 21:// 服务端信息读取出错
				ToastUtil.toastCenter(TaskPackingActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};
	/*
	 * 拣货集合
	 */
	private Handler handle_sendcode = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 19:// 服务端信息读取成功
				// 获取拣货出库信息集合服务
				PackingOrderListServer op_server = new PackingOrderListServer();

				// 根据运单号获取到的拣货出库信息集合
				ArrayList<Jhoutstocks> op_ = op_server.oPList(msg.obj);

				// The name sent on is whatever is still in the input box, the tracking number just
				// entered, since the box is only cleared on the failure codes.
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("task_packing_name", edit_tp.getText().toString());

				// 要处理的出库信息
				data.put("Jhoutstocks", op_);
				// The flags travel as strings; "sendcode" marks a lookup by tracking number,
				// unlike the "notSendcode" sent by the key listener.
				data.put("isTaskName", "ture");
				data.put("isSendcode", "sendcode");

				RedirectUtil.redirect(TaskPackingActivity.this, PackingOrderListActivity.class, data, true);
				break;
			case 3:// 无打包任务
				// Clears and refocuses the box so the next scan starts empty.
				edit_tp.setText("");
				edit_tp.requestFocus();
				ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.not_taskpacking_order));
				break;

			case 16:
				edit_tp.setText("");
				edit_tp.requestFocus();
				ToastUtil.toastCenter(TaskPackingActivity.this, (String) msg.obj);
				break;
			case 21:// 服务端信息读取出错
				ToastUtil.toastCenter(TaskPackingActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	View.OnKeyListener onKey = new View.OnKeyListener() {

		// Kept on the listener but reset at the start of each Enter press, so an earlier match
		// never carries over.
		boolean matched = false;

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter key-down is acted on; key-up and other keys fall through to return false.
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
				String name_task = edit_tp.getText().toString();
				matched = false;
				if (select_type.getText().toString().equals(getString(R.string.text_task))) {
					TaskPacking tp_ss = null;
					// While tp_m is null, control skips to the toast at the end of this branch.
					if (tp_m != null) {
						// 循环判断输入框里的值是不是存在的，必须存在
						for (TaskPacking tp_s : tp_m) {
							// select_type already equals text_task here, so this first branch is
							// the one taken and each task is matched by name.
							if (select_type.getText().toString().equals(getString(R.string.text_task))) {
								if (tp_s.getName().equals(name_task)) {
									matched = true;
									tp_ss = tp_s;
									break;
								}
							} else if (select_type.getText().toString().equals(getString(R.string.text_refercode))) {
								if (tp_s.getRefercode().equals(name_task)) {
									matched = true;
									tp_ss = tp_s;
									break;
								}
							} else if (select_type.getText().toString().equals(getString(R.string.text_sendcode))) {
								server.findTesks(TaskPackingActivity.this, handle, null, name_task);
								return false;
							} else if (select_type.getText().toString().equals(getString(R.string.text_fahuocode))) {
								server.findTesks(TaskPackingActivity.this, handle, name_task, null);
								return false;
							}

						}
						// 如果存在
						if (matched) {
							// 如果当前任务是待打包或者打包中
							if (tp_ss.getStatus().equals("1") || tp_ss.getStatus().equals("2")) {
								// Status 1 or 2 opens the task by its typed name; since tp_m holds
								// only statuses 1 to 3, the else case covers status 3.
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("task_packing_name", name_task);
								data.put("isTaskName", "true");
								data.put("isSendcode", "notSendcode");
								RedirectUtil.redirect(TaskPackingActivity.this, PackingOrderListActivity.class, data,
										true);
								return false;
							}else{
								// The clear and refocus are posted to run 200 ms later, after this
								// key event has been handled, while the toast shows at once.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										edit_tp.setText("");
										edit_tp.setFocusable(true);
										edit_tp.setFocusableInTouchMode(true);
										edit_tp.requestFocus();
									}
								}, 200);
								ToastUtil.toastCenter(TaskPackingActivity.this,
										getString(R.string.toast_order_complete));
								return false;
							}
						} else {// 不存在
							// Also reached when tp_m is empty, as the loop never runs and matched
							// stays false.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									edit_tp.setText("");
									edit_tp.setFocusable(true);
									edit_tp.setFocusableInTouchMode(true);
									edit_tp.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.not_order));
							return false;
						}
					}
					// Reached only when tp_m is null, since every path inside the null check
					// returns.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							edit_tp.setText("");
							edit_tp.setFocusable(true);
							edit_tp.setFocusableInTouchMode(true);
							edit_tp.requestFocus();
						}
					}, 200);
					ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.not_taskpacking));
				} else if (select_type.getText().toString().equals(getString(R.string.text_refercode))) {
					TaskPacking tp_ss = null;
					if (tp_m != null) {
						// 循环判断输入框里的值是不是存在的，必须存在
						for (TaskPacking tp_s : tp_m) {
							// Same lookup as the task mode but compared against each task's
							// refercode.
							if (tp_s.getRefercode().equals(name_task)) {
								matched = true;
								tp_ss = tp_s;
								break;
							}
						}
						// 如果存在
						if (matched) {
							// 如果当前任务是待打包或者打包中
							if (tp_ss.getStatus().equals("1") || tp_ss.getStatus().equals("2")) {
								Map<String, Object> data = new HashMap<String, Object>();
								// Passes the matched task's name, not the typed refercode, so the
								// next screen gets the same key as in task mode. Example: typing
								// refercode R1 of task T7 sends "T7".
								data.put("task_packing_name", tp_ss.getName());
								data.put("isTaskName", "true");
								data.put("isSendcode", "notSendcode");
								RedirectUtil.redirect(TaskPackingActivity.this, PackingOrderListActivity.class, data,
										true);
								return false;
							}else{
								new Handler().postDelayed(new Runnable() {
									public void run() {
										edit_tp.setText("");
										edit_tp.setFocusable(true);
										edit_tp.setFocusableInTouchMode(true);
										edit_tp.requestFocus();
									}
								}, 200);
								ToastUtil.toastCenter(TaskPackingActivity.this,
										getString(R.string.toast_order_complete));
								return false;
							}
						} else {// 不存在
							new Handler().postDelayed(new Runnable() {
								public void run() {
									edit_tp.setText("");
									edit_tp.setFocusable(true);
									edit_tp.setFocusableInTouchMode(true);
									edit_tp.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.not_order));
							return false;
						}
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							edit_tp.setText("");
							edit_tp.setFocusable(true);
							edit_tp.setFocusableInTouchMode(true);
							edit_tp.requestFocus();
						}
					}, 200);
					ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.not_taskpacking));
				} else if (select_type.getText().toString().equals(getString(R.string.text_tracking_number))) {
					// Only an exactly empty string is stopped here; any other text, even a space,
					// goes to the server.
					if (name_task.equals("")) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								edit_tp.setText("");
								edit_tp.setFocusable(true);
								edit_tp.setFocusableInTouchMode(true);
								edit_tp.requestFocus();
							}
						}, 200);
						ToastUtil.toastCenter(TaskPackingActivity.this, "请输入快递单号");
					} else {
						// The reply comes back on handle_sendcode, which either redirects or
						// clears the box.
						getJhOutstockBySendcodeServer.findTesksOrder(TaskPackingActivity.this, handle_sendcode,
								name_task);
					}
				}

			}
			// Returning false leaves the key event unconsumed, so the view's own key handling
			// still runs.
			return false;
		}
	};
	/*
	 * 选中打包列表
	 */
	private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Name and status are read from the tapped row's views rather than from tp_m, so the
			// check compares the displayed status text.
			TextView item_gt_time = (TextView) v.findViewById(R.id.name);
			TextView item_gt_id = (TextView) v.findViewById(R.id.status);
			if (item_gt_id.getText().toString().equals(getString(R.string.text_wait)) || item_gt_id.getText().toString().equals(getString(R.string.text_going))) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("task_packing_name", item_gt_time.getText().toString());
				data.put("isTaskName", "true");
				data.put("isSendcode", "sendcode");
				RedirectUtil.redirect(TaskPackingActivity.this, PackingOrderListActivity.class, data, true);
			} else {
				System.out.println("当前信息" + item_gt_id.getText().toString());
				ToastUtil.toastCenter(TaskPackingActivity.this, getString(R.string.error_order_complete));
			}

		}
	};

	/**
	 * Empty; onCreate calls it between initView and initMainBtns.
	 */
	private void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		setContentView(R.layout.activity_task_packing);

		// 将此Activity添加到Activity容器
		ExitApplication.getInstance().addActivity(this);
		// initView must run first because initMainBtns and the listeners below use the views it
		// looks up.
		initView();
		initData();
		initMainBtns();

		// Assigned here in onCreate, before the user can press Enter and reach the tracking-number
		// branch.
		getJhOutstockBySendcodeServer = new GetJhOutstockBySendcodeServer();

		// 获取打包标签集合
		server = new PackingListServer();
		// Requests the task list with both trailing arguments null; the reply comes back on
		// handle.
		server.findTesks(this, handle, null, null);

		getOutstockByDisServer = new GetOutstockByDisServer();

		// Tapping outside the input hides both the system IME and the custom keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});

		// When the on-screen keyboard setting is on, this thread hides the system IME every
		// 200 ms. It stops once the activity is destroyed.
		if (Constants.slipButtonStatus) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!destroyed) {
						InputMethodManager imm = (InputMethodManager) TaskPackingActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (null != imm) {
							imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}).start();

			// In this mode a tap on the input shows the custom KeyboardView while the thread above
			// keeps the system IME hidden.
			edit_tp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyboard.setVisibility(View.VISIBLE);
				}
			});
		} else {
			keyboard.setVisibility(View.GONE);
		}

		// Focus shows the custom keyboard only when the setting is on, so the else branch above
		// keeps it hidden otherwise.
		edit_tp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && Constants.slipButtonStatus) {
					keyboard.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initView() {
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		edit_tp = (ClearEditText) findViewById(R.id.main_task_packing_edit);
		// The Enter key listener is attached as soon as the input view is found.
		edit_tp.setOnKeyListener(onKey);
		select_type = (TextView) findViewById(R.id.select_type);
		title = (TextView) findViewById(R.id.title);
		list_tp = (ListView) findViewById(R.id.list_task_packing);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
	}

	private void initMainBtns() {
		// Leads to the same screen as the back key.
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				RedirectUtil.redirect(TaskPackingActivity.this, MainFuncActivity.class, true);
			}
		});

		// The three modes offered are task, refercode and tracking number; the popup is created
		// once at twice the width of select_type and shown below it.
		select_type.setOnClickListener(new View.OnClickListener() {// 点击下拉选择
					public void onClick(View v) {
						if (lists == null) {
							lists = new ArrayList<String>();
							lists.add(getString(R.string.text_task));
							lists.add(getString(R.string.text_refercode));
							lists.add(getString(R.string.text_tracking_number));
						}
						final TextView textView = (TextView) v;
						if (select == null) {
							select = new SpinnerSelect(TaskPackingActivity.this, v.getWidth() * 2, lists,
									new android.view.View.OnClickListener() {
										public void onClick(View v) {
											// The chosen label updates the hint to the scan prompt
											// plus the label, the text of select_type, which picks
											// the key listener's branch, and the title. Example:
											// choosing the refercode label makes the next Enter
											// match by refercode.
											StringBuilder builder = new StringBuilder(
													getString(R.string.taost_input_scan));
											String text = ((TextView) v).getText().toString().trim();
											builder.append(text);
											edit_tp.setHint(builder);
											textView.setText(text);

											title.setText(getString(R.string.text_packing) + text);
											select.dismiss();
										}
									});
							select.showAsDropDown(select_type);
						} else {
							select.showAsDropDown(select_type);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Set before super so the IME thread leaves its loop at its next check, within about 200
		// ms.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes to MainFuncActivity through RedirectUtil instead of the default back
		// behaviour.
		RedirectUtil.redirect(TaskPackingActivity.this, MainFuncActivity.class, true);
	};
}
