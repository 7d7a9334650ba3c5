/*
 * Lets the user pick one withdraw-move line of a task, by scanning a product barcode or typing an
 * article number, then scan the target location and submit the withdrawal. Submit runs a chain: a
 * confirm dialog when the location differs from the line's own, a location check that returns
 * whitemid, the withdraw call, then a refetch of the task's lines. checkedInfo holds the picked
 * line and gates submit; cleanUpData clears it together with the display whenever a search starts
 * over. When the refetch returns no lines, the task is treated as done and the screen goes back to
 * the task list.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.adapter.TaskdSelectGoodsAttributeAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.server.CheckItemBarcodeServer;
import com.veltania.barandroid.server.GetWLMTaskdInfoServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 撤回移库明细：扫描商品条码或货号选中一条明细，扫描库位后确认撤回（ChykTaskd），
 * 预览时打开WLMTaskdInfoPreviewActivity选择明细。
 */
public class WithdrawLocationMoveDetailActivity extends Activity {
	private RelativeLayout back, mainLayout, taskdInfo;
	private TextView title, tab;
	/**
	 * Display of the picked line; wbarcode holds its location, which submitWithdraw compares with
	 * the scanned one.
	 */
	private TextView outerid, cbarcode, shortname, articleNumber, amount, wbarcode;
	private LinearLayout articleNumberLayout;
	/** 商品条码或货号输入框 */
	private EditText fromcode;
	/** 撤回到的库位条码输入框 */
	private EditText doneamount;
	private Button submit;
	private KeyboardView keyboard;
	private LayoutInflater mInflater;
	private ListView listTab;
	private PopupWindow popupWindow;
	private AlertDialog loadingDialog;
	/**
	 * Shared by every dialog on this screen; each new dialog overwrites it, and the dismiss calls
	 * act on the latest one.
	 */
	private AlertDialog alertDialog;

	private String taskNumber;
	/** 上个页面传入的是否容器，撤回移库列表总是传"false" */
	private String isContainer;
	/**
	 * All lines of the task; replaced by the refetch after a withdrawal and by the one before
	 * preview.
	 */
	private List<GetTaskdInfo> pinfoList;
	/**
	 * Matches of the last search, rebuilt on every Enter.
	 */
	private List<GetTaskdInfo> selectList;
	/** 用户选中的明细 */
	private GetTaskdInfo checkedInfo;
	/**
	 * Location id from the last check, passed straight to chykTaskd.
	 */
	private String whitemid;

	/**
	 * Recreated before each call.
	 */
	private GetWLMTaskdInfoServer server;
	private CheckItemBarcodeServer checkServer;

	/**
	 * Finds views, reads taskNumber and pinfoList, and returns early when either is missing or the
	 * list is empty; none of the listeners below are set then, so only the back button works.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_location_move_detail);

		back = (RelativeLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.top_title);
		tab = (TextView) findViewById(R.id.tab);
		fromcode = (EditText) findViewById(R.id.fromcode);
		outerid = (TextView) findViewById(R.id.outerid1);
		cbarcode = (TextView) findViewById(R.id.cbarcode1);
		shortname = (TextView) findViewById(R.id.shortname1);
		articleNumber = (TextView) findViewById(R.id.articleNumber);
		articleNumberLayout = (LinearLayout) findViewById(R.id.articleNumberLayout);
		amount = (TextView) findViewById(R.id.amount1);
		wbarcode = (TextView) findViewById(R.id.wbarcode);
		doneamount = (EditText) findViewById(R.id.doneamount);
		submit = (Button) findViewById(R.id.submit);
		taskdInfo = (RelativeLayout) findViewById(R.id.taskdInfo);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		isContainer = intent.getStringExtra("isContainer");
		taskNumber = intent.getStringExtra("taskNumber");
		pinfoList = (List<GetTaskdInfo>) intent.getSerializableExtra("pinfoList");
		// A null taskNumber gives the bare title instead of the text "null".
		title.setText("撤回移库" + (taskNumber == null ? "" : taskNumber));
		// Called before the early returns so the screen always starts with submit disabled and no
		// picked line; it needs the views found above.
		cleanUpData();
		if (taskNumber == null || pinfoList == null) {
			return;
		} else if (pinfoList.isEmpty()) {
			ToastUtil.toastCenter(this, getString(R.string.gti_1));
			return;
		}

		// 商品条码/货号切换
		mInflater = LayoutInflater.from(this);
		View contentView = mInflater.inflate(R.layout.popwindow_tab, null);
		listTab = (ListView) contentView.findViewById(R.id.listview_tab);
		listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		final List<String> list = new ArrayList<String>();
		list.add(getString(R.string.goodsbarcode));
		list.add(getString(R.string.goodsNo));
		listTab.setAdapter(new TabAdapter(this, list));
		// 第一条明细的状态为"1"时才可按货号查找
		if ("1".equals(pinfoList.get(0).getStatus())) {
			tab.setVisibility(View.VISIBLE);
			articleNumberLayout.setVisibility(View.VISIBLE);
		} else {
			tab.setVisibility(View.GONE);
			articleNumberLayout.setVisibility(View.GONE);
		}
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams params = listTab.getLayoutParams();
				params.width = tab.getWidth();
				// Sized to the tab: same width, and room for the two entries plus 5 px; e.g. a 40
				// px tab gives an 85 px list.
				params.height = tab.getHeight() * 2 + 5;
				listTab.setLayoutParams(params);
				popupWindow.showAsDropDown(tab);
			}
		});
		listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tab.setText(list.get(position));
				// The hint follows the chosen mode; the Enter handler reads the tab text itself to
				// decide the mode.
				if (getString(R.string.goodsNo).equals(list.get(position))) {
					fromcode.setHint(getString(R.string.inputGoodsNo));
				} else {
					fromcode.setHint(getString(R.string.inputGoodsBarcode));
				}
				Tools.getFocus(fromcode);
				popupWindow.dismiss();
			}
		});

		// 扫描商品条码或输入货号，查找撤回明细
		fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
			@Override
			public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String from = fromcode.getText().toString().trim();
					// Any tab text other than the article-number label means barcode search.
					boolean byBarcode = !getString(R.string.goodsNo).equals(tab.getText().toString());
					if (TextUtils.isEmpty(from)) {
						if (byBarcode) {
							ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.toast_input_goodsbar1));
						} else {
							ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.inputGoodsNo));
						}
						Tools.getFocus(fromcode);
					} else if (pinfoList == null || pinfoList.isEmpty()) {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.gti_1));
					} else {
						// Matching runs against the current pinfoList, so a refetch changes what
						// later scans find.
						selectList = new ArrayList<GetTaskdInfo>();
						for (int i = 0; i < pinfoList.size(); i++) {
							GetTaskdInfo info = pinfoList.get(i);
							if (byBarcode) {
								// 商品条码可能是逗号隔开的多个条码，其中一个相同即可
								if (info.getCbarcode() == null) {
									continue;
								}
								// E.g. cbarcode "111,222" matches a scan of "222"; the inner break
								// keeps a line from being added twice.
								String[] codes = info.getCbarcode().split(",");
								for (int j = 0; j < codes.length; j++) {
									if (codes[j].equals(from)) {
										selectList.add(info);
										break;
									}
								}
							} else if (from.equals(info.getArticleNumber())) {
								selectList.add(info);
							}
						}
						// One match is picked at once and focus moves to the location field;
						// several open a chooser; none clears the current pick.
						if (selectList.size() == 1) {
							cleanUpData();
							setUpData(selectList.get(0));
							checkedInfo = selectList.get(0);
							fromcode.setText("");
							Tools.getFocus(doneamount);
							ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.querySuccess));
						} else if (selectList.size() > 1) {
							selectGoods(selectList, byBarcode);
							fromcode.setText("");
						} else {
							ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.gti_7));
							cleanUpData();
							fromcode.setText("");
							Tools.getFocus(fromcode);
						}
					}
				}
				// Returning false leaves the key event unconsumed for the view's default handling.
				return false;
			}
		});

		// 扫描库位后回车即提交
		doneamount.setOnKeyListener(new OnSingleKeyEnterListener() {
			@Override
			public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					submitWithdraw();
				}
				return false;
			}
		});

		// Takes the same path as Enter in the location field.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitWithdraw();
			}
		});

		// 预览：重新获取明细后打开预览界面，选中的明细带回
		taskdInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pinfoList == null || pinfoList.isEmpty()) {
					ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.gti_12));
				} else {
					// refreshHandler closes this dialog for every kind of answer.
					loadingDialog = Loading.alertDialogCenter(WithdrawLocationMoveDetailActivity.this);
					server = new GetWLMTaskdInfoServer();
					server.GetWLMTaskdInfo(WithdrawLocationMoveDetailActivity.this, refreshHandler, taskNumber);
				}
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

		if (Constants.slipButtonStatus) {
			// Returning false lets the touched field still take focus and place the cursor as
			// usual.
			View.OnTouchListener showKeyboard = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			};
			fromcode.setOnTouchListener(showKeyboard);
			doneamount.setOnTouchListener(showKeyboard);
		} else {
			keyboard.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交撤回：先选中明细、扫描库位；库位与明细库位不同时先确认，
	 * 然后校验库位取得库位id，再确认撤回
	 */
	private void submitWithdraw() {
		// Checks run in order: a picked line, a scanned location, a line not already fully
		// withdrawn, then the location; e.g. amount "5" with doneamount "5" stops at the third
		// check. Both that check and the location check are plain string equality.
		if (checkedInfo == null) {
			ToastUtil.toastCenter(this, getString(R.string.toast_input_goodsbar1));
			Tools.getFocus(fromcode);
		} else if (TextUtils.isEmpty(doneamount.getText().toString())) {
			ToastUtil.toastCenter(this, getString(R.string.gti_11));
			Tools.getFocus(doneamount);
		} else if (checkedInfo.getAmount() != null && checkedInfo.getAmount().equals(checkedInfo.getDoneamount())) {
			// 数量已全部撤回的明细不再提交
			ToastUtil.toastCenter(this, getString(R.string.gti_8_1));
		} else if (doneamount.getText().toString().equals(wbarcode.getText().toString())) {
			// An exact match with the shown location skips the confirm dialog.
			checkLocation();
		} else {
			locationConfirmDialog(getString(R.string.gti_10));
		}
	}

	private void checkLocation() {
		// The dialog stays open through both the location check and the withdraw call; chykHandler
		// closes it.
		loadingDialog = Loading.alertDialogCenter(this);
		checkServer = new CheckItemBarcodeServer();
		checkServer.checkItemBarcode(this, checkHandler, doneamount.getText().toString());
	}

	@Override
	public void onBackPressed() {
		// Always starts the list screen and finishes, instead of returning to whatever lies below
		// in the back stack.
		Intent intent = new Intent(this, WithdrawLocationMoveActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with a checkedInfo extra changes the pick; leaving preview any other way
		// keeps the current one.
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			GetTaskdInfo info = (GetTaskdInfo) data.getExtras().getSerializable("checkedInfo");
			if (info != null) {
				ToastUtil.toastCenter(this, getString(R.string.querySuccess));
				cleanUpData();
				setUpData(info);
				checkedInfo = info;
				Tools.getFocus(doneamount);
			}
		}
	}

	/** 显示明细 */
	private void setUpData(GetTaskdInfo info) {
		outerid.setText(info.getOuterid());
		cbarcode.setText(info.getCbarcode());
		shortname.setText(info.getShortname());
		articleNumber.setText(info.getArticleNumber());
		amount.setText(info.getAmount());
		wbarcode.setText(info.getWbarcode());
		// Only this method enables submit, so a line must be shown before submitting is possible.
		submit.setEnabled(true);
		submit.setBackgroundResource(R.drawable.corner_background_button_mian);
	}

	/** 清空明细和库位输入框，禁用提交按钮 */
	private void cleanUpData() {
		// Nulls checkedInfo, so callers set it after this and setUpData, as all of them do.
		checkedInfo = null;
		outerid.setText("");
		cbarcode.setText("");
		shortname.setText("");
		articleNumber.setText("");
		amount.setText("");
		wbarcode.setText("");
		// The scanned location is cleared too, so every newly picked line needs a new scan.
		doneamount.setText("");
		submit.setEnabled(false);
		submit.setBackgroundResource(R.drawable.corner_background_button_gray);
	}

	/**
	 * 匹配到多条明细时弹框选择：按商品条码时列出各明细的属性，按货号时列出各商品
	 */
	private void selectGoods(final List<GetTaskdInfo> goodsInfo, boolean byBarcode) {
		alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace the custom one.
		alertDialog.show();
		// Not cancelable, so it closes only through its back text or a pick.
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.activity_withdraw_location_move_detail_preview);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		TextView titleDialog = (TextView) window.findViewById(R.id.title);
		TextView backDialog = (TextView) window.findViewById(R.id.tv_dialog);
		ListView listviewDialog = (ListView) window.findViewById(R.id.clientlist);
		TextView messageDialog = (TextView) window.findViewById(R.id.tv_number);
		BaseAdapter adapter;
		if (byBarcode) {
			titleDialog.setText(getString(R.string.goodsbarcode));
			// The prompt quotes the first match's barcode or article number.
			messageDialog.setText(getString(R.string.goodsbarcode) + goodsInfo.get(0).getCbarcode() + getString(R.string.niri_7));
			adapter = new TaskdSelectGoodsAttributeAdapter(this, goodsInfo);
		} else {
			titleDialog.setText(getString(R.string.goodsNo));
			messageDialog.setText(getString(R.string.goodsNo) + goodsInfo.get(0).getArticleNumber() + getString(R.string.niri_7));
			adapter = new SelectGoodsAdapter(this, goodsInfo);
		}
		listviewDialog.setAdapter(adapter);
		backDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Tools.getFocus(fromcode);
			}
		});
		listviewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes goodsInfo directly, since this list has no header rows.
				GetTaskdInfo info = goodsInfo.get(position);
				alertDialog.dismiss();
				cleanUpData();
				setUpData(info);
				checkedInfo = info;
				Tools.getFocus(doneamount);
			}
		});
	}

	/** 库位与明细库位不一致时确认 */
	private void locationConfirmDialog(String result) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.unreceivedialog);
		Button submitDialog = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submitDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming accepts the differing location and runs the same check as a matching
				// scan.
				alertDialog.dismiss();
				checkLocation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops the scanned location so another can be scanned.
				alertDialog.dismiss();
				doneamount.setText("");
				Tools.getFocus(doneamount);
			}
		});
	}

	/** 撤回成功的对话框，确认后重新获取明细 */
	private void successDialog(String result) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submitDialog = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submitDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				loadingDialog = Loading.alertDialogCenter(WithdrawLocationMoveDetailActivity.this);
				server = new GetWLMTaskdInfoServer();
				// judgeHandler decides between staying for the next line and leaving because the
				// task is done.
				server.GetWLMTaskdInfo(WithdrawLocationMoveDetailActivity.this, judgeHandler, taskNumber);
			}
		});
	}

	/** 失败或任务完成的对话框，backToList为true时确认后返回列表 */
	private void messageDialog(String result, final boolean backToList) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(new EditText(this));
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submitDialog = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submitDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// true leads back to the task list through onBackPressed; false clears the
				// location for a new scan.
				if (backToList) {
					onBackPressed();
				} else {
					doneamount.setText("");
					Tools.getFocus(doneamount);
				}
			}
		});
	}

	/* ========== 事件处理 ========== */

	/** 库位校验返回，取得库位id后确认撤回 */
	private Handler checkHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
				case 0:
					Map<String, String> map = (Map<String, String>) msg.obj;
					// Only whitemid is read; a null map sends null to chykTaskd.
					whitemid = map == null ? null : map.get("whitemid");
					server = new GetWLMTaskdInfoServer();
					// The loading dialog from checkLocation is left open here and closed by
					// chykHandler.
					server.chykTaskd(WithdrawLocationMoveDetailActivity.this, chykHandler, checkedInfo.getTaskdid(), whitemid);
					break;
				case 3:
					Tools.removeLoadingDialog(loadingDialog);
					// Without obj the scanned location is kept for a retry; otherwise it is
					// cleared. Either way focus returns to the location field.
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.gti_4));
						doneamount.setText("");
					}
					Tools.getFocus(doneamount);
					break;
				case 21:
					Tools.removeLoadingDialog(loadingDialog);
					ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, (String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/** 确认撤回返回 */
	private Handler chykHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			// Closes the loading dialog for every answer before branching.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					// Success leaves the display as it is; the refetch after this dialog resets
					// it.
					successDialog(getString(R.string.gti_5));
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						// Server failure text goes in a dialog that keeps the user here and clears
						// the location.
						messageDialog(msg.obj.toString(), false);
					}
					break;
				case 21:
					ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, (String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/** 撤回后重新获取明细；没有明细时任务已完成，返回列表 */
	private Handler judgeHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					List<GetTaskdInfo> list = (List<GetTaskdInfo>) msg.obj;
					// An empty list means no lines remain, so confirming the dialog leaves for the
					// list.
					if (list == null || list.isEmpty()) {
						messageDialog(getString(R.string.gti_9_1), true);
					} else {
						// Otherwise the new lines replace pinfoList and the screen resets for the
						// next scan, keeping the current search mode.
						pinfoList = list;
						cleanUpData();
						fromcode.setText("");
						Tools.getFocus(fromcode);
					}
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					} else if (msg.arg1 == 3100) {
						messageDialog(getString(R.string.gti_9_1), true);
					} else {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, msg.obj.toString());
					}
					break;
				case 21:
					ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, (String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/** 预览前重新获取明细 */
	private Handler refreshHandler = new MyHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					List<GetTaskdInfo> list = (List<GetTaskdInfo>) msg.obj;
					if (list == null || list.isEmpty()) {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.gti_1));
					} else {
						// The fresh list also replaces pinfoList, so later scans use the data the
						// preview showed.
						pinfoList = list;
						Intent intent = new Intent(WithdrawLocationMoveDetailActivity.this, WLMTaskdInfoPreviewActivity.class);
						intent.putExtra("listData", (Serializable) list);
						// onActivityResult does not check request code 1; it reads only the
						// checkedInfo extra.
						startActivityForResult(intent, 1);
					}
					break;
				case 3:
					if (msg.obj == null) {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					} else {
						ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, msg.obj.toString());
					}
					break;
				case 21:
					ToastUtil.toastCenter(WithdrawLocationMoveDetailActivity.this, (String) msg.obj);
					break;
				default:
					break;
			}
		}
	};
}
