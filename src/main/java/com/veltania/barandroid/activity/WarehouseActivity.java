/*
 * Scans express tracking numbers so that their orders are shipped out of the warehouse, bound to a
 * vehicle, or both. At startup, requestMode asks the server for two flags, "isBendContainer" and
 * "isScanToOut". queryModeHandler turns them into mode 1–4. Pressing Enter in the tracking field
 * runs RequestOutWarehouse, then CallGetLoadCode, and its reply goes to getLoadcodeHandler, which
 * picks one of four outcomes: a hand-off to ScanConsumableActivity, a rejection, a vehicle-change
 * prompt, or requestCall. requestCall passes flags to callWarehouse, whose requests may chain and
 * end in refreshData. The flow shares the fields sendcode, companyId, carrier, loadcode,
 * addWareHouse and mode.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Dialogutil;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MetricUtils;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.TopTitleLinearlayout;
import com.veltania.barandroid.layout.expressCompanySpinnerPopupWindow;
import com.veltania.barandroid.model.WareHouse;
import com.veltania.barandroid.model.outstock.GetLoadcodeResponse;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;
import com.veltania.barandroid.server.RxKsoapServer;
import com.veltania.barandroid.server.WarehouseServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 扫码出库
 * 
 */
public class WarehouseActivity extends Activity {
	/**
	 * 承运商输入框
	 */
	private ClearEditText cEtCarrier;
	/**
	 * 快递单号输入框
	 */
	private ClearEditText cEtSendcode;
	/** 转运公司复选框 **/
	private CheckBox cbExpressCompany;
	/**
	 * Anchor view below which the transfer-company popup drops down.
	 */
	private View llExpressCompany;
	/**
	 * 显示已扫流水表
	 */
	private ListView listviewWarehouse;
	/**
	 * 快递单号、车辆、承运商、转运公司编号
	 */
	private String sendcode, loadcode, carrier, companyId;
	/** 显示添加的车辆和出库数量 **/
	private TextView carrierCount, warehouseCount;
	/** 表单数据 **/
	private List<WareHouse> wareHousesList;
	/** 车辆数据 **/
	private Map<String, String> carrierMap;
	/** 表单适配器 **/
	private warehouseAdapter adapter;
	/** 添加的数据 **/
	private WareHouse addWareHouse;

	/**
	 * dialog
	 */
	private AlertDialog alertDialog, loadingDialog;
	/**
	 * 模式状态0否1是？[是否捆绑容器,是否扫描出库]
	 */
	private String bendStatus, outWarehouseStatus;
	/** 扫描出库配置 **/
	private WarehouseServer mWarehouseServer;

	/**
	 * A new instance is created on every JSON request, in requestMode and in CallGetLoadCode.
	 */
	private JsonBaseServer server;

	/** 模式 [是否捆绑容器,是否扫描出库] [1 1, 1 0 ,0 1 ,0 0]**/
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_warehouse);
		Init();
	}

	public void Init() {
		// The key listener makes Back pressed while the loader is up open the same leave-screen
		// confirmation.
		loadingDialog = Loading.alertDialogCenter(this);
		loadingDialog.setOnKeyListener(new onkeyback());
		// 返回布局
		TopTitleLinearlayout titleLinearlayout = (TopTitleLinearlayout) findViewById(R.id.top_title_warehouse);
		titleLinearlayout.set0nBtLeftClick(new BackTo());
		// 获取模式 (是否捆绑容器,是否扫描出库)
		mWarehouseServer = new WarehouseServer();
		cbExpressCompany = (CheckBox) findViewById(R.id.cb_express_company);
		llExpressCompany = findViewById(R.id.ll_express_company);
		cbExpressCompany.setOnClickListener(new cbExpressCompanyclick());// 转运公司单击事件
		cEtCarrier = (ClearEditText) findViewById(R.id.clearEditText_carrier);// 车辆输入框
		cEtSendcode = (ClearEditText) findViewById(R.id.clearEditText_sendcode);// 快递单号输入框
		// Enter in the tracking field is the single trigger for the whole scan flow.
		cEtSendcode.setOnKeyListener(new numberKeyListener());
		listviewWarehouse = (ListView) findViewById(R.id.listview_warehouse);
		carrierCount = (TextView) findViewById(R.id.tv_carriercount);
		warehouseCount = (TextView) findViewById(R.id.tv_warehousecount);
		wareHousesList = new ArrayList<>();
		// Keys and values are both the vehicle code, so the map acts as a set; its size is the
		// displayed vehicle count.
		carrierMap = new HashMap<>();
		// 获取模式
		requestMode();
		/** 如果带有参数跳转到这界面 **/
		Intent intent = getIntent();
		// The keys read here match the extras this screen puts in the intent for
		// ScanConsumableActivity, so that state can be restored.
		if (intent != null) {
			if (intent.getSerializableExtra("sendcode") == null)// 快递单号
				sendcode = null;
			else
				sendcode = intent.getStringExtra("sendcode");
			if (intent.getSerializableExtra("companyid") == null)// 转运公司
				companyId = null;
			else
				companyId = intent.getStringExtra("companyid");
			// Vehicle and company name are restored only when both tracking number and company are
			// present. Submitting waits until queryModeHandler has the mode, because requestCall
			// reads bendStatus and outWarehouseStatus.
			if (sendcode != null && companyId != null) {
				if (intent.getSerializableExtra("loadcode") == null)// 车辆
					loadcode = null;
				else {
					loadcode = intent.getStringExtra("loadcode");
					cEtCarrier.setText(loadcode);// 自动填入
				}
				if (intent.getSerializableExtra("companyname") != null) {
					cbExpressCompany.setText(intent.getStringExtra("companyname"));
				}
				// 请求承运商，发送订单号，和是否第一次扫：取得模式后再提交（queryModeHandler）
			}
		}
	}

	/**
	 * 监听Back键按下事件，弹出返回提示并返回true表示已处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first Back event opens the prompt; returning true stops the default finish.
		// Auto-repeat events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backDialog();
			ret = true;// 表示已处理
		} else {
			ret = super.onKeyDown(keyCode, event);// 表示未处理
		}
		return ret;
	}

	/**
	 * Built once by backDialog; later calls only show it again.
	 */
	AlertDialog backAlertDialog;

	// 返回
	private class BackTo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backDialog();
		}

	}

	/** 返回提示 **/
	private void backDialog() {
		String backString = getString(R.string.backstring);
		// The confirm action leaves for MainFuncActivity.
		if (backAlertDialog == null) {
			backAlertDialog = Dialogutil.show(this, backString, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RedirectUtil.redirect(WarehouseActivity.this, MainFuncActivity.class, true);
				}
			});
		} else {
			backAlertDialog.show();
		}
	}

	/**
	 * 出库模式
	 */
	public void requestMode() {
		server = new JsonBaseServer();
		// Host and port are read from the stored login settings on every call.
		String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this)
				+ "/wms/pda/getClientInitParam";
		JSONObject json = HttpTool.createRequest(this);
		JSONObject data = new JSONObject();
		// Both parameter names go in one comma-separated string. The reply must contain
		// "paramNames" plus one key per name.
		data.put("paramNames", "isBendContainer,isScanToOut");
		json.put("data", data.toJSONString());
		server.call(this, queryModeHandler, json.toJSONString(), url, new CallBackForServer());
	}

	private Handler queryModeHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			// A what of 0 is a success reply and 3 a server message; other codes are ignored.
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
				if (jsonObject.containsKey("paramNames")) {
					bendStatus = jsonObject.getString("isBendContainer");
					outWarehouseStatus = jsonObject.getString("isScanToOut");
					String modetext = null;
					// bendStatus 是否捆绑容器 outWarehouseStatus是否扫描出库
					if (bendStatus.equals("0") && outWarehouseStatus.equals("0")) {
						modetext = getString(R.string.bendStatus_4);
						mode = 4;
					} else if (bendStatus.equals("0") && outWarehouseStatus.equals("1")) {
						modetext = getString(R.string.bendStatus_3);
						mode = 3;
					} else if (bendStatus.equals("1") && outWarehouseStatus.equals("0")) {
						modetext = getString(R.string.bendStatus_2);
						mode = 2;
					} else if (bendStatus.equals("1") && outWarehouseStatus.equals("1")) {
						modetext = getString(R.string.bendStatus_1);
						mode = 1;
					}
					// 更改模式的字
					TextView textView = (TextView) findViewById(R.id.warehouse_mode);
					textView.setText(modetext);
					loadingDialog.dismiss();
					// Resubmits automatically when the screen was opened with a tracking number
					// and company in the intent.
					if (sendcode != null && companyId != null) CallGetLoadCode();// 从耗材界面返回时自动提交
				} else {
					ToastUtil.makeText(WarehouseActivity.this, "找不到扫描出库配置");
				}
				break;
			case 3:
				ToastUtil.makeText(WarehouseActivity.this, JSONObject.parseObject(String.valueOf(msg.obj)).getString("message"));
				break;
			}

		}
	};

	public void toMainfunction() {
		Intent intent = new Intent(WarehouseActivity.this, MainFuncActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Codes 1, 2 and 3 each get their own toast, but every code, known or not, leaves for the main
	 * screen.
	 */
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:// 请求错误
			ToastUtil.toastCenter(this, getString(R.string.requestError));
			break;
		case 2:// 解析错误
			ToastUtil.toastCenter(this, getString(R.string.parsingError));
			break;
		case 3:// 服务器错误
			ToastUtil.toastCenter(this, getString(R.string.ServerError));
			break;
		}
		toMainfunction();
	}

	/**
	 * 获取出库模式
	 * 
	 * @param obj 是否捆绑容器
	 */
	public void requestOutWarehouseStatus(final Object obj) {
		// Another way to set the mode: obj supplies bendStatus and the reply field
		// "outWarehouseStatus" supplies the other flag. The branch table matches queryModeHandler.
		mWarehouseServer.setRequest(new RxKsoapServer.Request() {
			@Override
			public void requestCall() {
				// 获取配置信息(是否捆绑容器,是否扫描出库)
				mWarehouseServer.getOutWarehouseStatus(WarehouseActivity.this);
			}
		}).doEevent(new RxKsoapServer.Subscriber() {

			@Override
			public Object pullData(Message msg) {
				return mWarehouseServer.pullsingleData(msg, "outWarehouseStatus");
			}

			@Override
			public void onNext(Message msg, Object object) {
				// A null parse result means no status came back. The raw reply is read for its
				// "rm" message, and then the screen is left.
				if (object == null) {
					Map<String, String> map = commonPullXml.pullInfo(msg.obj.toString());
					ToastUtil.toastCenter(WarehouseActivity.this, map.get("rm"));
					toMainfunction();
				} else {
					bendStatus = obj.toString().trim();
					outWarehouseStatus = object.toString().trim();
					String modetext = null;
					// bendStatus 是否捆绑容器 outWarehouseStatus是否扫描出库
					if (bendStatus.equals("0") && outWarehouseStatus.equals("0")) {
						modetext = getString(R.string.bendStatus_4);
						mode = 4;
					} else if (bendStatus.equals("0") && outWarehouseStatus.equals("1")) {
						modetext = getString(R.string.bendStatus_3);
						mode = 3;
					} else if (bendStatus.equals("1") && outWarehouseStatus.equals("0")) {
						modetext = getString(R.string.bendStatus_2);
						mode = 2;
					} else if (bendStatus.equals("1") && outWarehouseStatus.equals("1")) {
						modetext = getString(R.string.bendStatus_1);
						mode = 1;
					}
					// 更改模式的字
					TextView textView = (TextView) findViewById(R.id.warehouse_mode);
					textView.setText(modetext);
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onError(Message msg) {
				handlerMessage(msg);
			}
		});
	}

	/**
	 * sendcode快递单号，companyId公司名编号
	 */
	public void RequestOutWarehouse() {
		// This local shadows the carrier field, which changes only in getLoadcodeHandler and
		// IsUpdateCarrier.
		String carrier = cEtCarrier.getText().toString().trim();// 只用于校验，内存中的车辆(carrier字段)在getLoadcodeHandler中更新
		// 捆绑容器时承运商不能为空
		if (bendStatus.equals("1") && carrier == null | carrier.equals("")) {
			// Every rejection calls palyRaido with false; refreshData is the only caller passing
			// true.
			ToastUtil.toastCenter(this, getString(R.string.inputVehicleNo));
			palyRaido(false);
			return;
		}
		// 不捆绑容器且不扫描出库时车辆不能为空
		if ((mode == 4) && carrier == null | carrier.equals("")) {
			ToastUtil.toastCenter(this, getString(R.string.inputVehicleNo));
			palyRaido(false);
			return;
		}

		// Overwrites the sendcode field so that CallGetLoadCode and the later callWarehouse
		// requests use the typed number.
		sendcode = cEtSendcode.getText().toString().trim();
		// 转运公司不能为空
		if (companyId == null) {
			ToastUtil.toastCenter(this, getString(R.string.inputForwardCompany));
			palyRaido(false);
			return;
		}
		if ((sendcode == null) | sendcode.equals("")) {
			ToastUtil.toastCenter(this, getString(R.string.inputSendcode));
			palyRaido(false);
			return;
		}
		CallGetLoadCode();
	}

	/**
	 * Mode 3 ships out, then binds only if a vehicle is held. Mode 1 ships out and then binds.
	 * Modes 2 and 4 only bind. The loader is shown even when no branch matches.
	 */
	public void requestCall() {
		// 判断配置信息0（不捆绑/不扫描出库），1(捆绑/扫描出库)
		if (bendStatus.equals("0") && outWarehouseStatus.equals("0")) {
			callWarehouse(false, false);
		} // 不捆绑，扫描出库
		else if (bendStatus.equals("0") && outWarehouseStatus.equals("1")) {
			if (carrier != null && !carrier.equals("")) {
				// 有承运商
				callWarehouse(true, true);
			} else {
				// 没有承运商
				callWarehouse(true, false);
			}
		} // 捆绑，不扫描出库
		else if (bendStatus.equals("1") && outWarehouseStatus.equals("0")) {
			callWarehouse(false, false);
		} // 捆绑，扫描出库
		else if (bendStatus.equals("1") && outWarehouseStatus.equals("1")) {
			callWarehouse(true, true);
		}
		loadingDialog.show();
	}

	/**
	 * 请求WebService
	 * 
	 * @param isOut 是否是出库（否则绑定承运商）
	 * @param too 出库后是否继续绑定承运商
	 */
	private void callWarehouse(final boolean isOut, final boolean too) {

		mWarehouseServer.setRequest(new RxKsoapServer.Request() {
			@Override
			public void requestCall() {
				// isOut picks the outbound request; otherwise the tracking number and company are
				// bound to the carrier field.
				if (isOut) {// 出库
					mWarehouseServer.RueqstWarehouse(WarehouseActivity.this, sendcode, companyId);
				} else {// 承运商
					mWarehouseServer.RequestCarrier(WarehouseActivity.this, carrier, sendcode, companyId);
				}
			}
		}).doEevent(new RxKsoapServer.Subscriber() {
			@Override
			public Object pullData(Message msg) {
				return mWarehouseServer.pullData(msg);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onNext(Message msg, Object object) {
				// A null result skips all handling except the refocus at the end.
				HashMap<String, String> list = (HashMap<String, String>) object;
				if (list != null) {
					String reusltINfo = list.get("rm"); // 信息
					String resultCode = list.get("rc");
					// Any rc other than "0000" is a failure: the pending row is dropped and the
					// server's rm text is shown.
					if (!resultCode.equals("0000")) {
						addWareHouse = null;
						loadingDialog.dismiss();
						ToastUtil.toastCenter(WarehouseActivity.this, reusltINfo);
						palyRaido(false);
					} else {
						// Only the first successful step of a chain creates the row. Example, mode
						// 1: the outbound success creates it with isOut true and calls the binding
						// step. The binding success finds the row already there and goes to
						// refreshData, so one list entry covers both steps.
						if (addWareHouse == null) {
							String company = cbExpressCompany.getText().toString().trim();
							String ordercode = list.get("ordercode");
							addWareHouse = new WareHouse(ordercode, carrier, company, sendcode, false);
						}
						if (isOut) {
							addWareHouse.setIsOut(true);
						}
						if (too) {
							callWarehouse(false, false);
						} else {
							refreshData();
						}
					}
				}
				// Puts the cursor back in the tracking field after every reply, ready for the next
				// scan.
				requestFocus();
			}

			@Override
			public void onError(Message msg) {
				// Clearing the pending row means a failed chain never leaves a half-built entry
				// for the next scan.
				addWareHouse = null;
				palyRaido(false);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 获取承运商，发送订单号，和是否第一次扫描
	 */
	public void CallGetLoadCode() {
		// Sends the current sendcode and companyId. The reply decides whether and how requestCall
		// runs.
		server = new JsonBaseServer();
		JSONObject json = HttpTool.createRequest(this);
		JSONObject data = new JSONObject();
		data.put("sendcode", sendcode);
		data.put("forwardcompanyid", companyId);
		json.put("data", data.toJSONString());
		String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this)
				+ "/wms/pda/getLoadcode";
		server.call(this, getLoadcodeHandler, json.toJSONString(), url, new CallBackForServer());
	}

	/**
	 * 承运商、发送订单、是否第一次扫描
	 */
	private Handler getLoadcodeHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			case 0:
				GetLoadcodeResponse response = JSONObject.parseObject(String.valueOf(msg.obj), GetLoadcodeResponse.class);
				if (response == null)
					return;
				// Needs "Y" from the server, no consumables yet and an empty pack. Then the
				// current inputs go to ScanConsumableActivity and this screen finishes.
				if ("Y".equals(response.getYHisneedmaterial())
						&& response.getConsumables().isEmpty()
						&& StringUtils.isEmpty(response.getOutstock().getPack())) {// 耗材信息
					Intent intent = new Intent(WarehouseActivity.this, ScanConsumableActivity.class);
					intent.putExtra("outstockid", response.getOutstock().getId());
					intent.putExtra("clientid", response.getClientid());
					intent.putExtra("loadcode", cEtCarrier.getText().toString().trim());
					intent.putExtra("sendcode", sendcode);
					intent.putExtra("companyid", companyId);
					intent.putExtra("companyname", cbExpressCompany.getText().toString().trim());
					startActivity(intent);
					finish();
					return;
				}
				// A flow step code of "900" is rejected with the OutOfStock message. A non-null
				// next step code other than "900" is rejected with cannotOut.
				if ("900".equals(response.getOutstock().getFlowstepcode())) {
					palyRaido(false);
					ToastUtil.toastCenter(WarehouseActivity.this, getString(R.string.OutOfStock));
					return;
				}
				String nextflowstepcode = response.getOutstock().getNextflowstepcode();
				if (nextflowstepcode != null && !"900".equals(nextflowstepcode)) {
					palyRaido(false);
					ToastUtil.toastCenter(WarehouseActivity.this, getString(R.string.cannotOut));
					return;
				}
				loadcode = cEtCarrier.getText().toString().trim();
				// An empty vehicle field, or the literal text "null", counts as no vehicle and
				// goes straight to requestCall.
				if (TextUtils.isEmpty(loadcode) | "null".equals(loadcode)) {
					requestCall();
				} else {
					// 如果当前输入的车辆运输单号等于内存的运输单号
					if (carrier != null && carrier.equals(loadcode)) {
						palyRaido(false);
						// 不扫描出库的模式(2、4)，车辆一致时的提示
						if (mode == 2 || mode == 4) {
							ToastUtil.toastCenter(WarehouseActivity.this, getString(R.string.allReadlyBinding));
							requestFocus();
							return;
						}
						IsUpdateCarrier();
						return;
					} else {
						if (carrier != null && !"".equals(carrier)) {
							IsUpdateCarrier();
						} else {
							carrier = loadcode;
							requestCall();
						}
					}
				}
				break;
			// Toast信息
			case 3:
				palyRaido(false);
				ToastUtil.makeText(
						WarehouseActivity.this,
						JSONObject.parseObject(String.valueOf(msg.obj)).getString(
								"message"));
				break;
			}
		}
	};

	private class onkeyback implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns false, so the dialog still handles Back itself after the prompt opens.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				backDialog();
			return false;
		}
	}

	private class cbExpressCompanyclick implements View.OnClickListener {// 转运公司点击事件

		@Override
		public void onClick(View v) {

			// The popup is as wide as the screen and half its height.
			int with = (int) MetricUtils.getScrWidth(WarehouseActivity.this);
			int height = (int) MetricUtils.getScrHeight(WarehouseActivity.this) / 2;
			// 弹出popup
			expressCompanySpinnerPopupWindow popupWindow = new expressCompanySpinnerPopupWindow(
					WarehouseActivity.this, with, height, new expressCompanySpinnerPopupWindow.ResponseData() {
						@Override
						public void SetChecked() {
							// Called by the popup to clear the checkbox's checked state.
							cbExpressCompany.setChecked(false);
						}

						@Override
						public void Response(String clientname, String id) {
							cbExpressCompany.setText(clientname);
							// Picking a company both sets the label and sets the id that
							// RequestOutWarehouse requires.
							companyId = id;
						}
					});

			popupWindow.showAsDropDown(llExpressCompany);
		}

	}

	// 键盘中的enter按键事件
	private class numberKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only key-down fires, so one Enter press submits once. Returning false still lets the
			// field process the key.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				RequestOutWarehouse();
			}
			return false;
		}
	}

	// 承运商更新
	private void IsUpdateCarrier() {
		// The prompt text is sendcodeIsBinding + the typed vehicle + isChangeVehicle.
		StringBuilder builder = new StringBuilder(getString(R.string.sendcodeIsBinding));
		builder.append(loadcode);
		builder.append(getString(R.string.isChangeVehicle));

		alertDialog = Dialogutil.confirm(this, builder.toString(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first listener submits with carrier unchanged, so the earlier vehicle is
				// kept.
				requestCall();
				alertDialog.dismiss();
			}

		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只有扫描出库的模式(1、3)才切换车辆
				if (mode != 2 && mode != 4) {
					carrier = loadcode;
					requestCall();
				}
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 列表项控件
	 */
	public class ViewHolder {
		/**
		 * One holder per recycled row, stored in the view tag so findViewById runs only when a row
		 * is inflated.
		 */
		TextView tv_position, tv_order_code, tv_carrier, tv_tracking_number, tv_company;
	}

	/**
	 * Appends the pending row, if any, and adds its non-empty vehicle to the set. The adapter is
	 * created on first use and notified after that. Input clearing, counters, loader, success
	 * sound and toast run even with no pending row. Mode 0 gives an empty toast.
	 */
	public void refreshData() {
		if (addWareHouse != null) {
			wareHousesList.add(addWareHouse);
			/** 如果已存在 则不存入内存 **/
			String oldCarrier = addWareHouse.getCarrier();
			if (!(oldCarrier == null | "".equals(oldCarrier))) {
				carrierMap.put(oldCarrier, oldCarrier);
			}
			// 适配器
			if (adapter == null) {
				adapter = new warehouseAdapter();
				listviewWarehouse.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			addWareHouse = null;
		}
		cEtSendcode.setText("");
		setCount();
		loadingDialog.dismiss();
		String reusltINfo = "";
		if (mode == 1 || mode == 3) {
			reusltINfo = getString(R.string.OutboundSuccess);
		} else if (mode == 2 || mode == 4) {
			reusltINfo = getString(R.string.bindingSuccess);
		}
		palyRaido(true);
		ToastUtil.toastCenter(this, reusltINfo);
	}

	/**
	 * 设置数量
	 */
	public void setCount() {
		// The quantity counts only rows with isOut true, so bind-only rows in modes 2 and 4 are
		// not counted.
		int i, all = wareHousesList.size(), qty = 0;
		WareHouse wareHouse;
		for (i = 0; i < all; i++) {
			wareHouse = wareHousesList.get(i);
			if (wareHouse.getIsOut()) {
				qty++;
			}
		}
		// Vehicle count is the number of distinct non-empty carriers recorded.
		carrierCount.setText(carrierMap.size() + "");// 车辆
		warehouseCount.setText(qty + "");// 数量
	}

	/** 表单列表Adapter **/
	private class warehouseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return wareHousesList == null ? 0 : wareHousesList.size();
		}

		@Override
		public Object getItem(int position) {
			return wareHousesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holer;
			// 加载布局
			if (convertView == null) {
				holer = new ViewHolder();
				convertView = View.inflate(WarehouseActivity.this, R.layout.layout_list_activity_warehouse, null);
				holer.tv_position = (TextView) convertView.findViewById(R.id.tv_position);// 显示顺序
				holer.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);// 订单编号
				holer.tv_carrier = (TextView) convertView.findViewById(R.id.tv_invoice_number);// 车辆
				holer.tv_tracking_number = (TextView) convertView.findViewById(R.id.tv_tracking_number);// 快递单号
				holer.tv_company = (TextView) convertView.findViewById(R.id.tv_company);// 公司名
				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}
			// 填充数据，最新的排在最前
			int count = wareHousesList.size();
			// Rows are shown newest first. With 3 items, position 0 shows index 2, labelled "3".
			WareHouse warehousee = wareHousesList.get(count - position - 1);
			// Only the top row, the latest scan, is drawn green.
			boolean isgrean = position == 0;// 是否最新数据
			// 设置字颜色
			setGreenText(holer.tv_position, isgrean, String.valueOf(count - position));
			setGreenText(holer.tv_order_code, isgrean, getString(R.string.ordercodeStr) + warehousee.getOrderCode());
			setGreenText(holer.tv_carrier, isgrean, getString(R.string.vehicleCodeStr) + warehousee.getCarrier());
			setGreenText(holer.tv_company, isgrean, getString(R.string.forwardcompanyStr) + warehousee.getCompany());
			setGreenText(holer.tv_tracking_number, isgrean, getString(R.string.sendcodeStr) + warehousee.getTrackingNumber());
			return convertView;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 禁止父控件拦截列表的触摸事件
		listviewWarehouse.getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	public void palyRaido(boolean result) {
		Tools.palyRaido(this, result);
	}

	public void requestFocus() {
		cEtSendcode.requestFocus();
	}

	/**
	 * 设置绿色
	 * 
	 * @param textView 组件
	 * @param isgrean true设置绿色|false设置黑色
	 */
	public void setGreenText(TextView textView, boolean isgrean, String text) {
		// The text is trimmed before display, so padding in the label strings is dropped.
		textView.setTextColor(getResources().getColor(isgrean ? R.color.green_2 : R.color.black));
		textView.setText(text.trim());
	}

}
