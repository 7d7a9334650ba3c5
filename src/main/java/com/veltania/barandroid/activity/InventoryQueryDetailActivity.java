/*
 * Shows the stock rows matching the query criteria passed in the Intent, and lets the user pick
 * one row to open either its detail screen or its attribute-change screen. onCreate sends the
 * query through GetInventoryQueryServer, and the reply goes to handler_parsedata. That handler
 * filters the rows into datas2 and checks the full list for stock and have flags. It then calls
 * begin, which has handler build the adapter and enable the locate button. Both buttons map the
 * selected group index into datas2 and pass that row, with every criterion, to the next screen.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetStockinfoAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.GetInventoryQueryServer;
import com.veltania.barandroid.server.GetStockInfoServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点查询单品明细 查询具有设定属性的商品的明细
 */
public class InventoryQueryDetailActivity extends Activity {
	private ExpandableListView listview;
	private GetStockinfoAdapter adapter;
	private GetStockInfoServer server;
	private RelativeLayout back;
	private String clientID;// 货主
	private String locationID;// 库区
	private String strGoodsBarcode;// 商品条码
	private String strWareHouseBarcode;// 货位条码
	private String strGoodsAttrType;// 属性类型
	private String strGoodsAttrValue;// 属性值
	private String limit;// 库存上限库存下限
	/**
	 * Filtered rows behind the list. The buttons index into this list with the selected group
	 * number, which works because the adapter is built from the same list in the same order.
	 */
	private List<GetStockInfo> datas2;
	/**
	 * Unfiltered reply list, used only for the stock and have checks.
	 */
	private List<GetStockInfo> infoList2;
	private GetInventoryQueryServer getInventoryQueryServer;
	private List<GetStockInfo> infoList;
	private List<GetStockInfo> datas;
	private boolean isFind = false;
	private String cbarcodeString;
	private Button position;
	private Button attrChange;
	private KeyboardView keyboard;

	private EditText fromcode;
	private RelativeLayout mainLayout;
	private AlertDialog loadingDialog;
	private boolean isAvalnum;
	/**
	 * Flags returned by getSelectedGroup. A true entry marks a row of datas2 by its index.
	 */
	private boolean[] selectedGroup;
	private boolean isHave;

	@SuppressLint("HandlerLeak")
	private Handler handler = new MyHandler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void Message(Message msg) {
			// The loading dialog is closed first for every message code.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 21:
				ToastUtil.toastCenter(InventoryQueryDetailActivity.this, (String) msg.obj);

				break;
			case 0:
				// Removing the group indicator and attaching a new adapter over datas2 redraws the
				// list from the filtered rows.
				listview.setGroupIndicator(null);
				adapter = new GetStockinfoAdapter(InventoryQueryDetailActivity.this, datas2);
				listview.setAdapter(adapter);

				// The locate button stays disabled from onCreate until the list has been laid out.
				// Each message 0 adds one more listener, and each listener re-enables the button
				// on every later layout.
				listview.addOnLayoutChangeListener(new OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
							int oldTop, int oldRight, int oldBottom) {
						System.out.println("加载完成");
						position.setEnabled(true);
					}
				});
				break;
			default:
				break;
			}
		}

	};
	private Handler handler_parsedata = new MyHandler() {

		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				try {
					// A non-list obj throws ClassCastException here, and a null obj fails inside
					// parseData2. Both end in the catch below with the data-error toast.
					infoList2 = (List<GetStockInfo>) msg.obj;
					// Only entries with have "true" and an amount other than "0" are kept for
					// display; the checks below look at the full list.
					datas2 = parseData2(infoList2);
					// begin only queues message 0 for handler, so the adapter is built in that
					// separate message, not here.
					begin();
					isAvalnum = false;
					isHave = false;
					// 用于判断对于商品来说 后面的isHave 是否出现属性pop
					for (int i = 0; i < infoList2.size(); i++) {
						// Any row whose avalnum is not exactly "0" counts as stock, and a null
						// avalnum counts too. For example, avalnums "0", "0", "5" set isAvalnum at
						// the third row.
						if (!"0".equals(infoList2.get(i).getAvalnum())) {
							isAvalnum = true;
							break;
						}
					}
					if (isAvalnum) {
						// 此商品有库存
						for (int i = 0; i < infoList2.size(); i++) {
							// This check runs only when some stock exists. One have of "true" is
							// enough; otherwise the mbg_1 text is shown.
							if ("true".equals(infoList2.get(i).getHave())) {
								isHave = true;
								break;
							}
						}

						if (isHave) {

						} else {
							ToastUtil.toastCenter(
									InventoryQueryDetailActivity.this,
									InventoryQueryDetailActivity.this
											.getString(R.string.mbg_1));
						}
					} else {
						ToastUtil.toastCenter(InventoryQueryDetailActivity.this,
								InventoryQueryDetailActivity.this
										.getString(R.string.mbld_4));
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastCenter(InventoryQueryDetailActivity.this,
							getString(R.string.error_data_exception));
				}
				break;
			case 21: // 错误代码
				ToastUtil.toastCenter(InventoryQueryDetailActivity.this, (String) msg.obj);
				break;
			case 3:
				// On code 3, a null obj shows the network-connection message; otherwise the text
				// of obj is shown.
				if (msg.obj == null) {
					ToastUtil.toastCenter(InventoryQueryDetailActivity.this,
							getString(R.string.checkTheNetworkConnection));
				} else
					ToastUtil.toastCenter(InventoryQueryDetailActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Posts message 0 to handler from a new thread. That message attaches the adapter over datas2
	 * and arms the locate button.
	 */
	public void begin() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_query_detail);
		back = (RelativeLayout) findViewById(R.id.back);
		listview = (ExpandableListView) findViewById(R.id.ListView);
		position = (Button) findViewById(R.id.Position);
		attrChange = (Button) findViewById(R.id.AttrChange);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The criteria are kept in fields because both buttons pass them on unchanged to the next
		// screen.
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		System.out.println(type);
		clientID = intent.getStringExtra("clientID");
		locationID = intent.getStringExtra("locationID");
		strGoodsBarcode = intent.getStringExtra("strGoodsBarcode");
		strWareHouseBarcode = intent.getStringExtra("strWareHouseBarcode");
		strGoodsAttrType = intent.getStringExtra("strGoodsAttrType");
		strGoodsAttrValue = intent.getStringExtra("strGoodsAttrValue");
		limit = intent.getStringExtra("limit"); // 库存上限
		// 初始化getInventoryQueryServer
		getInventoryQueryServer = new GetInventoryQueryServer();
		// The reply arrives at handler_parsedata, which filters the rows and starts the list
		// build.
		getInventoryQueryServer.getStockInfo(this,
				handler_parsedata, clientID, locationID, strGoodsBarcode,
				strWareHouseBarcode, strGoodsAttrType, strGoodsAttrValue,limit);

		// 此处将定位按钮设为点击不可用
		position.setEnabled(false);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		loadingDialog = Loading.alertDialogCenter(this);
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击空白处时隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}

		});
		// The custom keyboard is shown only while Constants.slipButtonStatus is true.
		if (!Constants.slipButtonStatus) {
			keyboard.setVisibility(View.GONE);
		}


		// 进行定位
		position.setOnClickListener(new OnClickListener() {
			// The listener keeps this value across clicks and sets it to the last true index in
			// selectedGroup. For example, flags {false, true, true} give 2.
			int selectedIndex = -1;

			@Override
			public void onClick(View v) {
				// This new adapter is created only to read getSelectedGroup; the list's own
				// adapter is not consulted.
				adapter = new GetStockinfoAdapter();
				selectedGroup = adapter.getSelectedGroup();
				for (int i = 0; i < selectedGroup.length; i++) {
					if (selectedGroup[i]) {
						selectedIndex = i;
					}
				}

				if (selectedIndex == -1) {
					ToastUtil.toastCenter(InventoryQueryDetailActivity.this,
							getString(R.string.mbll_1));
				} else {
					// With an empty datas2 nothing happens. Otherwise cbarcodeString ends as the
					// barcode of the last selected row, which is the same row selectedIndex points
					// to.
					if (datas2.size() > 0) {
						for (int i = 0; i < selectedGroup.length; i++) {
							if (selectedGroup[i]) {
								int itemNum = i;
								cbarcodeString = datas2.get(itemNum)
										.getCbarcode();
							}
						}
						// The selected row goes as a Serializable extra together with the
						// criteria, so the next screen can repeat this query. This screen then
						// finishes.
						Intent intent = new Intent(
								InventoryQueryDetailActivity.this,
								InventoryQueryDetailInfoActivity.class);
						intent.putExtra("selected", (Serializable) datas2
								.get(selectedIndex));
						intent.putExtra("cbarcodeString", cbarcodeString);
						intent.putExtra("clientID", clientID);
						intent.putExtra("locationID", locationID);
						intent.putExtra("strGoodsBarcode", strGoodsBarcode);
						intent.putExtra("strWareHouseBarcode",
								strWareHouseBarcode);
						intent.putExtra("strGoodsAttrType", strGoodsAttrType);
						intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
						intent.putExtra("limit", limit);
						startActivity(intent);
						finish();
					}
				}
			}
		});

		// 属性操作
		attrChange.setOnClickListener(new OnClickListener() {
			// Uses the same selection rule as the locate button, with its own selectedIndex.
			int selectedIndex = -1;

			@Override
			public void onClick(View v) {
				adapter = new GetStockinfoAdapter();
				selectedGroup = adapter.getSelectedGroup();
				for (int i = 0; i < selectedGroup.length; i++) {
					if (selectedGroup[i]) {
						selectedIndex = i;
					}
				}

				if (selectedIndex == -1) {
					ToastUtil.toastCenter(InventoryQueryDetailActivity.this,
							getString(R.string.mbll_1));
				} else {
					if (datas2.size() > 0) {
						for (int i = 0; i < selectedGroup.length; i++) {
							if (selectedGroup[i]) {
								int itemNum = i;
								cbarcodeString = datas2.get(itemNum)
										.getCbarcode();
							}
						}
						// Sends the same extras as the locate path, but opens the attribute-change
						// screen.
						Intent intent = new Intent(
								InventoryQueryDetailActivity.this,
								InventoryQueryAttrChangeActivity.class);
						intent.putExtra("selected", (Serializable) datas2
								.get(selectedIndex));
						intent.putExtra("cbarcodeString", cbarcodeString);
						intent.putExtra("clientID", clientID);
						intent.putExtra("locationID", locationID);
						intent.putExtra("strGoodsBarcode", strGoodsBarcode);
						intent.putExtra("strWareHouseBarcode",
								strWareHouseBarcode);
						intent.putExtra("strGoodsAttrType", strGoodsAttrType);
						intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
						intent.putExtra("limit", limit);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back starts InventoryQueryActivity anew and finishes this screen, rather than popping
		// the activity stack.
		Intent intent = new Intent(InventoryQueryDetailActivity.this,
				InventoryQueryActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps rows whose have is exactly "true" and whose amount is anything but "0". For example,
	 * (true, "0") and (false, "3") are dropped, while (true, "3") is kept; a null amount is also
	 * kept.
	 */
	private List<GetStockInfo> parseData(List<GetStockInfo> datas) {
		List<GetStockInfo> infoList = new ArrayList<GetStockInfo>();
		for (int i = 0; i < datas.size(); i++) {
			GetStockInfo info = datas.get(i);
			if ("true".equals(info.getHave())) {
				if (!"0".equals(info.getAmount())) {
					infoList.add(info);
				}
			}
		}
		return infoList;
	}

	/**
	 * Applies the same filter as parseData and produces the list this screen displays. Kept rows
	 * stay in input order.
	 */
	private List<GetStockInfo> parseData2(List<GetStockInfo> list) {
		List<GetStockInfo> infoList2 = new ArrayList<GetStockInfo>();
		for (int i = 0; i < list.size(); i++) {
			GetStockInfo info = list.get(i);
			if ("true".equals(info.getHave())) {
				if (!"0".equals(info.getAmount())) {
					infoList2.add(info);
				}
			}
		}
		return infoList2;
	}
}
