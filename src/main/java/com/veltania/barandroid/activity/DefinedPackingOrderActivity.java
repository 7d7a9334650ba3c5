/*
 * Collects outstock records one at a time by the dispatch code typed into dispatchcode_e, lists
 * them, and passes them to one of two packing screens. On Enter, the code is checked against op_m
 * for duplicates and then sent to GetOutstockByDisServer; the reply arrives in handle, whose case
 * 19 appends the parsed record only if its task id matches that of the first record already
 * listed. The xianjian and bianjian toggles set xj or bj, never both at once. next_to, back and
 * row deletes all go through the confirmation dialog built by del_serialno_slide. On confirming
 * next, op_m, an id string and related values are put into data_basket and passed to
 * PackingXJActivity or PackingBJActivity.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SListview;
import com.veltania.barandroid.model.Jhoutstocks;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.GetOutstockByDisServer;
import com.veltania.barandroid.server.PackingOrderListServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 已定制包装任务单列表
 */
public class DefinedPackingOrderActivity extends Activity {

	private EditText dispatchcode_e;
	private SListview mListView;
	private RelativeLayout back_to;
	private Button next_to;
	private ImageView xianjian;
	private ImageView bianjian;
	/**
	 * Packing-way flags, set from the packingWay extra or by the two toggles; next_to proceeds
	 * only while one of them is true.
	 */
	private boolean xj = false;
	private boolean bj = false;

	static int returnFlag = 0;

	// 选中的集合
	private ArrayList<Jhoutstocks> op_m = new ArrayList<Jhoutstocks>();

	private MyAdapter adapter;

	/**
	 * Extras for the next screen: each dispatch code is mapped to its 1-based position as a
	 * string, plus from, id, isTaskName, op_m and, on the bj path, waveid. Entries are only added
	 * or overwritten, never removed.
	 */
	private Map<String, Object> data_basket = new HashMap<String, Object>();

	/**
	 * Custom input keyboard, shown when dispatchcode_e is touched if Constants.slipButtonStatus
	 * was set at setup, and hidden when mainLayout is tapped.
	 */
	private KeyboardView keyboard;
	private LinearLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_defined_packing_order);
		ExitApplication.getInstance().addActivity(this);
		// initView must run first, because initData and initMainBtns use the views and the adapter
		// that it looks up and creates.
		initView();
		// 初始化数据
		initData();
		initMainBtns();
	}

	private void initView() {
		dispatchcode_e = (EditText) findViewById(R.id.dispatchcode_e);
		mListView = (SListview) findViewById(R.id.list_ss);
		dispatchcode_e.setOnKeyListener(onKey);

		back_to = (RelativeLayout) findViewById(R.id.back_to);
		xianjian = (ImageView) findViewById(R.id.xianjian);
		bianjian = (ImageView) findViewById(R.id.bianjian);

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		next_to = (Button) findViewById(R.id.next_to);
		// next_to starts disabled and is enabled once handle adds a record, or when an op_m extra
		// arrives.
		next_to.setEnabled(false);

		// 获取主框的实例
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 包装方式
		String pWay = getIntent().getStringExtra("packingWay");
		// A packingWay of "xj" or "bj" preselects that way and locks both toggles; any other
		// non-empty value changes neither flag.
		if (pWay != null && !pWay.equals("")) {
			if (pWay.equals("xj")) {
				xj = true;
				xianjian.setImageResource(R.drawable.select_all);
				bianjian.setImageResource(R.drawable.select_off);
				xianjian.setEnabled(false);
				bianjian.setEnabled(false);
				next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
			} else if (pWay.equals("bj")) {
				bj = true;
				xianjian.setImageResource(R.drawable.select_off);
				bianjian.setImageResource(R.drawable.select_all);
				xianjian.setEnabled(false);
				bianjian.setEnabled(false);
				next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
			}

			// When an op_m extra is present, the received list is logged and then emptied, so the
			// screen starts with no rows. The toggles, the input field and next_to are unlocked
			// again, and the presence of this extra later makes row deletes refuse with a toast.
			if (getIntent().getSerializableExtra("op_m") != null) {
				// 接收
				op_m = (ArrayList<Jhoutstocks>) getIntent().getSerializableExtra("op_m");
				Log.d("返回信息", "op_m的大小" + op_m.size());
				op_m.clear();
				adapter.notifyDataSetChanged();
				dispatchcode_e.setEnabled(true);
				xianjian.setEnabled(true);
				bianjian.setEnabled(true);
				next_to.setEnabled(true);
			}
		}
	}

	/**
	 * 操作返回按钮
	 * 下一步按钮
	 */
	private void initMainBtns() {
		// With rows listed, back asks for confirmation via del_serialno_slide(false, false, -1);
		// with none, it goes straight to MainFuncActivity.
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View view) {
				// 判断集合是否为空
				if (op_m.size() != 0 && op_m != null)
					del_serialno_slide(false, false, -1);
				else
					RedirectUtil.redirect(DefinedPackingOrderActivity.this, MainFuncActivity.class, true);
			}
		});
		// 显笺
		xianjian.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View view) {
				// The toggle is ignored, with a toast, while no record has been scanned.
				if (op_m == null || op_m.size() == 0)
					ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
							getString(R.string.toast_input_send_order));
				else {
					// Turning xj on forces bj off and marks next_to as active; turning it off
					// leaves both flags false and grays next_to. The bianjian handler below
					// mirrors this.
					if (!xj) {
						xianjian.setImageResource(R.drawable.select_all);
						bianjian.setImageResource(R.drawable.select_off);
						xj = true;
						bj = false;
						next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
					} else {
						xianjian.setImageResource(R.drawable.select_off);
						xj = false;
						next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
					}
				}
			}
		});
		// 邊箋
		bianjian.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View view) {
				if (op_m == null || op_m.size() == 0)
					ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
							getString(R.string.toast_input_send_order));
				else {
					if (!bj) {
						bianjian.setImageResource(R.drawable.select_all);
						xianjian.setImageResource(R.drawable.select_off);
						bj = true;
						xj = false;
						next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
					} else {
						bianjian.setImageResource(R.drawable.select_off);
						bj = false;
						next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
					}
				}
			}
		});
		next_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View view) {
				if (op_m == null || op_m.size() == 0) {
					ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
							getString(R.string.toast_input_send_order));
				} else {
					// Proceeding needs at least one record and a selected packing way; the dialog
					// then confirms before any redirect.
					if (bj || xj) {
						del_serialno_slide(false, true, -1);
					} else {
						ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
								getString(R.string.toast_select_packing_way));
					}
				}
			}
		});
		// 点击主框隐藏键盘
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});
		// The keyboard choice is read once here, so a later change to Constants.slipButtonStatus
		// has no effect on this screen.
		if (Constants.slipButtonStatus) {
			dispatchcode_e.setOnTouchListener(new View.OnTouchListener() {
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

	/**
	 * 物理返回键
	 */
	@Override
	public void onBackPressed() {
		if (op_m.size() != 0 && op_m != null)
			del_serialno_slide(false, false, -1);
		else
			RedirectUtil.redirect(this, MainFuncActivity.class, true);
	}

	private AlertDialog alertDialog;

	/**
	 * One dialog serves three flag combinations: (true, false, pos) deletes row pos, (false,
	 * false, -1) returns to MainFuncActivity, and (false, true, -1) opens the packing screen.
	 * position is only read in the delete case. Each call replaces alertDialog, and
	 * setCancelable(false) means only the two buttons close it.
	 */
	private void del_serialno_slide(final Boolean isDelete, final Boolean isNext, final int position) {
		alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own content when it is first shown.
		alertDialog.show();
		alertDialog.setCancelable(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.del_serialno_button);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView tv_tx = (TextView) window.findViewById(R.id.tv_tx);

		// 是删除操作
		if (isDelete && !isNext) {
			tv_tx.setText(getString(R.string.toast_is_delete_send_order));
		} else if (!isDelete && !isNext) { // 返回
			tv_tx.setText(getString(R.string.toast_is_return_defined));
		} else if (isNext) { // 确认下一步
			tv_tx.setText(getString(R.string.toast_confirm_order));
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDelete && !isNext) {
					// Removing by position shifts the later rows up, and their basket numbers are
					// recomputed from position on the next redraw.
					op_m.remove(position);
					adapter.notifyDataSetChanged();
					mListView.turnToNormal();
					// Deleting the last row disables next_to again, so the user must scan before
					// proceeding.
					if (op_m.size() == 0 || op_m == null) {
						next_to.setEnabled(false);
						next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
					}
					alertDialog.dismiss();
				} else if (!isDelete && !isNext) {
					RedirectUtil.redirect(DefinedPackingOrderActivity.this, MainFuncActivity.class, true);
					alertDialog.dismiss();
				} else if (isNext) {
					// 显笺
					if (xj) {
						data_basket.put("from", "z");
						// 送货单id
						String ids = "";
						// Builds the id string. For example, records with ids 5 and 9 give
						// "<id><outstockid>5</outstockid><outstockid>9</outstockid></id>".
						for (Jhoutstocks jt : op_m) {
							ids += "<outstockid>" + jt.getId() + "</outstockid>";
						}
						ids = "<id>" + ids + "</id>";
						data_basket.put("id", ids);
						data_basket.put("isTaskName", "false");
						data_basket.put("op_m", op_m);
						RedirectUtil.redirect(DefinedPackingOrderActivity.this, PackingXJActivity.class, data_basket,
								true);
					}
					// 邊箋
					else if (bj) {
						// The dispatch code to index mapping is rewritten in current list order,
						// so it stays correct after deletes. waveid is overwritten on each pass
						// and ends as the last record's waveinfoid.
						for (int i = 1; i <= op_m.size(); i++) {
							data_basket.put(op_m.get(i - 1).getDispatchcode(), "" + i);
							data_basket.put("waveid", op_m.get(i - 1).getWaveinfoid());
						}

						// 送货单id
						String ids = "";
						for (Jhoutstocks jt : op_m) {
							ids += "<outstockid>" + jt.getId() + "</outstockid>";
						}
						ids = "<id>" + ids + "</id>";
						data_basket.put("id", ids);
						data_basket.put("from", "z");
						data_basket.put("isTaskName", "false");
						data_basket.put("op_m", op_m);
						RedirectUtil.redirect(DefinedPackingOrderActivity.this, PackingBJActivity.class, data_basket,
								true);
					}
					// Dismissed after the redirect on both the xj and the bj path.
					alertDialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Reads op_m directly with no copy, so every change to op_m must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return op_m.size();
		}

		@Override
		public Object getItem(int position) {
			return op_m.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old views, so every text, the background and the delete
			// listener are set again on each call.
			if (convertView == null)
				convertView = View.inflate(DefinedPackingOrderActivity.this, R.layout.packing_jhoutstockslist_item, null);

			LinearLayout layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
			TextView tousername = (TextView) convertView.findViewById(R.id.tousername);// 目标店铺简称
			TextView dispatchcode = (TextView) convertView.findViewById(R.id.dispatchcode);// 送货单号
			TextView expresscode = (TextView) convertView.findViewById(R.id.expresscode);// 快递单号
			TextView basketid = (TextView) convertView.findViewById(R.id.basketid);// 号筐
			TextView delete = (TextView) convertView.findViewById(R.id.delete);// 删除

			tousername.setText(op_m.get(position).getTousername());// 目标店铺简称
			dispatchcode.setText(op_m.get(position).getDispatchcode());// 送货单号
			expresscode.setText(op_m.get(position).getSendcode());// 快递单号
			// The basket number is position + 1, the same numbering stored in data_basket.
			basketid.setText(String.valueOf(position + 1));// 号筐

			final int pos = position;

			// 背景颜色
			if (op_m.size() == position + 1) {
				layout_main.setBackgroundColor(Color.parseColor("#efefef"));
			} else {
				layout_main.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows cannot be deleted when the screen was opened with an op_m extra.
					if (getIntent().getSerializableExtra("op_m") != null) {
						ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
								getString(R.string.toast_not_delete));
					} else {
						del_serialno_slide(true, false, pos);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Results from GetOutstockByDisServer. Cases 3, 16 and 18 show msg.obj, clear the input and
	 * refocus it; case 21 only shows msg.obj. Case 19 carries the found record.
	 */
	private Handler handle = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 3:
				ToastUtil.toastCenter(DefinedPackingOrderActivity.this, msg.obj.toString());
				dispatchcode_e.setText("");
				RequestFocus(dispatchcode_e);
				break;
			case 16:
				ToastUtil.toastCenter(DefinedPackingOrderActivity.this, (String) msg.obj);
				dispatchcode_e.setText("");
				RequestFocus(dispatchcode_e);
				break;
			case 18:
				ToastUtil.toastCenter(DefinedPackingOrderActivity.this, (String) msg.obj);
				dispatchcode_e.setText("");
				RequestFocus(dispatchcode_e);
				break;
			case 19: {// 查询到送货单据
				PackingOrderListServer op_server = new PackingOrderListServer();
				// Only the first element parsed from msg.obj is used. The add below parses msg.obj
				// again rather than reusing op_.
				Jhoutstocks op_ = (Jhoutstocks) op_server.oPList(msg.obj).get(0);
				// 判断是否存在
				if (op_m.size() != 0) {
					// Every listed record must share the first record's task id; a mismatch clears
					// the input and shows an error without adding anything.
					if (op_m.get(0).getTaskid().equals(op_.getTaskid())) {
						op_m.add((Jhoutstocks) op_server.oPList(msg.obj).get(0));
						// Renumbers every code, e.g. a third scan maps the codes to "1", "2" and
						// "3".
						for (int i = 1; i <= op_m.size(); i++) {
							data_basket.put(op_m.get(i - 1).getDispatchcode(), "" + i);
						}
						adapter.notifyDataSetChanged();
						next_to.setEnabled(true);
						dispatchcode_e.setText("");
						RequestFocus(dispatchcode_e);
					} else {
						dispatchcode_e.setText("");
						RequestFocus(dispatchcode_e);
						ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
								getString(R.string.error_order_and_task_number));
					}
				} else {
					// The first scan is always accepted and sets the task id that later scans must
					// match.
					op_m.add((Jhoutstocks) op_server.oPList(msg.obj).get(0));
					for (int i = 1; i <= op_m.size(); i++) {
						data_basket.put(op_m.get(i - 1).getDispatchcode(), "" + i);
					}
					adapter.notifyDataSetChanged();
					next_to.setEnabled(true);
					dispatchcode_e.setText("");
					RequestFocus(dispatchcode_e);
				}
				break;
			}
			case 21:
				ToastUtil.toastCenter(DefinedPackingOrderActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取焦点
	 */
	private void RequestFocus(final EditText editText) {
		// Focus is requested 200 ms later through the view's message queue, after the current
		// event has been handled.
		editText.postDelayed(new Runnable() {
			public void run() {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
			}
		}, 200);
	}

	/**
	 * 回车监听
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter triggers a lookup. Returning false lets the key still
			// reach the EditText's default handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!dispatchcode_e.getText().toString().equals("") && dispatchcode_e.getText() != null) {
					String dispatchcode = dispatchcode_e.getText().toString();
					if (op_m.size() != 0 && op_m != null) {
						boolean b_dis = true;
						for (int i = 0; i < op_m.size(); i++) {
							// A linear scan of op_m rejects a code that is already listed, before
							// any server call is made.
							if (op_m.get(i).getDispatchcode().equals(dispatchcode)) {
								ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
										getString(R.string.error_send_order_repeat));
								dispatchcode_e.setText("");
								RequestFocus(dispatchcode_e);
								b_dis = false;
								break;
							}
						}
						if (b_dis) {
							GetOutstockByDisServer server = new GetOutstockByDisServer();
							// Later scans pass the first record's task id; the first scan passes
							// null.
							server.findTesksOrder(DefinedPackingOrderActivity.this, handle, dispatchcode,
									op_m.get(0).getTaskid(), null);
						}
					} else {// 如果是空是第一次扫描
						GetOutstockByDisServer server = new GetOutstockByDisServer();
						server.findTesksOrder(DefinedPackingOrderActivity.this, // 调取单号下发送货单信息
								handle, dispatchcode, null, null);
					}
				} else {
					ToastUtil.toastCenter(DefinedPackingOrderActivity.this,
							getString(R.string.toast_input_dingdan_send_order));
				}
			}
			return false;
		}
	};
}
