/*
 * Shows the printer settings screen, which offers two mutually exclusive wireless-printing
 * checkboxes and a drop-down for choosing a printer config fetched from the server. onCreate
 * restores both checkbox states from PrintConfigUtil, builds the popup list and starts the server
 * request. The request reports back through reqPrintingConfigHandler, which parses the SOAP rows
 * into settingList and binds them to the popup list. Picking a row stores its id, name and
 * "ip:port" socket through PrintConfigUtil, and that stored name is shown again when the screen is
 * next opened.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.TabPrintConfigAdapter;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.PrintConfig;
import com.veltania.barandroid.server.PrintSettingServer;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PrintingSettingActivity extends Activity {
	private CheckBox checkBox, checkBox2;
	private PrintSettingServer printingSettingServer;
	private ListView listTab;
	private PopupWindow popupWindow;
	private TextView tvSelectType;
	private LayoutInflater mInflater;
	private RelativeLayout rlBack;
	/**
	 * Null until a message with what 0 arrives, so the item click handler checks it before use.
	 */
	private List<PrintConfig> settingList;
	/**
	 * Dispatches on msg.what: 0 carries a List of SoapObject rows in obj, while 3 and 21 show
	 * obj's text as a toast, or the network-check string when obj is null.
	 */
	private Handler reqPrintingConfigHandler = new MyHandler() {

		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 0:
				settingList=ParseDatas((List<SoapObject>) msg.obj);
				TabPrintConfigAdapter tabPrintConfigAdapter = new TabPrintConfigAdapter(
						PrintingSettingActivity.this, settingList);
				listTab.setAdapter(tabPrintConfigAdapter);
				// The stored printer name is only shown when the server returned at least one row;
				// an empty saved name shows the "请选择" prompt instead.
				if(settingList.size()!=0){
					if(PrintConfigUtil.loadConfigUserName(
							PrintingSettingActivity.this).equals("")){
						tvSelectType.setText("请选择");
					}else{
						tvSelectType.setText(PrintConfigUtil.loadConfigUserName(
								PrintingSettingActivity.this));
					}
				}
				break;
			case 3:
				if (msg.obj != null) {
					ToastUtil.toastCenter(PrintingSettingActivity.this, msg.obj
							.toString());
				} else {
					ToastUtil.toastCenter(PrintingSettingActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}
				break;
			case 21:
				if (msg.obj != null) {
					ToastUtil.toastCenter(PrintingSettingActivity.this, msg.obj
							.toString());
				} else {
					ToastUtil.toastCenter(PrintingSettingActivity.this,
							getString(R.string.checkTheNetworkConnection));
				}
				break;
			}
		}

	};
	
	/**
	 * Turns each SOAP row into a PrintConfig by reading pname, pid, pip and port with toString.
	 * The literal text "null" becomes "", so callers can test for missing fields with "".equals.
	 * An empty input list gives an empty result.
	 */
	private List<PrintConfig> ParseDatas(List<SoapObject> datas) {
		List<PrintConfig> infoList = new ArrayList<PrintConfig>();
		PrintConfig printConfig;
		for(SoapObject soapObject:datas){
			printConfig=new PrintConfig();
			String pname=soapObject.getProperty("pname").toString();
			if("null".equals(pname)){
				printConfig.setPname("");
			}else{
				printConfig.setPname(pname);
			}
			
			String pid=soapObject.getProperty("pid").toString();
			if("null".equals(pid)){
				printConfig.setPid("");
			}else{
				printConfig.setPid(pid);
			}
			String pip=soapObject.getProperty("pip").toString();
			if("null".equals(pip)){
				printConfig.setPip("");
			}else{
				printConfig.setPip(pip);
			}
			String port=soapObject.getProperty("port").toString();
			if("null".equals(port)){
				printConfig.setPort("");
			}else{
				printConfig.setPort(port);
			}
			
			infoList.add(printConfig);
		}
		return infoList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_printing_setting);
		rlBack = (RelativeLayout) findViewById(R.id.back);
		checkBox = (CheckBox) findViewById(R.id.isWirelessPrintingOn);
		checkBox2 = (CheckBox) findViewById(R.id.isWirelessPrintingOn2);

		// Both checkbox states come from local storage, so the screen reflects the last saved
		// choice before any click.
		checkBox.setChecked(PrintConfigUtil.load(PrintingSettingActivity.this));
		checkBox2.setChecked(PrintConfigUtil.load2(PrintingSettingActivity.this));
		mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.popwindow_user, null);
		listTab = (ListView) view.findViewById(R.id.listview_tab);
		listTab.setBackgroundColor(getResources().getColor(
				R.color.gray_btn_corner_color));
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background drawable, together with focusable, for outside touches
		// and the back key to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		printingSettingServer = new PrintSettingServer();
		// listTab must exist before this call, because the handler sets its adapter when the
		// response arrives.
		printingSettingServer.requestPrintConfigInfo(this, reqPrintingConfigHandler);
		
		
		tvSelectType = (TextView) findViewById(R.id.tv_print_setting_select_type);
		tvSelectType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int w = tvSelectType.getWidth();
				int h = tvSelectType.getHeight();

				// Drop-down list as wide as the selector and about six rows tall
				ViewGroup.LayoutParams ll = listTab.getLayoutParams();
				ll.width = w;
				// Height is six selector rows plus 5 px; for example, a selector 40 px tall gives
				// a list 245 px tall.
				ll.height = h*6+5;			
				listTab.setLayoutParams(ll);
				popupWindow.showAsDropDown(tvSelectType);
				
			}
		});
		
		
		System.out.println("写入本地存储的打印用户名是:"+PrintConfigUtil.loadConfigUserName(PrintingSettingActivity.this));
				
		
		listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String strName = "";
				String strID="";
				String strSocket="";
				// Before the server replies, the list has no adapter and settingList is null, so
				// nothing is saved.
				if(settingList!=null){
					strName = settingList.get(position).getPname();
					strID=settingList.get(position).getPid();
					String strPort=settingList.get(position).getPort();
					// An empty port falls back to 8082; for example, pip "h" with port "" is saved
					// as "h:8082", and with port "9100" it is saved as "h:9100".
					strSocket=settingList.get(position).getPip()+":"+("".equals(strPort)?"8082":strPort);
				
					tvSelectType.setText(strName);
					// 本地保存用户号
					PrintConfigUtil.saveConfigID(strID,PrintingSettingActivity.this);
					// 本地保存用户名
					PrintConfigUtil.saveConfigUserName(strName,PrintingSettingActivity.this);
					// 本地保存socket
					PrintConfigUtil.saveSocket(strSocket,PrintingSettingActivity.this);
					popupWindow.dismiss();
				}
			}

		});

		// 返回按钮触发事件
		rlBack.setOnClickListener(new View.OnClickListener() {
			// Opens MainFuncActivity and then finishes this screen, so this screen is not kept on
			// the back stack.
			public void onClick(View v) {
				Intent intent = new Intent(PrintingSettingActivity.this,
						MainFuncActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 无线打印选择框触发事件
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checking this box saves it and clears and saves the second box, so at most one
				// wireless mode is stored as on. Unchecking only saves the new state.
				if (checkBox.isChecked()) {
					System.out.println(checkBox.isChecked());
					PrintConfigUtil.save(checkBox.isChecked(),PrintingSettingActivity.this);
					if (checkBox2.isChecked() && checkBox.isChecked()) {
						checkBox2.setChecked(false);
						PrintConfigUtil.save2(checkBox2.isChecked(),PrintingSettingActivity.this);
					}
				} else {
					System.out.println(checkBox.isChecked());
					PrintConfigUtil.save(checkBox.isChecked(),PrintingSettingActivity.this);
				}
			}
		});

		checkBox2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirrors the first box's handler: checking this box saves it and clears the first
				// box if it is on, so the two saved flags are never both true after a click.
				if (checkBox2.isChecked()) {
					System.out.println(checkBox2.isChecked());
					PrintConfigUtil.save2(checkBox2.isChecked(),PrintingSettingActivity.this);
					if (checkBox.isChecked() && checkBox2.isChecked()) {
						checkBox.setChecked(false);
						PrintConfigUtil.save(checkBox.isChecked(),PrintingSettingActivity.this);
					}
				} else {
					System.out.println(checkBox2.isChecked());
					PrintConfigUtil.save2(checkBox2.isChecked(),PrintingSettingActivity.this);
				}
			}
		});

	}
}
