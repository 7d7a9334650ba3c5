/*
 * Lists inbound tasks fetched page by page from a SOAP service and opens the counting screen for
 * the task the user picks. Requests go out through RequestInstockDetailServer with an offset in
 * first and the tab's type text as filter; handler appends each page, while tabHandler replaces
 * the whole list after a type change. Tapping a row or typing a task code and pressing Enter sends
 * the code to CheckInstockFromcodeServer, and checkHandler starts CountInstokMainActivity when the
 * code is confirmed. Every request first creates loadingDialog, and the handler that receives the
 * reply removes it.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.CountInstockAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.CountInstock;
import com.veltania.barandroid.server.CheckInstockFromcodeServer;
import com.veltania.barandroid.server.RequestInstockDetailServer;
import com.veltania.barandroid.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * The XListView calls onRefresh and onLoadMore on this activity because it is registered as the
 * list's listener in onCreate.
 */
public class CountInstockActivity extends Activity implements XListView.IXListViewListener {
	private EditText fromcode;
	private XListView listView;
	private RelativeLayout back;
	private CountInstockAdapter adapter;
	private TextView tab;
	/**
	 * Task code checkHandler forwards to the counting screen; it is set just before each check and
	 * cleared when a check fails.
	 */
	private String fromcodeInfo;
	private RequestInstockDetailServer server;
	private CheckInstockFromcodeServer checkServer;
	/**
	 * Replaced on every request, so each handler only removes the dialog created by the latest
	 * request.
	 */
	private AlertDialog loadingDialog;
	private List<SoapObject> objList;
	private List<CountInstock> instockList;
	/**
	 * Offset sent with each list request; reset to 0 on refresh and on tab change, and advanced by
	 * the number of rows the server returned.
	 */
	private int first = 0;
	/**
	 * Position in instockList of the task being checked; a typed code that matches no row leaves
	 * it unchanged.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_count_instock);

		fromcode = (EditText) findViewById(R.id.instock_name_edit);
		listView = (XListView) findViewById(R.id.list_instock);
		back = (RelativeLayout) findViewById(R.id.back_to);// 返回按钮
		tab = (TextView) findViewById(R.id.tab);
		View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_tab, null);
		ListView listTab = (ListView) contentView.findViewById(R.id.listview_tab);
		listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
		// Giving the popup a background drawable and making it focusable lets a touch outside it
		// dismiss it.
		final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		final List<String> list = new ArrayList<String>();
		list.add(getString(R.string.all_instock_type));
		list.add(getString(R.string.purchase_instock_type));
		list.add(getString(R.string.return_instock_type));
		TabAdapter tabAdapter = new TabAdapter(CountInstockActivity.this,list);
		listTab.setAdapter(tabAdapter);
		// Load-more stays off until a reply shows at least 15 rows are available.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		loadingDialog = Loading.alertDialogCenter(CountInstockActivity.this);
		server = new RequestInstockDetailServer();
		// The first page asks from offset 0, filtered by the tab's current text.
		server.requestInstock(CountInstockActivity.this, handler, first,tab.getText().toString());

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int textW = tab.getWidth();
				int hW = tab.getHeight();
				// The drop-down is sized from the tab itself; a 200 by 40 tab gives a list 250
				// wide and 205 tall.
				ViewGroup.LayoutParams lp =  listTab.getLayoutParams();
				lp.width = textW + 50;
				lp.height = hW * 5 + 5;
				listTab.setLayoutParams(lp);
				popupWindow.showAsDropDown(tab);
			}
		});
		listTab.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tab text is set before the request because the request reads it as the
				// filter; replies go to tabHandler, which replaces the list instead of appending.
				tab.setText(list.get(position));
				loadingDialog = Loading.alertDialogCenter(CountInstockActivity.this);
				first = 0;
				server = new RequestInstockDetailServer();
				server.requestInstock(CountInstockActivity.this, tabHandler, first,tab.getText().toString());
				popupWindow.dismiss();
			}
		});

		/**
		 * 点击任务码跳转盘点页面
		 */
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (instockList != null) {
					// Row 0 is the list header, so the data index is one less than the clicked
					// position.
					index = position - 1;// 减去列表头部
					CountInstock instock = instockList.get(position - 1);
					loadingDialog = Loading.alertDialogCenter(CountInstockActivity.this);
					fromcodeInfo = instock.getFromcode();// 获取任务单号的值
					checkServer = new CheckInstockFromcodeServer();
					checkServer.selectInstocksFromcode(CountInstockActivity.this, checkHandler, instock.getFromcode());
				}
			}
		});
		/**
		 * 输入任务码，按回车键，跳转盘点页面
		 */
		fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {

			@Override
			public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a check; nothing happens until the first page
				// has loaded and created instockList.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {// 判断是否为回车键
					if (instockList != null) {
						if (!TextUtils.isEmpty(fromcode.getText().toString())) {
							loadingDialog = Loading.alertDialogCenter(CountInstockActivity.this);
							// Stops at the first row whose code equals the typed text; the check
							// is sent even when no row matches.
							for (int i = 0; i < instockList.size(); i++) {
								CountInstock info = instockList.get(i);
								if (info.getFromcode().equals(fromcode.getText().toString())) {
									index = i;
									break;

								}
							}
							fromcodeInfo = fromcode.getText().toString();
							checkServer = new CheckInstockFromcodeServer();
							checkServer.selectInstocksFromcode(CountInstockActivity.this, checkHandler, fromcodeInfo);
						} else {
							ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.enter_instock_code));
						}
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it.
				return false;
			}
		});
		fromcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the field toggles the soft keyboard on or off.
				InputMethodManager inputMethodManager = (InputMethodManager) fromcode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back always opens MainFuncActivity and closes this screen instead of returning to
		// whatever screen came before.
		Intent intent = new Intent(CountInstockActivity.this, MainFuncActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * listview滑动刷新实现
	 */
	@Override
	public void onRefresh() {
		// The list is emptied before the reload so that handler, which appends, does not add the
		// new first page after the old rows.
		if (instockList != null && !instockList.isEmpty()) {
			instockList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		first = 0;
		server.requestInstock(CountInstockActivity.this, handler, first,tab.getText().toString());
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page from offset first with the same tab filter; handler appends the
		// result.
		server.requestInstock(CountInstockActivity.this, handler, first,tab.getText().toString());
	}

	private void onLoad(Boolean Loadmore) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stops both indicators and shows the refresh time; Loadmore decides whether pulling up
		// may fetch again.
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss ");// 设置刷新时间
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
		listView.setPullLoadEnable(Loadmore);
	}

	/**
	 * 显示状态入库主页面
	 */
	private Handler handler = new MyHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:// 获取到服务器返回的数据
				objList = (List<SoapObject>) msg.obj;
				// An empty result stops the list's refresh and load-more indicators and returns.
				if (objList.size() == 0) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.no_instock_code));
					onLoad(false);
					return;
				}
				// Only rows whose firststatus is "100" survive parsing, so a non-empty reply can
				// still give an empty list.
				List<CountInstock> freshList = parseObjList(objList);
				if (freshList.size() == 0) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.no_rece_instock));
					onLoad(false);
					return;
				}
				// On the first page instockList and adapter do not exist yet; later pages reuse
				// both, so the adapter sees the appended rows.
				if (instockList == null) {
					instockList = new ArrayList<CountInstock>();
				}
				instockList.addAll(freshList);// 把下载的数据放入list集合里
				if (adapter == null) {
					adapter = new CountInstockAdapter(CountInstockActivity.this, instockList);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// first counts the rows the server has sent, kept or not, so the next onLoadMore
				// asks the server to start after them.
				if (instockList != null) {
					// Example: a first reply of 15 rows keeping 10 sets first to 15 and enables
					// load-more; a next reply of 8 makes it 23 and disables it.
					first += objList.size();
				}
				// Pull-to-load-more stays on only while the server has sent at least 15 rows; a
				// first page of fewer than 15 turns it off.
				if (first >= 15) {
					onLoad(true);
				} else {
					onLoad(false);
				}
				break;
			case 3:
				// A null message object is shown as a network problem; otherwise the object's text
				// is shown.
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.check_network_connection));
					break;
				} 
					String resultMessage = msg.obj.toString();// 接口查询到的返回信息
					ToastUtil.toastCenter(CountInstockActivity.this, resultMessage);
				
				break;
			// Unlike case 3, a non-null message here also stops the list indicators and turns
			// load-more off.
			case 6:
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.check_network_connection));
					break;
				} else {
					ToastUtil.toastCenter(CountInstockActivity.this, (String) msg.obj);
					onLoad(false);
				}
				break;
			case 21:
				ToastUtil.toastCenter(CountInstockActivity.this, (String) msg.obj);
				break;

			}
		}

	};
	/**
	 * 显示状态入库主页面
	 */
	private Handler tabHandler = new MyHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:// 获取到服务器返回的数据
				// The new adapter is set before the empty checks, so an empty result still clears
				// the old rows from the screen.
				objList = (List<SoapObject>) msg.obj;
				instockList = parseObjList(objList);
				adapter = new CountInstockAdapter(CountInstockActivity.this, instockList);
				listView.setAdapter(adapter);
				if (objList.size() == 0) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.no_instock_code));
					// These early returns skip onLoad, leaving the refresh and load-more state as
					// it was.
					return;
				}
				if (instockList.size() == 0) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.no_rece_instock));
					return;
				}
				if (instockList != null) {
					// Assigned rather than added, because a tab change starts again from offset 0.
					first = objList.size();
				}
				if (first >= 15) {
					onLoad(true);
				} else {
					onLoad(false);
				}
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.check_network_connection));
					break;
				} else {
					String resultMessage = msg.obj.toString();// 接口查询到的返回信息
					ToastUtil.toastCenter(CountInstockActivity.this, resultMessage);
				}
				break;
			case 6:
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.check_network_connection));
					break;
				} else {
					ToastUtil.toastCenter(CountInstockActivity.this, (String) msg.obj);
					onLoad(false);
				}
				break;
			case 21:
				ToastUtil.toastCenter(CountInstockActivity.this, (String) msg.obj);
				break;

			}
		}

	};

	/**
	 * 查询任务码是否存在接口，跳转盘点页面
	 */
	private Handler checkHandler = new MyHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:// 查询到服务器返回的数据
				// Tools.palyRaido gets true on a confirmed code and false on either failure case
				// below.
				Tools.palyRaido(CountInstockActivity.this, true);
				Map<String, String> map = (Map<String, String>) msg.obj;
				Intent intent = new Intent(CountInstockActivity.this, CountInstokMainActivity.class);
				// The counting screen receives the client name from the reply and the checked task
				// code; this screen then finishes.
				intent.putExtra("clientname", map.get("clientname"));// 将客户单位值传递到入库盘点明细界面
				intent.putExtra("fromcodeInfo", fromcodeInfo);// 将任务码值传递到入库盘点明细界面
				startActivity(intent);
				finish();
				break;
			case 3:
				Tools.palyRaido(CountInstockActivity.this, false);
				// On failure the stored code and the input are cleared and focus returns to the
				// input for the next entry.
				fromcodeInfo = "";
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstockActivity.this, getString(R.string.check_network_connection));
				} else {
					ToastUtil.toastCenter(CountInstockActivity.this, msg.obj.toString());
				}
				
				fromcode.setText("");
				Tools.getFocus(fromcode);
				break;
			
			case 21:
			          fromcodeInfo = "";
					  Tools.palyRaido(CountInstockActivity.this, false);
						ToastUtil.toastCenter(CountInstockActivity.this,(String) msg.obj);
						fromcode.setText("");
						Tools.getFocus(fromcode);
						break;

			}
		}

	};

	public List<CountInstock> parseObjList(List<SoapObject> datas) {
		// A null input returns an empty list rather than null.
		List<CountInstock> infoList = new ArrayList<CountInstock>();
		if (datas != null) {
			for (SoapObject soapObject : datas) {
				CountInstock info = new CountInstock();
				info.setFromcode(soapObject.getProperty("fromcode").toString());
				// A property whose text is the literal "null" is stored as an empty string; the
				// same rule is applied to each of the seven fields.
				if (info.getFromcode().equals("null")) {
					info.setFromcode("");
				}
				info.setInstockid(soapObject.getProperty("instockid").toString());
				if (info.getInstockid().equals("null")) {
					info.setInstockid("");
				}
				info.setGnum(soapObject.getProperty("gnum").toString());
				if (info.getGnum().equals("null")) {
					info.setGnum("");
				}
				info.setName(soapObject.getProperty("name").toString());
				if (info.getName().equals("null")) {
					info.setName("");
				}
				info.setClientid(soapObject.getProperty("clientid").toString());
				if (info.getClientid().equals("null")) {
					info.setClientid("");
				}
				info.setFirststatus(soapObject.getProperty("firststatus").toString());
				if (info.getFirststatus().equals("null")) {
					info.setFirststatus("");
				}
				info.setLaststatus(soapObject.getProperty("laststatus").toString());
				if (info.getLaststatus().equals("null")) {
					info.setLaststatus("");
				}
				// Records whose firststatus is anything other than "100" are parsed but left out
				// of the result.
				if ("100".equals(info.getFirststatus())) {
					infoList.add(info);
				}
			}
		}
		return infoList;
	}
	
}
