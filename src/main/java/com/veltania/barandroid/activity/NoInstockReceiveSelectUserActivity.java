/*
 * Lets the user pick a client, then fetches that client's industry status and opens
 * NoInstockReceiveInformationActivity. Client rows arrive from RequestClientInfoServer in handler,
 * which fills a drop-down PopupWindow list and the selectUser text. Submit maps the shown name
 * back to a client id. Values stored through LoginSetInfoUtil carry state between screens: a
 * non-empty "NoInstockReceive/instockid" marks an unfinished session, which the user can resume or
 * clear through WdshClearDataServer before switching clients. Each server call replies to its own
 * Handler, and the handlers decide when loadingDialog and alertDialog close.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.TabUserAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Client;
import com.veltania.barandroid.server.GetIndustryServer;
import com.veltania.barandroid.server.RequestClientInfoServer;
import com.veltania.barandroid.server.WdshClearDataServer;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The click listeners and handlers share fields: clientList is null until the first client reply,
 * while clientId and clientName are set only by submit, so later handlers save whatever submit
 * last found.
 */
public class NoInstockReceiveSelectUserActivity extends Activity {

	private RelativeLayout back;
	private TextView selectUser;
	private ListView listTab;
	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	/**
	 * Item clicks and submit do nothing while this is null, and each client reply replaces it
	 * whole.
	 */
	private List<Client> clientList;
	private RequestClientInfoServer server;
	private Button submit;
	private GetIndustryServer getIndustryServer;
	/**
	 * Created in onCreate and again before the industry and change-client requests; the handlers
	 * dismiss whichever instance is stored when a reply arrives.
	 */
	private AlertDialog loadingDialog;
	/**
	 * Holds whichever confirmation dialog was built last, by SelectUserDialog or
	 * noInstockidDialog; the clear handlers close it.
	 */
	private Dialog alertDialog; //自定义提示框
	private String clientName;
	private String clientId;//客户id
	private WdshClearDataServer clearServer; //清理仓库服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_instock_receive_select_user);
		back=(RelativeLayout)findViewById(R.id.back_to);
		selectUser=(TextView)findViewById(R.id.selectUser);
		submit=(Button)findViewById(R.id.submit);
		mInflater = LayoutInflater.from(this);
		// The drop-down list is inflated once here and reused each time the popup is shown.
		View constellationView = mInflater.inflate(
				R.layout.popwindow_user, null);
		listTab = (ListView) constellationView.findViewById(R.id.listview_tab);
		listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
		popupWindow = new PopupWindow(constellationView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setFocusable(true) lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		loadingDialog=Loading.alertDialogCenter(this);
		
		//异步请求获取客户信息列表
		server = new RequestClientInfoServer();
		// The reply goes to handler; its case 0 fills clientList and the popup adapter, and every
		// case dismisses the loadingDialog made just above.
		server.RequestClientInfo(this, handler, "0", "100");
		
		//进入时若有未完成的入库单，提示是否继续
		String instockid=LoginSetInfoUtil.getSharedP(this, "NoInstockReceive/instockid");
		// A stored instockid means an earlier session was left open; the prompt offers to resume
		// it or clear it on the server.
		if (!TextUtils.isEmpty(instockid)) {
			noInstockidDialog(LoginSetInfoUtil.getSharedP(this, "NoInstockReceiveSelectUserActivity/clientName"));
		}

		selectUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list matches the field's width and is six field heights plus 5 px tall, e.g.
				// a 40 px field gives 6*40+5 = 245 px.
				int tabWidth = selectUser.getWidth();
				int tabHeigh=selectUser.getHeight();
				ViewGroup.LayoutParams params1 = listTab.getLayoutParams();
				params1.width=tabWidth;
				params1.height=tabHeigh*6+5;
				listTab.setLayoutParams(params1);
				popupWindow.showAsDropDown(selectUser);
			}
		});
		
		listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes clientList directly, which holds because the adapter was built
				// from this same list.
				if (clientList != null) {
					selectUser.setText(clientList.get(position).getCname());
					popupWindow.dismiss();
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clientList != null) {
					// The client is found by the shown name, and the first match wins; if nothing
					// matches, clientId keeps its earlier value or stays null.
					clientName=selectUser.getText().toString();
					for (int index = 0; index < clientList.size(); index++) {
						Client infoSelect = clientList.get(index);
						if (clientName.equals(infoSelect.getCname())) {
							clientId = infoSelect.getCid();
							break;
						}
					}
					//异步加载行业类型
					String instockid=LoginSetInfoUtil.getSharedP(NoInstockReceiveSelectUserActivity.this, "NoInstockReceive/instockid");
					String userName=LoginSetInfoUtil.getSharedP(NoInstockReceiveSelectUserActivity.this, "NoInstockReceiveSelectUserActivity/clientName");
					// With no pending session, the chosen client is saved and the industry request
					// starts, but only when a client id was found.
					if (TextUtils.isEmpty(instockid)) {
						if (!TextUtils.isEmpty(clientId)) {
							LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, clientName, "NoInstockReceiveSelectUserActivity/clientName");
							LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, clientId, "NoInstockReceiveSelectUserActivity/clientId");
							loadingDialog = Loading.alertDialogCenter(NoInstockReceiveSelectUserActivity.this);
							getIndustryServer = new GetIndustryServer();
							getIndustryServer.getIndustry(NoInstockReceiveSelectUserActivity.this,industryHandler, clientId);
						}
					}else {
						// With a pending session, the same client continues without clearing,
						// while a different client must first confirm and clear the old session in
						// SelectUserDialog.
						if (userName.equals(clientName)) {
							loadingDialog = Loading.alertDialogCenter(NoInstockReceiveSelectUserActivity.this);
							getIndustryServer = new GetIndustryServer();
							getIndustryServer.getIndustry(NoInstockReceiveSelectUserActivity.this,industryHandler, clientId);
						}else {
							SelectUserDialog(userName,instockid);
						}
					}
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back starts MainFuncActivity and finishes this one instead of popping the back stack;
		// the back_to button uses the same path.
		Intent intent = new Intent(this, MainFuncActivity.class);
		startActivity(intent);
		this.finish();
	}
	private Handler handler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			// Dismissed first, so errors and unknown message codes also remove the loading dialog.
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				List<SoapObject> datas = (List<SoapObject>) msg.obj;
				clientList = ParseDatas(datas);
				TabUserAdapter tabUserAdapter = new TabUserAdapter(
						NoInstockReceiveSelectUserActivity.this, clientList);
				listTab.setAdapter(tabUserAdapter);
				// Preselects the saved client name when one is stored, otherwise the first row; an
				// empty list leaves the text unchanged.
				if (clientList.size() != 0) {
					if (TextUtils.isEmpty(LoginSetInfoUtil.getSharedP(NoInstockReceiveSelectUserActivity.this, "NoInstockReceiveSelectUserActivity/clientName"))) {
						selectUser.setText(clientList.get(0).getCname());
					}else {
						selectUser.setText(LoginSetInfoUtil.getSharedP(NoInstockReceiveSelectUserActivity.this, "NoInstockReceiveSelectUserActivity/clientName"));
					}
				}
				break;
			// Cases 21 and 3 both show the text in msg.obj, or a network hint when it is null;
			// other codes are ignored.
			case 21:
				if (msg.obj != null) {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, msg.obj.toString());
				} else {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, getString(R.string.checkTheNetworkConnection));
				}
				break;
			case 3:
				if (msg.obj != null) {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, msg.obj.toString());
				} else {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, getString(R.string.checkTheNetworkConnection));
				}
				break;
			}
		}
	};
	
	private Handler clearHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				// After a successful clear from the resume prompt, the current selection becomes
				// the saved client and both pending keys are blanked, so the next submit takes the
				// no-pending branch.
				LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, selectUser.getText().toString(), "NoInstockReceiveSelectUserActivity/clientName");
                LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, clientId, "NoInstockReceiveSelectUserActivity/clientId");
                LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, "", "NoInstockReceive/fromcode");
				LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, "", "NoInstockReceive/instockid");
				alertDialog.dismiss();
				break;
			case 3:
				if (msg.obj != null) {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, msg.obj.toString());
				} else {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, getString(R.string.checkTheNetworkConnection));
				}
				break;
			}
		}
	};
	
	private Handler clearAndChangeHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			// The confirmation closes on any reply. On success loadingDialog stays up through the
			// industry request and industryHandler dismisses it; on failure it is dismissed below.
			alertDialog.dismiss();
			switch (msg.what) {
			case 0:
				LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, selectUser.getText().toString(), "NoInstockReceiveSelectUserActivity/clientName");
                LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, clientId, "NoInstockReceiveSelectUserActivity/clientId");
                LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, "", "NoInstockReceive/fromcode");
				LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, "", "NoInstockReceive/instockid");
				// Runs only after the pending keys are blanked, so the information screen starts
				// with no old session.
				getIndustryServer = new GetIndustryServer();
				getIndustryServer.getIndustry(NoInstockReceiveSelectUserActivity.this, industryHandler, clientId);
				break;
			case 3:
				loadingDialog.dismiss();
				if (msg.obj != null) {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, msg.obj.toString());
				} else {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, getString(R.string.checkTheNetworkConnection));
				}
				break;
			}
		}
	};
	
	private Handler industryHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				// The reply text is stored under the status key before the information screen
				// opens; this activity is not finished, so it stays beneath it.
				String status=msg.obj.toString();
				LoginSetInfoUtil.saveUserInfo(NoInstockReceiveSelectUserActivity.this, status, "NoInstockReceiveSelectUserActivity/status");
				Intent intent=new Intent(NoInstockReceiveSelectUserActivity.this,NoInstockReceiveInformationActivity.class);
				startActivity(intent);
				break;
			case 21:
				if (msg.obj != null) {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, msg.obj.toString());
				} else {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, getString(R.string.checkTheNetworkConnection));
				}
				break;
			case 3:
				if (msg.obj != null) {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, msg.obj.toString());
				} else {
					ToastUtil.toastCenter(NoInstockReceiveSelectUserActivity.this, getString(R.string.checkTheNetworkConnection));
				}
				break;
			}
		}
	};
	
	// 解析客户信息
	private List<Client> ParseDatas(List<SoapObject> datas) {
		List<Client> infoList = new ArrayList<Client>();
		for (SoapObject soapObject : datas) {
			Client info = new Client();
			//客户名称
			String name = soapObject.getProperty("cname").toString();
			// A field whose text is the literal "null" is stored as an empty string, so callers
			// see "" and not that word.
			if ("null".equals(name)) {
				info.setCname("");
			}else {
				info.setCname(name);
			}
			//客户id
			String clientid=soapObject.getProperty("clientid").toString();
			if ("null".equals(clientid)) {
				info.setCid("");
			}else {
				info.setCid(clientid);
			}
			// Row order is kept, which the position lookup in the popup click relies on.
			infoList.add(info);
		}
		return infoList;
    }
	
	//----------------------提示框更换客户-------------------------------------------------
	private void SelectUserDialog(final String userName,final String instockid) {
		alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), because AlertDialog builds its own content when
		// first shown and would replace a layout set earlier.
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f; // 这句就是设置窗口里透明度的，范围：0 - 1
		lp.dimAmount = 0.4f; // 设置背景变暗程度0-1,0不变暗，1全黑
		// Full-width dialog; the dim value darkens the screen behind it.
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        
        TextView textView = (TextView) window.findViewById(R.id.tv_number);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        submit.setText(R.string.YES);
        cancel.setText(R.string.NO);
        // The message names the client saved for the open session, not the newly chosen one.
        textView.setText(userName+getString(R.string.sureToChangeCustomer));
        
        submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This loading dialog is dismissed by clearAndChangeHandler on failure, or by
				// industryHandler after the follow-up request.
				loadingDialog = Loading.alertDialogCenter(NoInstockReceiveSelectUserActivity.this);
				clearServer = new WdshClearDataServer();
				// Clears the instockid read when submit ran, not a fresh read from storage.
				clearServer.clearData(NoInstockReceiveSelectUserActivity.this,instockid, clearAndChangeHandler);
			}
		});
        
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
	}
	
	//----------------------如果此客户有未完成的入库单-----------------------------------------
	private void noInstockidDialog(final String clientName) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f; // 这句就是设置窗口里透明度的，范围：0 - 1
		lp.dimAmount = 0.4f; // 设置背景变暗程度0-1,0不变暗，1全黑
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        
        TextView textView = (TextView) window.findViewById(R.id.tv_number);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        submit.setText(R.string.YES);
        cancel.setText(R.string.NO);
        // The prompt names the client saved with the unfinished session.
        textView.setText(getString(R.string.nirsu_1)+clientName+getString(R.string.nirsu_2));
        
        submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resuming leaves the pending instockid and saved client untouched and passes the
				// current clientId field as an extra.
				alertDialog.dismiss();
				Intent intent=new Intent(NoInstockReceiveSelectUserActivity.this,NoInstockReceiveInformationActivity.class);
				intent.putExtra("clientId", clientId);
				startActivity(intent);
			}
		});
        
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearServer = new WdshClearDataServer();
				// Declining clears the stored pending session; the prompt cannot be cancelled and
				// closes only on clearHandler's success, so a failed clear leaves it showing.
				clearServer.clearData(NoInstockReceiveSelectUserActivity.this,LoginSetInfoUtil.getSharedP(NoInstockReceiveSelectUserActivity.this, "NoInstockReceive/instockid"), clearHandler);
			}
		});
	}
}
