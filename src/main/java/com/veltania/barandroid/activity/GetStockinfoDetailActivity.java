/*
 * Shows one stock record, received as the Intent extra "selected", and lets the operator move some
 * of its quantity to another location barcode. onCreate fills the views, hides empty attribute and
 * date rows, then asks GetUnit_Server for the package units and a recommended location. After that
 * the screen follows the scan order: the outbound barcode must equal the original, quantity Enter
 * calls check-out, inbound barcode Enter calls check-in, and submit calls SaveMove. Each request
 * shows the shared loadingDialog, and the matching Handler removes it and reacts by msg.what.
 * unitList and sinfo are shared: units fill the spinner, and a successful save rewrites sinfo's
 * available count.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.CheckInWhitemServer;
import com.veltania.barandroid.server.CheckOutWhitemServer;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.SaveMoveServer;

import java.util.ArrayList;

public class GetStockinfoDetailActivity extends Activity {

	/**
	 * 左上角返回按钮
	 */
	private TextView back;
	private TextView outerid;
	private TextView gname;
	private TextView pres;
	private TextView stockstatus;
	private TextView produceddate;
	private TextView expirationdate;
	private TextView avalnum;
	private TextView unit;
	private TextView whitemid;
	/**
	 * 出库条码、数量
	 */
	private EditText trueOutWhitemid, number;
	/**
	 * 入库条码
	 */
	private EditText trueInWhitemid;
	/**
	 * 返回首页
	 */
	private TextView main;
	/**
	 * 确认
	 */
	private TextView submit;
	/**
	 * 包装单位下拉框
	 */
	private Spinner unitSpinner;
	/**
	 * 品质选择框
	 */
	private Spinner statusSpinner;
	
	/**
	 * Stock record from the "selected" extra; saveHandler overwrites its avalnum and avalnumtxj
	 * after each successful move.
	 */
	private GetStockInfo sinfo;
	
	/**
	 * 加载中弹窗
	 */
	private AlertDialog loadingDialog;
	
	/**
	 * Barcode from the launching Intent; it is handed back to GetStockinfoActivity on back and
	 * from lastDialog, and onCreate wires nothing up when it is null.
	 */
	private String cbarcodeString;
	
	private GetUnit_Server unitServer;
	/**
	 * 明细界面布局
	 */
	private LinearLayout mainLayout, attributeLayout1, attributeLayout2, attributeLayout3, attributeLayout4, attributeLayout5, attributeLayout6, attributeLayout7, attributeLayout8, lineAttributeLayout1, lineAttributeLayout2, lineAttributeLayout3, lineAttributeLayout4, lineAttributeLayout5, lineAttributeLayout6, lineAttributeLayout7, lineAttributeLayout8, layoutProduceddate, layoutExpirationdate, layoutIndate;
	private TextView attribute1, attribute2, attribute3, attribute4, attribute5, attribute6, attribute7, attribute8, indate;
	/**
	 * 建议库位
	 */
	private TextView tvRecommendedLocation;
	/**
	 * 建议库位（辅助：通过接口拿到建议库位，赋值给它）
	 */
	private String recommendedStr;
	/**
	 * 填入原条形码
	 */
	private Button btnFillIn;
	/**
	 * 保存移库
	 */
	private SaveMoveServer moveServer;
	/**
	 * 入库条码回车后调用的登记接口
	 */
	private CheckInWhitemServer checkinServer;
	
	/**
	 * Created fresh on each quantity Enter; its result arrives in checkOutHandler.
	 */
	private CheckOutWhitemServer checkoutServer;
	/**
	 * 包装单位列表
	 */
	private ArrayList<G_Unit> unitList = new ArrayList<G_Unit>();

	/**
	 * Spinner labels in the same order as unitList, so a unitSpinner position indexes unitList
	 * directly, which saveHandler relies on.
	 */
	private String[] item;

	private KeyboardView keyboard;

	/**
	 * Shared by dialog and lastDialog; each call replaces the reference with a new dialog.
	 */
	private AlertDialog alertDialog;

	/**
	 * 入库登记结果处理
	 */
	private Handler checkInHandler = new MyHandler()
	{
		// Every result first removes the loading dialog opened before CheckInWhitem, then branches
		// on msg.what.
		public void Message(Message msg){
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			// Failure: a null obj means no server text, so a network-check hint is shown;
			// otherwise the server text is shown and the inbound barcode is cleared for a rescan.
			case 3:
				if(msg.obj==null){
					//未知错误弹框
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this,msg.obj.toString());
					trueInWhitemid.setText("");
				}
				Tools.getFocus(trueInWhitemid);
				break;
			// what 21 carries a plain message string that is only displayed.
			case 21:
				ToastUtil.toastCenter(GetStockinfoDetailActivity.this,(String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private Handler checkOutHandler = new MyHandler()
	{
		// Result of CheckOutWhitem started by Enter in the quantity field.
		public void Message(Message msg){
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			// Success moves focus on to the inbound barcode, the next field in the scan order.
			case 0:
				Tools.getFocus(trueInWhitemid);
				break;
			case 3:
				if(msg.obj==null){
					//未知错误弹框
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this,msg.obj.toString());
					trueInWhitemid.setText("");
				}
				// On any failure the quantity is cleared and refocused, whether or not obj was
				// null.
				number.setText("");
				Tools.getFocus(number);
				break;
			case 21:
				ToastUtil.toastCenter(GetStockinfoDetailActivity.this,(String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new MyHandler()
	{
		// Receives the unit list requested in onCreate; it shares loadingDialog with the
		// recommended-location request.
		public void Message(Message msg)
		{
			//加载完成后关闭弹框
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 19:
				//包装单位列表
				unitList=(ArrayList<G_Unit>)msg.obj;
				// After the loop unitName holds the last element, so it is null only when the list
				// came back empty, which shows the error and leaves the spinner without an
				// adapter.
				G_Unit unitName = null;
				for (int i = 0; i < unitList.size(); i++) {
					unitName = unitList.get(i);
				}
				if(unitName==null){
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.error_fail_get_unit));
					break;
						} else {
							// Labels are copied in list order; for units J, X, T the spinner shows
							// three rows at positions 0, 1, 2.
							item = new String[unitList.size()];
							for (int i = 0; i < unitList.size(); i++) {
								item[i] = unitList.get(i).getUnitname();
							}
						}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(GetStockinfoDetailActivity.this, android.R.layout.simple_spinner_item, item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				unitSpinner.setAdapter(adapter);
				break;
			case 3:
				if(msg.obj==null){
					//未知错误弹框
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.checkTheNetworkConnection));
						}else{
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, msg.obj.toString());
			    }
				break;
			case 21:
				ToastUtil.toastCenter(GetStockinfoDetailActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 接收 建议库位 的Handler
	 */
	private Handler handler4RecommendedLocation = new MyHandler() {
		// Result of getRecommendedLocation requested in onCreate.
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
				case 19:	
					// what 19 carries the location text, kept in recommendedStr and shown.
					recommendedStr = msg.obj.toString();
					tvRecommendedLocation.setText(recommendedStr);
					break;

				case 3:
					if(msg.obj==null){
						//未知错误弹框
						ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.checkTheNetworkConnection));
					}else{
						// A failure with a server message shows a fixed no-location text instead
						// of that message.
						ToastUtil.toastCenter(GetStockinfoDetailActivity.this, "该商品暂无存放过库位");
					}
					break;
				case 21:
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this, msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 保存后的数值，进行验证，符合条件进行推荐
	 */
	private Handler saveHandler = new MyHandler()
	{
		// Result of SaveMove from the submit button; on success it updates the local count and
		// then leaves this screen or asks what to do next.
		public void Message(Message msg){
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				// Read before the count is changed, only to word the success toast.
				TextView unitTextView = (TextView) unitSpinner.getSelectedView();
				String unitStr = unitTextView.getText().toString();
				//保存成功后的 数量减少，再推荐下一个商品
				int num = unitSpinner.getSelectedItemPosition();
				// Package size of the selected unit; parseInt returns 0 for non-numeric text,
				// which makes the integer branch subtract nothing.
				int unitamount = parseInt(unitList.get(num).getUnitamount());
				try {
					// With a carry factor other than 1, quantities are decimal: avalnum "10.5"
					// minus entered "2.5" gives 8.0, and avalnumtxj becomes "8.0" plus the name of
					// the first unit in unitList.
					if (sinfo.getCarry()!=null&&sinfo.getCarry()!=1){
						//有进位系数时按小数计算剩余数量
						Double surplusNum = Double.valueOf(sinfo.getAvalnum()) - Double.valueOf(number.getText().toString());
						sinfo.setAvalnumtxj(surplusNum + unitList.get(0).getUnitname());
						sinfo.setAvalnum(String.valueOf(surplusNum)); // 赋值实际商品提交后的对象的属性值
					}else {
						//按包装单位换算后计算剩余数量
						int surplusNum = parseInt(sinfo.getAvalnum()) - parseInt(number.getText().toString()) * unitamount;
						sinfo.setAvalnumtxj(Tools.amountToJXT(surplusNum, unitList));
						sinfo.setAvalnum(String.valueOf(surplusNum)); // 赋值实际商品提交后的对象的属性值
					}
					//刷新可用数量显示
					avalnum.setText(sinfo.getAvalnum()+"("+sinfo.getAvalnumtxj()+")");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The toast repeats the entered quantity as a Double, so "3" is shown as 3.0
				// followed by the unit label.
				ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.mbld_1) + Double.valueOf(number.getText().toString()) + unitStr +"!");
				//已移动完所有商品
				if(Double.valueOf(sinfo.getAvalnum()) == 0){
					lastDialog();
				}else{
					//跳转到扫描界面
					Intent intent = new Intent(GetStockinfoDetailActivity.this, MoveByGoodsActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 3:
				if(msg.obj==null){
					//未知错误弹框
					ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					// arg1 picks which field to reset after the error dialog: 610 clears the
					// inbound barcode, 510 clears the quantity, other codes only show the dialog.
					int res = msg.arg1;
					String failMessage = (String) msg.obj;
					dialog(failMessage);
					if(res==610){
						trueInWhitemid.setText("");
						Tools.getFocus(trueInWhitemid);
					} else if(res == 510) {
						number.setText("");
						Tools.getFocus(number);
					}
				}
				break;
			case 21:
				// what 21 carries a plain message string.
				ToastUtil.toastCenter(GetStockinfoDetailActivity.this,(String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_stockinfo_listview_detail);

		Intent intent = this.getIntent(); // 获取已有的intent对象
		// The list screen passes the selected record as a Serializable; without it, or without
		// cbarcodeString, only the back button is wired.
		sinfo = (GetStockInfo) intent.getSerializableExtra("selected");
		cbarcodeString = intent.getStringExtra("cbarcodeString");

		//为控件赋值
		back = (TextView) this.findViewById(R.id.back);
		outerid = (TextView) this.findViewById(R.id.outerid);
		gname = (TextView) this.findViewById(R.id.gname);
		pres = (TextView) this.findViewById(R.id.pres);
		stockstatus = (TextView) this.findViewById(R.id.stockstatus);
		produceddate = (TextView) this.findViewById(R.id.produceddate);
		expirationdate = (TextView) this.findViewById(R.id.expirationdate);
		indate = (TextView) this.findViewById(R.id.indate);
		avalnum = (TextView) this.findViewById(R.id.avalnum);
		unit = (TextView) this.findViewById(R.id.unit);
		whitemid = (TextView) this.findViewById(R.id.whitemid);
		trueOutWhitemid = (EditText) this.findViewById(R.id.trueOutWhitemid);
		number = (EditText) this.findViewById(R.id.number);
		trueInWhitemid = (EditText) this.findViewById(R.id.trueInWhitemid);
		main = (TextView) this.findViewById(R.id.main);
		submit = (TextView) this.findViewById(R.id.submit);
		unitSpinner = (Spinner) this.findViewById(R.id.unitSpinner);
		statusSpinner = (Spinner) this.findViewById(R.id.statusSpinner);
		mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		attributeLayout1 = (LinearLayout) this.findViewById(R.id.attributeLayout1);
		attributeLayout2 = (LinearLayout) this.findViewById(R.id.attributeLayout2);
		attributeLayout3 = (LinearLayout) this.findViewById(R.id.attributeLayout3);
		attributeLayout4 = (LinearLayout) this.findViewById(R.id.attributeLayout4);
		attributeLayout5 = (LinearLayout) this.findViewById(R.id.attributeLayout5);
		attributeLayout6 = (LinearLayout) this.findViewById(R.id.attributeLayout6);
		attributeLayout7 = (LinearLayout) this.findViewById(R.id.attributeLayout7);
		attributeLayout8 = (LinearLayout) this.findViewById(R.id.attributeLayout8);
		lineAttributeLayout1 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout1);
		lineAttributeLayout2 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout2);
		lineAttributeLayout3 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout3);
		lineAttributeLayout4 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout4);
		lineAttributeLayout5 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout5);
		lineAttributeLayout6 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout6);
		lineAttributeLayout7 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout7);
		lineAttributeLayout8 = (LinearLayout) this.findViewById(R.id.lineAttributeLayout8);
		layoutProduceddate = (LinearLayout) this.findViewById(R.id.layoutProduceddate);
		layoutExpirationdate = (LinearLayout) this.findViewById(R.id.layoutExpirationdate);
		layoutIndate = (LinearLayout) this.findViewById(R.id.layoutIndate);
		attribute1 = (TextView) this.findViewById(R.id.attribute1);
		attribute2 = (TextView) this.findViewById(R.id.attribute2);
		attribute3 = (TextView) this.findViewById(R.id.attribute3);
		attribute4 = (TextView) this.findViewById(R.id.attribute4);
		attribute5 = (TextView) this.findViewById(R.id.attribute5);
		attribute6 = (TextView) this.findViewById(R.id.attribute6);
		attribute7 = (TextView) this.findViewById(R.id.attribute7);
		attribute8 = (TextView) this.findViewById(R.id.attribute8);
		btnFillIn = (Button) this.findViewById(R.id.btn_fill_in);
		tvRecommendedLocation = (TextView) this.findViewById(R.id.recommendedLocation);
		keyboard = (KeyboardView) this.findViewById(R.id.keyboard);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if(sinfo!=null) {
			if(cbarcodeString !=null) {
			//加载界面控件中的文字
			outerid.setText(sinfo.getOuterid());
			gname.setText(sinfo.getGname());
			pres.setText(sinfo.getPres());
			avalnum.setText(sinfo.getAvalnum()+"("+sinfo.getAvalnumtxj()+")");
			whitemid.setText(sinfo.getWibarcode());
			// Each attribute row shows only when the value is non-empty and not the literal text
			// "null"; otherwise both the row and its separator line are hidden.
			if(!TextUtils.isEmpty(sinfo.getAttribute1())&&!("null").equals(sinfo.getAttribute1())){
				attribute1.setText(sinfo.getAttribute1());
			} else {
				attributeLayout1.setVisibility(View.GONE);
				lineAttributeLayout1.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute2())&&!("null").equals(sinfo.getAttribute2())){
				attribute2.setText(sinfo.getAttribute2());
			} else {
				attributeLayout2.setVisibility(View.GONE);
				lineAttributeLayout2.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute3())&&!("null").equals(sinfo.getAttribute3())){
				attribute3.setText(sinfo.getAttribute3());
			} else {
				attributeLayout3.setVisibility(View.GONE);
				lineAttributeLayout3.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute4())&&!("null").equals(sinfo.getAttribute4())){
				attribute4.setText(sinfo.getAttribute4());
			} else {
				attributeLayout4.setVisibility(View.GONE);
				lineAttributeLayout4.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute5())&&!("null").equals(sinfo.getAttribute5())){
				attribute5.setText(sinfo.getAttribute5());
			} else {
				attributeLayout5.setVisibility(View.GONE);
				lineAttributeLayout5.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute6())&&!("null").equals(sinfo.getAttribute6())){
				attribute6.setText(sinfo.getAttribute6());
			} else {
				attributeLayout6.setVisibility(View.GONE);
				lineAttributeLayout6.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute7())&&!("null").equals(sinfo.getAttribute7())){
				attribute7.setText(sinfo.getAttribute7());
			} else {
				attributeLayout7.setVisibility(View.GONE);
				lineAttributeLayout7.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(sinfo.getAttribute8())&&!("null").equals(sinfo.getAttribute8())){
				attribute8.setText(sinfo.getAttribute8());
			} else {
				attributeLayout8.setVisibility(View.GONE);
				lineAttributeLayout8.setVisibility(View.GONE);
			}
//			生产日期
			if(!TextUtils.isEmpty(sinfo.getProduceddate())&&!("null").equals(sinfo.getProduceddate())){
				produceddate.setText(sinfo.getProduceddate());
			} else {
				layoutProduceddate.setVisibility(View.GONE);
			}
//			过期日期
			if(!TextUtils.isEmpty(sinfo.getExpirationdate())&&!("null").equals(sinfo.getExpirationdate())){
				expirationdate.setText(sinfo.getExpirationdate());
			} else {
				layoutExpirationdate.setVisibility(View.GONE);
			}
//			入库日期
			if(!TextUtils.isEmpty(sinfo.getIndate())&&!("null").equals(sinfo.getIndate())){
				indate.setText(sinfo.getIndate());
			} else {
				layoutIndate.setVisibility(View.GONE);
			}
				
			//商品扫描后设置如下内容
			if(sinfo.getScan()){
				//1.将值设置到当前页面
				trueOutWhitemid.setText(sinfo.getWibarcode());
				// The scan flag is consumed once, so the outbound barcode is prefilled only on the
				// first display of a scanned record.
				sinfo.setScan(false);
			}
			
			//出库条码已填入时直接聚焦到数量输入框
			if(!trueOutWhitemid.getText().toString().isEmpty()){
				// With the outbound barcode already present the operator starts at the quantity.
				Tools.getFocus(number);
			}
			
			//包装单位
			if("J".equals(sinfo.getUnit())){
				unit.setText(getString(R.string.Piece));
			}else if("X".equals(sinfo.getUnit())){
				unit.setText(getString(R.string.box));
			}else if("T".equals(sinfo.getUnit())){
				unit.setText(getString(R.string.pallet));
			}else{
				unit.setText(sinfo.getUnit());
			}
			
			//库存状态，标识当前产品质量状态 
			if("ZC".equals(sinfo.getStockstatus().toString())){
				stockstatus.setText(getString(R.string.text_normal));
				statusSpinner.setSelection(0);
			}else if("CC".equals(sinfo.getStockstatus().toString())){
				stockstatus.setText(getString(R.string.text_imperfect));
				statusSpinner.setSelection(1);
			}else if("PS".equals(sinfo.getStockstatus().toString())){ 
				stockstatus.setText(getString(R.string.text_damaged));
				statusSpinner.setSelection(2);
			}else if("DJ".equals(sinfo.getStockstatus().toString())){
				stockstatus.setText(getString(R.string.text_freeze));
				statusSpinner.setSelection(3);
			}else if("ZJ".equals(sinfo.getStockstatus().toString())){
				stockstatus.setText(getString(R.string.text_zj));
				statusSpinner.setSelection(4);
			}else if("TH".equals(sinfo.getStockstatus().toString())){
				stockstatus.setText(getString(R.string.text_th));
				statusSpinner.setSelection(5);
			}else{ 
				stockstatus.setText(sinfo.getStockstatus().toString());
			}
			
			// One loading dialog covers both requests below; whichever handler answers first
			// removes it.
			loadingDialog = Loading.alertDialogCenter(this);
			unitServer = new GetUnit_Server();
			unitServer.getUnit(this,sinfo.getGoodsid(),sinfo.getCbarcode(),handler);
			//获取建议库位数据 接口api
			unitServer.getRecommendedLocation(this, sinfo.getGoodsid(), handler4RecommendedLocation);
				
			// Enter on the outbound barcode only validates it; no request is sent here.
			trueOutWhitemid.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						//出库条形码非空验证
						if(TextUtils.isEmpty(trueOutWhitemid.getText().toString())){
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.gsd_1));
							// Clearing and refocusing is posted 200 ms later instead of done at
							// once.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									trueOutWhitemid.setText("");
									Tools.getFocus(trueOutWhitemid);
								}
							}, 200);
						} else if(!trueOutWhitemid.getText().toString().equals(whitemid.getText().toString())){
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.gsd_2));
							number.setText("");
							number.setFocusable(false);
							trueInWhitemid.setText("");
							trueInWhitemid.setFocusable(false);
							trueOutWhitemid.setText("");
							Tools.getFocus(trueOutWhitemid);
						} else {
							System.out.println("成功");
							Tools.getFocus(number);
						}
					}
					// Returning false lets the key event continue to the view's default handling.
					return false;
				}
			});
			
			btnFillIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the record's barcode into the outbound field without the Enter
					// validation.
					trueOutWhitemid.setText(whitemid.getText().toString());
				}
			});
			
			number.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Only the exact text "0" is rejected; entries such as "00" pass to the
						// request.
						if(TextUtils.isEmpty(number.getText().toString())){
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.mbld_7));
							number.setText("");
							Tools.getFocus(number);
						} else if("0".equals(number.getText().toString())){
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.mbld_8));
							number.setText("");
							Tools.getFocus(number);
						} else {
							// Spinner position maps to a unit code, 0 to J, 1 to X, 2 to T; any
							// other position leaves unitStr null and it is sent as null.
							int num = unitSpinner.getSelectedItemPosition();
							//按下拉框位置转换为单位代码
							String unitStr = null;
							if(num==0){
								unitStr = "J";
							}else if(num==1){
								unitStr = "X";
							}else if(num==2){
								unitStr = "T";
							}
							loadingDialog = Loading.alertDialogCenter(GetStockinfoDetailActivity.this);
							checkoutServer = new CheckOutWhitemServer();
							//有进位系数时按系数换算提交数量
							String s = sinfo.getCarry()!=null&&sinfo.getCarry()!=1?String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * sinfo.getCarry())) : number.getText().toString();
							checkoutServer.CheckOutWhitem(GetStockinfoDetailActivity.this, checkOutHandler, s, unitStr, sinfo.getStockinfoid());
						}
					}
					return false;
				}
			});
			// Enter on the inbound barcode checks it and the quantity, then registers the inbound
			// barcode with the same scaled quantity and unit code as check-out.
			trueInWhitemid.setOnKeyListener(new OnSingleKeyEnterListener() {
				@Override
				public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						//判断入库条码是否为空
						if (TextUtils.isEmpty(trueInWhitemid.getText().toString())) {
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.mbld_9));
							trueInWhitemid.setText("");
							Tools.getFocus(trueInWhitemid);
						} else if (TextUtils.isEmpty(number.getText().toString())) {
							ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.mbld_7));
							Tools.getFocus(number);
						} else {
							int num = unitSpinner.getSelectedItemPosition();
							//按下拉框位置转换为单位代码
							String unitStr = null;
							if(num==0){
								unitStr = "J";
							}else if(num==1){
								unitStr = "X";
							}else if(num==2){
								unitStr = "T";
							}
							loadingDialog = Loading.alertDialogCenter(GetStockinfoDetailActivity.this);
							checkinServer = new CheckInWhitemServer();
							//有进位系数时按系数换算提交数量
							String s = sinfo.getCarry()!=null&&sinfo.getCarry()!=1?String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * sinfo.getCarry())) : number.getText().toString();
							checkinServer.CheckInWhitem(GetStockinfoDetailActivity.this, checkInHandler, s, unitStr, sinfo.getStockinfoid(), trueInWhitemid.getText().toString());
						}
					}
					return false;
				}
			});
			
			// Runs the final move; empty barcode, quantity or inbound fields return silently
			// without a message.
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//出库条形码非空验证
					if(TextUtils.isEmpty(trueOutWhitemid.getText().toString())){
						return;
					}
					//移动的数量非空验证
					if(TextUtils.isEmpty(number.getText().toString())){
						return;
					}
					//入库条形码非空验证
					if(TextUtils.isEmpty(trueInWhitemid.getText().toString())){
						return;
					}
					//数量不可为0
					if("0".equals(number.getText().toString())){
						ToastUtil.toastCenter(GetStockinfoDetailActivity.this,getString(R.string.gsd_3));
						number.setText("");
						Tools.getFocus(number);
						return;
					}
					//包装单位非空验证
					TextView unitTextView = (TextView) unitSpinner.getSelectedView();
					if(unitTextView==null){
						ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.gsd_4));
						return;
					}
					String unitStr = unitTextView.getText().toString();
					//移动后的品质
					int code = statusSpinner.getSelectedItemPosition();
					String statusStr = null;
					if(code==0){
						statusStr = "ZC";
					}else if(code==1){
						statusStr = "CC";
					}else if(code==2){
						statusStr = "PS";
					}else if(code==3){
						statusStr = "DJ";
					}else if(code==4){
						statusStr = "ZJ";
					}else if(code==5){
						statusStr = "TH";
					}
					//出库条码须与原条码一致
					if(!trueOutWhitemid.getText().toString().equals(whitemid.getText().toString())){
						ToastUtil.toastCenter(GetStockinfoDetailActivity.this, getString(R.string.mbld_10));
						number.setText("");
						number.setFocusable(false);
						trueInWhitemid.setText("");
						trueInWhitemid.setFocusable(false);
						trueOutWhitemid.setText("");
						Tools.getFocus(trueOutWhitemid);
					}else{
						//批次条码相同调用移动服务
						loadingDialog = Loading.alertDialogCenter(GetStockinfoDetailActivity.this);
						// The loading dialog is already shown, so when this guard fails nothing
						// removes it.
						if(unitList!=null&&unitStr!=null){
							String unitCode = null;
							// The unit code is found by label; with duplicate labels the last
							// match wins, and with no match null is sent.
							for (int i = 0; i < unitList.size(); i++) {
								G_Unit gunit = unitList.get(i);
								if(unitStr.equals(gunit.getUnitname())){
									unitCode = gunit.getUnitcode();
								}
							}
							moveServer = new SaveMoveServer();
							//有进位系数时按系数换算提交数量
							String s = sinfo.getCarry()!=null&&sinfo.getCarry()!=1?String.valueOf(Math.round(Double.valueOf(number.getText().toString()) * sinfo.getCarry())) : number.getText().toString();
							moveServer.SaveMove(GetStockinfoDetailActivity.this, saveHandler, s,unitCode, sinfo.getStockinfoid(),trueInWhitemid.getText().toString(),statusStr,sinfo.getGoodsid());
						}
					}
				}
			});
			
			main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GetStockinfoDetailActivity.this, MainFuncActivity.class);
					startActivity(intent);
					finish();
				}
			});

			// Tapping outside the inputs hides both the system soft keyboard and the custom
			// keyboard view.
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					keyboard.setVisibility(View.GONE);
				}
			});
			
			
			/**
			 * 根据switch控制软键盘的显示
			 * 设置onTouch事件可做 点击弹出软键盘 主要代码
			 */
			if(Constants.slipButtonStatus){
				// When Constants.slipButtonStatus is on, touching any of the three inputs shows
				// the custom keyboard; returning false still lets the EditText take focus and the
				// cursor.
				trueOutWhitemid.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
				number.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
				trueInWhitemid.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
			}else{
				// With the switch off the custom keyboard stays hidden and the inputs get no touch
				// listeners.
				keyboard.setVisibility(View.GONE);
			}

			}
		}
	}
	

	/**
	 * 自定义的dialog弹框
	 * @param result 错误结果文字
	 */
	private void dialog(String result) {
		// The EditText is set as the view before show, then the window content is replaced by the
		// shelf_dialog layout, so buttons are looked up from the window, not the builder.
		alertDialog = new AlertDialog.Builder(this).create();
		final EditText et = new EditText(this);
		alertDialog.setView(et);
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shelf_dialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(result);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				//关闭后，判断数量是否为0，若是 跳转二次提醒的弹窗
				if("0".equals(avalnum.getText().toString())){
					lastDialog();
				}
			}  
		});
	}

	/**
	 * 库存移完后的提示弹窗
	 */
	private void lastDialog() {
		// Non-cancelable choice after stock is used up: submit returns to GetStockinfoActivity
		// with the same cbarcodeString, cancel goes to MoveByGoodsActivity; both finish this
		// screen.
		alertDialog = new AlertDialog.Builder(this).create();
		final EditText et = new EditText(this);
		alertDialog.setView(et);
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.unreceivedialog);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		submit.setText(R.string.gsd_5);
		cancel.setText(R.string.gsd_6);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(R.string.gsd_7);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetStockinfoDetailActivity.this, GetStockinfoActivity.class);
				intent.putExtra("cbarcodeString",cbarcodeString);
				startActivity(intent);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetStockinfoDetailActivity.this, MoveByGoodsActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back starts GetStockinfoActivity again with cbarcodeString and finishes, instead of only
		// popping this screen.
		Intent intent = new Intent(this, GetStockinfoActivity.class);
		intent.putExtra("cbarcodeString", cbarcodeString);
		startActivity(intent);
		finish();
	}

	//对 String 转换成int 的方法
	private int parseInt(String string) {
		// Returns 0 when parsing fails and shows a conversion toast: "12" gives 12, "2.5" or null
		// gives 0.
		int result = 0;
		try {
			result = Integer.parseInt(string);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(this, getString(R.string.data_conversion_anomaly));
		}
		return result;
	}

}
