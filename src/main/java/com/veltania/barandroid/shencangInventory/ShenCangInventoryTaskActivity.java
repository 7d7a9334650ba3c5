/*
 * Lists inventory tasks in a pull-to-refresh XListView and opens one task's barcode rows, chosen
 * either by typing a task number or by tapping a row. onCreate, onRefresh and onLoadMore each send
 * the same task request with the running count first. requestTaskHandle builds the adapter from
 * the first page or appends later pages, then updates first and the pull-to-load switch through
 * onLoad. Entering or tapping a task stores taskName and requests its barcode rows, and
 * fromCodeHandle forwards a non-empty result to ShenCangAllInventoryTaskDetailsActivity. Each
 * lookup replaces loadingDialog, and every handler reply dismisses it first.
 */
package com.veltania.barandroid.shencangInventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.adapter.InventoryTaskListAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.InventoryTask;
import com.veltania.barandroid.model.TaskBarcodeinfo;
import com.veltania.barandroid.server.RequestAllInventoryTaskServer;
import com.veltania.barandroid.server.RequestInventoryTaskBarcodeDetail;
import com.veltania.barandroid.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载审仓盘点任务
 */
public class ShenCangInventoryTaskActivity extends Activity implements XListView.IXListViewListener{
	private RelativeLayout back;
	private RequestAllInventoryTaskServer taskServer;
	private InventoryTaskListAdapter adapter;
	/**
	 * Running count of tasks held in taskList, passed to each task request; onRefresh resets it to
	 * 0.
	 */
	private int first = 0;
	private List<InventoryTask> taskList;
	/**
	 * Shared between the two lookup paths and fromCodeHandle, which forwards it, so it holds
	 * whichever task was entered or tapped last.
	 */
	private String taskName;
	private EditText fromCode;
	private List<TaskBarcodeinfo> barcodeList;
	private AlertDialog loadingDialog;
	private RequestInventoryTaskBarcodeDetail barcodeServer;
	private XListView listView;
	/**
	 * Message 19 carries an ArrayList of InventoryTask, 3 and 21 show a failure toast, and 16
	 * shows the all-loaded text and turns pull-to-load off.
	 */
	private Handler requestTaskHandle = new MyHandler() {

		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 19:
				// A null taskList means the first page or a refresh, so a new adapter is built on
				// the received list; otherwise the rows are appended to the list the adapter
				// already holds and it is notified.
				if (taskList == null) {
					taskList = (ArrayList<InventoryTask>) msg.obj;
					adapter = new InventoryTaskListAdapter(
							ShenCangInventoryTaskActivity.this,
							(ArrayList<InventoryTask>) taskList);
					listView.setAdapter(adapter);
				} else {
					ArrayList<InventoryTask> tempList = (ArrayList<InventoryTask>) msg.obj;
					for (InventoryTask task : tempList) {
						taskList.add(task);
					}
					adapter.notifyDataSetChanged();
				}
				if (taskList != null) {
					first = taskList.size();
				}
				// This compares the total loaded, not the page size: pages of 15 then 3 rows give
				// first = 18, so pull-to-load stays on; only a total under 15 turns it off.
				if (first >= 15) {
					onLoad(true);
				} else {
					onLoad(false);
				}
				break;

			case 3:
				ToastUtil
						.toastCenter(ShenCangInventoryTaskActivity.this, "获取盘点任务失败！");
				// A failed request leaves pull-to-load on, so another pull sends the same request
				// with the unchanged first.
				onLoad(true);

				break;
			case 21:
				ToastUtil
						.toastCenter(ShenCangInventoryTaskActivity.this, (String) msg.obj);
				onLoad(true);
				break;
			case 16:
				onLoad(false);
				ToastUtil.toastCenter(ShenCangInventoryTaskActivity.this,
						getString(R.string.all_loaded));
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Replies to a single task's barcode lookup; a null or empty list does nothing beyond closing
	 * the dialog, while 3 and 21 clear the input, refocus it and show the returned text.
	 */
	private Handler fromCodeHandle = new MyHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 19:

				barcodeList = (List<TaskBarcodeinfo>) msg.obj;
				if (barcodeList == null || barcodeList.isEmpty()) {

				} else {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("taskName", taskName);
					data.put("barcodeList", barcodeList);
					// The task id is read from the first barcode row only.
					data.put("taskid",
							barcodeList.get(0).getTaskid());
					RedirectUtil.redirect(ShenCangInventoryTaskActivity.this,
							ShenCangAllInventoryTaskDetailsActivity.class, data, true);
				}

				break;

			case 3:

				fromCode.setText("");
				Tools.getFocus(fromCode);
				ToastUtil.toastCenter(ShenCangInventoryTaskActivity.this,
						(String) msg.obj);
				break;
			case 21:
				fromCode.setText("");
				Tools.getFocus(fromCode);
				ToastUtil.toastCenter(ShenCangInventoryTaskActivity.this,
						(String) msg.obj);

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_task_shencang);
		back = (RelativeLayout) findViewById(R.id.back);
		fromCode = (EditText) findViewById(R.id.fromCode);
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		Tools.getFocus(fromCode);
		loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskActivity.this);
		taskServer = new RequestAllInventoryTaskServer();
		// First page request with first = 0; the reply reaches requestTaskHandle, which dismisses
		// the dialog created just above.
		taskServer.findInventoryTask(ShenCangInventoryTaskActivity.this,
				requestTaskHandle, 2, first,
				15, null);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		fromCode.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a lookup, so one press sends one request;
				// returning false lets the EditText still handle every key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					taskName = fromCode.getText().toString().trim();
					// Blank or all-space input sends no request, and the field is cleared and
					// refocused for new input.
					if (TextUtils.isEmpty(taskName)) {
						ToastUtil.toastCenter(ShenCangInventoryTaskActivity.this, "请输入任务号");
						fromCode.setText("");
						Tools.getFocus(fromCode);
					} else {
						loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskActivity.this);
						barcodeServer = new RequestInventoryTaskBarcodeDetail();
						barcodeServer.findInventoryTask(
								ShenCangInventoryTaskActivity.this, fromCodeHandle,
								taskName, 0, 0, null, true);
					}

				}
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (taskList != null) {
					InventoryTask selectInventoryTask = taskList
							.get(position - 1);
					taskName = selectInventoryTask.getTaskname();
					loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskActivity.this);
					barcodeServer = new RequestInventoryTaskBarcodeDetail();
					barcodeServer.findInventoryTask(
							ShenCangInventoryTaskActivity.this, fromCodeHandle,
							taskName, 0, 0, null, true);

				}

			}
		});
	}
	@Override
	public void onBackPressed() {
		// Back is routed to MainFuncActivity through RedirectUtil instead of the default back
		// behaviour.
		RedirectUtil.redirect(ShenCangInventoryTaskActivity.this,
				MainFuncActivity.class, true);
	}

	@Override
	public void onRefresh() {
		first = 0;
		// Clearing taskList makes the next message 19 build a fresh adapter instead of appending
		// to the old rows.
		taskList = null;
		taskServer = new RequestAllInventoryTaskServer();
		taskServer.findInventoryTask(ShenCangInventoryTaskActivity.this,
				requestTaskHandle, 2, first,
				15, null);
	}

	@Override
	public void onLoadMore() {
		// Requests with the current first; the handler appends the reply to taskList.
		taskServer = new RequestAllInventoryTaskServer();
		taskServer.findInventoryTask(ShenCangInventoryTaskActivity.this,
				requestTaskHandle, 2, first,
				15, null);
	}

	private void onLoad(Boolean Loadmore) {
		// Both indicators are stopped because this one method ends either a refresh or a
		// load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// The refresh time shown is the current time of day, such as 14:05:09.
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
		listView.setPullLoadEnable(Loadmore);

	}
}
