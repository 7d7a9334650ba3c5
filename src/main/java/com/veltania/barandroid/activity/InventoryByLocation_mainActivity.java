/*
 * Runs a stock count for one storage location: scanning a code in the edit box finds the matching
 * task lines, whose comma-separated cbarcode list holds that code, and copies them into task_p for
 * editing in the list. When a scan matches no line, a lookup offers to add new goods. The next_no
 * button creates the count task on the server if needed, then backfills taskdid values, then saves
 * changed attributes or new goods, then completes the shown lines, with each step chained through
 * a Handler callback. Two lists are shared throughout: taskdetail holds every line of the
 * location, and task_p holds only the lines currently shown.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryTaskAdapter;
import com.veltania.barandroid.adapter.NewgoodsAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.model.Taskdid_attr;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CompleteInventoryTaskServer;
import com.veltania.barandroid.server.RequestGoodsNamebyCbarcodeServer;
import com.veltania.barandroid.server.RequestGoodsQuantityToZerobyBarcodeServer;
import com.veltania.barandroid.server.RequestInventoryTaskDetailServer;
import com.veltania.barandroid.server.SaveAttributeServer;
import com.veltania.barandroid.server.addInventoryTaskServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 按库位盘点主页面
 *
 */
public class InventoryByLocation_mainActivity extends Activity{
	
	/**
	 * Root layout; tapping it hides both the system soft keyboard and the custom keyboard view.
	 */
	private LinearLayout mainLayout;
	/** 标题返回 */
	private RelativeLayout back_to;
	/** 库位编码 或 商品编码 */
	private EditText goodcode_edit;
	/** 最近一次扫描的编码 */
	private String goodcode_e;
	/** 保存 or 下一个 */
	private Button next_no;
	/** 商品列表 */
	private ListView task_list;
	
	/** 盘点接收集合 */
	private ArrayList<Taskdetail> taskdetail;
	/**
	 * Copies of the taskdetail lines that match the last scan (or new goods picked for adding);
	 * this is the adapter's data and is what gets submitted by next_no.
	 */
	private ArrayList<Taskdetail> task_p;
	/** 标识是否为创建任务 true:是  false:否 */
	private boolean creatTask = false;
	/** 软键盘 */
	private KeyboardView keyboard;
	/** 根据条码显示商品所有信息  */
	private RequestGoodsNamebyCbarcodeServer cbarcodeServer = new RequestGoodsNamebyCbarcodeServer();
	/** 取得条码相关的商品接收信息 条码需要 */
	private Handler handle_cbarcode = new Handler() {
		// The loading dialog is dismissed first for every message code, since findgoods is always
		// started together with a loading dialog.
		public void handleMessage(Message msg) {
			alertDialog_loading.dismiss();
			switch (msg.what) {
			case 19:
				@SuppressWarnings("unchecked")
				ArrayList<Taskdetail> task_q = (ArrayList<Taskdetail>) msg.obj;
				// The looked-up goods have no barcode of their own here, so the first task line's
				// barcode is stamped on them; the add path later relies on it.
				task_q.get(0).setBarcode(taskdetail.get(0).getBarcode());
				ArrayList<Taskdetail> task_q_2 = new ArrayList<Taskdetail>();
				task_q_2.add(task_q.get(0));
				/** 显示商品 */
				list_adapter = new InventoryTaskAdapter(
						InventoryByLocation_mainActivity.this, task_q_2, task_list);
				task_list.setAdapter(list_adapter);
				// Only the first looked-up item is shown in the list, but the whole result list
				// goes to the confirm dialog so that addTask can offer every candidate.
				taskFinish2(true,false,false, task_q);
				goodcode_edit.setText("");
				break;
				
			case 3:
				goodcode_edit.setText("");
				Tools.getFocus(goodcode_edit);
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this, (String) msg.obj);
				break;
			case 21:
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, (String) msg.obj);
				break;
			}
		};
	};
		
	/** 创建盘点任务返回 */
	private Handler handle_add = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				alertDialog_loading.dismiss();
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, getString(R.string.iblm_1));
				break;
			case 19:
				// The payload is a String array holding the new task name at index 0 and the task
				// id at index 1; both are written into every line of taskdetail and task_p.
				String[] task_n = (String[]) msg.obj;
				task_n = (String[]) task_n;
				for (int i = 0; i < taskdetail.size(); i++) {
					taskdetail.get(i).setTaskname(task_n[0]);
					taskdetail.get(i).setTaskid(task_n[1]);
				}
				for (int i = 0; i < task_p.size(); i++) {
					task_p.get(i).setTaskname(task_n[0]);
					task_p.get(i).setTaskid(task_n[1]);
				}
				/** 查询任务任务商品是新增的还是原有的 */
				Taskdetail task_p_0 = task_p.get(0);
				if(task_p_0.getIspdadd().equals("1"))
				{
					checkNewAttr(task_p);
				}else
				{
					req_sid_server.getInventoryTaskDetail(InventoryByLocation_mainActivity.this,
							handle_taskid, task_p_0.getBarcode(), task_p_0.getTaskid(),
							task_p_0.getTaskname(), task_p_0.getCbarcode(), 0);
				}
				// Marks the task as created so the next press of next_no skips
				// addInventoryTaskServer.
				creatTask = true;
				break;
			case 21:
				alertDialog_loading.dismiss();
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, msg.obj.toString());
				break;
			}
		};
	};

	/** 查询任务明细 */
	private RequestInventoryTaskDetailServer req_sid_server;
	/** 任务明细返回，回填taskdid */
	private Handler handle_taskid = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				alertDialog_loading.dismiss();
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, getString(R.string.iblm_2));
				break;
			case 19:
				// Each returned detail carries a stockinfoid and a taskdid; a line takes the
				// taskdid of the detail whose stockinfoid equals its own.
				ArrayList<Taskdetail> task_p_did = (ArrayList<Taskdetail>) msg.obj;
				for(Taskdetail t_did :task_p_did)
				{
					// Finished lines in taskdetail keep their taskdid.
					for(int i = 0 ; i < taskdetail.size() ;i++)
					{
						if(taskdetail.get(i).getFinish() !=true)
						{
							if(taskdetail.get(i).getStockinfoid().equals(t_did.getStockinfoid()))
							{
								taskdetail.get(i).setTaskdid(t_did.getTaskdid());
							}
						}
					}
					// Lines with new attributes are skipped because they get their taskdid from
					// the attribute save in saveHandler.
					for(int i = 0 ;i < task_p.size()  ;i++)
					{
						if(task_p.get(i).isAttr_new() != true)
						{
							if(task_p.get(i).getStockinfoid().equals(t_did.getStockinfoid()))
							{
								task_p.get(i).setTaskdid(t_did.getTaskdid());
							}
						}
					}
			}
				// Continues the chain: save attributes or new goods, or complete the lines
				// directly.
				checkNewAttr(task_p);
				break;
				
			case 21:
				alertDialog_loading.dismiss();
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, (String) msg.obj);
				break;
			}
		};
	};
	
	private CompleteInventoryTaskServer completeServer;
	/**
	 * Receives the completeTesks result, either straight from checkNewAttr or after saveHandler
	 * has finished its save.
	 */
	private Handler handle = new Handler() {
		@SuppressWarnings({ "unchecked", "unused" })
		public void handleMessage(Message msg) {
			alertDialog_loading.dismiss();
			switch (msg.what) {
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(InventoryByLocation_mainActivity.this,
							getString(R.string.Inventory_failure));
				} else {
					ToastUtil.toastCenter(InventoryByLocation_mainActivity.this,
							msg.obj.toString());
				}
				break;
			case 19:

				// On code 19 the payload is a String map whose "taskstatus" entry decides whether
				// the whole task is closed.
				HashMap<String, String> taskdid_map_ = new HashMap<String, String>();
				taskdid_map_ = (HashMap<String, String>) msg.obj;
				// Each shown line replaces the taskdetail entry with the same id; it is marked
				// finished and moved to the end of taskdetail.
				for (int j = 0; j < task_p.size(); j++)
				{
					Taskdetail t_f = task_p.get(j);
					for (int i = 0; i < taskdetail.size(); i++) {
						if (taskdetail.get(i).getId() == t_f.getId()) {
							t_f.setFinish(true);
							taskdetail.remove(i);
							taskdetail.add(t_f);
						}
					}
				}
				// For any status other than "3" the screen is cleared for the next scan; for "3"
				// the finish dialog opens, and its submit returns to InventoryByLocationActivity.
				if(!taskdid_map_.get("taskstatus").equals("3"))
				{
					CleanData();
					task_p.clear();
					list_adapter.notifyDataSetChanged();
					Tools.getFocus(goodcode_edit);
					ToastUtil.toastCenter(
							InventoryByLocation_mainActivity.this,
							getString(R.string.inventory_success));
				}else
				{
					taskFinish2(false,true,false,null);
				}
				break;
			case 21:
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this,
						msg.obj.toString());
				break;
				/** 修改成功待回传任务表示 */
			case 528:
					HashMap<String, String> taskdid_map = new HashMap<String, String>();
					taskdid_map = (HashMap<String, String>)msg.obj;
				// Each numeric key is parsed as an index into task_p; "taskstatus" and
				// "resultMessage_rm" are skipped. The map is also read for the "resultMessage_rm"
				// text shown below.
				for (String id: taskdid_map.keySet())
				{
					if (!TextUtils.isDigitsOnly(id))
					{
						continue;
					}
					// Example: keys "0" and "2" mark task_p[0] and task_p[2] finished, give each
					// the returned taskdid, renumber its id to the current taskdetail size and
					// append a copy to taskdetail.
					int id_ = Integer.valueOf(id);
					task_p.get(id_).setFinish(true);
					task_p.get(id_).setTaskdid(taskdid_map.get(id));
					task_p.get(id_).setId(taskdetail.size());
					taskdetail.add(newTaskdetail(task_p.get(id_)));
				}
				// The lines the server did not accept stay in a new task_p and are redisplayed, so
				// the user can retry only those.
				ArrayList<Taskdetail> task_p_part = new ArrayList<Taskdetail>();
				for(Taskdetail task_f :task_p)
				{
					if(task_f.getFinish()==false)
					{
						task_p_part.add(task_f);
					}
				}
				task_p = task_p_part;
				list_adapter = new InventoryTaskAdapter(
						InventoryByLocation_mainActivity.this, task_p, task_list);
				task_list.setAdapter(list_adapter);
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, taskdid_map.get("resultMessage_rm"));
				break;
			}
		};
	};

	// 确认弹出框 add:新增商品 finish:盘点完成 toZero:剩余商品清零
	private void taskFinish2(Boolean add,
							 final Boolean finish,
							 final Boolean toZero,final ArrayList<Taskdetail> task_list)
	{
		// Shared by three flows, each chosen by one flag: add confirms adding scanned goods (and
		// needs task_list), finish reports the task done, and toZero asks to zero the remaining
		// goods.
		String str = null;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();

		// add and toZero use the layout with a cancel button; finish uses goods_confirm2, which
		// only the submit button is looked up in.
		if(add ||toZero)
		{
			window.setContentView(R.layout.goods_confirm);
		}
		if(finish)
		{
			window.setContentView(R.layout.goods_confirm2);
		}
		// 设置window背景
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);

		// The message is the scanned cbarcode plus the barcode of the first looked-up item, with
		// surrounding text from string resources.
		if(add)
		{
			str = getString(R.string.iblm_3)+ task_list.get(0).getCbarcode() + getString(R.string.iblm_4)+
					task_list.get(0).getBarcode() + getString(R.string.itd_7);
			Button cancel = (Button) window.findViewById(R.id.cancel);
			cancel.setText(getString(R.string.cancel));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CleanData();
					alertDialog.dismiss();
				}
			});
			submit.setText(getString(R.string.add));
		}
		if(finish  )
		{
			str = getString(R.string.itd_8);
		}
		if(toZero)
		{
			// The prompt names the barcode of the first task line, which the zeroing request also
			// uses.
			str = getString(R.string.itd9) + taskdetail.get(0).getBarcode() + getString(R.string.itd_10);
			Button cancel = (Button) window.findViewById(R.id.cancel);
			cancel.setText(R.string.NO);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CleanData();
					alertDialog.dismiss();
				}
			});
			submit.setText(getString(R.string.itd_11));

		}


		TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
		tv_number.setText(str);


		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For add, the looked-up items are copied into task_p with taskdetail[0]'s task
				// id, name and barcode and ispdadd "1", and then addTask lets the user pick one to
				// create.
				if(add)
				{
					next_no.setText(getString(R.string.next_whitem));
					task_p.clear();
					Taskdetail t_0 = taskdetail.get(0);
					for (int i = 0; i < task_list.size(); i++) {
						task_list.get(i).setTaskid(t_0.getTaskid());
						task_list.get(i).setTaskname(t_0.getTaskname());
						task_list.get(i).setBarcode(t_0.getBarcode());
						task_list.get(i).setIspdadd("1");
						task_p.add(newTaskdetail(task_list.get(i)));
					}
					addTask(task_p);
				}
				if(finish)
				{
					RedirectUtil.redirect(
							InventoryByLocation_mainActivity.this,
							InventoryByLocationActivity.class, true);
				}
				// The zeroing request covers the whole task identified by the first task line;
				// handle_toZero gets the result.
				if (toZero){
					RequestGoodsQuantityToZerobyBarcodeServer toZeroServer = new RequestGoodsQuantityToZerobyBarcodeServer();
					toZeroServer.toZeroTesks(InventoryByLocation_mainActivity.this,
							handle_toZero, taskdetail.get(0).getTaskid(),
								taskdetail.get(0).getTaskname(), taskdetail.get(0).getBarcode());
					alertDialog_loading = Loading.alertDialogCenter(InventoryByLocation_mainActivity.this);
				}
					// The confirm dialog closes after any of the three actions.
					alertDialog.dismiss();
			}
		});

	}
		/** 条码盘点清零任务返回  */
	private Handler handle_toZero = new Handler() {
		// On code 19 every unfinished line is marked finished with doneamount "0", to match the
		// server-side zeroing, before the finish dialog opens.
		public void handleMessage(Message msg) {
			alertDialog_loading.dismiss();
			switch (msg.what) {
			case 19:
				String obj = (String) msg.obj;
				for (int i_ = 0 ; i_ < taskdetail.size();i_++)
				{
					Taskdetail tkd = taskdetail.get(i_);
					if(!tkd.getFinish())
					{
						taskdetail.get(i_).setFinish(true);
						taskdetail.get(i_).setDoneamount("0");
					}
				}
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this,getString(R.string.itd_4));

				taskFinish2(false,true,false,null);
				break;
				
			case 3:
				ToastUtil.toastCenter(InventoryByLocation_mainActivity.this, getString(R.string.itd_5));
				break;
			case 21:
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this, (String) msg.obj);
				break;
			}
		};
	};

	/** 盘点任务列表 */
	private InventoryTaskAdapter list_adapter;

	/** 保存属性修改数据 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			alertDialog_loading.dismiss();
			switch (msg.what) {
			case 19:
				@SuppressWarnings("unchecked")
				ArrayList<Taskdid_attr>  back_attr = (ArrayList<Taskdid_attr>) msg.obj;
				// save_attr index i pairs with a returned Taskdid_attr whose id equals i, which
				// gives that line its new taskdid and marks it finished as new goods.
				for(int i = 0 ; i < save_attr.size();i++)
				{
					for(int j = 0 ; j < back_attr.size();j++)
					{
						if(back_attr.get(j).getId()==i)
						{
							save_attr.get(i).setTaskdid(back_attr.get(j).getTaskdid());
						    save_attr.get(i).setAttr_new(false);
							save_attr.get(i).setFinish(true);
							//新建商品值反为 1
							save_attr.get(i).setIspdadd("1");
						}
					}
					// Every line in save_attr, matched or not, is renumbered to the next
					// taskdetail index and appended to taskdetail.
					save_attr.get(i).setId(taskdetail.size());
					taskdetail.add(save_attr.get(i));

				}
				list_adapter.notifyDataSetChanged();
				// Once the attributes are saved, the shown lines are completed; handle processes
				// the result.
				completeServer.completeTesks(
						InventoryByLocation_mainActivity.this, handle, task_p);
				break;
			case 3:
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this, (String) msg.obj);

				break;
			case 21:
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this,
						getString(R.string.ServerError));
				break;
			}
		};
	};

	/** 新商品保存*/
	private Handler saveGoodsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 19:
				@SuppressWarnings("unchecked")
				ArrayList<Taskdid_attr>  back_attr = (ArrayList<Taskdid_attr>) msg.obj;
				// Only the first new item and the first returned taskdid are used, since addTask
				// puts a single picked item into task_p.
				save_newgoods.get(0).setTaskdid(back_attr.get(0).getTaskdid());
				save_newgoods.get(0).setAttr_new(false);
				save_newgoods.get(0).setFinish(true);
				//新建商品值反为 1
				save_newgoods.get(0).setIspdadd("1");
				save_newgoods.get(0).setId(taskdetail.size());
				taskdetail.add(save_newgoods.get(0));
				CleanData();
				ToastUtil.toastCenter( InventoryByLocation_mainActivity.this,
						getString(R.string.itd_1));
				alertDialog_loading.dismiss();
				// The button label is recomputed because taskdetail just gained a finished line.
				if(check_End(taskdetail))
				{
					next_no.setText(getString(R.string.next_whitem));
				}else
				{
					next_no.setText(getString(R.string.next_goods));
				}
				break;
			case 3:
				alertDialog_loading.dismiss();
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this, (String) msg.obj);

				break;
			case 21:
				alertDialog_loading.dismiss();
				ToastUtil.toastCenter(
						InventoryByLocation_mainActivity.this,
						getString(R.string.ServerError));
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_by_location_main);
		ExitApplication.getInstance().addActivity(this);
		// initView must run before initData, because initData sets the adapter and button text on
		// views that initView finds.
		initView();
		initData();
		initMainBtns();
		goodcode_edit.setText("");
		Tools.getFocus(goodcode_edit);
	}

	
	/** 初始化控件 */
	private void initView() {
		previewlist = (RelativeLayout) findViewById(R.id.previewlist);
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		goodcode_edit = (EditText) findViewById(R.id.goodcode_edit);
		goodcode_edit.setOnKeyListener(onKey);
		next_no = (Button) findViewById(R.id.next_no);
		task_list = (ListView) findViewById(R.id.task_list);
		task_list.setDividerHeight(0);
		keyboard = (KeyboardView)findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
	}


	@SuppressWarnings("unchecked")
	private void initData() {
		/** 接收传递的数据 盘点任务数据 */
		taskdetail = new ArrayList<Taskdetail>();
		task_p = new ArrayList<Taskdetail>();
		intent = getIntent();
		// A "taskdetailList_f" extra takes precedence; otherwise the creatTask flag and
		// "taskdetailList_p" are read.
		if(intent.getSerializableExtra("taskdetailList_f")!=null)
		{
			taskdetail = (ArrayList<Taskdetail>) intent
					.getSerializableExtra("taskdetailList_f");
		}else
		{
			if(intent.getStringExtra("creatTask")!=null)
		{
			String jp = intent.getStringExtra("creatTask");
			System.out.println(jp+"*************");
			if(jp.equals("t")){
				creatTask = true;
			}
		}
		taskdetail = (ArrayList<Taskdetail>) intent
				.getSerializableExtra("taskdetailList_p");
		}
		/** 保存清点完成的任务 */
		completeServer = new CompleteInventoryTaskServer();
		// A "task_p" extra restores the lines that were on display, with a fresh adapter.
		if(intent.getSerializableExtra("task_p")!=null)
		{
			task_p = (ArrayList<Taskdetail>) intent.getSerializableExtra("task_p");
			list_adapter = new InventoryTaskAdapter(
					InventoryByLocation_mainActivity.this, task_p, task_list);
			task_list.setAdapter(list_adapter);
		}

		if(check_End(taskdetail))
		{
			next_no.setText(getString(R.string.next_whitem));
		}else
		{
			next_no.setText(getString(R.string.next_goods));
		}
		req_sid_server = new RequestInventoryTaskDetailServer();
	}

	/** 检查盘点是否结束
	 *
	 */
	private Boolean check_End(ArrayList<Taskdetail> task_bar2) {
		// Counts the distinct cbarcode values among unfinished lines, stopping at two. Example:
		// unfinished cbarcodes "A","A","B" give i=2 and return false; only "A" unfinished returns
		// true when task_p is empty or task_p[0] is unfinished; no unfinished line returns true.
		int i = 0;
		String cbarcode_ = null;
		for (int t = 0; t < task_bar2.size(); t++) {
			if (!task_bar2.get(t).getFinish()) {
				if (cbarcode_ == null) {
					cbarcode_ = task_bar2.get(t).getCbarcode();
					i++;
				} else {
					if (!cbarcode_.equals(task_bar2.get(t).getCbarcode())) {
						i = i + 1;
						break;
					}
				}
			}
		}
		System.out.println(i+"");
		// Callers show next_whitem when this returns true and next_goods when it returns false.
		return i >= 2 ? false : i == 1 ? (task_p.isEmpty() ? true: task_p.get(0).getFinish()==false?true:false) : true;
	}
	
	/** 首页刷新商品列表或点击下一项 */
	private void initMainBtns() {
		
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
					InventoryByLocation_mainActivity.this.onBackPressed();
			}
		});
		next_no.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// With nothing shown, the button offers to zero the remaining goods instead of
				// saving.
				if(task_p ==null || task_p.size() == 0)
				{
					taskFinish2(false,false,true,null);
				}
				else
				{
					// Takes the adapter's current data so that amounts typed into the list are
					// included.
					task_p = list_adapter.getData();
					// Every shown line must have a doneamount; one empty amount stops the save
					// with a toast.
					Boolean f = true;
					for (Taskdetail t_p : task_p) {
						if (t_p.getDoneamount().equals("")) {
							f = false;
							ToastUtil.toastCenter(InventoryByLocation_mainActivity.this,
									getString(R.string.enter_inventory_amount));
							break;
						}
					}
					if (f) {
						/** 保存属性  */
						alertDialog_loading = Loading.alertDialogCenter(InventoryByLocation_mainActivity.this);
						// The second argument to getInventoryTask is the line whose data creates
						// the task; handle_add resumes the chain.
						if(creatTask == false)	
						{
							System.out.println("创建任务");
							addInventoryTaskServer add_server = new addInventoryTaskServer();
							add_server.getInventoryTask(InventoryByLocation_mainActivity.this,
									handle_add, taskdetail.get(0),"1");

				        }else
						{
							// Unfinished new goods need no taskdid, so they go straight to saving.
							if(task_p.get(0).getIspdadd().equals("1") && task_p.get(0).getFinish() !=true)
							{
								checkNewAttr(task_p);
							}else
							{
								// A taskdid that is null, empty or the text "null" means the
								// details must be fetched before completing.
								if(task_p.get(0).getTaskdid() ==null ||
										task_p.get(0).getTaskdid().equals("") ||
										task_p.get(0).getTaskdid().equals("null") )
								{
									Taskdetail task_p_0 = task_p.get(0);
									req_sid_server.getInventoryTaskDetail(InventoryByLocation_mainActivity.this,
											handle_taskid, task_p_0.getBarcode(), task_p_0.getTaskid(),
											task_p_0.getTaskname(), task_p_0.getCbarcode(), 0);
								}else
								{
									checkNewAttr(task_p);
								}
							}

						}
					}
				}
			}
		});
		
		previewlist.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				/** 任务预览 */
				Bundle bundle = new Bundle();
				// The preview receives the full line list and the creatTask flag as "t" or "f",
				// and this activity finishes.
				bundle.putSerializable("taskdetailList_main", taskdetail);
				Intent intent_P = new Intent(
						InventoryByLocation_mainActivity.this,
						InventoryByLocation_previewActivity.class);
				if(creatTask == true)
				{
					intent_P.putExtra("creatTask", "t");
				}else
				{
					intent_P.putExtra("creatTask", "f");
				}
				intent_P.putExtras(bundle);
				startActivity(intent_P);
				finish();
			}
		});
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});
		// With the slip-button setting on, touching the edit box shows the custom keyboard;
		// otherwise that keyboard stays hidden.
		if (Constants.slipButtonStatus) {
			goodcode_edit.setOnTouchListener(new View.OnTouchListener() {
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
	
	/** 扫描条码 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 如果是回车键
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only Enter key-down triggers a search; returning false lets the key event
				// continue to other handlers.
				goodcode_e = goodcode_edit.getText().toString();

				// 查询列表中是否有
				boolean b_bar = false;
				// The previous selection is dropped before the search so that task_p holds only
				// matches for this code.
				task_p.clear();
				CleanData();
				// A line matches when any comma-separated part of its cbarcode equals the scanned
				// text exactly; each matching part adds a copy, not the original line.
				for (int i = 0; i < taskdetail.size(); i++) {
					List<String> list_all = Arrays.asList(taskdetail.get(i)
							.getCbarcode().split(","));
					for (String all_ : list_all) {
						if (all_.equals(goodcode_e)) {
							task_p.add(newTaskdetail(taskdetail.get(i)));
							b_bar = true;
						} 
					}
				}

				if (b_bar) {
					goodcode_edit.setText("");
					list_adapter = new InventoryTaskAdapter(
							InventoryByLocation_mainActivity.this, task_p, task_list);
					task_list.setAdapter(list_adapter);
					if(check_End(taskdetail))
					{
						next_no.setText(getString(R.string.next_whitem));
					}else
					{
						next_no.setText(getString(R.string.next_goods));
					}
				}
				else {
					// With no match, the goods are looked up on the server and handle_cbarcode
					// continues; the loading dialog is dismissed there.
					cbarcodeServer.findgoods(InventoryByLocation_mainActivity.this,
							handle_cbarcode, goodcode_e);	
					alertDialog_loading = Loading.alertDialogCenter(InventoryByLocation_mainActivity.this);
				}
			}
			return false;
		}
	};
	
	/** 复制一个任务明细 */
	private Taskdetail newTaskdetail(Taskdetail to)
	{
		// Copies field by field, so edits in task_p don't reach taskdetail until a save handler
		// copies them back; attr_new is not among the copied fields.
		Taskdetail from = new Taskdetail();
		from.setAmount(to.getAmount());
		from.setAttr1(to.getAttr1());
		from.setAttr2(to.getAttr2());
		from.setAttr3(to.getAttr3());
		from.setAttr4(to.getAttr4());
		from.setAttr5(to.getAttr5());
		from.setAttr6(to.getAttr6());
		from.setAttr7(to.getAttr7());
		from.setAttr8(to.getAttr8());
		from.setBarcode(to.getBarcode());
		from.setCbarcode(to.getCbarcode());
		from.setClientname(to.getClientname());
		from.setDoneamount(to.getDoneamount());
		from.setFinish(to.getFinish());
		from.setGoodsid(to.getGoodsid());
		from.setGoodsname(to.getGoodsname());
		from.setId(to.getId());
		from.setIspdadd(to.getIspdadd());
		from.setOuterid(to.getOuterid());
		from.setPropname(to.getPropname());
		from.setStockstatus(to.getStockstatus());
		from.setTaskdid(to.getTaskdid());
		from.setTaskid(to.getTaskid());
		from.setTaskname(to.getTaskname());
		from.setUnit(to.getUnit());
		from.setStockinfoid(to.getStockinfoid());
		// clientid is copied only when it is non-empty.
		if(!TextUtils.isEmpty(to.getClientid()))
		{
			from.setClientid(to.getClientid());
		}
		return from;
	}
	
	
	private void CleanData()
	{
		// Resets the scan box, the shown lines and the list adapter, then recomputes the button
		// label.
		goodcode_edit.setText("");
		if(task_p != null || task_p.isEmpty()   )
		{
			task_p.clear();
			task_list.setAdapter(null);
		}
		if(check_End(taskdetail))
		{
			next_no.setText(getString(R.string.next_whitem));
		}else
		{
			next_no.setText(getString(R.string.next_goods));
		}
	}
	// 返回按库位盘点页面
	@Override
	public void onBackPressed() {
		// Back always redirects to InventoryByLocationActivity through RedirectUtil.
		RedirectUtil.redirect(InventoryByLocation_mainActivity.this, InventoryByLocationActivity.class, true);
	}
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	// Branches on resultCode, not requestCode: RESULT_OK appends an item, 2 replaces the item
    	// at index "edit_p", and 3 replaces all of task_p with the goods picked in addTask.
    	switch(resultCode){
    	   case RESULT_OK:
    		  Taskdetail newAttributeInfo = (Taskdetail)data.getSerializableExtra("newAttribute");
    		  task_p.add(newAttributeInfo);
    		  list_adapter.notifyDataSetChanged();
    		  ToastUtil.toastCenter(this, getString(R.string.save_local_success));
    		  break;
    	   case 2:
    		   Taskdetail newAttributeInfo_1 = (Taskdetail)data.getSerializableExtra("newAttribute");
    		   // edit_p arrives as a String extra and is parsed as the list position to replace.
    		   int edit_p = Integer.valueOf(data.getStringExtra("edit_p"));
    		   task_p.remove(edit_p);
    		   task_p.add(edit_p, newAttributeInfo_1);
    		   list_adapter.notifyDataSetChanged();
    		   ToastUtil.toastCenter(this,getString(R.string.update_success));
    		   break;
    	   case 3:
    		    Taskdetail newtaskdetail = (Taskdetail)data.getSerializableExtra("newtaskdetail");
    		    // The picked new goods become the only shown line, and the addTask picker dialog
    		    // is closed.
    		    task_p.clear();
    		    task_p.add(newtaskdetail);
				list_adapter = new InventoryTaskAdapter(InventoryByLocation_mainActivity.this,
						task_p, task_list);
				task_list.setAdapter(list_adapter);
    	   		ToastUtil.toastCenter(this,getString(R.string.save_local_success));
    	   		if (alertDialog2 != null){
    	   			alertDialog2.dismiss();
    	   		}
    	   		break;
    	    default:
    	    	break;
    	}
    };
  //检查是否有修改或新建
	private ArrayList<Taskdetail> save_attr;
	private ArrayList<Taskdetail> save_newgoods;
	/**
	 * Splits the lines into two sets: lines with new attributes, which take the first line's task
	 * name and id, and unfinished new goods (ispdadd "1"). A line can be in both sets. Only one
	 * save runs: attributes first, else new goods, else completion directly. Each path ends in
	 * handle via completeTesks, except the new-goods save, which ends in saveGoodsHandler.
	 */
	private void checkNewAttr(ArrayList<Taskdetail> c_task)
	{
		save_attr = new ArrayList<Taskdetail>();
		save_newgoods = new ArrayList<Taskdetail>();
		for(Taskdetail t1: c_task)
		{
			if(t1.isAttr_new())
			{
				t1.setTaskname(c_task.get(0).getTaskname());
				t1.setTaskid(c_task.get(0).getTaskid());
				save_attr.add(t1);
			}
			if(t1.getIspdadd().equals("1") && t1.getFinish() !=true)
			{
				save_newgoods.add(t1);
			}
		}
		if(!save_attr.isEmpty())
		{
			SaveAttributeServer save = new SaveAttributeServer();
			save.saveAttribute(InventoryByLocation_mainActivity.this, saveHandler, save_attr);
		}else if(!save_newgoods.isEmpty())
		{
			SaveAttributeServer save = new SaveAttributeServer();
			save.saveAttribute(InventoryByLocation_mainActivity.this, saveGoodsHandler, save_newgoods);
		}
		else{
			completeServer.completeTesks(InventoryByLocation_mainActivity.this, handle, task_p);
		}
	}
		/** 创建商品 */
		private AlertDialog alertDialog2;
		/** 选择新增商品弹出框
		 */
		private void addTask(final ArrayList<Taskdetail> task_list){
			// Lists the looked-up goods in dialog_xinzeng; choosing one opens NewGoodsAddActivity
			// with request code 3.
			alertDialog2 =new AlertDialog.Builder(this).create();

			alertDialog2.show();
			alertDialog2.setCancelable(false);
			Window window = alertDialog2.getWindow();
			window.setContentView(R.layout.dialog_xinzeng);
			// 设置window背景
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 1f;
			lp.dimAmount = 0.4f;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.anim.enter);
			TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
			ListView clientlist = (ListView)window.findViewById(R.id.clientlist);
			TextView tv_dialog = (TextView)window.findViewById(R.id.tv_dialog);
			// The prompt names the scanned cbarcode only when more than one candidate is listed.
			if(task_p.size()>1)
			{
				tv_number.setText(getString(R.string.goodsbarcode)+ task_list.get(0).getCbarcode()+getString(R.string.select_one_add));
			}else
			{
				tv_number.setText(getString(R.string.please_select_one_add));
			}
		    NewgoodsAdapter newgoodsadapter = new NewgoodsAdapter(this,task_list);
			clientlist.setAdapter(newgoodsadapter);

		    // Dismissing the picker clears the shown lines as well as closing the dialog.
		    tv_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CleanData();
					alertDialog2.dismiss();
				}
			});
		    clientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	@Override
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    		// 点后创建
		    		Taskdetail newtaskdetail = task_list.get(position);
					Intent intent = new Intent(InventoryByLocation_mainActivity.this, NewGoodsAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newtaskdetail", newtaskdetail);
					intent.putExtras(bundle);
					startActivityForResult(intent, 3);
		    	}
			});
		}

	/**
	 * Confirm dialog built by taskFinish2; its button listeners dismiss it.
	 */
	private AlertDialog alertDialog;

	private Intent intent;

	private RelativeLayout previewlist;

	/**
	 * Loading dialog shared by all server calls; each response handler dismisses it, so it must be
	 * created when a request starts.
	 */
	private AlertDialog alertDialog_loading;

}
