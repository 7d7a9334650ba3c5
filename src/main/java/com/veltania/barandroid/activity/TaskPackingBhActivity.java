/*
 * Shows a packing-task screen where the user picks a task from a list, or types or scans a code,
 * and then opens PackingOrderListActivity for the chosen task. On create,
 * PackingListServer.findBhTesks loads tasks, and the reply reaches handle, which keeps tasks with
 * status "1", "2" or "3" in filteredTasks and shows them in the list. Pressing Enter in edit_tp
 * runs onKey, which reads the mode label in select_type. Depending on that label, it matches the
 * text against filteredTasks by name or refercode, or sends it to GetJhOutstockBySendcodeServer,
 * whose reply arrives in handle_sendcode. The select_type dropdown changes that label, and
 * destroyed stops the keyboard-hiding thread when the screen closes.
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

/**
 * The screen never keeps a selected task of its own: every forward passes the task name in a map
 * through RedirectUtil and asks it to close this screen.
 */
public class TaskPackingBhActivity extends Activity {

	private RelativeLayout back_to;
	private ClearEditText edit_tp;
	private ListView list_tp;
	private KeyboardView keyboard;
	private LinearLayout mainLayout;
	private TextView select_type;
	private TextView title;
	/**
	 * Filled only on the first tap of select_type, with the three mode labels in the order they
	 * appear in the dropdown.
	 */
	private List<String> lists;
	private SpinnerSelect select;
	/**
	 * allTasks holds every parsed task and filteredTasks the shown subset; both stay null until
	 * handle gets a 19 message, and onKey treats a null filteredTasks as "no tasks" and shows
	 * not_taskpacking.
	 */
	private ArrayList<TaskPacking> allTasks;
	private ArrayList<TaskPacking> filteredTasks;
	private PackingListServer server;
	private GetJhOutstockBySendcodeServer getJhOutstockBySendcodeServer;
	private GetOutstockByDisServer getOutstockByDisServer;
	/**
	 * Written on the main thread in onDestroy and read by the background hiding loop, so it is
	 * volatile to make the write visible to that loop.
	 */
	private volatile boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_packing);
		ExitApplication.getInstance().addActivity(this);
		initView();
		initData();
		initMainBtns();
		getJhOutstockBySendcodeServer = new GetJhOutstockBySendcodeServer();
		server = new PackingListServer();
		// The request returns at once; its result comes later as messages to handle, so the list
		// and filteredTasks fill in only after this method has finished.
		server.findBhTesks(this, handle, null, null);
		getOutstockByDisServer = new GetOutstockByDisServer();

		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				keyboard.setVisibility(View.GONE);
			}
		});
		// When the flag is set, the custom KeyboardView is used for input in place of the system
		// soft keyboard.
		if (Constants.slipButtonStatus) {
			// This thread loops until the screen is destroyed, hiding the soft input again every
			// 200 ms.
			new Thread(new Runnable() {
				public void run() {
					while (!destroyed) {
						InputMethodManager inputManager = (InputMethodManager) TaskPackingBhActivity.this
								.getSystemService(TaskPackingBhActivity.this.INPUT_METHOD_SERVICE);
						if (inputManager != null) {
							inputManager.hideSoftInputFromWindow(TaskPackingBhActivity.this.getWindow().getDecorView()
									.getWindowToken(), 0);
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}).start();
			edit_tp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyboard.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Without the flag, the custom keyboard starts hidden and nothing here shows it again.
			keyboard.setVisibility(View.GONE);
		}

		edit_tp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) { // 得到焦点的时候，打开软键盘
				if (hasFocus && Constants.slipButtonStatus) { // 此处为得到焦点时的处理内容
					keyboard.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Receives the task-list replies; tp_ is a field only because the loop below reuses it for
	 * each task.
	 */
	private Handler handle = new MyHandler() {
		private TaskPacking tp_;
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 21:
				ToastUtil.toastCenter(TaskPackingBhActivity.this, (String) msg.obj);
				break;
			case 3:
				ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.not_taskpacking_order));
				break;
			case 19:
				PackingTasksListServer pt_server = new PackingTasksListServer();
				// Each reply builds fresh lists, so loading again replaces the earlier tasks
				// instead of adding to them.
				allTasks = new ArrayList<TaskPacking>(pt_server.tPList(msg.obj));
				filteredTasks = new ArrayList<TaskPacking>();
				for (int i = 0; i < allTasks.size(); i++) {
					tp_ = allTasks.get(i);
					// Status is compared as a string: "1", "2" and "3" are shown and anything else
					// is dropped, so a task with status "4" is kept in allTasks but never listed.
					if(tp_.getStatus().equals("1") || tp_.getStatus().equals("2") || tp_.getStatus().equals("3")){
						filteredTasks.add(tp_);
					}
				}
				GetJHTaskListAdapter tp_adapter = new GetJHTaskListAdapter(TaskPackingBhActivity.this, filteredTasks);
				list_tp.setAdapter(tp_adapter);
				// The click listener is attached only once a list has arrived, so taps do nothing
				// before the first reply.
				list_tp.setOnItemClickListener(mItemClickListenter);
				break;
			}
		}
	};

	private void initData() {

	}

	private void initView() {
		back_to = (RelativeLayout) this.findViewById(R.id.back_to);
		edit_tp = (ClearEditText) this.findViewById(R.id.main_task_packing_edit);
		edit_tp.setOnKeyListener(onKey);
		select_type = (TextView) this.findViewById(R.id.select_type);
		title = (TextView) this.findViewById(R.id.title);
		list_tp = (ListView) this.findViewById(R.id.list_task_packing);
		mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) this.findViewById(R.id.keyboard);
	}

	/**
	 * Receives replies to findTesksOrder from the tracking-number mode of onKey.
	 */
	private Handler handle_sendcode = new MyHandler() {

		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 21:
				ToastUtil.toastCenter(TaskPackingBhActivity.this, (String) msg.obj);
				break;
			case 19:
				PackingOrderListServer op_server = new PackingOrderListServer();
				ArrayList<Jhoutstocks> op_ = op_server.oPList(msg.obj);
				Map<String, Object> data = new HashMap<String, Object>();
				// The task name is read from edit_tp when the reply arrives, not when the request
				// was sent, so any edit made meanwhile is what gets forwarded.
				data.put("task_packing_name", edit_tp.getText().toString());
				data.put("Jhoutstocks", op_);
				data.put("isTaskName", "ture");
				data.put("isSendcode", "sendcode");
				RedirectUtil.redirect(TaskPackingBhActivity.this, PackingOrderListActivity.class, data, true);
				break;
			
			// Both failure cases clear the field and take focus back, so the next scan starts on
			// an empty input.
			case 16:
				edit_tp.setText("");
				edit_tp.requestFocus();
				ToastUtil.toastCenter(TaskPackingBhActivity.this, (String) msg.obj);
				break;
			case 3:
				edit_tp.setText("");
				edit_tp.requestFocus();
				ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.not_taskpacking_order));
				break;
			}
		}
	};

	/**
	 * bl records whether the current Enter press found a task; it is reset at the start of each
	 * press, so a match from an earlier press does not carry over.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		boolean bl = false;
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the Enter key-down is handled; key-up and every other key fall through to
			// return false.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				bl = false;
				final String name_task = edit_tp.getText().toString();
				// The mode is chosen by comparing the visible label text with string resources, so
				// the dropdown's labels must match these resources exactly.
				if (select_type.getText().toString().equals(getString(R.string.text_task))) { // 拣货任务
					TaskPacking tp_ss = null;
					if (filteredTasks != null){
						// The first task whose name matches wins; later tasks with the same name
						// are never looked at.
						for (TaskPacking tp_s : filteredTasks) {// 遍历任务
							if (select_type.getText().toString().equals(getString(R.string.text_task))) {
								if (tp_s.getName().equals(name_task)) {
									bl = true;
									tp_ss = tp_s;
									break;
								}
							}else if (select_type.getText().toString().equals(getString(R.string.text_refercode))) { // 交接单号
								if (tp_s.getRefercode().equals(name_task)) {
									bl = true;
									tp_ss = tp_s;
									break;
								}
							} else if (select_type.getText().toString().equals(getString(R.string.text_sendcode))) { // 快递单号
								server.findTesks(TaskPackingBhActivity.this, handle, null, name_task);
								return false;
							} else if (select_type.getText().toString().equals(getString(R.string.text_fahuocode))) { // 发货单号
								server.findTesks(TaskPackingBhActivity.this, handle, name_task, null);
								return false;
							}
						}
						if (bl) {
							// Only status "1" or "2" opens the order list; a status "3" task is
							// listed on screen but here only shows toast_order_complete.
							if (tp_ss.getStatus().equals("1") || tp_ss.getStatus().equals("2")) {
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("task_packing_name", name_task);
								data.put("isTaskName", "true");
								data.put("isSendcode", "notSendcode");
								RedirectUtil.redirect(TaskPackingBhActivity.this, PackingOrderListActivity.class, data, true);
							} else {
								// The toast shows at once, while clearing and refocusing the field
								// runs 200 ms later on the main thread.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										edit_tp.setText("");
										edit_tp.setFocusable(true);
										edit_tp.setFocusableInTouchMode(true);
										edit_tp.requestFocus();
									}
								}, 200);
								ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.toast_order_complete));
							}
						} else {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									edit_tp.setText("");
									edit_tp.setFocusable(true);
									edit_tp.setFocusableInTouchMode(true);
									edit_tp.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.not_order));
						}
					} else {
						// Reached when Enter is pressed before the task list has loaded.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								edit_tp.setText("");
								edit_tp.setFocusable(true);
								edit_tp.setFocusableInTouchMode(true);
								edit_tp.requestFocus();
							}
						}, 200);
						ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.not_taskpacking));
					}
				} else if (select_type.getText().toString().equals(getString(R.string.text_refercode))) { // 下拉框是交接单号
					TaskPacking tp_ss = null;
					if (filteredTasks != null){
						for (TaskPacking tp_s : filteredTasks) {// 遍历任务
							if (tp_s.getRefercode().equals(name_task)) {
								bl = true;
								tp_ss = tp_s;
								break;
							}
						}
						if (bl) {
							if (tp_ss.getStatus().equals("1") || tp_ss.getStatus().equals("2")) {
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("task_packing_name", tp_ss.getName());
								data.put("isTaskName", "true");
								data.put("isSendcode", "notSendcode");
								RedirectUtil.redirect(TaskPackingBhActivity.this, PackingOrderListActivity.class, data, true);
							} else {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										edit_tp.setText("");
										edit_tp.setFocusable(true);
										edit_tp.setFocusableInTouchMode(true);
										edit_tp.requestFocus();
									}
								}, 200);
								ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.toast_order_complete));
							}
						} else {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									edit_tp.setText("");
									edit_tp.setFocusable(true);
									edit_tp.setFocusableInTouchMode(true);
									edit_tp.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.not_order));
						}
					} else {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								edit_tp.setText("");
								edit_tp.setFocusable(true);
								edit_tp.setFocusableInTouchMode(true);
								edit_tp.requestFocus();
							}
						}, 200);
						ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.not_taskpacking));
					}
				} else { 
					// In tracking-number mode, an empty input only shows a prompt; any other text
					// is sent to the server, and the result is handled in handle_sendcode rather
					// than here.
					if (select_type.getText().toString().equals(getString(R.string.text_tracking_number))) { //获取快递单号的结果
						if(name_task.equals("")){
							new Handler().postDelayed(new Runnable() {
								public void run() {
									edit_tp.setText("");
									edit_tp.setFocusable(true);
									edit_tp.setFocusableInTouchMode(true);
									edit_tp.requestFocus();
								}
							}, 200);
							ToastUtil.toastCenter(TaskPackingBhActivity.this, "请输入快递单号");
						}else{
							getJhOutstockBySendcodeServer.findTesksOrder(TaskPackingBhActivity.this, handle_sendcode, name_task);
						}
					}
				}
			}
			// Returning false lets the EditText also process every key, Enter included.
			return false;
		}
	};

	/**
	 * The row's status is read from its displayed text, not from filteredTasks, and only the
	 * text_wait or text_going labels open the order list.
	 */
	private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			TextView tv_name = (TextView) v.findViewById(R.id.name);
			TextView tv_status = (TextView) v.findViewById(R.id.status);
			if(tv_status.getText().toString().equals(getString(R.string.text_wait))||tv_status.getText().toString().equals(getString(R.string.text_going))){
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("task_packing_name", tv_name.getText().toString());
				data.put("isTaskName", "true");
				// List taps pass "sendcode", while the Enter paths that match by name or refercode
				// pass "notSendcode".
				data.put("isSendcode", "sendcode");
				RedirectUtil.redirect(TaskPackingBhActivity.this, PackingOrderListActivity.class, data, true);
			}else{
				System.out.println("当前信息"+tv_status.getText().toString());
				ToastUtil.toastCenter(TaskPackingBhActivity.this, getString(R.string.error_order_complete));
			}
			
		}
	};

	private void initMainBtns() {
		// MultipleClickProcess delivers the click through onLockClick instead of onClick.
		back_to.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				RedirectUtil.redirect(TaskPackingBhActivity.this, MainFuncActivity.class, true);
			}
		});

		select_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// lists and select are built on the first tap and reused afterwards, so later taps
				// show the same dropdown.
				if (lists == null) {
					lists = new ArrayList<String>();
					lists.add(getString(R.string.text_task));
					lists.add(getString(R.string.text_refercode));
					lists.add(getString(R.string.text_tracking_number));
				}
				final TextView textView = (TextView) v;
				if (select == null) {
					// The dropdown is made twice as wide as the tapped label.
					select = new SpinnerSelect(TaskPackingBhActivity.this, v.getWidth()*2,
							lists, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Picking an item updates the hint, the mode label and the
									// title together; onKey later reads the mode from the label
									// text set here.
									StringBuilder builder = new StringBuilder(getString(R.string.taost_input_scan));
									String text = ((TextView) v).getText().toString().trim();
									builder.append(text);
									edit_tp.setHint(builder);
									textView.setText(text);
									title.setText(getString(R.string.text_packing)+text);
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

	/**
	 * Back leaves through RedirectUtil to MainFuncActivity, the same way as the back_to button.
	 */
	@Override
	public void onBackPressed() {
		RedirectUtil.redirect(this, MainFuncActivity.class, true);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so the hiding loop exits after at most one more 200 ms sleep.
		destroyed = true;
		super.onDestroy();
	}

}
