/*
 * Lets the user scan a location barcode and, depending on the server's reply, starts a count on
 * the next screen. Init clears the stored "kuwei" value and any saved GoodsInfo rows. Pressing
 * Enter in the input then sends the barcode through
 * ShencangInventoryByLocationServer.getPanDianGoods, and handleGetPanDianGoodsInfo sorts the
 * reply. A parsed list is saved through DataBaseUtils and opens
 * ShencangInventoryByLocationMainActivity; an rc of "0400" first asks whether to count the
 * location with an empty list; other failures clear the input and refocus it.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.veltania.barandroid.R;
import com.veltania.barandroid.activity.MainFuncActivity;
import com.veltania.barandroid.common.CommonServer;
import com.veltania.barandroid.common.DataBaseUtils;
import com.veltania.barandroid.common.Dialogutil;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.SuperBaseActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShencangInventoryByLocationActivity extends SuperBaseActivity{

	private EditText etInputKuweisbar;
	private ShencangInventoryByLocationServer byLocationServer;
	private AlertDialog backAlertDialog;

	private final String RC = "rc";
	private final String RM = "rm";
	private final String successful = "0000";

	@Override
	public void BackTo() {
		startActivity(new Intent(this, MainFuncActivity.class));
		finish();
	}

	@Override
	public int SetLayout() {
		return R.layout.activity_shencang_inventorybylocation;
	}

	@Override
	public void Init() {
		// Clearing the stored location and deleting saved GoodsInfo rows first means nothing from
		// an earlier count is left when a new location is scanned and saved.
		SharedUtil.putString(this, "kuwei", null);
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
		baseUtils.delteList(GoodsInfo.class);
		byLocationServer = new ShencangInventoryByLocationServer(this);
		etInputKuweisbar = (EditText) findViewById(R.id.et_input_kuwei_bar);
		etInputKuweisbar.setOnKeyListener(new onKeyClick());
		RequestFource(etInputKuweisbar);
	}

	/**
	 * 处理请求跟视图
	 * 
	 * @param result
	 * @param kuwei
	 */
	private void handleGetPanDianGoodsInfo(String result, final String kuwei) {
		// The checks run in a fixed order (unparseable reply, then rc "0400", then isRequstFail),
		// so a "0400" reply reaches the confirmation dialog before the general failure check can
		// consume it.
		if (isRequstEmpty(result))
			return;
		Map<String, String> error = pullInfo(result);
		// 解析异常
		if (error == null) {
			playRaido(false);
			toast("解析数据失败");
			return;
		}
		// 库位为空
		if ("0400".equals(error.get(RC))) {
			backDialog(kuwei);
			return;
		}

		// 请求异常或者其他原因失败
		if (isRequstFail(result)) {
			playRaido(false);
			etInputKuweisbar.setText("");
			RequestFource(etInputKuweisbar);
			return;
		}

		// 解析数据
		List<GoodsInfo> goodsinfos = pullXMLShencangInventoryByLocation.getGoodsInfo(result);
		if (isPullXMLFail(goodsinfos)) {
			playRaido(false);
			etInputKuweisbar.setText("");
			RequestFource(etInputKuweisbar);
			return;
		}
		// 更新视图
		SharedUtil.putString(this, "kuwei", goodsinfos.get(0).getBarcode());
		toShencangInventoryByLocationMainActivity(goodsinfos);
		playRaido(true);
	}

	/**
	 * Hands the list to ShencangInventoryByLocationMainActivity through DataBaseUtils storage
	 * rather than the Intent, whose bundle carries no extras, then finishes this screen.
	 */
	private void toShencangInventoryByLocationMainActivity(List<GoodsInfo> goodsinfos) {
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(ShencangInventoryByLocationActivity.this);
		baseUtils.saveList(goodsinfos);
		Intent intent = new Intent(ShencangInventoryByLocationActivity.this, ShencangInventoryByLocationMainActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Confirming starts the count with an empty list and the scanned barcode stored as "kuwei";
	 * cancelling clears the input and refocuses it for another scan. Each button dismisses the
	 * dialog itself.
	 */
	private void backDialog(final String barcode) {
		String backString = MessageFormat.format("库位{0}系统内未存放商品，确认要盘点该库位吗？", barcode);
		backAlertDialog = Dialogutil.confirm(ShencangInventoryByLocationActivity.this, "系统提示", backString,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<GoodsInfo> goodsinfos = new ArrayList<>();
						SharedUtil.putString(ShencangInventoryByLocationActivity.this, "kuwei", barcode);
						toShencangInventoryByLocationMainActivity(goodsinfos);
						backAlertDialog.dismiss();
					}
				}, new View.OnClickListener() {
					// 取消
					@Override
					public void onClick(View v) {
						etInputKuweisbar.setText("");
						RequestFource(etInputKuweisbar);
						backAlertDialog.dismiss();
					}
				});
		backAlertDialog.show();
	}

	public class onKeyClick extends OnSingleKeyEnterListener {
		@Override
		public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
			// Empty input returns true and sends no request; otherwise the reply arrives through
			// onSuccess, which passes the same barcode on so the dialog can name it, and false is
			// returned.
			final String barcode = getViewString(etInputKuweisbar);
			// 为空不进行请求
			if (barcode.equals(""))
				return true;

			byLocationServer.getPanDianGoods(barcode, new CommonServer.SoapListener() {
				@Override
				public void onSuccess(String result) {
					handleGetPanDianGoodsInfo(result, barcode);
				}
			});

			return false;
		}
	}

	// 响应物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		// Only the first Back press acts, returning to MainFuncActivity; held-key repeats and
		// every other key go to the default handling.
		BackTo();
		return true;
		}
		// 如果不是back键正常响应
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String SetTitle() {
		return "自定义盘点";
	}
}
