/*
 * Runs the parent's stock query for a location barcode. The barcode is stored, and the parent
 * builds its usual request with it as the goods barcode. The overridden call then moves it from
 * cbarcode into wibarcode just before sending.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 按库位条码获取库存列表（移库-按库位）。
 * 与 GetStockInfoServer 是同一个 getStockinfo 请求，只是条码放在 wibarcode 而 cbarcode 为空；
 * 回复由父类解析：
 * Message.what=0 ；成功，obj为List&lt;GetStockInfo&gt;
 * Message.what=3 ；服务器返回错误，obj为rm
 * Message.what=21 ；服务器错误或解析失败
 */
public class GetStockInfoLocationServer extends GetStockInfoServer {

	/** 本次查询的库位条码，在父类发出请求时移到 wibarcode */
	private String locationBarcode;

	/**
	 * @param locationBarcode 库位条码
	 */
	public void getStockInfoLocation(Context context, Handler handle, String locationBarcode) {
		this.locationBarcode = locationBarcode;
		getStockInfo(context, handle, locationBarcode);
	}

	/**
	 * 父类组好请求后从这里发出：把条码从 cbarcode 移到 wibarcode
	 */
	@Override
	public void call(Handler handle, Map<String, Object> param, String namespace, String methodName,
			String weburl, CallBackForServer callBackForServer) {
		if (locationBarcode != null) {
			String arg0 = String.valueOf(param.get("arg0"));
			// The swap needs the exact text "<cbarcode>X</cbarcode><wibarcode></wibarcode>" for
			// barcode X; if that text is absent, arg0 is sent unchanged.
			param.put("arg0", arg0.replace(
					"<cbarcode>" + locationBarcode + "</cbarcode><wibarcode></wibarcode>",
					"<cbarcode></cbarcode><wibarcode>" + locationBarcode + "</wibarcode>"));
			// Clearing the field means only this one request is rewritten.
			locationBarcode = null;
		}
		super.call(handle, param, namespace, methodName, weburl, callBackForServer);
	}
}
