/*
 * Runs the counting screen for one inventory task. The full list of task rows arrives in the
 * intent as taskdetailList, and a barcode scanned or typed into goodcode_edit selects the rows
 * whose comma-separated cbarcode contains it into task_p, which the list shows so counted amounts
 * can be entered. A barcode with no matching row is looked up on the server, and the result can be
 * added as a new row through a confirm dialog, the addTask picker and NewGoodsAddActivity, whose
 * result comes back in onActivityResult. The next button submits task_p in a fixed order: rows
 * with new attributes are saved first, otherwise unsaved added goods, and the task is completed
 * through completeServer only after the attribute save or when nothing needs saving. With no rows
 * selected, the button instead offers to set the barcode's quantities to zero. Server replies
 * arrive on Handlers created on the main thread, which update taskdetail and task_p, and check_End
 * relabels the next button after each change.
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
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.model.Taskdid_attr;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CompleteInventoryTaskServer;
import com.veltania.barandroid.server.RequestGoodsNamebyCbarcodeServer;
import com.veltania.barandroid.server.RequestGoodsQuantityToZerobyBarcodeServer;
import com.veltania.barandroid.server.SaveAttributeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryTaskDetailActivity extends Activity{

	private RelativeLayout back_to;
	private EditText goodcode_edit;
	private Button next_no;
	private ListView task_list;
	private RelativeLayout previewlist;
	private Intent intent;
	/**
	 * Every row of the task as received in the intent. The completion and save handlers append
	 * finished rows or swap them in. Its first element supplies the task name, id and barcode used
	 * in dialogs, server calls and onBackPressed, so it must not be empty.
	 */
	private ArrayList<Taskdetail> taskdetail;
	private String goodcode_e;
	private RequestGoodsNamebyCbarcodeServer cbarcodeServer = new RequestGoodsNamebyCbarcodeServer();
	/**
	 * Rows currently shown in task_list for counting. This field is rebuilt on each scan and
	 * reassigned by several handlers, and list_adapter is recreated whenever the field points at a
	 * new list.
	 */
	private ArrayList<Taskdetail> task_p;
	private InventoryTaskAdapter list_adapter;
	private CompleteInventoryTaskServer completeServer;
	// 数字键盘
	private KeyboardView keyboard;
	private LinearLayout mainLayout;
	/**
	 * alertDialog holds the confirm dialog from taskFinish2 and alertDialog2 the goods picker from
	 * addTask; onActivityResult closes alertDialog2 once a row has been added.
	 */
	private AlertDialog alertDialog,alertDialog2;
	/**
	 * Filled by checkNewAttr and read back by saveHandler and saveGoodsHandler, which match the
	 * server replies to these rows by position.
	 */
	private ArrayList<Taskdetail> save_attr, save_newgoods;
	/**
	 * Created in checkNewAttr and dismissed by handle, saveHandler and saveGoodsHandler, so handle
	 * must only receive replies after checkNewAttr has run.
	 */
	private AlertDialog alertDialog_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_task_detail);
		// 将当前activity添加到list集合
		ExitApplication.getInstance().addActivity(this);
		// initView must run first, because initData and initMainBtns use the views it looks up.
		initView();
		initData();
		initMainBtns();
		// 200毫秒弹出虚拟键盘
		Handler handler = new Handler();
		// The focus request is deferred by 200 ms rather than made at once. The same pattern
		// recurs after each scan and each dialog, so the next scan lands in goodcode_edit.
		handler.postDelayed(new Runnable() {
			public void run() {
				goodcode_edit.setText("");
				goodcode_edit.setFocusable(true);
				goodcode_edit.setFocusableInTouchMode(true);
				goodcode_edit.requestFocus();
			}
		}, 200);
	}

	private void initView() {
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		goodcode_edit = (EditText) findViewById(R.id.goodcode_edit);
		goodcode_edit.setOnKeyListener(new onKey());
		next_no = (Button) findViewById(R.id.next_no);
		task_list = (ListView) findViewById(R.id.task_list);
		task_list.setDividerHeight(0);
		previewlist = (RelativeLayout) findViewById(R.id.previewlist);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

	}

	private void initData() {
		taskdetail = new ArrayList<Taskdetail>();
		task_p = new ArrayList<Taskdetail>();
		intent = getIntent();
		// This list from the intent replaces the empty one created above. task_p is replaced and
		// given an adapter only when the caller passed one; otherwise list_adapter stays null
		// until a scan succeeds.
		taskdetail = (ArrayList<Taskdetail>) intent
				.getSerializableExtra("taskdetailList");
		completeServer = new CompleteInventoryTaskServer();
		if (intent.getSerializableExtra("task_p") != null) {
			task_p = (ArrayList<Taskdetail>) intent
					.getSerializableExtra("task_p");
			list_adapter = new InventoryTaskAdapter(this, task_p, task_list);
			task_list.setAdapter(list_adapter);
		}

		if(check_End(taskdetail)){
			next_no.setText(getString(R.string.next_whitem));
		}else{
			next_no.setText(getString(R.string.next_goods));
		}

	}

	/**
	 * Counts distinct cbarcode values among unfinished rows, comparing each one with the first
	 * found, and stops at two. Two or more returns false, none returns true, and exactly one
	 * returns true unless the first row of task_p is already finished. Example: unfinished
	 * cbarcodes A, A, B give i = 2 and false; A, A with task_p empty give i = 1 and true. A true
	 * result selects the next_whitem label and false selects next_goods.
	 */
	private Boolean check_End(ArrayList<Taskdetail> task_bar2) {
		int i = 0;
		String cbarcode_ = null;
		for (int t = 0; t < task_bar2.size(); t++) {
			if (!task_bar2.get(t).getFinish()) {
				if (cbarcode_ == null) {
					cbarcode_ = task_bar2.get(t).getCbarcode();
					i++;
				} else {
					if (cbarcode_.equals(task_bar2.get(t).getCbarcode())) {

					} else {
						i++;
						break;
					}
				}
			}

		}
		System.out.println(""+i);
		if(i >= 2){
			return false;
		}else if(i == 1){
			if(task_p.isEmpty()){
				return true;
			}else{
				if(task_p.get(0).getFinish()){
					return false;
				}else{
					return true;
				}
			}
		}else{
			return true;
		}
	}

	private void initMainBtns() {
		back_to.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				onBackPressed();
			}
		});

		// 点击区域外，关闭键盘
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the system soft keyboard and the custom KeyboardView are hidden, since
				// either one may be showing.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});

		// 点击输入框，显示键盘
		if (Constants.slipButtonStatus) {
			// When Constants.slipButtonStatus is set, touching the field shows the custom
			// keyboard. Returning false leaves the touch to the EditText, so the field still
			// handles it normally.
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

		next_no.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				// With no rows selected, the button opens the zero-quantity dialog for the task
				// barcode instead of submitting.
				if (task_p.size() == 0 || task_p == null) {
					taskFinish2(false, false, true, null);
				} else {
					// Takes the rows from the adapter, where the counted amounts are entered,
					// before validating them.
					task_p = list_adapter.getData();

					// 检测数量是否录入完成
					Boolean f = true;
					for (Taskdetail t_p : task_p) {
						// An empty doneamount means a row has no count yet. The first such row
						// shows one toast and blocks the submit.
						if (t_p.getDoneamount().equals("")) {
							f = false;
							ToastUtil
									.toastCenter(InventoryTaskDetailActivity.this,
											getString(R.string.enter_inventory_amount));
							break;
						}
					}
					if (f) {
						// checkNewAttr decides whether attributes or added goods must be saved
						// before the task is completed.
						checkNewAttr(task_p);
					}
				}
			}
		});

		previewlist.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				// Opens the preview with the full taskdetail list and finishes this activity.
				Bundle bundle = new Bundle();
				bundle.putSerializable("taskdetailList", taskdetail);
				Intent intent = new Intent(InventoryTaskDetailActivity.this,
						InventoryTaskPreviewActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Focuses the tapped row's in_amount field after 200 ms, so the count can be typed
				// straight away.
				final EditText in_amount_ = (EditText) view
						.findViewById(R.id.in_amount);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						in_amount_.setFocusable(true);
						in_amount_.setFocusableInTouchMode(true);
						in_amount_.requestFocus();
					}
				}, 200);

			}

		});

	}

	/**
	 * Handles Enter in goodcode_edit. The entered text is matched against every taskdetail row,
	 * and matches are copied into task_p and shown. An unmatched code goes to the server lookup,
	 * whose reply lands in handle_cbarcode.
	 */
	class onKey extends OnSingleKeyEnterListener {
		@Override
		public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				goodcode_e = goodcode_edit.getText().toString();
				boolean b_bar = false;
				task_p.clear();
				// CleanData also empties task_p, detaches the list adapter, resets the button
				// label and schedules a refocus, so an unmatched code leaves the list empty.
				CleanData();
				for (int i = 0; i < taskdetail.size(); i++) {
					// cbarcode may hold several codes separated by commas, and a row matches when
					// any part equals the input exactly. For example, "111,222" matches "222" but
					// not "22".
					List<String> list_all = Arrays.asList(taskdetail.get(i)
							.getCbarcode().split(","));
					for (String all_ : list_all) {
						if (all_.equals(goodcode_e)) {
							// A copy is added, so amounts typed into the list leave taskdetail's
							// objects unchanged until a completion handler swaps rows in.
							task_p.add(newTaskdetail(taskdetail.get(i)));
							b_bar = true;
						}
					}

				}

				// The field is cleared and a fresh adapter is built because the contents of task_p
				// were replaced.
				if (b_bar) {
					goodcode_edit.setText("");
					list_adapter = new InventoryTaskAdapter(
							InventoryTaskDetailActivity.this, task_p, task_list);
					task_list.setAdapter(list_adapter);
					if(check_End(taskdetail)){
						next_no.setText(getString(R.string.next_whitem));
					}else{
						next_no.setText(getString(R.string.next_goods));
					}
				} else {
					// 根据条码号查询商品信息
					cbarcodeServer.findgoods(
							InventoryTaskDetailActivity.this, handle_cbarcode,
							goodcode_e);
				}

			}
			return false;
		}

	}

	/**
	 * Receives the barcode lookup reply. Case 3 shows msg.obj and refocuses the field, case 21
	 * only shows msg.obj, and case 19 carries a list of goods rows.
	 */
	final private Handler handle_cbarcode = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							goodcode_edit.setText("");
							goodcode_edit.setFocusable(true);
							goodcode_edit.setFocusableInTouchMode(true);
							goodcode_edit.requestFocus();
						}
					}, 200);
					ToastUtil.toastCenter(
							InventoryTaskDetailActivity.this,(String) msg.obj);
					break;
				case 21:
					ToastUtil.toastCenter(
							InventoryTaskDetailActivity.this,(String) msg.obj);
					break;
				case 19:
					ArrayList<Taskdetail> task_q = (ArrayList<Taskdetail>) msg.obj;
					// Only the first returned row is shown, stamped with the barcode of
					// taskdetail's first row. The whole list goes to the add dialog, whose submit
					// stamps every row.
					task_q.get(0).setBarcode(taskdetail.get(0).getBarcode());
					ArrayList<Taskdetail> task_q_2 = new ArrayList<Taskdetail>();
					task_q_2.add(task_q.get(0));
					list_adapter = new InventoryTaskAdapter(
							InventoryTaskDetailActivity.this, task_q_2, task_list);
					task_list.setAdapter(list_adapter);
					taskFinish2(true, false,false,task_q);
					goodcode_edit.setText("");
					break;
			}
		}

	};

	/**
	 * Returns a field-by-field copy of to. Clientid is copied only when non-empty. Fields not
	 * listed here, such as the value read by isAttr_new, are not carried over to the copy.
	 */
	private Taskdetail newTaskdetail(Taskdetail to) {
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
		if (!TextUtils.isEmpty(to.getClientid())) {
			from.setClientid(to.getClientid());
		}
		return from;

	}

	/**
	 * Resets the screen for the next scan: it empties task_p and detaches the list, recomputes the
	 * next-button label from taskdetail, and refocuses goodcode_edit after 200 ms. A caller that
	 * then shows new rows, as onKey does, must set its adapter after this call.
	 */
	private void CleanData() {
		if (task_p != null || task_p.isEmpty()) {
			task_p.clear();
			task_list.setAdapter(null);
		}

		if(check_End(taskdetail)){
			next_no.setText(getString(R.string.next_whitem));
		}else{
			next_no.setText(getString(R.string.next_goods));
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				goodcode_edit.setText("");
				goodcode_edit.setFocusable(true);
				goodcode_edit.setFocusableInTouchMode(true);
				goodcode_edit.requestFocus();
			}
		}, 200);
	}

	/**
	 * Reply to the zero-quantity request started from taskFinish2. In case 19 msg.obj is a status
	 * string: "3" opens the finish dialog, and any other value returns through onBackPressed.
	 */
	final private Handler handle_toZero = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3:
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
						getString(R.string.itd_5));
				break;
			case 19:
				String jmp = (String) msg.obj;
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
						getString(R.string.itd_4));
				if (jmp.equals("3")) {
					taskFinish2(false, true,false,null);
				} else {
					onBackPressed();
				}


				break;
			case 21:
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
						(String) msg.obj);
				break;
			}
		}
	};

	// 完成操作
	final private Handler handle = new Handler() {
		// Reply to completeTesks. The loading dialog from checkNewAttr is dismissed first, so this
		// handler only works once that dialog exists.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			alertDialog_loading.dismiss();
			switch (msg.what) {
			case 3:
				if (msg.obj != null) {
					ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
							msg.obj.toString());
				} else {
					ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
							getString(R.string.Inventory_failure));
				}

				break;
			case 19:
				// msg.obj is a map of strings, and only its taskstatus entry is read in this case.
				HashMap<String, String> taskdid_map_ = new HashMap<String, String>();
				taskdid_map_ = (HashMap<String, String>) msg.obj;
				Taskdetail t_f;
				// Each submitted row is marked finished and replaces the taskdetail entry with the
				// same id, which moves that entry to the end of the list.
				for (int j = 0; j < task_p.size(); j++) {
					t_f = task_p.get(j);
					for (int i = 0; i < taskdetail.size(); i++) {
						if (taskdetail.get(i).getId() == t_f.getId()) {
							t_f.setFinish(true);
							taskdetail.remove(i);
							taskdetail.add(t_f);
						}
					}
				}
				// taskFinish is true only when every taskdetail row is finished. Otherwise the
				// screen resets and waits for the next barcode.
				if (!taskFinish(taskdetail)) {
					// 清理未完成的数据，将当前完成的数据合并进去
					CleanData();
					
					task_p.clear();
					list_adapter.notifyDataSetChanged();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							goodcode_edit.setText("");
							goodcode_edit.setFocusable(true);
							goodcode_edit.setFocusableInTouchMode(true);
							goodcode_edit.requestFocus();
						}
					}, 200);

					ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
							getString(R.string.itd_2));
					// 提示，继续盘点
				} else {
					// With every row finished, a taskstatus of "3" opens the finish dialog; any
					// other status shows a toast and leaves the screen.
					if (taskdid_map_.get("taskstatus").equals("3")) {
						// 提示是否再次盘点
						taskFinish2(false, true,false,null);
					} else {
						// 提示，完成,返回盘点任务
						ToastUtil.toastCenter(InventoryTaskDetailActivity.this,
								getString(R.string.itd_3));
						onBackPressed();
					}
				}
				break;
			case 21:
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this, msg.obj.toString());
				break;
			case 528:
				// A partial reply. Rows whose positions in task_p appear as numeric keys were
				// accepted and are copied into taskdetail; the rest stay in task_p.
				HashMap<String, String> taskdid_map = new HashMap<String, String>();
				taskdid_map = (HashMap<String, String>) msg.obj;
				for (String id : taskdid_map.keySet()) {
					// The numeric map keys are positions in task_p. The entries "taskstatus" and
					// "resultMessage_rm" are not numeric, so they are skipped here.
					if (!TextUtils.isDigitsOnly(id)) {
						continue;
					}
					int id_ = Integer.valueOf(id);
					task_p.get(id_).setFinish(true);
					task_p.get(id_).setTaskdid(taskdid_map.get(id));
					// The new id is the size of taskdetail before the append, which is the index
					// the copy will take. Example: with 10 rows, keys "0" and "2" give ids 10 and
					// 11 in the map's iteration order.
					task_p.get(id_).setId(taskdetail.size());
					taskdetail.add(newTaskdetail(task_p.get(id_)));

				}
				ArrayList<Taskdetail> task_p_part = new ArrayList<Taskdetail>();
				for (Taskdetail task_f : task_p) {
					if (!task_f.getFinish()) {
						task_p_part.add(task_f);
					}
				}
				// Only unfinished rows are kept, and a new adapter is set so the list shows
				// this replacement.
				task_p = task_p_part;
				list_adapter = new InventoryTaskAdapter(
						InventoryTaskDetailActivity.this, task_p, task_list);
				task_list.setAdapter(list_adapter);
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this, taskdid_map.get("resultMessage_rm"));
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back navigation redirects to AllInventoryTaskDetailsActivity with the task name from the
		// first taskdetail row instead of calling the default behaviour, so taskdetail needs at
		// least one row.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("taskname",taskdetail.get(0).getTaskname());
		RedirectUtil.redirect(this, AllInventoryTaskDetailsActivity.class, data,true);
	}

	// 任务完成所有信息均录入，提示是否完成盘点
	private void taskFinish2(Boolean add, Boolean finish,Boolean toZero , final ArrayList<Taskdetail> task_list) {


		// Builds one confirm dialog for three uses, chosen by the flags. add offers to add the
		// looked-up goods in task_list, finish offers to leave for the task list, and toZero
		// offers the zero-quantity request for the task barcode. Every call here sets exactly one
		// flag. Inside this method the parameter task_list hides the ListView field of the same
		// name, and it is only read when add is set.
		alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced. It is not cancelable, so it
		// closes only through its buttons.
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		if(add || toZero){
			window.setContentView(R.layout.goods_confirm);
		}
		if(finish){
			window.setContentView(R.layout.goods_confirm2);
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f; // 黑暗度
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);
		String str = null;
		if(add){
			// The add message uses the cbarcode of the first looked-up row and the barcode of
			// taskdetail's first row.
			str = getString(R.string.goods) + task_list.get(0).getCbarcode() + getString(R.string.itd_6) +
					taskdetail.get(0).getBarcode() + getString(R.string.itd_7);
			Button cancel = (Button) window.findViewById(R.id.cancel);
			cancel.setText(getString(R.string.cancel));
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel in the add and zero dialogs also resets the screen with CleanData
					// before closing.
					CleanData();
					alertDialog.dismiss();
				}
			});
			submit.setText(getString(R.string.add));
		}
		if(finish){
			str = getString(R.string.itd_8);
		}
		if(toZero){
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
			submit.setText(R.string.itd_11);
		}
		TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
		tv_number.setText(str);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(add){
					next_no.setText(getString(R.string.next_goods));
					// Each looked-up row gets the task id, name and barcode from taskdetail's
					// first row, plus ispdadd "1", which checkNewAttr later uses to find added
					// goods to save. Copies of these rows become task_p and are offered in
					// addTask.
					Taskdetail t_0 = taskdetail.get(0);
					task_p.clear();
					for (int i = 0; i < task_list.size(); i++) {
						task_list.get(i).setTaskid(t_0.getTaskid());
						task_list.get(i).setTaskname(t_0.getTaskname());
						task_list.get(i).setBarcode(t_0.getBarcode());
						task_list.get(i).setIspdadd("1");
						task_p.add(newTaskdetail(task_list.get(i)));
					}
					addTask(task_p);
				}
				if(finish){
					RedirectUtil.redirect(InventoryTaskDetailActivity.this,InventoryTaskListActivity.class,true);
				}
				if(toZero){
					RequestGoodsQuantityToZerobyBarcodeServer toZeroServer= new RequestGoodsQuantityToZerobyBarcodeServer();
					toZeroServer.toZeroTesks(
							InventoryTaskDetailActivity.this, handle_toZero, taskdetail
									.get(0).getTaskid(), taskdetail.get(0).getTaskname(),taskdetail.get(0).getBarcode());
				}
				// Dismissed after whichever branch ran, including the redirect.
				alertDialog.dismiss();
			}

		});
	}

	// 判断taskfinsih是否全被完成
	private boolean taskFinish(ArrayList<Taskdetail> taskdetail) {
		// True when every row is finished, and also for an empty list. The loop stops at the first
		// unfinished row.
		boolean a = true;
		for (Taskdetail task_ : taskdetail) {
			if ((!task_.getFinish())) {
				a = false;
				break;
			}
		}
		return a;
	}

	// activity 回调,添加新属性商品成功
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode. RESULT_OK appends the row from the
		// newAttribute extra, 2 replaces the row at position edit_p with it, and 3 replaces task_p
		// with the newtaskdetail row and closes the addTask dialog. Any other result code,
		// including a cancelled activity, changes nothing.
		switch (resultCode) {
		// 属性
		case Activity.RESULT_OK:
			Taskdetail newAttributeInfo = (Taskdetail) data.getSerializableExtra("newAttribute");
			task_p.add(newAttributeInfo);
			list_adapter.notifyDataSetChanged();
			ToastUtil.toastCenter(InventoryTaskDetailActivity.this, getString(R.string.save_local_success));
			break;
			case 2:
				Taskdetail newAttributeInfo_1 = (Taskdetail) data.getSerializableExtra("newAttribute");
				// edit_p arrives as a string extra and is parsed into an index of task_p.
				int edit_p = Integer.valueOf(data.getStringExtra("edit_p")) ;
				// Removing and then inserting at edit_p keeps the row at the same position in the
				// list.
				task_p.remove(edit_p);
				task_p.add(edit_p, newAttributeInfo_1);
				list_adapter.notifyDataSetChanged();
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this, getString(R.string.update_success));
				break;
		// 新增
		case 3:
			Taskdetail newtaskdetail = (Taskdetail) data.getSerializableExtra("newtaskdetail");
			task_p.clear();
			task_p.add(newtaskdetail);
			list_adapter = new InventoryTaskAdapter(
					InventoryTaskDetailActivity.this, task_p, task_list);
			task_list.setAdapter(list_adapter);
			ToastUtil.toastCenter(InventoryTaskDetailActivity.this, getString(R.string.save_local_success));
			if (alertDialog2 != null) {
				alertDialog2.dismiss();
			}
			break;
		}

	}
	// 检测修改的attr是否是新的，如果是新的的话添加，信息并提交;检测新增商品中是否有没保存的属性信息，有则要保存。
	private void checkNewAttr( ArrayList<Taskdetail> c_task){

		// Shows the loading dialog and then splits c_task. Rows flagged by isAttr_new get the
		// first row's task name and id and go into save_attr; unfinished rows with ispdadd "1" go
		// into save_newgoods. When save_attr is non-empty, only it is sent, and saveHandler then
		// completes the task. Otherwise added goods are saved and saveGoodsHandler stops there.
		// With neither, completion starts at once.
		alertDialog_loading = Loading.alertDialogCenter(InventoryTaskDetailActivity.this);

		save_attr = new ArrayList<Taskdetail>();
		save_newgoods = new ArrayList<Taskdetail>();
		for (Taskdetail t1 : c_task) {
			if (t1.isAttr_new()) {
				t1.setTaskname(c_task.get(0).getTaskname());
				t1.setTaskid(c_task.get(0).getTaskid());
				save_attr.add(t1);
			}
			if(t1.getIspdadd().equals("1")){
				if(!t1.getFinish()){
					save_newgoods.add(t1);
				}
			}
		}

		if (!save_attr.isEmpty()) {
			SaveAttributeServer save = new SaveAttributeServer();
			save.saveAttribute(InventoryTaskDetailActivity.this,
					saveHandler, save_attr);

		}else{
			if (!save_newgoods.isEmpty()) {
				SaveAttributeServer save = new SaveAttributeServer();
				save.saveAttribute(InventoryTaskDetailActivity.this,
						saveGoodsHandler, save_newgoods);
			}else {
				completeServer.completeTesks(InventoryTaskDetailActivity.this,
						handle, task_p);
			}
		}

	}

	// 检测新增商品中属性信息是否保存
	final private Handler saveHandler = new Handler() {
		// Reply to the attribute save sent from checkNewAttr.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			alertDialog_loading.dismiss();
			switch (msg.what) {
			case 3:
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this,(String) msg.obj);
				break;
			case 19:
				ArrayList<Taskdid_attr> back_attr;
				back_attr = (ArrayList<Taskdid_attr>) msg.obj;
				// 保存成功
				for (int i = 0; i < save_attr.size(); i++) {
					for (int j=0;j<back_attr.size();j++){
						if (back_attr.get(j).getId()== i){
							save_attr.get(i).setTaskdid(back_attr.get(j).getTaskdid());
							save_attr.get(i).setAttr_new(false);
							save_attr.get(i).setFinish(true);
							save_attr.get(i).setIspdadd("1");
						}
					}
					// Every save_attr row, matched or not, is appended with an id equal to its new
					// index. Example: with 8 rows in taskdetail, save_attr rows 0 and 1 get ids 8
					// and 9.
					save_attr.get(i).setId(taskdetail.size());
					// The same objects stay in task_p, so the completion call below submits them
					// with their new taskdid.
					taskdetail.add(save_attr.get(i));
				}
				list_adapter.notifyDataSetChanged();
				completeServer.completeTesks(
							InventoryTaskDetailActivity.this, handle, task_p);

				break;
			case 21:
				ToastUtil.toastCenter(InventoryTaskDetailActivity.this, getString(R.string.ServerError));
				break;
			}
		}
	};
	final private Handler saveGoodsHandler = new Handler() {
		// Reply to the save of added goods. Unlike saveHandler, it dismisses the loading dialog
		// inside each case, and on success it does not call completeTesks.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 3:
					alertDialog_loading.dismiss();
					ToastUtil.toastCenter(InventoryTaskDetailActivity.this,(String) msg.obj);
					break;
				case 19:
					ArrayList<Taskdid_attr> back_attr;
					back_attr = (ArrayList<Taskdid_attr>) msg.obj;
					// Only the first row of save_newgoods takes the first returned taskdid. That
					// row is marked finished, given the next taskdetail index as its id and
					// appended, and then the screen is reset for the next scan.
					save_newgoods.get(0).setTaskdid(back_attr.get(0).getTaskdid());
					save_newgoods.get(0).setAttr_new(false);
					save_newgoods.get(0).setFinish(true);
					save_newgoods.get(0).setIspdadd("1");
					save_newgoods.get(0).setId(taskdetail.size());
					taskdetail.add(save_newgoods.get(0));
					CleanData();
					alertDialog_loading.dismiss();
					ToastUtil.toastCenter(InventoryTaskDetailActivity.this,getString(R.string.itd_1));
					if(check_End(taskdetail)){
						next_no.setText(getString(R.string.next_whitem));
					}else{
						next_no.setText(getString(R.string.next_goods));
					}
					break;
				case 21:
					alertDialog_loading.dismiss();
					ToastUtil.toastCenter(InventoryTaskDetailActivity.this, getString(R.string.ServerError));
					break;
			}
		}
	};

// 新增商品对话框
	private void addTask(final ArrayList<Taskdetail> task_list) {

		// Lists the looked-up rows in a non-cancelable dialog so one can be picked for adding.
		// Picking a row starts NewGoodsAddActivity with request code 3, and its result code 3 in
		// onActivityResult puts the row into task_p and closes this dialog. The tv_dialog view
		// cancels with CleanData.
		alertDialog2 = new AlertDialog.Builder(this).create();
		alertDialog2.show();
		alertDialog2.setCancelable(false);
		Window window = alertDialog2.getWindow();
		window.setContentView(R.layout.dialog_xinzeng);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f; // 黑暗度
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		window.setAttributes(lp);

		TextView tv_number = (TextView) window
				.findViewById(R.id.tv_number);
		ListView clientlist = (ListView) window.findViewById(R.id.clientlist);
		TextView tv_dialog = (TextView) window.findViewById(R.id.tv_dialog);
		// When called from taskFinish2, task_p holds copies of the rows in task_list. More than
		// one row selects the header text that includes the goods barcode.
		if(task_p.size() > 1){
			tv_number.setText(getString(R.string.goodsbarcode)
					+ task_list.get(0).getCbarcode()
					+ getString(R.string.select_one_add));
		}else{
			tv_number.setText(getString(R.string.please_select_one_add));
		}
		NewgoodsAdapter newgoodsadapter = new NewgoodsAdapter(
				InventoryTaskDetailActivity.this, task_list);
		clientlist.setAdapter(newgoodsadapter);
		tv_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CleanData();
				alertDialog2.dismiss();
			}
		});
		clientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The picked row is passed to NewGoodsAddActivity as it is, and the saved row
				// comes back in the newtaskdetail extra.
				Taskdetail newtaskdetail = task_list.get(position);

				Intent intent = new Intent(InventoryTaskDetailActivity.this,
						NewGoodsAddActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("newtaskdetail", newtaskdetail);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
			}
		});
	}
}
