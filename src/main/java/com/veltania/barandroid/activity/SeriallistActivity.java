/*
 * Lets the user scan serial numbers for one goods line passed in through the intent, and submits
 * them once their count equals that line's amount. Each scanned number is first checked on the
 * server by CheckSerialnumberServer. When the reply arrives on checkHandler with code 19, the
 * number is added to the top of mMessageItems and MyAdapter shows it in the list. The Next button
 * joins all numbers into one string of serialno elements. That string goes to ReceiveGoodsServer,
 * or, when the intent's flag is set, to WdshReceiveGoodsServer, first creating an instock record
 * through WdshAddInstockServer if shared preferences hold no instock id yet. Each server call
 * answers on its own MyHandler, which branches on the message codes 19, 3 and 21.
 */
package com.veltania.barandroid.activity;

import static com.veltania.barandroid.common.Loading.alertDialogCenter;
import static com.veltania.barandroid.common.ToastUtil.toastCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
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
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SListview;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CheckSerialnumberServer;
import com.veltania.barandroid.server.ReceiveGoodsServer;
import com.veltania.barandroid.server.WdshAddInstockServer;
import com.veltania.barandroid.server.WdshReceiveGoodsServer;

import java.util.ArrayList;
import java.util.List;

public class SeriallistActivity extends Activity implements OnClickListener {
	private SListview mListView;
	private InstockDetail indetail;
	private AlertDialog alertDialog;
	private TextView gname_s, outerid_s, cbarcode_s, cound;
	private Button del_s,next;
	private EditText serial_edit;
	private RelativeLayout back_to;
	private AlertDialog loadingDialog;
	private MyAdapter adapter;
	/**
	 * Scanned serial numbers, newest at index 0 because checkHandler inserts at the front; its
	 * size is compared with the goods amount both when scanning and when submitting.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private ImageView select_all_s;
	private CheckSerialnumberServer server;
	/**
	 * serialno holds the single number being checked while scanning, and is overwritten with the
	 * joined serialno-element string when Next is pressed.
	 */
	private String outerid, goodsid, clientid,serialno;
	private ReceiveGoodsServer receivegoods_server;
	private List<Integer> position_s = new ArrayList<Integer>();
	/**
	 * back gates onBackPressed; NoInstock comes from the intent's second element and picks the
	 * submit path; NoInstockExist is set when a stored instock id is reused; sel_all mirrors the
	 * select-all icon.
	 */
	private boolean sel_all = false, back = false, NoInstock=false, 
			NoInstockreceive = false,NoInstockExist=false;
	private static final String TAG = "MainActivity";

	private LinearLayout mainLayout;
	private KeyboardView keyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seriallist);
		ExitApplication.getInstance().addActivity(this);
		initView();
		initData();
		initMainBtns();
	}

	private void initData() {
		// The extra is a list whose element 0 is the InstockDetail and element 1 a Boolean flag
		// stored in NoInstock.
		ArrayList<Object> instockdetail = (ArrayList<Object>) getIntent().getSerializableExtra("list_s");
		if (instockdetail != null && instockdetail.size() > 0) {
			indetail = (InstockDetail) instockdetail.get(0);
		} else {
			toastCenter(this, getString(R.string.transmitDataError));
			onBackPressed();
		}
		NoInstock=(Boolean)instockdetail.get(1);
		gname_s.setText(indetail.getGname());
		outerid_s.setText(indetail.getOuterid());
		outerid = indetail.getOuterid();
		goodsid = indetail.getGoodsid();
		clientid = indetail.getClientid();
		cbarcode_s.setText(indetail.getCbarcode());
		select_all_s.setBackgroundResource(R.drawable.select_off);
		// The counter shows scanned/required, starting at zero, for example "0/5".
		cound.setText("0/" + indetail.getAmount());
		//监听扫描条码事件
		serial_edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so one scan triggers one check
				// instead of two.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// In the empty, over-count and duplicate cases below, the box is cleared and
					// refocused after a short delay so the next scan lands in it.
					if (TextUtils.isEmpty(serial_edit.getText().toString())) {
						toastCenter(SeriallistActivity.this,getString(R.string.orderNumberCannotBeNull));
						//调取获取焦点延迟
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								serial_edit.setText("");
								serial_edit.setFocusable(true);
								serial_edit.setFocusableInTouchMode(true);
								serial_edit.requestFocus();
							}
						}, 200);
					} else {
						boolean isRepeat = false;
						// amount must parse as an int; once the list already holds that many
						// numbers, further scans are refused, so with an amount of 5 the sixth
						// scan only shows a toast.
						if(mMessageItems.size() >= (Integer.parseInt(indetail.getAmount()))){
							toastCenter(SeriallistActivity.this,getString(R.string.orderNumberGreaterThanGoodsNumber));
							//调取获取焦点延迟
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									serial_edit.setText("");
									serial_edit.setFocusable(true);
									serial_edit.setFocusableInTouchMode(true);
									serial_edit.requestFocus();
								}
							}, 200);
						}else {
							// Duplicate check compares the exact text against every scanned title;
							// a match clears the box without calling the server.
							if(!mMessageItems.isEmpty()){
								for (MessageItem mg:mMessageItems) {
									if(mg.getTitle().equals(serial_edit.getText().toString())){
										isRepeat = true;
										break;
									}
								}
							}
							if(isRepeat){
								toastCenter(SeriallistActivity.this,getString(R.string.orderNumberRepetition));
								serial_edit.setText("");
								//调取获取焦点延迟
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										serial_edit.setText("");
										serial_edit.setFocusable(true);
										serial_edit.setFocusableInTouchMode(true);
										serial_edit.requestFocus();
									}
								}, 200);
							}else{
								// Only a new, non-empty number within the limit reaches the
								// server; the result comes back on checkHandler, which does the
								// actual add.
								serialno = serial_edit.getText().toString();
								server = new CheckSerialnumberServer();
								server.checkSerialnumber(SeriallistActivity.this, checkHandler, outerid,
										serialno, goodsid, clientid);
							}
						}
					}
				}
				// Returning false lets the EditText still process the key event itself.
				return false;
			}
		});
	}
	private void initView() {
		mListView = (SListview) findViewById(R.id.list_s);
		gname_s = (TextView) findViewById(R.id.gname_s);
		outerid_s = (TextView) findViewById(R.id.outerid_s);
		cbarcode_s = (TextView) findViewById(R.id.cbarcode_s);
		del_s= (Button) findViewById(R.id.dle_s);
		next= (Button) findViewById(R.id.next);
		serial_edit = (EditText) findViewById(R.id.serial_edit);
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		select_all_s = (ImageView) findViewById(R.id.select_all_s);
		mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		keyboard = (KeyboardView) this.findViewById(R.id.keyboard);
		// The adapter reads mMessageItems directly, so every change to that list must be followed
		// by notifyDataSetChanged.
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		cound = (TextView)findViewById(R.id.cound);
	}

	private void initMainBtns() {
		//返回上一个activity
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// back is set just before onBackPressed so the override lets this one call
				// through, then reset so the hardware back key stays blocked.
				back = true;
				if (back) {
					onBackPressed();
					back = false;
				}
			}
		});
		// 全选/反选
		select_all_s.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// Toggles every item's selection to match the new sel_all value and swaps the icon
				// between the off and all drawables.
				if (sel_all) {
					sel_all = false;
					for (MessageItem mg : mMessageItems) {
						mg.setSel(false);
					}
					adapter.notifyDataSetChanged();
					select_all_s.setBackgroundResource(R.drawable.select_off);
				} else {
					sel_all = true;
					for (MessageItem mg : mMessageItems) {
						mg.setSel(true);
					}
					adapter.notifyDataSetChanged();
					select_all_s.setBackgroundResource(R.drawable.select_all);
				}
			}
		});

		// 删除
		del_s.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				del_serialno();
			}
		});

		// 下一步
		next.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				serialno ="";
				// Submission only proceeds when the count equals amount exactly; more or fewer
				// items just show a toast telling the user to delete or add numbers.
				if(mMessageItems.size() == Integer.parseInt(indetail.getAmount())){
					//上传数据到接口
					for (MessageItem mg : mMessageItems){
						// Titles are HTML-encoded and wrapped in order, newest first; items "A1"
						// then "B<2" yield "<serialno>B&lt;2</serialno><serialno>A1</serialno>".
						serialno += "<serialno>"+ TextUtils.htmlEncode(mg.getTitle()) +"</serialno>";
					}
					// Only this branch shows loadingDialog; handleReceive or handleAddInstock must
					// dismiss it.
					if(NoInstock){
						//无采购单如果没有入库单则新增，有则直接收货
						loadingDialog = alertDialogCenter(SeriallistActivity.this);
						// A non-empty stored instock id means the record already exists, so goods
						// are received against it directly.
						if(!TextUtils.isEmpty(LoginSetInfoUtil.getSharedP
								(SeriallistActivity.this, "NoInstockReceive/instockid"))){
							NoInstockExist = true;
							indetail.setInstockid(LoginSetInfoUtil.getSharedP(
									SeriallistActivity.this, "NoInstockReceive/instockid"));
							WdshReceiveGoodsServer serverWdshReceiveGoods = new WdshReceiveGoodsServer();
							serverWdshReceiveGoods.wdshreceiveGoods(SeriallistActivity.this, handleReceive,
									indetail,serialno);
						}else{
							// With no stored id, a record is created first; handleAddInstock then
							// reads the id from preferences and continues with receiving.
							WdshAddInstockServer serverWdshAddInstock = new WdshAddInstockServer();
							serverWdshAddInstock.wdshAddInstock(SeriallistActivity.this,handleAddInstock);
						}
					}else{
						// Without the flag, the whole string goes to ReceiveGoodsServer and the
						// reply is handled by handle_receiveGoods_ser.
						receivegoods_server = new ReceiveGoodsServer();
						receivegoods_server.receiveGoods(SeriallistActivity.this,
								handle_receiveGoods_ser, indetail,serialno);
					}
				} else if(mMessageItems.size() > Integer.parseInt(indetail.getAmount())){
					toastCenter(SeriallistActivity.this,getString(R.string.needDeleteOrderNumber));
				}else if(mMessageItems.size() < Integer.parseInt(indetail.getAmount())){
					toastCenter(SeriallistActivity.this,getString(R.string.needAddOrderNumber));
				}
			}
		});

		// 关闭软键盘
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the background hides both the system input method and the custom
				// KeyboardView.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});

		// 触摸输入框时显示自定义键盘
		if (Constants.slipButtonStatus) {
			// Only when Constants.slipButtonStatus is true at setup does touching the box show the
			// custom keyboard; returning false keeps normal touch handling for focus and cursor.
			serial_edit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}

	}

	@Override
	public void onClick(View v) {

	}

	// 序列号校验
	private Handler checkHandler = new MyHandler() {
		// Kept in the handler between messages, but it is reassigned on every code 19 before use.
		String serialNumber;
		@Override
		public void Message(Message msg) {
			String resultMessage = "";
			switch (msg.what) {
				case 19:
					// The added title is read from the input box when the reply arrives, not from
					// the serialno field, so it relies on the box still holding the checked
					// number.
					serialNumber = serial_edit.getText().toString();
					MessageItem item_e = new MessageItem();
					item_e.setTitle(serialNumber);
					item_e.setSel(false);
					// Inserting at index 0 puts the newest number at the top; the counter and the
					// adapter are refreshed right after.
					mMessageItems.add(0, item_e);
					cound.setText(mMessageItems.size() +"/"+ indetail.getAmount());
					adapter.notifyDataSetChanged();
					//调取获取焦点延迟
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							serial_edit.setText("");
							serial_edit.setFocusable(true);
							serial_edit.setFocusableInTouchMode(true);
							serial_edit.requestFocus();
						}
					}, 100);
					break;
				// Code 3 shows the server's text if present, otherwise a generic network error;
				// only the non-empty case clears and refocuses the box.
				case 3:
					resultMessage = (String) msg.obj;
					if(resultMessage==null||resultMessage.isEmpty()){
						toastCenter(SeriallistActivity.this, getString(R.string.serverOrNetwordError));
					}else{
						toastCenter(SeriallistActivity.this, resultMessage);
						//调取获取焦点延迟
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								serial_edit.setText("");
								serial_edit.setFocusable(true);
								serial_edit.setFocusableInTouchMode(true);
								serial_edit.requestFocus();
							}
						}, 100);
					}
					break;
				// Code 21 only shows the message and leaves the box content in place.
				case 21:
					resultMessage = (String) msg.obj;
					toastCenter(SeriallistActivity.this, resultMessage);
					break;
			}
		}
	};

	/**
	 * Receives the reply to ReceiveGoodsServer; on code 19 a null obj counts as "1".
	 */
	private Handler handle_receiveGoods_ser = new MyHandler() {
		public void Message(Message msg) {
			String back = "";
			switch (msg.what) {
				case 19:
					// A null obj also shows a success toast before the confirm dialog; an obj of
					// "1" shows the dialog without the toast.
					if(msg.obj == null){
						toastCenter(SeriallistActivity.this, getString(R.string.SH_success));
						back = String.valueOf(1);
					}else{
						back = msg.obj.toString();
					}
					// A result of "1" opens goodsConfirm; any other value opens instockfinish.
					if(back.equals(String.valueOf(1))){
						goodsConfirm();
					}else{
						instockfinish();
					}
					break;
				case 3:
					toastCenter(SeriallistActivity.this, getString(R.string.SH_failure));
					break;
				case 21:
					toastCenter(SeriallistActivity.this, (String)msg.obj);
					break;
			}
		}
	};

	// 收货成功提示
	private void goodsConfirm() {
		// The dialog is not cancelable, so it only closes through its submit button, which leaves
		// for the receipt search screen.
		alertDialog = new AlertDialog.Builder(SeriallistActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm2);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
		tv_number.setText(getString(R.string.sh_seccessful) + indetail.getAmount() +
				indetail.getMiniUnitName() + getString(R.string.goods));
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Redirect happens before dismiss; the dialog is tied to this activity.
				RedirectUtil.redirect(SeriallistActivity.this, GoodsReceiptfindActivity.class, true);
				alertDialog.dismiss();
			}
		});

	}
	//采购单入库完成
	private void instockfinish() {
		// Same dialog layout as goodsConfirm but with a fixed completion text, leading back to the
		// receipt main screen instead.
		alertDialog = new AlertDialog.Builder(SeriallistActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm2);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
		tv_number.setText(R.string.instockIsDone);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RedirectUtil.redirect(SeriallistActivity.this, GoodsReceiptMainActivity.class, true);
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Asks for confirmation, then removes every selected item in one pass.
	 */
	private void del_serialno() {
		alertDialog = new AlertDialog.Builder(SeriallistActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.del_serialno_button);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView tv_tx = (TextView)window.findViewById(R.id.tv_tx);
		tv_tx.setText(R.string.confirmDeteleRecord);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Walks from the end so removing index i does not shift the indices still to be
				// visited.
				for (int i = mMessageItems.size() - 1; i >= 0; i--) {
					// The select-all state is reset on confirm even when nothing was selected, so
					// the icon always returns to off.
					sel_all = false;
					select_all_s.setBackgroundResource(R.drawable.select_off);
					if (mMessageItems.get(i).isSel()) {
						mMessageItems.remove(i);
					}
				}
				cound.setText(mMessageItems.size() +"/"+ indetail.getAmount());
				adapter.notifyDataSetChanged();
				alertDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}

	//条目滑动删除
	private void del_serialno_slide(final int position) {
		alertDialog = new AlertDialog.Builder(SeriallistActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.del_serialno_button);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		TextView tv_tx = (TextView)window.findViewById(R.id.tv_tx);
		tv_tx.setText(R.string.confirmDeteleRecord);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// position was captured when the row was bound; the list must not have changed
				// since, or a different row is removed.
				mMessageItems.remove(position);
				cound.setText(mMessageItems.size() +"/"+ indetail.getAmount());
				adapter.notifyDataSetChanged();
				// Returns the swiped SListview row to its normal, unswiped state after the
				// removal.
				mListView.turnToNormal();
				alertDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();

			}
		});
	}

	// 仅在点击返回按钮时才允许返回
	@Override
	public void onBackPressed() {
		// Back navigation only happens while back is true, which is set solely by the back_to
		// handler.
		if (back) {
			super.onBackPressed();
		}
	}

	/**
	 * One scanned row: title is the serial number, sel its checkbox state; the adapter reads title
	 * directly.
	 */
	public class MessageItem {
		public String title;
		public boolean sel;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean isSel() {
			return sel;
		}

		public void setSel(boolean sel) {
			this.sel = sel;
		}
	}

	/**
	 * Binds mMessageItems to the list, recycling convertView when one is given.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SeriallistActivity.this, R.layout.slist_item, null);
			}

			TextView sign = convertView.findViewById(R.id.sign);
			TextView title = convertView.findViewById(R.id.title);
			TextView delete = convertView.findViewById(R.id.delete);
			final ImageView select_s = convertView.findViewById(R.id.select_s);
			title.setText(mMessageItems.get(position).title);
			// Row numbers count down from the top, so with 3 items index 0 shows "3" and the
			// oldest shows "1", matching scan order.
			sign.setText(""+(mMessageItems.size()-position));
			System.out.println(position+"序列号"+mMessageItems.get(position).title);
			// pos is a final copy for the listeners; recycled views get new listeners on each
			// bind.
			final int pos = position;
			if (mMessageItems.get(position).isSel()) {
				select_s.setBackgroundResource(R.drawable.select_on);
			} else {
				select_s.setBackgroundResource(R.drawable.select_off);
			}
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					del_serialno_slide(pos);
				}
			});
			// Toggling a row updates the model and its icon directly without notifyDataSetChanged,
			// and does not touch sel_all or the select-all icon.
			select_s.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mMessageItems.get(pos).isSel()) {
						mMessageItems.get(pos).setSel(false);
						select_s.setBackgroundResource(R.drawable.select_off);
					} else {
						mMessageItems.get(pos).setSel(true);
						select_s.setBackgroundResource(R.drawable.select_on);
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Shows the result after a flag-path receive, offering to add another instock or continue
	 * receiving.
	 */
	private void taskFinish2(String toalamount,String miniUnitName) {
		final AlertDialog alertDialogFinish = new AlertDialog.Builder(SeriallistActivity.this).create();
		alertDialogFinish.show();
		alertDialogFinish.setCancelable(false);
		Window window = alertDialogFinish.getWindow();
		window.setContentView(R.layout.goods_confirm);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
		String str = getString(R.string.sh_seccessful) + toalamount + miniUnitName + getString(R.string.goods);
		String finisn = getString(R.string.addInstock);
		final Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setText(finisn);
		submit.setText(R.string.continueToSH);
		tv_number.setText(str);
		// Both buttons finish the entry second from the end of ExitApplication's activity list
		// (onCreate adds this activity to it) before redirecting, so that activity is not left
		// behind.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//关闭前一个Activity
				((Activity) ExitApplication.getInstance().getListActivity().get(ExitApplication.getInstance().getListActivity().size() - 2)).finish();
				RedirectUtil.redirect(SeriallistActivity.this, NoInstockReceivePreviewActivity.class, true);
				alertDialogFinish.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//关闭前一个Activity
				((Activity) ExitApplication.getInstance().getListActivity().get(ExitApplication.getInstance().getListActivity().size() - 2)).finish();
				RedirectUtil.redirect(SeriallistActivity.this, NoInstockReceiveInformationActivity.class, true);
				alertDialogFinish.dismiss();
			}
		});
	}
	
	/**
	 * Final step of the flag path; it dismisses loadingDialog for every code before branching.
	 */
	private Handler handleReceive = new MyHandler() {
		public void Message(Message msg) {
			// Relies on loadingDialog having been created in the Next handler before any server
			// call that targets this handler.
			loadingDialog.dismiss();
			switch (msg.what) {
				case 19:
					taskFinish2(indetail.getAmount(),indetail.getMiniUnitName());
					break;
				case 3:
					toastCenter(SeriallistActivity.this, getString(R.string.SH_failure));
					break;
				case 21:
					toastCenter(SeriallistActivity.this, msg.obj.toString());
					break;
			}
		}
	};
	/**
	 * Handles creating the instock record; the dialog stays open on code 19 because the chained
	 * receive call hands it to handleReceive.
	 */
	private Handler handleAddInstock = new MyHandler() {
		public void Message(Message msg) {
			switch (msg.what) {
				// The new id is read back from shared preferences, so the add-instock call must
				// have stored it there before sending code 19.
				case 19:
					indetail.setInstockid(LoginSetInfoUtil.getSharedP
							(SeriallistActivity.this, "NoInstockReceive/instockid"));
					WdshReceiveGoodsServer serverWdshReceiveGoods = new WdshReceiveGoodsServer();
					serverWdshReceiveGoods.wdshreceiveGoods(SeriallistActivity.this, handleReceive,
							indetail, serialno);
					break;
				// Failure codes and any unknown code close the loading dialog, since no further
				// call follows.
				case 3:
					loadingDialog.dismiss();
					toastCenter(SeriallistActivity.this, getString(R.string.createEntryFailure));
					break;
				case 21:
					loadingDialog.dismiss();
					toastCenter(SeriallistActivity.this, msg.obj.toString());
					break;
				default:
					loadingDialog.dismiss();
					break;
			}
		}
	};

}
