/*
 * Lists a task's barcodes, given by the taskname extra, in pages of 15 with pull-to-refresh and
 * pull-to-load-more. Each request passes the offset first to findInventoryTask, and every reply
 * lands in handle_barcodedetail. On the first page or after a refresh, that handler replaces the
 * list; otherwise it appends to it. It then sets first to the number of rows held and turns
 * load-more on once first reaches 15. Tapping a row or pressing back redirects to
 * AllInventoryTaskDetailsActivity with the taskname; a row tap also passes that row's barcode and
 * progress.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryTaskBarcodeListAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.TaskBarcodeinfo;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.RequestInventoryTaskBarcodeDetail;
import com.veltania.barandroid.xlistview.XListView;
import com.veltania.barandroid.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 盘点任务条码明细
 */
public class InventoryTaskBarcodePreviewActivity extends Activity implements IXListViewListener{
	/**
	 * Offset for the next page request. After each page it equals the number of rows held, and a
	 * refresh resets it to 0.
	 */
	private int first = 0;
	private String taskname;
	private RequestInventoryTaskBarcodeDetail task_barcod_detail;
	/* 退出 */
	private RelativeLayout back;
	private XListView list_barcode;
	private ArrayList<TaskBarcodeinfo> taskd_barcode_etail = new ArrayList<TaskBarcodeinfo>();
	private InventoryTaskBarcodeListAdapter adapter;
	private AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_task_barcode_preview);
		ExitApplication.getInstance().addActivity(this);
		initView();
		initData();
		initMainBtns();
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		list_barcode = (XListView) findViewById(R.id.list_barcode);

	}

	private void initData() {
		// Null marks that no page has arrived yet, so the first reply creates both the list and
		// the adapter.
		taskd_barcode_etail=null;
		Intent intent = getIntent();
		taskname = intent.getStringExtra("taskname");
		task_barcod_detail = new RequestInventoryTaskBarcodeDetail();
		// Requests 15 rows starting at offset first, which is 0 here.
		task_barcod_detail.findInventoryTask(this, handle_barcodedetail,
				taskname, first, 15, null, false);
		alertDialog = Loading.alertDialogCenter(this);

	}

	private void initMainBtns() {
		// Load-more stays off until a reply brings first to 15 or more.
		list_barcode.setPullLoadEnable(false);
		list_barcode.setXListViewListener(this);
		// 退出条码预览
		back.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				onBackPressed();
			}
		});
		// 跳转到条码明细
		list_barcode.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats position 0 as a row before the data, so position - 1 indexes
				// taskd_barcode_etail.
				String barcodetask_first = taskd_barcode_etail
						.get(position - 1).getBarcode();
				// Progress is worknum/totalnum; for example, 3 and 10 give "3/10".
				String progress = taskd_barcode_etail.get(position - 1)
						.getWorknum()
						+ "/"
						+ taskd_barcode_etail.get(position - 1).getTotalnum();
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("barcodetask_first", barcodetask_first);
				data.put("progress", progress);
				data.put("taskname",taskname);
				RedirectUtil.redirect(InventoryTaskBarcodePreviewActivity.this,
						AllInventoryTaskDetailsActivity.class, data, true);
			}
		});

	}

	/* 下拉刷新 */
	@Override
	public void onRefresh() {
		// Resetting first makes the reply replace the list instead of appending to it.
		first=0;
		task_barcod_detail.findInventoryTask(this, handle_barcodedetail,
				taskname, first, 15, null, false);


	}
	/* 上拉加载 */
	@Override
	public void onLoadMore() {
		// Uses the current first as the offset, so the next 15 rows follow those already held.
		task_barcod_detail.findInventoryTask(this, handle_barcodedetail,
				taskname, first, 15, null, false);

	}
	/**
	 * Ends both pull indicators, stamps the current time, and turns load-more on or off according
	 * to Loadmore.
	 */
	private void onLoad(Boolean Loadmore) {
		list_barcode.stopRefresh();
		list_barcode.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		list_barcode.setRefreshTime(refreshTime);
		list_barcode.setPullLoadEnable(Loadmore);
	}


	/**
	 * The no-argument Handler binds to the thread that creates the activity, so list updates run
	 * on the UI thread.
	 */
	private Handler handle_barcodedetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every reply code.
			alertDialog.dismiss();
			switch (msg.what) {
			case 19:
				// The first page or a refresh replaces the list and adapter; later pages are
				// appended in place.
				if ( taskd_barcode_etail == null || first == 0) {
					taskd_barcode_etail = (ArrayList<TaskBarcodeinfo>) msg.obj;
					adapter = new InventoryTaskBarcodeListAdapter(
							InventoryTaskBarcodePreviewActivity.this,
							taskd_barcode_etail);
					list_barcode.setAdapter(adapter);
				} else {
					for (TaskBarcodeinfo add_task : (ArrayList<TaskBarcodeinfo>) msg.obj) {
						taskd_barcode_etail.add(add_task);
					}
					adapter.notifyDataSetChanged();
				}
				if (taskd_barcode_etail != null) {
					first = taskd_barcode_etail.size();
				}
				// For example, a 15-row first page sets first to 15 and enables load-more.
				// Appending 7 more gives 22, which keeps it enabled, so only code 16 turns it off
				// afterwards.
				if (first >= 15) {
					onLoad(true);
				} else {
					onLoad(false);
				}
				break;
			case 21:// 错误代码
				list_barcode.stopRefresh();
				list_barcode.stopLoadMore();
				ToastUtil.toastCenter(InventoryTaskBarcodePreviewActivity.this,
						(String) msg.obj);
				break;
			case 16:// 上一次已加载全部数据
				// Load-more is switched off before the all-loaded message is shown.
				onLoad(false);
				ToastUtil
						.toastCenter(
								InventoryTaskBarcodePreviewActivity.this,
								InventoryTaskBarcodePreviewActivity.this
										.getString(R.string.all_loaded));
				break;
			case 3:
				list_barcode.stopRefresh();
				list_barcode.stopLoadMore();
				ToastUtil.toastCenter(InventoryTaskBarcodePreviewActivity.this,
						msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back redirects to the task details screen with the taskname, instead of the default back
		// behaviour.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("taskname", taskname);
		RedirectUtil.redirect(this, AllInventoryTaskDetailsActivity.class,
				data, true);
	}

}
