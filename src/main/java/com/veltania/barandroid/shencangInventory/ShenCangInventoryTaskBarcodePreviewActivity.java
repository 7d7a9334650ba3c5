/*
 * Shows the barcode rows of one inventory task with a finished/total progress line, loading them
 * in pages inside a pull-to-refresh XListView. onCreate reads taskName, taskid, cbarcode and
 * selectBarcode from the intent and, only when taskName and taskid are both present, sends the
 * first request and installs the row click listener. requestTaskBarcodeDetailHandler replaces or
 * extends taskdBarcodeDetailList, rebuilds the adapter, recounts progress and sets first for
 * onLoadMore. Tapping an unfinished row and pressing back both redirect to
 * ShenCangAllInventoryTaskDetailsActivity with the task values.
 */
package com.veltania.barandroid.shencangInventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryTaskBarcodeListAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.TaskBarcodeinfo;
import com.veltania.barandroid.server.RequestInventoryTaskBarcodeDetail;
import com.veltania.barandroid.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示预加载商品的具体库位
 *
 */
public class ShenCangInventoryTaskBarcodePreviewActivity extends Activity implements XListView.IXListViewListener{
	private RelativeLayout back;
	/**
	 * Barcode passed in by the caller; stored as null when absent or empty, so onBackPressed
	 * leaves it out.
	 */
	private String selectBarcode;
	private XListView listView;
	private AlertDialog loadingDialog;
	private RequestInventoryTaskBarcodeDetail requestTaskBarcodeDetailServer;
	private TextView progress;
	private InventoryTaskBarcodeListAdapter adapter;
	/**
	 * Rows loaded so far; 0 tells the handler that the incoming page replaces the rows rather than
	 * extending them.
	 */
	private int first = 0;
	private String taskName;
	/**
	 * The first page's list object is kept here and later pages are added into it.
	 */
	private List<TaskBarcodeinfo> taskdBarcodeDetailList;
	private Handler requestTaskBarcodeDetailHandler = new MyHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			// Every reply closes the loading dialog first, including replies to refresh and
			// load-more, which do not open one.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 19:
				List<TaskBarcodeinfo> pageList = (List<TaskBarcodeinfo>)msg.obj;

				// A null or empty page leaves the rows, progress, first and the pull-to-load
				// switch as they were.
				if (pageList == null || pageList.isEmpty()) {

				}  else {
					// A load-more page is appended to the earlier rows; a first page or refresh
					// replaces them.
					if (first == 0 || taskdBarcodeDetailList == null) {
						taskdBarcodeDetailList = pageList;
					} else {
						taskdBarcodeDetailList.addAll(pageList);
					}
					// A new adapter is built and set for every non-empty page.
					adapter = new InventoryTaskBarcodeListAdapter(ShenCangInventoryTaskBarcodePreviewActivity.this, (ArrayList<TaskBarcodeinfo>)taskdBarcodeDetailList);
					listView.setAdapter(adapter);
					// Progress is counted over all rows loaded so far.
					progress.setText(getInventoryProgress(taskdBarcodeDetailList));
					if (taskdBarcodeDetailList != null) {
						// first is set from the number of rows loaded so far, so the next page
						// offset is cumulative.
						first = taskdBarcodeDetailList.size();
					}
					// Here the page size decides: pages of 15 then 6 rows leave pull-to-load on
					// after the first and turn it off after the second.
					if (pageList.size()>=15) {
						onLoad(true);
					} else {
						onLoad(false);
					}
				}
				
				break;
			case 3:
				// Failures only stop the indicators and show the returned text; rows, first and
				// pull-to-load are kept.
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.toastCenter(ShenCangInventoryTaskBarcodePreviewActivity.this, msg.obj.toString());
				
				
				break;
			case 21:
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.toastCenter(ShenCangInventoryTaskBarcodePreviewActivity.this, msg.obj.toString());
				
				break;
				
			case 16:
				
				ToastUtil.toastCenter(ShenCangInventoryTaskBarcodePreviewActivity.this, getString(R.string.all_loaded));
			default:
				break;
			}
		}

	};
	/**
	 * Only carried through to onBackPressed.
	 */
	private String cbarcode;
	/**
	 * Passed on by both redirects, and required together with taskName before any request is sent.
	 */
	private String taskid;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_task_barcode_preview_shencang);
		back = (RelativeLayout) findViewById(R.id.back);
		progress = (TextView) findViewById(R.id.progress);
		listView = (XListView) findViewById(R.id.listView);
		// Pull-to-load starts off and is turned on only when a full page of 15 arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		Intent intent = getIntent();
		selectBarcode = intent.getStringExtra("selectBarcode");
		taskName = intent.getStringExtra("taskName");
		cbarcode = intent.getStringExtra("cbarcode");
		taskid = intent.getStringExtra("taskid");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		if (selectBarcode == null || selectBarcode.isEmpty()) {
			selectBarcode = null;
		}
		
		// Without taskName or taskid no request is sent and no click listener is set, so the list
		// stays empty.
		if (taskName==null || taskid ==null) {
			
		} else {
			loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskBarcodePreviewActivity.this);
			requestTaskBarcodeDetailServer = new RequestInventoryTaskBarcodeDetail();
			// Requests the first page with first = 0; the reply goes to
			// requestTaskBarcodeDetailHandler.
			requestTaskBarcodeDetailServer.findInventoryTask(ShenCangInventoryTaskBarcodePreviewActivity.this, requestTaskBarcodeDetailHandler, taskName, first, 15, null, false);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position is shifted by one before indexing, so position 1
					// selects the first barcode row.
					TaskBarcodeinfo taskBarcodeinfo = taskdBarcodeDetailList.get(position-1);
					// Finished rows are refused, and only an unfinished row's barcode is sent on
					// as barcodeString.
					if (taskBarcodeinfo.isFinash()) { 
						ToastUtil.toastCenter(ShenCangInventoryTaskBarcodePreviewActivity.this, "请选择未盘点库位！");
					} else {
						String barcodeString = taskBarcodeinfo.getBarcode();
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("barcodeString", barcodeString);	
						data.put("taskName", taskName);
						data.put("taskid", taskid);
						RedirectUtil.redirect(ShenCangInventoryTaskBarcodePreviewActivity.this, ShenCangAllInventoryTaskDetailsActivity.class, data, true);
					}
				}
			});
		}

		
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onBackPressed() {
		// Returns to the details screen with the values received, adding barcodeString only when a
		// non-empty one was passed in.
		Map<String, Object> data = new HashMap<String, Object>();
		if (selectBarcode !=null) {
			data.put("barcodeString", selectBarcode);
		}
		data.put("taskName", taskName);
		data.put("cbarcode", cbarcode);
		data.put("taskid", taskid);
		RedirectUtil.redirect(this, ShenCangAllInventoryTaskDetailsActivity.class, data, true);
	}


	@Override
	public void onRefresh() {
		// Resetting first makes the handler replace the rows with the new first page instead of
		// adding to them.
		first = 0;
		requestTaskBarcodeDetailServer = new RequestInventoryTaskBarcodeDetail();
		requestTaskBarcodeDetailServer.findInventoryTask(ShenCangInventoryTaskBarcodePreviewActivity.this, requestTaskBarcodeDetailHandler, taskName, first, 15, null, false);
	}


	@Override
	public void onLoadMore() {
		// Requests rows from first, which the handler set to the number already loaded.
		requestTaskBarcodeDetailServer = new RequestInventoryTaskBarcodeDetail();
		requestTaskBarcodeDetailServer.findInventoryTask(ShenCangInventoryTaskBarcodePreviewActivity.this, requestTaskBarcodeDetailHandler, taskName, first, 15, null, false);
	}
	private void onLoad(Boolean Loadmore) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The time format is padded with a space on each side, giving text such as " 14:05:09 ".
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
		listView.setPullLoadEnable(Loadmore);
	}
	
	/**
	 * Counts rows whose isFinash is true against all loaded rows: 20 rows with 7 finished give
	 * "7/20", and a null list gives an empty string.
	 */
	private String getInventoryProgress(List<TaskBarcodeinfo> taskBarcodeInfoList) {
		String progressString = "";
		int alreadyInventory = 0;
		if (taskBarcodeInfoList == null ) {
			
		} else {
			for(int i=0;i<taskBarcodeInfoList.size();i++) {
				TaskBarcodeinfo taskBarcodeInfo = taskBarcodeInfoList.get(i);
				if (taskBarcodeInfo.isFinash()) {
					alreadyInventory++;
				}
			}
		
			progressString = String.valueOf(alreadyInventory) + "/" + taskBarcodeInfoList.size();
		}
		return progressString;
	}
	
	
	
}
