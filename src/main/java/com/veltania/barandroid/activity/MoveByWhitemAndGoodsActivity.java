/*
 * Creates a stock transfer by scanning a source location code, a target location code and an
 * optional product barcode. Enter on the source field moves focus to the target field, and Enter
 * on the target field moves it to the barcode field. Enter on the barcode field wraps the three
 * values in a JSON request, posts it to the server address held in login settings and shows a
 * loading dialog. createTransferByCodeHandler then removes that dialog, reports the outcome and
 * clears the form on success or timeout.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.CommonTools;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

/**
 * 通过存货和库位进行移库
 */
public class MoveByWhitemAndGoodsActivity extends Activity{
	private RelativeLayout back;
	private EditText fromcode;
	private EditText tocode;
	private EditText barcode;
	private KeyboardView keyboard;
	private LinearLayout mainLayout;
	//Dialog加载中
	private AlertDialog loadingDialog;

	// 服务器请求
	private JsonBaseServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.move_by_whitem_main);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		back = (RelativeLayout) findViewById(R.id.back);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		fromcode = (EditText) findViewById(R.id.fromcode);
		tocode = (EditText) findViewById(R.id.tocode);
		barcode = (EditText) findViewById(R.id.barcode);

		// One onKey class serves all three fields; onKeyEnter tells them apart by view id.
		fromcode.setOnKeyListener(new onKey());
		tocode.setOnKeyListener(new onKey());
		barcode.setOnKeyListener(new onKey());
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping empty space hides both the system soft keyboard and the custom
				// KeyboardView.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * 清空输入并重新聚焦起始库位
	 */
	private void clearData() {
		// Called after a successful transfer and after a null timeout reply, so the next transfer
		// starts again at the source field.
		fromcode.setText("");
		tocode.setText("");
		barcode.setText("");
		CommonTools.editTextRequestFocus(fromcode);
	}

	// 绑定输入监听事件
	private class onKey extends OnSingleKeyEnterListener {
		@Override
		public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {

			// Only the key-down half of Enter acts; the matching key-up is ignored.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (v.getId()) {
					case R.id.fromcode:// 开始库位扫码
						if (TextUtils.isEmpty(fromcode.getText().toString())) {
							ToastUtil.toastCenter(MoveByWhitemAndGoodsActivity.this, "请输入待移库库位条码!");
						}else{
							CommonTools.editTextRequestFocus(tocode);
						}
						break;
					case R.id.tocode:// 目标库位扫码
						if (TextUtils.isEmpty(tocode.getText().toString())) {
							ToastUtil.toastCenter(MoveByWhitemAndGoodsActivity.this, "请输入待移入库位条码!");
						}else{
							CommonTools.editTextRequestFocus(barcode);
						}
						break;
					case R.id.barcode:// 商品条码扫码，提交移库
						// Both location codes are required, but the barcode may be empty; when it
						// is, the "barcode" key is left out of data rather than sent blank.
						if (TextUtils.isEmpty(tocode.getText().toString())
								|| TextUtils.isEmpty(fromcode.getText().toString())) {
							ToastUtil.toastCenter(MoveByWhitemAndGoodsActivity.this, "请检查输入库位信息!");
						}else{
							server = new JsonBaseServer();//网络初始化
							// 头部
							JSONObject json = HttpTool.createRequest(MoveByWhitemAndGoodsActivity.this);
							// 体部
							JSONObject data = new JSONObject();
							data.put("from_item_code",fromcode.getText().toString());
							data.put("to_item_code",tocode.getText().toString());
							if(!TextUtils.isEmpty(barcode.getText().toString())){
								data.put("barcode",barcode.getText().toString());
							}
							// data is serialized first, so "data" carries a JSON string nested
							// inside the outer request, not an object.
							json.put("data",data.toString());

							// 网络传送格式
							String url = "http://" + LoginSetInfoUtil.getIp(MoveByWhitemAndGoodsActivity.this) + ":" + LoginSetInfoUtil.getPort(MoveByWhitemAndGoodsActivity.this)+ "/wms/stock/createTransferByCode";
							//加载dialog
							loadingDialog = Loading.alertDialogCenter(MoveByWhitemAndGoodsActivity.this);
							// loadingDialog is assigned before the call so the handler can find
							// and remove it when a reply arrives.
							server.call(MoveByWhitemAndGoodsActivity.this, createTransferByCodeHandler, json.toString(), url, new CallBackForServer());
						}
						break;
					default:
						break;
				}
			}
			// Always returns false, so the key event is never reported as consumed here.
			return false;
		}
	}
	private Handler createTransferByCodeHandler=new MyHandler() {
		@Override
		public void Message(android.os.Message msg) {
			// The dialog is removed first for every message code, including codes the switch
			// ignores.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 0:
					// 移库单创建成功，清空输入
					ToastUtil.toastCenter(MoveByWhitemAndGoodsActivity.this, "创建移库单成功!");
					clearData();
					break;
				// For code 3 with no payload, the form is cleared. With a payload, the "message"
				// field of the JSON is shown and the inputs are kept so the user can correct them.
				case 3:
					if(msg.obj==null){
						ToastUtil.toastCenter(MoveByWhitemAndGoodsActivity.this,"返回超时或移库任务明细太多，请在移库单管理查看。");
						clearData();
					}else {
						JSONObject json = JSONObject.parseObject(String.valueOf(msg.obj));
						String mesg = json.getString("message");
						ToastUtil.toastCenter(MoveByWhitemAndGoodsActivity.this, mesg);
					}
					break;
				default:
					break;
			}
		};
	};
	/**
	 * Opens MainFuncActivity explicitly and finishes, instead of returning to whatever screen was
	 * below.
	 */
	@Override
	public void onBackPressed() {
		// 返回主功能页面
		Intent intent = new Intent(MoveByWhitemAndGoodsActivity.this,MainFuncActivity.class);
		startActivity(intent);
		finish();
	}
}
