/*
 * Shows the stock lines of one location for one product, lets the user enter counted quantities or
 * add one new attribute line, and submits the count through a chain of server calls. Each Handler
 * starts the next step: optional task creation, task-detail id lookup, saving new attribute lines,
 * then completing the count. The location's lines are the same objects as those in the full list
 * received from the confirm screen, so quantities typed here travel back with that list. The
 * loading dialog opened at submit stays up across the chain and is removed on any failure or when
 * completion answers.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryByGoodsDetailAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.model.Taskdid_attr;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CompleteInventoryTaskServer;
import com.veltania.barandroid.server.RequestInventoryTaskDetailServer;
import com.veltania.barandroid.server.SaveAttributeServer;
import com.veltania.barandroid.server.addInventoryTaskServer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按商品盘点明细：显示所选库位下该商品的各条库存明细，录入实盘数量、新增属性后提交盘点。
 * 提交后回到确认界面（带回全部明细和已盘库位），任务完成时回到盘点任务列表。
 */
public class InventoryByGoodsDetailActivity extends Activity {

	private RelativeLayout back;
	private RelativeLayout mainLayout;
	private ListView listview;
	private Button submit;
	/** 新增属性按钮，在列表底部，交给适配器在删除新属性后恢复可用 */
	private Button newAttribute;
	private KeyboardView keyboard;
	/** 列表头部：库位、商品条码、商品名称、商家编码 */
	private TextView barcode, cbarcode, goodsname, outerid;

	private InventoryByGoodsDetailAdapter adapter;
	private AlertDialog loadingDialog;

	/** 选中的库位条码 */
	private String selectBarcode;
	/** 盘点的全部明细，返回确认界面时整体带回 */
	private List<Taskdetail> taskDetailList;
	/** 当前库位的明细，也是适配器显示和修改的数据 */
	private ArrayList<Taskdetail> selectedTaskDetailList;
	/** 待保存的新属性明细 */
	private ArrayList<Taskdetail> save_attr;

	/**
	 * Both are created only after the location is known to have lines, just before the submit
	 * listener that uses them is set.
	 */
	private CompleteInventoryTaskServer completeServer;
	private RequestInventoryTaskDetailServer detailServer;

	/**
	 * Reads the location barcode and the full detail list from the intent, keeps this location's
	 * lines, then wires the adapter and both buttons; every early return leaves the adapter and
	 * servers null, so only the back button stays useful.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inventory_by_goods_detail_activity);

		back = (RelativeLayout) findViewById(R.id.back);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		listview = (ListView) findViewById(R.id.ListView);
		submit = (Button) findViewById(R.id.submit);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);

		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.inventory_by_goods_detail_header_activity, null);
		View end = inflater.inflate(R.layout.inventory_by_goods_detail_end_activity, null);
		barcode = (TextView) header.findViewById(R.id.barcode);
		cbarcode = (TextView) header.findViewById(R.id.cbarcode);
		goodsname = (TextView) header.findViewById(R.id.goodsname);
		outerid = (TextView) header.findViewById(R.id.outerid);
		newAttribute = (Button) end.findViewById(R.id.newAttribute);
		// Header and footer are added as non-selectable rows, so they scroll with the lines and
		// take no item clicks.
		listview.addHeaderView(header, null, false);
		listview.addFooterView(end, null, false);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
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
		// 数量输入框的自定义键盘由适配器打开，开关关闭时键盘一直隐藏
		if (!Constants.slipButtonStatus) {
			keyboard.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		selectBarcode = intent.getStringExtra("selectBarcode");
		taskDetailList = (List<Taskdetail>) intent.getSerializableExtra("detail");
		// Missing extras end setup here: selectedTaskDetailList stays null, which onActivityResult
		// checks, and onBackPressed only finishes because taskDetailList is null.
		if (selectBarcode == null || taskDetailList == null) {
			return;
		}

		// 取出所选库位的明细；与全部明细是同一批对象，录入的数量会同时记在全部明细里
		selectedTaskDetailList = new ArrayList<Taskdetail>();
		for (int i = 0; i < taskDetailList.size(); i++) {
			if (selectBarcode.equals(taskDetailList.get(i).getBarcode())) {
				selectedTaskDetailList.add(taskDetailList.get(i));
			}
		}
		// No listeners are attached on this path, which is what lets submitInventory and the
		// handlers call get(0) without a size check.
		if (selectedTaskDetailList.isEmpty()) {
			ToastUtil.toastCenter(this, getString(R.string.ibgd_1));
			submit.setEnabled(false);
			submit.setBackgroundResource(R.drawable.corner_background_button_gray);
			newAttribute.setEnabled(false);
			newAttribute.setBackgroundResource(R.drawable.corner_background_button_gray);
			return;
		}

		// Header product fields come from the first line only; the code treats them as shared by
		// every line of this location.
		Taskdetail first = selectedTaskDetailList.get(0);
		barcode.setText(selectBarcode);
		cbarcode.setText(first.getCbarcode());
		goodsname.setText(first.getGoodsname());
		outerid.setText(first.getOuterid());

		adapter = new InventoryByGoodsDetailAdapter(this, selectedTaskDetailList, keyboard, listview, newAttribute);
		listview.setAdapter(adapter);

		completeServer = new CompleteInventoryTaskServer();
		detailServer = new RequestInventoryTaskDetailServer();

		newAttribute.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// 新增属性：属性界面以当前库位的明细为模板，结果码RESULT_OK带回新明细
				Intent intent = new Intent(InventoryByGoodsDetailActivity.this, InventoryByGoodsDetailNewAttributeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("oldAttribute", (Serializable) selectedTaskDetailList);
				intent.putExtras(bundle);
				// Request code 2 is not checked in onActivityResult, which tells new from edited
				// attributes by the result code alone.
				startActivityForResult(intent, 2);
			}
		});

		submit.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				submitInventory();
			}
		});
	}

	/**
	 * 提交当前库位的盘点：新建的盘点先创建任务，没有任务明细id的先查询明细id，
	 * 然后保存新属性，最后确认盘点
	 */
	private void submitInventory() {
		// Validates every line before any network call: an empty quantity is rewritten to "0" in
		// place, and a value BigDecimal cannot parse, such as "1a", stops the submit with a toast;
		// lines rewritten before that stop keep their "0".
		for (Taskdetail t : selectedTaskDetailList) {
			// 未录入的数量在界面上显示为0，按0提交
			if (TextUtils.isEmpty(t.getDoneamount())) {
				t.setDoneamount("0");
			}
			try {
				new BigDecimal(t.getDoneamount());
			} catch (NumberFormatException e) {
				ToastUtil.toastCenter(this, getString(R.string.ibgd_3));
				return;
			}
		}
		// Opened once here and closed by whichever handler ends the chain, on failure or on
		// completion.
		loadingDialog = Loading.alertDialogCenter(this);
		Taskdetail first = selectedTaskDetailList.get(0);
		// With the flag set the chain is create task, look up ids, save attributes if any,
		// complete; with a taskdid already on the first line only the last two steps run.
		if (SharedUtil.getBoolean(this, "isNewTask", false)) {
			// 按商品条码进入的盘点还没有任务，先创建按商品盘点任务
			addInventoryTaskServer addServer = new addInventoryTaskServer();
			addServer.getInventoryTask(this, addHandler, first, "0");
		} else if (TextUtils.isEmpty(first.getTaskdid())) {
			requestTaskdid();
		} else {
			checkNewAttr();
		}
	}

	/** 查询当前库位在任务中的明细，取回任务明细id */
	private void requestTaskdid() {
		// The first line supplies the location, task id, task name and product barcode for the
		// query.
		Taskdetail first = selectedTaskDetailList.get(0);
		detailServer.getInventoryTaskDetail(this, taskdidHandler, first.getBarcode(),
				first.getTaskid(), first.getTaskname(), first.getCbarcode(), 0);
	}

	/** 有新属性时先保存新属性，否则直接确认盘点 */
	private void checkNewAttr() {
		// Rebuilt on every call so saveHandler can map the server's answers back by position in
		// this list.
		save_attr = new ArrayList<Taskdetail>();
		Taskdetail first = selectedTaskDetailList.get(0);
		for (Taskdetail t : selectedTaskDetailList) {
			if (t.isAttr_new()) {
				// New lines take the first line's task, which by now carries the task created or
				// reused for this count.
				t.setTaskname(first.getTaskname());
				t.setTaskid(first.getTaskid());
				save_attr.add(t);
			}
		}
		if (!save_attr.isEmpty()) {
			SaveAttributeServer saveServer = new SaveAttributeServer();
			saveServer.saveAttribute(this, saveHandler, save_attr);
		} else {
			// Without new lines the whole location list goes straight to completion.
			completeServer.completeTesks(this, completeHandler, selectedTaskDetailList);
		}
	}

	/** 创建盘点任务返回：obj为{任务名称, 任务id} */
	private Handler addHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
				case 19:
					String[] task_n = (String[]) msg.obj;
					// 全部明细都记上新任务，之后其他库位的盘点不再创建任务
					for (Taskdetail t : taskDetailList) {
						t.setTaskname(task_n[0]);
						t.setTaskid(task_n[1]);
					}
					// This second loop still matters: a new attribute line is only in the location
					// list until saveHandler appends it to the full list, so it would otherwise
					// miss the new task.
					for (Taskdetail t : selectedTaskDetailList) {
						t.setTaskname(task_n[0]);
						t.setTaskid(task_n[1]);
					}
					// Cleared before the id lookup, so if a later step fails the retry goes by
					// taskdid and does not create a second task.
					SharedUtil.putBoolean(InventoryByGoodsDetailActivity.this, "isNewTask", false);
					requestTaskdid();
					break;
				// Failure branches close the loading dialog and leave every line as it is, so the
				// user can submit again.
				case 3:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, getString(R.string.iblm_1));
					break;
				case 21:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}
	};

	/** 任务明细返回，按库存id回填任务明细id */
	private Handler taskdidHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
				case 19:
					// Each returned entry is matched to local lines by stockinfoid; e.g. an entry
					// with stockinfoid "S1" and taskdid "T9" sets "T9" on every original line
					// whose stockinfoid is "S1", while new attribute lines and lines without
					// stockinfoid keep theirs.
					ArrayList<Taskdetail> taskdids = (ArrayList<Taskdetail>) msg.obj;
					if (taskdids != null) {
						for (Taskdetail t_did : taskdids) {
							for (Taskdetail t : selectedTaskDetailList) {
								if (!t.isAttr_new() && !TextUtils.isEmpty(t.getStockinfoid())
										&& t.getStockinfoid().equals(t_did.getStockinfoid())) {
									t.setTaskdid(t_did.getTaskdid());
								}
							}
						}
					}
					// The chain continues even when the list is null or nothing matched.
					checkNewAttr();
					break;
				case 3:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, getString(R.string.iblm_2));
					break;
				case 21:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}
	};

	/** 新属性保存返回：按序号回填新明细的任务明细id，然后确认盘点 */
	private Handler saveHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
				case 19:
					// Each returned id is an index into save_attr; e.g. an entry with id 1 gives
					// its taskdid to save_attr.get(1), which then stops being new, is marked
					// finished and gets ispdadd "1". Every save_attr line is appended to the full
					// list whether or not an entry matched it.
					ArrayList<Taskdid_attr> back_attr = (ArrayList<Taskdid_attr>) msg.obj;
					for (int i = 0; i < save_attr.size(); i++) {
						for (int j = 0; j < back_attr.size(); j++) {
							if (back_attr.get(j).getId() == i) {
								save_attr.get(i).setTaskdid(back_attr.get(j).getTaskdid());
								save_attr.get(i).setAttr_new(false);
								save_attr.get(i).setFinish(true);
								save_attr.get(i).setIspdadd("1");
							}
						}
						// 新明细加入全部明细，预览和确认界面能看到
						taskDetailList.add(save_attr.get(i));
					}
					// The adapter shows the location list, whose objects were just changed, so it
					// is refreshed before completion is sent.
					adapter.notifyDataSetChanged();
					completeServer.completeTesks(InventoryByGoodsDetailActivity.this, completeHandler, selectedTaskDetailList);
					break;
				case 3:
					Tools.removeLoadingDialog(loadingDialog);
					if (msg.obj == null) {
						ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, msg.obj.toString());
					}
					break;
				case 21:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}
	};

	/** 确认盘点返回：taskstatus为3时整个任务完成 */
	private Handler completeHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			// Runs before the switch, so every answer, success or not, ends the loading dialog.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 19:
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// The finished flags land on the same objects that are serialized into the
					// confirm screen's extra below.
					for (Taskdetail t : selectedTaskDetailList) {
						t.setFinish(true);
					}
					if ("3".equals(map.get("taskstatus"))) {
						ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, getString(R.string.itd_3));
						Intent intent = new Intent(InventoryByGoodsDetailActivity.this, InventoryByGoodsActivity.class);
						startActivity(intent);
					} else {
						// 回到确认界面，已盘库位排到最后，提示下一库位
						ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, getString(R.string.inventory_success_next_whitem));
						Intent intent = new Intent(InventoryByGoodsDetailActivity.this, InventoryByGoodsConfirmActivity.class);
						intent.putExtra("taskdetail", (Serializable) taskDetailList);
						intent.putExtra("inventorySuccessBarcode", selectBarcode);
						startActivity(intent);
					}
					// Both branches start the next screen first and then close this one.
					finish();
					break;
				// Only the server's message is shown; the lines stay unfinished and the screen
				// stays, so the submit can be repeated.
				case 528:
					HashMap<String, String> partMap = (HashMap<String, String>) msg.obj;
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, partMap.get("resultMessage_rm"));
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, getString(R.string.Inventory_failure));
					} else {
						ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, msg.obj.toString());
					}
					break;
				case 21:
					ToastUtil.toastCenter(InventoryByGoodsDetailActivity.this, String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 属性界面返回：RESULT_OK为新增属性，加到列表末尾；RESULT_CANCELED带数据为编辑，替换currentIndex处的明细。
	 * 直接返回时不带数据。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null or empty here means onCreate returned before creating the adapter, so results are
		// dropped.
		if (data == null || selectedTaskDetailList == null || selectedTaskDetailList.isEmpty()) {
			return;
		}
		Taskdetail newAttributeInfo = (Taskdetail) data.getSerializableExtra("newAttribute");
		if (newAttributeInfo == null) {
			return;
		}
		// Runs before either case, so whatever the attribute screen put in these goods, client and
		// task fields is replaced by the first line's values.
		copyGoodsInfo(selectedTaskDetailList.get(0), newAttributeInfo);
		switch (resultCode) {
			case RESULT_OK:
				selectedTaskDetailList.add(newAttributeInfo);
				adapter.notifyDataSetChanged();
				// 一次只能新增一条属性，删除后适配器恢复按钮
				newAttribute.setEnabled(false);
				newAttribute.setBackgroundResource(R.drawable.corner_background_button_gray);
				ToastUtil.toastCenter(this, getString(R.string.save_local_success));
				break;
			case RESULT_CANCELED:
				// -1 when the extra is missing; e.g. with three lines only indexes 0 to 2 are
				// replaced, and anything else is ignored without a message.
				int currentIndex = data.getIntExtra("currentIndex", -1);
				if (currentIndex >= 0 && currentIndex < selectedTaskDetailList.size()) {
					selectedTaskDetailList.set(currentIndex, newAttributeInfo);
					adapter.notifyDataSetChanged();
					ToastUtil.toastCenter(this, getString(R.string.update_success));
				}
				break;
			default:
				break;
		}
	}

	/** 新属性明细沿用当前库位商品的库位、商品、客户和任务信息 */
	private void copyGoodsInfo(Taskdetail from, Taskdetail to) {
		to.setBarcode(from.getBarcode());
		to.setCbarcode(from.getCbarcode());
		to.setGoodsid(from.getGoodsid());
		to.setGoodsname(from.getGoodsname());
		to.setOuterid(from.getOuterid());
		to.setPropname(from.getPropname());
		to.setClientid(from.getClientid());
		to.setClientname(from.getClientname());
		to.setTaskid(from.getTaskid());
		to.setTaskname(from.getTaskname());
		to.setIspdadd(from.getIspdadd());
		// Reset so a new or edited line counts as not yet completed.
		to.setFinish(false);
	}

	/** 返回确认界面，带回全部明细和当前库位 */
	@Override
	public void onBackPressed() {
		// Null only when the intent lacked its extras.
		if (taskDetailList == null) {
			finish();
			return;
		}
		// The confirm screen is started anew with currentPickingArea, where a successful count
		// sends inventorySuccessBarcode instead.
		Intent intent = new Intent(this, InventoryByGoodsConfirmActivity.class);
		intent.putExtra("taskdetail", (Serializable) taskDetailList);
		intent.putExtra("currentPickingArea", selectBarcode);
		startActivity(intent);
		finish();
	}
}
