/*
 * Shows a paged list of inventory tasks fetched through RequestAllInventoryTaskServer and opens
 * the details screen for a task, either when a row is tapped or when a task name is typed and
 * Enter is pressed. List pages come back through the handler handle and name lookups through
 * handle_edit. The two fields first (the offset) and task_list are shared by pull-to-refresh,
 * load-more and the page handler. Constants.slipButtonStatus decides whether the custom
 * KeyboardView or the system soft keyboard serves the name field.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryTaskListAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.InventoryTask;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.RequestAllInventoryTaskServer;
import com.veltania.barandroid.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InventoryTaskListActivity extends Activity implements XListView.IXListViewListener {

	private EditText taskname_edit;
	private XListView list_task;
	private InventoryTaskListAdapter adapter;
	private AlertDialog alertDialog;
	
	/**
	 * Offset sent with every request; after each page it is set to the number of tasks held, and
	 * refresh sets it back to 0.
	 */
	private int first = 0;
	/**
	 * A null value means no page has arrived yet, and handle uses that to choose between building
	 * a new adapter and appending to the list.
	 */
	private ArrayList<InventoryTask> task_list = new ArrayList<InventoryTask>();
	private RequestAllInventoryTaskServer server_;
	
	private KeyboardView keyboard;
	/**
	 * Set on the first scroll state change; until then, clicking the name field in system keyboard
	 * mode does not toggle the soft input.
	 */
	private boolean firstIn = false;
	private LinearLayout mainLayout;
	private RelativeLayout back_to;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_task_list);
		ExitApplication.getInstance().addActivity(this);
		// 初始化控件
		initView();
		// 初始化数据
		initData();
		// 初始化按钮
		initMainBtns();
	}
	
	private void initView(){
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		taskname_edit = (EditText) findViewById(R.id.taskname_edit);
		list_task = (XListView) findViewById(R.id.list_task);
		list_task.setPullLoadEnable(true);
		list_task.setXListViewListener(this);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
	}
	
	private void initData(){
		// Nulled so that the first page response takes the branch that creates the adapter,
		// instead of appending to the initializer's empty list.
		task_list = null;
		server_ = new RequestAllInventoryTaskServer();
		// Asks for 15 tasks starting at offset first with a null name, so no name filter is
		// applied; the result arrives in handle.
		server_.findInventoryTask(this, handle, 2, first, 15, null);
		// The loading dialog opens after the request; each message in either handler dismisses it.
		alertDialog = Loading.alertDialogCenter(this);
	}
	
	private void initMainBtns(){
		/**点击任务跳转到任务详情*/
		list_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Map<String, Object> data = new HashMap<String, Object>();
				if(task_list == null){
					return;
				}
				// Rows are offset by one, so the row at position 1 reads task_list index 0.
				data.put("taskname", task_list.get(position-1).getTaskname());
				RedirectUtil.redirect(InventoryTaskListActivity.this, AllInventoryTaskDetailsActivity.class, data, true);
				System.out.println("我点了"+(position-1));
			}
			
		});
		
		/**输入任务号回车查询*/
		taskname_edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					String task_name_e = taskname_edit.getText().toString();
					// Empty input sends no query; the field is cleared and refocused 200 ms later.
					if(task_name_e.equals("")||task_name_e == null){
						System.out.println("请输入任务号！");
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								taskname_edit.setText("");
								taskname_edit.setFocusable(true);
								taskname_edit.setFocusableInTouchMode(true);
								taskname_edit.requestFocus();
							}
						}, 200);
					}else{
						// Uses handle_edit, so a hit opens the details screen rather than adding
						// to the list.
						server_.findInventoryTask(InventoryTaskListActivity.this, handle_edit, 2, first, 15, task_name_e);
						alertDialog = Loading.alertDialogCenter(InventoryTaskListActivity.this);
					}
				}
				// Returning false lets the EditText still process the key itself.
				return false;
			}
		});
		
		/**隐藏软键盘*/
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				keyboard.setVisibility(View.GONE);
			}
		});

		// In virtual mode, touching the field shows the custom keyboard; otherwise that keyboard
		// stays hidden and a click toggles the system soft input.
		if(Constants.slipButtonStatus)//虚拟
		{
			taskname_edit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}else{
			keyboard.setVisibility(View.GONE);
			taskname_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(firstIn){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});
		}
		
		/**监听列表是否滑动*/
		list_task.setOnScrollListener(new AbsListView.OnScrollListener() {
	  		
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		firstIn = true;
        		System.out.println(firstIn);
        	}
        	
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,
        			int visibleItemCount, int totalItemCount) {
        		
        	}
        });
        
		/**返回按钮*/
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v){
				RedirectUtil.redirect(InventoryTaskListActivity.this, MainFuncActivity.class, true);
			}
		});
	}
	
	/**物理返回按钮，跳转到主功能页*/
	@Override
	public void onBackPressed(){
		RedirectUtil.redirect(InventoryTaskListActivity.this, MainFuncActivity.class, true);
	}
	
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg){
			alertDialog.dismiss();
			switch (msg.what) {
			// Codes 3 and 21 only stop the pull indicators and show a toast; for 21 the text comes
			// from msg.obj.
			case 3:
				list_task.stopRefresh();
				list_task.stopLoadMore();
				ToastUtil.toastCenter(InventoryTaskListActivity.this, getString(R.string.itl_1));
				break;
			case 21:
				list_task.stopRefresh();
				list_task.stopLoadMore();
				ToastUtil.toastCenter(InventoryTaskListActivity.this, (String) msg.obj);
				break;
			case 19:
				// The first page after start or refresh replaces the adapter; later pages are
				// appended and the adapter is notified.
				if(task_list == null){
					task_list = (ArrayList<InventoryTask>) msg.obj;
					adapter = new InventoryTaskListAdapter(InventoryTaskListActivity.this, task_list);
					list_task.setAdapter(adapter);
				}else{
					ArrayList<InventoryTask> loadedTasks = (ArrayList<InventoryTask>) msg.obj;
					for (InventoryTask inventoryTask : loadedTasks) {
						task_list.add(inventoryTask);
					}
					adapter.notifyDataSetChanged();
				}
				if(task_list != null){
					// The offset becomes the count of tasks held, so the next onLoadMore continues
					// after them.
					first = task_list.size();
				}
				// Example: a first page of 15 gives first = 15, which keeps load-more on; a first
				// page of 10 gives 10 and turns it off. Code 16 also turns it off.
				if(first >= 15){
					onLoad(true);
				}else{
					onLoad(false);
				}
				break;
			// Code 16 disables pull-load and reports that everything is loaded.
			case 16:
				onLoad(false);
				ToastUtil.toastCenter(InventoryTaskListActivity.this, getString(R.string.all_loaded));
				break;
			default:
				break;
			}
		}
	};

	private Handler handle_edit = new Handler(){
		@Override
		public void handleMessage(Message msg){
			alertDialog.dismiss();
			switch (msg.what) {
			case 3:
				// After a failed lookup, the field is cleared and refocused 200 ms later so the
				// next name can be typed, while the server text is toasted.
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						taskname_edit.setText("");
						taskname_edit.setFocusable(true);
						taskname_edit.setFocusableInTouchMode(true);
						taskname_edit.requestFocus();
					}
				}, 200);
				ToastUtil.toastCenter(InventoryTaskListActivity.this, (String) msg.obj);
				break;
			case 21:
				ToastUtil.toastCenter(InventoryTaskListActivity.this, (String) msg.obj);
				break;
			case 19:
				ArrayList<InventoryTask> task_list_edit= new ArrayList<InventoryTask>();
				task_list_edit = (ArrayList<InventoryTask>) msg.obj;
				
				Map<String, Object> data = new HashMap<String, Object>();
				// Only the name of the first returned task is passed to the details screen.
				data.put("taskname", task_list_edit.get(0).getTaskname());
				RedirectUtil.redirect(InventoryTaskListActivity.this, AllInventoryTaskDetailsActivity.class, data, true);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
		// Together with task_list = null, this makes the reply rebuild the list from offset 0.
		first = 0;
		task_list = null;
		server_.findInventoryTask(this, handle, 2, first, 15, null);
	}
	
	@Override
	public void onLoadMore() {
		// Continues from the current offset; with 15 tasks held, the request starts at 15 and the
		// reply is appended.
		server_.findInventoryTask(this, handle, 2, first, 15, null);
	}
	
	//数据加载完成后的处理
	private void onLoad(Boolean Loadmore) {
		list_task.stopRefresh();
		list_task.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
		" HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		list_task.setRefreshTime(str);
		list_task.setPullLoadEnable(Loadmore);
	}
}
