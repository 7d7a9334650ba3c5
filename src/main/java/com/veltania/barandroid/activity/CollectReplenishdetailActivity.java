/*
 * Shows a list of replenishment task details, lets the user filter it by a scanned or typed
 * location code, tick rows, and submit the ticked task ids as a "collect" request. Queries go
 * through GetReplenishDetailServer and report to handler, which rebuilds pinfoList and the list
 * adapter. The submit goes through ConfirmReplenishTaskdServer and reports to locationHandler,
 * which shows the outcome and then reloads the unfiltered list through handler again. Both paths
 * share pinfoList, adapter and loadingDialog: each request replaces loadingDialog first, and the
 * reload's handler removes it.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetCollectReplenishAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;
import com.veltania.barandroid.server.ConfirmReplenishTaskdServer;
import com.veltania.barandroid.server.GetReplenishDetailServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CollectReplenishdetailActivity extends Activity {
	private ListView listview;
	private EditText fromcode;
	private TextView tab;
	/**
	 * Replaced on every successful detail query; the isSelect flags on its rows are what the
	 * collect button and the select-all box read and write.
	 */
	private List<GetReplenishTaskdInfo> pinfoList;
	private GetCollectReplenishAdapter adapter;
	private Button unreceive;
	private RelativeLayout shelvesListview;
	private CheckBox selectAll;
	private Button position;
	private AlertDialog alertDialog;
	/**
	 * Reassigned to a fresh loading dialog before each request, so whichever handler runs next
	 * acts on the most recent one.
	 */
	private AlertDialog loadingDialog;
	private GetReplenishDetailServer server;
	private List<String> listSpinner;
	private ConfirmReplenishTaskdServer confirmReplenishTaskdServer;
	private List<GetReplenishTaskdInfo> selectInfoList;
	/**
	 * Collects the task ids of ticked rows for one submit and is emptied right after the request
	 * is started, so ids never carry over between clicks.
	 */
	private List<String> taskds = new ArrayList<String>();
	private int position4ChildViewUpdate;
	private RelativeLayout back;
	private Map<String, String> ruleMap;
	private String num;
	private RelativeLayout mainLayout;
	private LayoutInflater mInflater;
	private ListView listTab;
	private PopupWindow popupWindow;
	private KeyboardView keyboard;
	/**
	 * Handles detail query replies: what 0 carries the task list, 3 a failure (null obj meaning no
	 * network reply), and 21 a message string; the loading dialog is removed first in every case.
	 */
	private Handler handler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				try {
					pinfoList = (List<GetReplenishTaskdInfo>) msg.obj;
					// An empty result clears the shown rows and shows a toast.
					if (pinfoList == null || pinfoList.size() == 0) {
						listview.setAdapter(null);
						ToastUtil.toastCenter(
								CollectReplenishdetailActivity.this,
								getString(R.string.replenish_get_6));
					} else {
						adapter = new GetCollectReplenishAdapter(
								CollectReplenishdetailActivity.this, pinfoList,
								selectAll);
						listview.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastCenter(CollectReplenishdetailActivity.this,
							getString(R.string.error_data_exception));
				}
				break;
			case 3:
				if (msg.obj==null) {
					ToastUtil.toastCenter(
							CollectReplenishdetailActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}
				// The old rows are cleared in place and a fresh adapter is bound, so a failed
				// query leaves an empty list rather than stale rows; focus then returns to the
				// code field for the next scan.
				if (null != pinfoList) {
					pinfoList.clear();
					adapter = new GetCollectReplenishAdapter(
							CollectReplenishdetailActivity.this, pinfoList,
							selectAll);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				Tools.getFocus(fromcode);
				break;
			case 21:
				ToastUtil.toastCenter(CollectReplenishdetailActivity.this,
						(String) msg.obj);
				break;
			}

		}
	};

	/**
	 * Handles replies to the collect request; afterwards the full list is reloaded so collected
	 * tasks drop out of the view.
	 */
	private Handler locationHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 0:
				// 领取补货
				ToastUtil.toastCenter(CollectReplenishdetailActivity.this,
						msg.obj != null ? msg.obj.toString() : "领取成功");
				server = new GetReplenishDetailServer();
				server.getReplenishDetail(CollectReplenishdetailActivity.this,
						handler, "", "0", "","");

				break;
			case 3:
				if (msg.obj==null) {
					// With no reply at all there is no reload, so the dialog must be closed here.
					loadingDialog.dismiss();
					ToastUtil.toastCenter(
							CollectReplenishdetailActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}else {
					String failrealResult = msg.obj.toString();
					// A non-null failure text is shown in a dialog that needs a tap, and the list
					// is still reloaded to reflect what the server accepted.
					dialog(failrealResult);
					server = new GetReplenishDetailServer();
					server.getReplenishDetail(
							CollectReplenishdetailActivity.this, handler, "",
							"0", "", "");
				}
				break;
			case 21:
				loadingDialog.dismiss();
				ToastUtil.toastCenter(CollectReplenishdetailActivity.this,
						(String) msg.obj);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_replenish_detail);
		fromcode = (EditText) findViewById(R.id.fromcode);
		tab = (TextView) findViewById(R.id.tab);
		listview = (ListView) findViewById(R.id.ListView);
		unreceive = (Button) findViewById(R.id.Unreceive);
		shelvesListview = (RelativeLayout) findViewById(R.id.shelvesListview);
		selectAll = (CheckBox) findViewById(R.id.All);
		position = (Button) findViewById(R.id.AllPosition);
		back = (RelativeLayout) findViewById(R.id.back);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		listSpinner = new ArrayList<String>();
		fromcode.requestFocus();
		fromcode.findFocus();
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		num  =  getIntent().getStringExtra("fromCode");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Created before the first query so handler has a dialog to remove when the reply arrives.
		loadingDialog = Loading.alertDialogCenter(this);
		server = new GetReplenishDetailServer();
		// Empty code arguments with "0" load the list unfiltered; the same call is used after
		// every collect.
		server.getReplenishDetail(this, handler, "", "0", "","");

		mInflater = LayoutInflater.from(this);
		// 引入窗口配置文件
		View view = mInflater.inflate(R.layout.popwindow_tab, null);
		listTab = (ListView) view.findViewById(R.id.listview_tab);
		listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
		// 创建PopupWindow对象
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setFocusable(true);
		//代码设置window出现与消失的动画效果
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

		// Tab labels in display order; the item click reads the chosen label back from this list
		// by position.
		List<String> list = new ArrayList<String>();
		list.add("下架库位");
		list.add("上架库位");
		TabAdapter tabAdapter = new TabAdapter(this, list);
		listTab.setAdapter(tabAdapter);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 下拉列表与tab同宽，高度容纳两项
				int tabWidth = tab.getWidth();
				int tabHeigh = tab.getHeight();
				ViewGroup.LayoutParams layoutParams = listTab.getLayoutParams();
				layoutParams.width = tabWidth;
				// Room for both labels plus a small margin, e.g. a 40 px tall tab gives a list 2 *
				// 40 + 5 = 85 px tall.
				layoutParams.height = 2* tabHeigh+5; 
				listTab.setLayoutParams(layoutParams);
				popupWindow.showAsDropDown(tab);
				
			}
		});
		listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tab.setText((list.get(position)));
				// The hint switches to the goods-number prompt only when the chosen label equals
				// the goodsNo string; any other label gets the barcode prompt.
				if (list.get(position).equals(getString(R.string.goodsNo))) {
					fromcode.setHint(getString(R.string.inputGoodsNo));
				} else {
					fromcode.setHint(getString(R.string.inputGoodsBarcode));
				}
				Tools.getFocus(fromcode);
				popupWindow.dismiss();
			}
		});
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 强制隐藏Android输入法窗口
				InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				// Both the system input method and the in-app keyboard view are hidden, and the
				// code field loses focus, when the background is tapped.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
				fromcode.clearFocus();
			}
		});

		// 下架Listview
		shelvesListview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CollectReplenishdetailActivity.this,
						GetReplenishDownListActivity.class);
				startActivity(intent);
				// Finishing keeps this screen off the back stack, so the list is reloaded when it
				// is opened again.
				finish();
			}
		});
		// 料箱编码
		fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
			@Override
			public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down starts a query, so a single key press does not send two
				// requests; returning false lets the field still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						loadingDialog = Loading
								.alertDialogCenter(CollectReplenishdetailActivity.this);
						// 下架库位编号查询
						if (tab.getText().toString().equals("下架库位")) {
							server = new GetReplenishDetailServer();
							server.getReplenishDetail(
									CollectReplenishdetailActivity.this,
									handler, fromcode.getText().toString(),
									"0","", "");
						} else {
							// 上架库位查询
							server = new GetReplenishDetailServer();
							server.getReplenishDetail(
									CollectReplenishdetailActivity.this,
									handler, "", "0","",
									fromcode.getText().toString());
						}
					}
				}
				return false;
			}
		});
		// 全部待下架
		unreceive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CollectReplenishdetailActivity.this,
						GetReplenishDownListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 领取
		position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens before a list has been loaded.
				if (pinfoList != null) {
					selectInfoList = new ArrayList<GetReplenishTaskdInfo>();
					for (int i = 0; i < pinfoList.size(); i++) {
						GetReplenishTaskdInfo info = pinfoList.get(i);
						if (info.getIsSelect()) {
							taskds.add(info.getTaskdid());
						}
					}
					// With no ticked rows no request is sent; the current loading dialog is
					// dismissed in case an earlier one is still showing.
					if (taskds.size() == 0) {
						ToastUtil
								.toastCenter(
										CollectReplenishdetailActivity.this,
										"没有选择补货任务明细");
						loadingDialog.dismiss();
					} else {
						// The confirm call receives taskds and the "collect" marker, and its reply
						// goes to locationHandler rather than handler.
						loadingDialog = Loading
								.alertDialogCenter(CollectReplenishdetailActivity.this);
						confirmReplenishTaskdServer = new ConfirmReplenishTaskdServer();
						confirmReplenishTaskdServer
								.updateReplenishmentTaskd(
										CollectReplenishdetailActivity.this,
										locationHandler, taskds, "collect");
						taskds.clear();
					}

				}
			}
		});
		// 全选按钮
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets every row's flag to the box's checked state, then redraws the list so the
				// row check boxes follow.
				if (pinfoList != null) {
					if (selectAll.isChecked()) {
						for (int i = 0; i < pinfoList.size(); i++) {
							GetReplenishTaskdInfo info = pinfoList.get(i);
							info.setIsSelect(true);
						}
					} else {
						for (int i = 0; i < pinfoList.size(); i++) {
							GetReplenishTaskdInfo info = pinfoList.get(i);
							info.setIsSelect(false);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}
			}
		});
		// When Constants.slipButtonStatus is set, touching the code field shows the in-app
		// keyboard; returning false keeps normal focus and cursor handling. Otherwise that
		// keyboard stays hidden.
		if (Constants.slipButtonStatus) {
			fromcode.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}else {
			keyboard.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		// Back always opens SelectReplenishMenuActivity explicitly and closes this screen, instead
		// of returning to whatever screen started it.
		Intent intent = new Intent(
				CollectReplenishdetailActivity.this,
				SelectReplenishMenuActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Shows a non-cancelable dialog with the given text that only the submit button closes. The
	 * content view is set after show(), and the button and text are then looked up in the window,
	 * so they come from shelf_dialog.
	 */
	private void dialog(String result) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		// 为确认按钮添加事件,关闭对话框
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Same dialog as dialog(), but pressing submit opens GetReplenishDownListActivity and finishes
	 * this screen as well as dismissing the dialog.
	 */
	private void lastDialog(String result) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		// 为确认按钮添加事件,跳转到下架列表
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CollectReplenishdetailActivity.this,
						GetReplenishDownListActivity.class);
				startActivity(intent);
				alertDialog.dismiss();
				finish();
			}
		});
	}
	/**
	 * 排序列表进行排序并赋值给原始数据
	 */
	private void sortList(List<GetReplenishTaskdInfo> goodsInfo) {
		if (goodsInfo != null) {
			// Sorts the caller's list in place, e.g. [A unticked, B ticked, C unticked, D ticked]
			// becomes [B, D, A, C]; a null list is left alone.
			Collections.sort(goodsInfo,
					new Comparator<GetReplenishTaskdInfo>() {
						@Override
						public int compare(GetReplenishTaskdInfo infoA,
								GetReplenishTaskdInfo infoB) {
							// Selected items sort ahead of unselected ones; items with the same
							// selection state keep their order.
							boolean a = infoA.getIsSelect();
							boolean b = infoB.getIsSelect();
							return a == b ? 0 : (a ? -1 : 1);
						}
					});
		}

	}
	/**
	 * 排序后将数据刷新显示
	 */
	private void sortListRefresh() {
		// A sort failure only shows a toast; the refresh below still runs on the list as it
		// stands.
		try {
			sortList(pinfoList);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toastCenter(CollectReplenishdetailActivity.this, getString(R.string.sortFailure));
		}
		// A new adapter is bound only when none exists yet; otherwise the existing one is told its
		// rows moved.
		if (adapter == null) {
			adapter = new GetCollectReplenishAdapter(CollectReplenishdetailActivity.this, pinfoList, selectAll);
			listview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

}
