/*
 * Shows the saved list of counted goods for one inbound document and lets the user select rows,
 * change one row's quantity and submit the selected rows for receiving. onCreate loads
 * selectInfoListUI3 from SaveInfomationUtil, keyed by fromcodeInfo, and wires the scan field, the
 * select-all box and the edit and submit buttons. Each server call shows a loading dialog and
 * reports back to one of three handlers. Those handlers remove the dialog, update
 * selectInfoListUI3, save it again under the same key and rebuild the adapter. Submitting runs
 * submit click, then an optional confirm dialog, then submitReceive, then a location popup, then
 * an optional location check, then ReceiveGoodsinfoServer and finally receiveHandler.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.CountInstockDetailAdapter;
import com.veltania.barandroid.common.AlterPopups;
import com.veltania.barandroid.common.EditPopups;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.PromptPopups;
import com.veltania.barandroid.common.SaveInfomationUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.CountGoodsInfo;
import com.veltania.barandroid.server.CheckItemBarcodeForCountServer;
import com.veltania.barandroid.server.ReceiveGoodsinfoServer;
import com.veltania.barandroid.server.ResetGoodsDidScanCountServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CountInstockPreviewActivity extends Activity {

	private TextView clientname, progress;
	private EditText fromcode;
	private ExpandableListView listView;
	private CountInstockDetailAdapter adapter;
	private RelativeLayout receiveGoodsSet, back;
	private AlertDialog loadingDialog;
	private Dialog alertDialog;

	private CheckBox selectAll;
	private Button edit, submit;
	private String clientName, fromcodeInfo, LPNString;
	/**
	 * selectInfoListUI3 is the list that is shown and saved. selectInfoList is rebuilt by the
	 * scan, submit and edit actions as the subset being acted on. The less and greater lists are
	 * filled by submit when merged plan amounts are compared with wait amounts.
	 */
	private List<CountGoodsInfo> selectInfoList, selectInfoListUI3, countGoodsLessInfoList, countGoodsGreaterInfoList;
	/**
	 * Received from the intent and passed on unchanged to the settings screen and back to the main
	 * screen.
	 */
	private Map<String, CountGoodsInfo> combineMap;
	private ResetGoodsDidScanCountServer resetGoodsCount;
	/**
	 * Position in selectInfoListUI3 of the row being edited. The edit click sets it, and
	 * resetHandler removes or updates that position when the server answers.
	 */
	private int index;
	private ReceiveGoodsinfoServer receiveServer;
	private CheckItemBarcodeForCountServer checkItemBarcodeForCountServer;

	/**
	 * Receives the result of a quantity reset. For what 0, obj carries the new amount; for 3, a
	 * null obj is shown as the network-connection message and any other obj as its text; for 21,
	 * obj's text is shown.
	 */
	private Handler resetHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			// Removed before the switch so the loading dialog closes whatever the outcome,
			// including codes no case handles.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {

			// 修改数量条目成功后，返回的handler
			case 0:
				if (selectInfoListUI3 == null) {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, "selectInfoListUI3为null");
					break;
				}

				String curamount = (String) msg.obj;
				// A new amount of "0" drops the row. For example, setting row 2 to "0" removes it
				// and shifts later rows up one position; any other amount replaces planamount.
				if ("0".equals(curamount)) {
					selectInfoListUI3.remove(index);
				} else {
					selectInfoListUI3.get(index).setPlanamount(curamount);
				}

				// 修改之后，保存一下数据
				SaveInfomationUtil.savaHistoryReceiveListInfo(CountInstockPreviewActivity.this, selectInfoListUI3, fromcodeInfo);

				// Sorting puts selected rows first. The adapter is then rebuilt so the list shows
				// the new order and amounts.
				sortCountList(selectInfoListUI3);
				adapter = new CountInstockDetailAdapter(CountInstockPreviewActivity.this, selectInfoListUI3, selectAll);
				listView.setAdapter(adapter);
				// The header total is recomputed as the sum of plan amounts after the change.
				progress.setText(setProgress(selectInfoListUI3));
				break;

			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.checkTheNetworkConnection));
					break;
				}
				ToastUtil.toastCenter(CountInstockPreviewActivity.this, (String) msg.obj);
				break;

			case 21:
				ToastUtil.toastCenter(CountInstockPreviewActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Receives receiving results. For what 0, obj is the list of rows received and arg1 chooses
	 * where the success dialog leads; for 19, obj is the list received by a partial receive, or
	 * null.
	 */
	private Handler receiveHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {

			// 整票收货，结果返回handler
			case 0:
				List<CountGoodsInfo> receiveSucceedList = (List<CountGoodsInfo>) msg.obj;
				int waitinstocknumInt = msg.arg1;
				if (receiveSucceedList == null || selectInfoListUI3 == null || fromcodeInfo == null) {
					break;
				}
				// Adds up the plan amounts of the received rows. Two rows with 3 and 5 give 8,
				// which the success dialog shows.
				int receiveSucceedNum = 0;
				CountGoodsInfo info;
				for (int i = 0; i < receiveSucceedList.size(); i++) {
					info = receiveSucceedList.get(i);
					receiveSucceedNum = receiveSucceedNum + parseInt(info.getPlanamount());
				}
				System.out.println("成功数量为：" + receiveSucceedNum);

				receiveSucceedDialog(receiveSucceedNum, selectInfoListUI3, waitinstocknumInt);
				// 提交成功之后，将成功部分从列表中剔除出去
				selectInfoListUI3.removeAll(receiveSucceedList);

				// 提交成功之后，保存到本地保存一下
				SaveInfomationUtil.savaHistoryReceiveListInfo(CountInstockPreviewActivity.this, selectInfoListUI3, fromcodeInfo);

				adapter = new CountInstockDetailAdapter(CountInstockPreviewActivity.this, selectInfoListUI3, selectAll);
				listView.setAdapter(adapter);
				progress.setText(setProgress(selectInfoListUI3));
				break;

			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.checkTheNetworkConnection));
					break;
				}
				ToastUtil.toastCenter(CountInstockPreviewActivity.this, (String) msg.obj);
				break;

			case 21:
				ToastUtil.toastCenter(CountInstockPreviewActivity.this, (String) msg.obj);
				break;

			// 部分收货的返回handler
			case 19:
				List<CountGoodsInfo> receiveSucceedListpart = (List<CountGoodsInfo>) msg.obj;
				// A null list on a partial receive only shows a message and leaves the list
				// unchanged.
				if (receiveSucceedListpart == null) {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_1));
				} else {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_2));
					// The rows received in part are dropped and the rest are saved; the header
					// total is not recomputed in this branch.
					selectInfoListUI3.removeAll(receiveSucceedListpart);
					SaveInfomationUtil.savaHistoryReceiveListInfo(CountInstockPreviewActivity.this, selectInfoListUI3, fromcodeInfo);
					adapter = new CountInstockDetailAdapter(CountInstockPreviewActivity.this, selectInfoListUI3, selectAll);
					listView.setAdapter(adapter);
				}

				break;

			}
		}
	};

	/**
	 * Receives the result of checking an entered location. On what 0, obj is the location value
	 * used as the target of the following receive call.
	 */
	private Handler checkItemBarcodeHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				String toitem = (String) msg.obj;
				if (toitem == null || selectInfoList == null) {
					break;
				}
				// The literal text "null" is turned into an empty target before it is sent on.
				if ("null".equals(toitem)) {
					toitem = "";
				}

				// Receiving uses selectInfoList, the selection collected at submit time, together
				// with the LPNString that the popup stored just before the check.
				loadingDialog = Loading.alertDialogCenter(CountInstockPreviewActivity.this);
				receiveServer = new ReceiveGoodsinfoServer();
				receiveServer.receiveGoodsinfo(CountInstockPreviewActivity.this, receiveHandler, selectInfoList, toitem, LPNString, fromcodeInfo);
				break;

			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.checkTheNetworkConnection));
					break;
				}
				ToastUtil.toastCenter(CountInstockPreviewActivity.this, (String) msg.obj);
				break;

			case 21:
				ToastUtil.toastCenter(CountInstockPreviewActivity.this, (String) msg.obj);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_count_instock_preview);
		back = (RelativeLayout) findViewById(R.id.back_to);
		receiveGoodsSet = (RelativeLayout) findViewById(R.id.set);
		clientname = (TextView) findViewById(R.id.clientname);
		progress = (TextView) findViewById(R.id.progress);
		fromcode = (EditText) findViewById(R.id.cbarcode_et);
		listView = (ExpandableListView) findViewById(R.id.listView);
		selectAll = (CheckBox) findViewById(R.id.selectAll);
		edit = (Button) findViewById(R.id.edit);
		submit = (Button) findViewById(R.id.next);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		clientName = intent.getStringExtra("clientname");
		fromcodeInfo = intent.getStringExtra("fromcodeInfo");
		combineMap = (Map<String, CountGoodsInfo>) bundle.getSerializable("combineMap");

		// 返回键监听
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 从本地历史记录加载数据
		if (clientName == null || fromcodeInfo == null) {
			return;
		}
		selectInfoListUI3 = new ArrayList<CountGoodsInfo>();
		// The history stored for this document number replaces the empty list created on the
		// previous line.
		selectInfoListUI3 = SaveInfomationUtil.getHistoryReceiveListInfo(CountInstockPreviewActivity.this, fromcodeInfo);

		// 按选中状态调整历史数据的顺序
		sortCountList(selectInfoListUI3);
		clientname.setText(clientName);
		progress.setText(setProgress(selectInfoListUI3));

		adapter = new CountInstockDetailAdapter(CountInstockPreviewActivity.this, selectInfoListUI3, selectAll);
		// Passing null hides the group expand indicator of the ExpandableListView.
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);

		// When Enter is pressed in the scan field, rows whose cbarcode matches the scanned text
		// are collected. A comma-separated cbarcode matches if any part does, so "A1,A2" matches a
		// scan of "A2".
		fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
			@Override
			public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						selectInfoList = new ArrayList<CountGoodsInfo>();
						if (selectInfoListUI3 != null) {
							CountGoodsInfo info;
							for (int i = 0; i < selectInfoListUI3.size(); i++) {
								info = selectInfoListUI3.get(i);
								if (info.getCbarcode().contains(",")) {
									String[] str = info.getCbarcode().split(",");
									for (int j = 0; j < str.length; j++) {
										if (str[j].equals(fromcode.getText().toString())) {
											selectInfoList.add(info);
											break;
										}
									}
								} else if (info.getCbarcode().equals(fromcode.getText().toString())) {
									selectInfoList.add(info);
									continue;
								}
							}

							// Every row is deselected first, so afterwards only the matched rows
							// are selected, and sortList moves them to the top.
							if (selectInfoList.size() > 0) {
								for (int i = 0; i < selectInfoListUI3.size(); i++) {
									info = selectInfoListUI3.get(i);
									info.setIsSelect(false);
								}

								for (int i = 0; i < selectInfoList.size(); i++) {
									// Finds each matched row again by equality. This local index
									// hides the field of the same name, which is left unchanged.
									int index = selectInfoListUI3.indexOf(selectInfoList.get(i));
									selectInfoListUI3.get(index).setIsSelect(true);
								}
								Tools.palyRaido(CountInstockPreviewActivity.this, true);
								sortList(selectInfoListUI3);
								adapter = new CountInstockDetailAdapter(CountInstockPreviewActivity.this, selectInfoListUI3, selectAll);
								listView.setAdapter(adapter);
								ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.querySuccess));
							} else {
								// A scan that matches no row plays the failure sound, and the
								// current selection stays as it was.
								Tools.palyRaido(CountInstockPreviewActivity.this, false);
								ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_3));
							}
							// fromcode条码赋空
							fromcode.setText("");
							// 重新获取焦点
							Tools.getFocus(fromcode);
						}
					}
				}
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});

		// 进行收货设置
		receiveGoodsSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CountInstockPreviewActivity.this, CountPreviewSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("combineMap", (Serializable) combineMap);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// checkbox更新进行监听
		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (selectInfoListUI3 == null) {
					return;
				}
				if (selectAll.isChecked()) {
					for (int i = 0; i < selectInfoListUI3.size(); i++) {
						selectInfoListUI3.get(i).setIsSelect(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < selectInfoListUI3.size(); i++) {
						selectInfoListUI3.get(i).setIsSelect(false);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		// 收货
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Gathers the rows that are checked. With none selected, a message is shown and
				// nothing is sent.
				selectInfoList = new ArrayList<CountGoodsInfo>();
				List<CountGoodsInfo> goodsInfoDialogList = selectInfoListUI3;
				CountGoodsInfo info;
				for (int i = 0; i < goodsInfoDialogList.size(); i++) {
					info = goodsInfoDialogList.get(i);
					if (info.getIsSelect()) {
						selectInfoList.add(info);
					}
				}
				if (selectInfoList.size() == 0) {
					ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_4));
				} else {
					countGoodsLessInfoList = new ArrayList<CountGoodsInfo>();
					countGoodsGreaterInfoList = new ArrayList<CountGoodsInfo>();

					// 复制一份selectInfoList 列表
					List<CountGoodsInfo> copyListInfo = copyList(selectInfoList);
					Map<String, CountGoodsInfo> map = new TreeMap<String, CountGoodsInfo>();

					// 将copyListInfo 以cbarcode 为标志进行合并
					for (int i = 0; i < copyListInfo.size(); i++) {
						info = copyListInfo.get(i);
						if (map.get(info.getCbarcode()) == null) {
							map.put(info.getCbarcode(), info);
						} else {
							String currentAmount = map.get(info.getCbarcode()).getPlanamount();
							String addAmount = info.getPlanamount();
							String amount = String.valueOf(Tools.parseInt(currentAmount, CountInstockPreviewActivity.this)
									+ Tools.parseInt(addAmount, CountInstockPreviewActivity.this));
							map.get(info.getCbarcode()).setPlanamount(amount);
						}
					}
					List<CountGoodsInfo> combineList = new ArrayList<CountGoodsInfo>();
					for (Map.Entry<String, CountGoodsInfo> entry : map.entrySet()) {
						CountGoodsInfo value = entry.getValue();
						combineList.add(value);
					}

					// 合并之后，与等待上架量比较
					for (int i = 0; i < combineList.size(); i++) {
						info = combineList.get(i);
						if (parseInt(info.getPlanamount()) < parseInt(info.getWaitamount())) {
							countGoodsLessInfoList.add(info);
						} else if (parseInt(info.getPlanamount()) > parseInt(info.getWaitamount())) {
							countGoodsGreaterInfoList.add(info);
						}
					}

					// countGoodsLessInfoList收货时，弹窗数据
					if (countGoodsLessInfoList.size() == 1 && countGoodsGreaterInfoList.size() == 0) {
						String str = getString(R.string.goodsbarcode) + countGoodsLessInfoList.get(0).getCbarcode() + getString(R.string.cip_5);
						receiveDialog(selectInfoList, str);
					} else if (countGoodsLessInfoList.size() > 1 && countGoodsGreaterInfoList.size() == 0) {
						String str = getString(R.string.cip_6);
						receiveDialog(selectInfoList, str);
					} else {
						// 数据正常，开始收货
						submitReceive(selectInfoList);
					}
				}
			}
		});

		// 编辑修改数量按钮添加点击监听
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// index ends at the position of the last selected row. It is only used when
				// exactly one row is selected.
				index = 0;
				selectInfoList = new ArrayList<CountGoodsInfo>();
				List<CountGoodsInfo> goodsInfoDialogList = selectInfoListUI3;
				CountGoodsInfo info;
				if (goodsInfoDialogList != null) {
					for (int i = 0; i < goodsInfoDialogList.size(); i++) {
						info = goodsInfoDialogList.get(i);
						if (info.getIsSelect()) {
							selectInfoList.add(info);
							index = i;
						}
					}
					if (selectInfoList.size() == 0) {
						ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_7));
					} else if (selectInfoList.size() == 1) {
						// Serial-tracked rows, and rows with an attribute template that is not
						// empty and not "null", cannot have their quantity edited here.
						if ("true".equals(selectInfoList.get(0).getInserial())) {
							ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cim_1));
						} else {
							String attrtemplateid = selectInfoList.get(0).getAttrtemplateid();
							if (TextUtils.isEmpty(attrtemplateid) || "null".equals(attrtemplateid)) {
								showEditDialogFragment(selectInfoListUI3.get(index), index);
							} else {
								ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cim_1));
							}
						}
					} else if (selectInfoList.size() >= 2) {
						ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_8));
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Returns to the main counting screen with the document number, client name and
		// combineMap. finish() keeps this screen off the back stack.
		Intent intent = new Intent(CountInstockPreviewActivity.this, CountInstokMainActivity.class);

		// 设置单据号和客户名称
		intent.putExtra("clientname", clientName);
		intent.putExtra("fromcodeInfo", fromcodeInfo);

		// 传回合并后的条码数据
		Bundle bundle = new Bundle();
		bundle.putSerializable("combineMap", (Serializable) combineMap);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	// 收货量少于待入库量时，弹出提示弹框，进行确认
	private void receiveDialog(final List<CountGoodsInfo> multiInfoList, String str) {
		alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window so that the AlertDialog does not put
		// its own layout over the custom one.
		alertDialog.show();
		alertDialog.setCancelable(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		// The dialog is full width and dims what lies behind it to 0.4.
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		TextView textView = (TextView) window.findViewById(R.id.tv_number);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);

		textView.setText(str);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				submitReceive(multiInfoList);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				sortList(selectInfoListUI3);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
			}
		});
	}

	// 收货成功的提示弹框
	private void receiveSucceedDialog(final int num, final List<CountGoodsInfo> ListUI3, final int waitinstocknumInt) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm2);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		TextView textView = (TextView) window.findViewById(R.id.tv_number);
		Button submit = (Button) window.findViewById(R.id.submit);
		textView.setText(getString(R.string.sh_seccessful) + num + getString(R.string.ibgd_2));

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// waitinstocknumInt为1时onBackPressed返回，为2时进入CountInstockActivity
				if (waitinstocknumInt == 1) {
					onBackPressed();

				} else if (waitinstocknumInt == 2) {
					Intent intent = new Intent(CountInstockPreviewActivity.this, CountInstockActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	// 根据isselect进行list排序
	private void sortList(List<CountGoodsInfo> goodsInfo) {
		Collections.sort(goodsInfo, new Comparator<CountGoodsInfo>() {
			public int compare(CountGoodsInfo infoA, CountGoodsInfo infoB) {
				boolean a = infoA.getIsSelect();
				boolean b = infoB.getIsSelect();
				return a == b ? 0 : (a ? -1 : 1);
			}
		});
	}

	// 没有储位信息的弹窗，并且将条码，数量传递给服务器，进行收货
	private void showNoLocationDialogFragment(final List<CountGoodsInfo> receiveCountGoodsInfoList) {

		if (receiveCountGoodsInfoList == null || receiveCountGoodsInfoList.size() == 0 || fromcode == null) {
			return;
		}

		// 判断是否扫描LPN
		String lpnString = SaveInfomationUtil.getCountInfo(CountInstockPreviewActivity.this, "lpn");
		boolean lpn;
		// Only the stored value "false" turns LPN scanning off, so a missing setting leaves it on.
		if ("false".equals(lpnString)) {
			lpn = false;
		} else {
			lpn = true;
		}
		PromptPopups promptPopups = new PromptPopups(new PromptPopups.onPromptFragmentClick() {
			@Override
			public void OnLeftClick(String LPN) {

			}

			@Override
			public void OnRightClick(String locationString, String LPNStringBack) {
				// The trimmed LPN is kept for checkItemBarcodeHandler, while the direct receive
				// below passes LPNStringBack as it came.
				LPNString = LPNStringBack.trim();
				loadingDialog = Loading.alertDialogCenter(CountInstockPreviewActivity.this);
				if (TextUtils.isEmpty(locationString)) {
					receiveServer = new ReceiveGoodsinfoServer();
					receiveServer.receiveGoodsinfo(CountInstockPreviewActivity.this, receiveHandler, receiveCountGoodsInfoList, "",
							LPNStringBack, fromcodeInfo);
				} else {
					checkItemBarcodeForCountServer = new CheckItemBarcodeForCountServer();
					checkItemBarcodeForCountServer.checkItemBarcodeForCount(CountInstockPreviewActivity.this, checkItemBarcodeHandler,
							receiveCountGoodsInfoList, locationString.trim());
				}
			}
		}, lpn);
		promptPopups.show(getFragmentManager(), "showNoLocationDialogFragment");
	}

	// 有储位信息的弹窗，将条码，数量传递给服务器进行收货
	private void showLocationDialogFragment(final List<CountGoodsInfo> receiveCountGoodsInfoList, Map<String, String> map) {

		if (receiveCountGoodsInfoList == null || receiveCountGoodsInfoList.size() == 0 || fromcode == null || map == null) {
			return;
		}

		// 判断是否扫描LPN
		String lpnString = SaveInfomationUtil.getCountInfo(CountInstockPreviewActivity.this, "lpn");
		boolean lpn;
		if ("false".equals(lpnString)) {
			lpn = false;
		} else {
			lpn = true;
		}

		AlterPopups alterPopups = new AlterPopups(new AlterPopups.onPromptFragmentClick() {
			@Override
			public void OnSubmitClick(String locationString, String LPNStringBack) {
				LPNString = LPNStringBack.trim();
				loadingDialog = Loading.alertDialogCenter(CountInstockPreviewActivity.this);
				receiveServer = new ReceiveGoodsinfoServer();
				receiveServer.receiveGoodsinfo(CountInstockPreviewActivity.this, receiveHandler, selectInfoList, "", LPNString, fromcodeInfo);
			}
		}, lpn, map);
		alterPopups.show(getFragmentManager(), "showLocationDialogFragment");
	}

	// 修改条目数量弹窗
	private void showEditDialogFragment(CountGoodsInfo info, final int index) {
		if (info == null) {
			return;
		}
		String yxcsString = SaveInfomationUtil.getCountInfo(CountInstockPreviewActivity.this, "yxcs");
		boolean yxcs;
		// Only the stored value "true" turns yxcs on, so a missing setting leaves it off, unlike
		// the LPN setting.
		if ("true".equals(yxcsString)) {
			yxcs = true;
		} else {
			yxcs = false;
		}
		EditPopups editPopups = new EditPopups(info.getPlanamount(), new EditPopups.onEditFragmentClick() {
			@Override
			public void Click(String num, boolean yxcs) {
				if (selectInfoListUI3 != null) {
					int yxcsInt;
					if (yxcs == true) {
						yxcsInt = 1;
					} else {
						yxcsInt = 0;
					}
					loadingDialog = Loading.alertDialogCenter(CountInstockPreviewActivity.this);
					resetGoodsCount = new ResetGoodsDidScanCountServer();
					resetGoodsCount.ResetGoodsCount(CountInstockPreviewActivity.this, resetHandler, selectInfoListUI3.get(index), num, yxcsInt);
				}
			}
		}, yxcs);
		editPopups.setCancelable(false);
		editPopups.show(getFragmentManager(), "EditDialogFragment");
	}

	// 提交收货，根据数据条件 判断 提交到哪里
	private void submitReceive(final List<CountGoodsInfo> list) {
		if (list == null) {
			return;
		}

		Map<String, String> map = listViewToMap(list);
		// An empty map means an empty list, so nothing is shown.
		if (map.size() == 0) {
			return;
		}

		// Only rows without a location open the no-location popup. Only rows with locations,
		// whether one or several, open the location popup. A mix of both is refused.
		if (map.size() == 1 && map.get("noLocation") != null) {
			showNoLocationDialogFragment(list);

		} else if (map.size() == 1 && map.get("noLocation") == null) {
			showLocationDialogFragment(list, map);

		} else if (map.size() > 1 && map.get("noLocation") == null) {
			showLocationDialogFragment(list, map);

		} else if (map.size() > 1 && map.get("noLocation") != null) {
			ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.cip_9));

		}
	}

	// 根据isselect进行list排序
	private void sortCountList(List<CountGoodsInfo> goodsInfo) {
		if (goodsInfo != null) {
			Collections.sort(goodsInfo, new Comparator<CountGoodsInfo>() {
				public int compare(CountGoodsInfo infoA, CountGoodsInfo infoB) {
					boolean a = infoA.getIsSelect();
					boolean b = infoB.getIsSelect();
					return a == b ? 0 : (a ? -1 : 1);
				}
			});
		}
	}

	// 字符串转换成数字
	private int parseInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			System.out.println("CountInstockPreviewActivity类型转换错误   " + str);
			ToastUtil.toastCenter(CountInstockPreviewActivity.this, getString(R.string.error_type_convert));
			Tools.removeLoadingDialog(loadingDialog);
		}
		return i;
	}

	// 设置计划量之和
	private String setProgress(List<CountGoodsInfo> infoList) {
		String progressString = "";
		if (infoList != null) {
			int progressInt = 0;
			CountGoodsInfo info;
			for (int i = 0; i < infoList.size(); i++) {
				info = infoList.get(i);
				progressInt = progressInt + parseInt(info.getPlanamount());
			}
			progressString = String.valueOf(progressInt);
		}
		return progressString;
	}

	// 将列表转换成map
	private Map<String, String> listViewToMap(List<CountGoodsInfo> list) {
		Map<String, String> map = new HashMap<String, String>();
		if (list != null) {
			CountGoodsInfo info;
			String barcode;
			for (int i = 0; i < list.size(); i++) {
				info = list.get(i);
				barcode = info.getBarcode();
				if (TextUtils.isEmpty(barcode)) {
					map.put("noLocation", "");
				} else {
					map.put(barcode, info.getCbarcode());
				}
			}
		}
		return map;
	}

	// 复制一份countlist
	private List<CountGoodsInfo> copyList(List<CountGoodsInfo> currentList) {
		List<CountGoodsInfo> returnList = null;

		if (currentList == null) {
			return null;
		} else {
			returnList = new ArrayList<CountGoodsInfo>();
			for (int i = 0; i < currentList.size(); i++) {
				CountGoodsInfo returnInfo = new CountGoodsInfo();
				CountGoodsInfo currentInfo = currentList.get(i);
				returnInfo.setIndustryattr1(currentInfo.getIndustryattr1());
				returnInfo.setIndustryattr2(currentInfo.getIndustryattr2());
				returnInfo.setIndustryattr3(currentInfo.getIndustryattr3());
				returnInfo.setRecomedwhitem(currentInfo.getRecomedwhitem());
				returnInfo.setClientid(currentInfo.getClientid());
				returnInfo.setPlantxj(currentInfo.getPlantxj());
				returnInfo.setOuterid(currentInfo.getOuterid());
				returnInfo.setPres(currentInfo.getPres());
				returnInfo.setCbarcode(currentInfo.getCbarcode());
				returnInfo.setPlanamount(currentInfo.getPlanamount());
				returnInfo.setWaitamount(currentInfo.getWaitamount());
				returnInfo.setDoneamount(currentInfo.getDoneamount());
				returnInfo.setWaittxj(currentInfo.getWaittxj());
				returnInfo.setGname(currentInfo.getGname());
				returnInfo.setGoodsid(currentInfo.getGoodsid());
				returnInfo.setStockstatus(currentInfo.getStockstatus());
				returnInfo.setInserial(currentInfo.getInserial());
				returnInfo.setInstockid(currentInfo.getInstockid());
				returnInfo.setInstockdetailid(currentInfo.getInstockdetailid());
				returnInfo.setInstockrule(currentInfo.getInstockrule());
				returnInfo.setParam1(currentInfo.getParam1());
				returnInfo.setParam2(currentInfo.getParam2());
				returnInfo.setParam3(currentInfo.getParam3());
				returnInfo.setParam4(currentInfo.getParam4());
				returnInfo.setParam5(currentInfo.getParam5());
				returnInfo.setParam6(currentInfo.getParam6());
				returnInfo.setParam7(currentInfo.getParam7());
				returnInfo.setParam8(currentInfo.getParam8());
				returnInfo.setAttribute1(currentInfo.getAttribute1());
				returnInfo.setAttribute2(currentInfo.getAttribute2());
				returnInfo.setAttribute3(currentInfo.getAttribute3());
				returnInfo.setAttribute4(currentInfo.getAttribute4());
				returnInfo.setAttribute5(currentInfo.getAttribute5());
				returnInfo.setAttribute6(currentInfo.getAttribute6());
				returnInfo.setAttribute7(currentInfo.getAttribute7());
				returnInfo.setAttribute8(currentInfo.getAttribute8());
				returnInfo.setAttrtemplateid(currentInfo.getAttrtemplateid());
				returnInfo.setWhitemid(currentInfo.getWhitemid());
				returnInfo.setBarcode(currentInfo.getBarcode());
				returnInfo.setIsSelect(currentInfo.getIsSelect());
				returnList.add(returnInfo);
			}
		}
		return returnList;

	}

}
