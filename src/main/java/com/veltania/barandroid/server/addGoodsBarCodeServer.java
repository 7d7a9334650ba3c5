/*
 * Builds the body of a unit-conversion lookup for one owner, merchant code and unit, and sends it
 * through the inherited BaseRequest; the reply goes unparsed to the caller's AbSoapListener.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.text.TextUtils;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.common.BaseCallRequest;
import com.veltania.barandroid.common.Constants;

/**
 * 新增商品条码时查询已有的单位换算：按货主、商家编码和单位查一条。
 * 回复同 requestUnitConvert：rc 0000 时带 unitconvertinfo；没有记录时 rc 不是 0000，
 * 商家编码不存在时 rm 为“商家编码不存在”。
 */
public class addGoodsBarCodeServer extends BaseCallRequest {

	public addGoodsBarCodeServer(Context context) {
		super(context);
	}

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * @param clientid 货主id
	 * @param outerid 商家编码
	 * @param unit 单位（J/X/T）
	 */
	public void getGoodsMaintainInfo(String clientid, String outerid, String unit, AbSoapListener listener) {
		// The common parameters come first inside rt, then the three query fields; a null argument
		// is sent as an empty element rather than being left out.
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(getcommonParams());
		common.append("<clientid>").append(escapeXml(clientid)).append("</clientid>");
		common.append("<outerid>").append(escapeXml(outerid)).append("</outerid>");
		common.append("<unit>").append(escapeXml(unit)).append("</unit>");
		common.append("</rt>");
		BaseRequest(Constants.GOODSMAININFO, common.toString(), listener);
	}
}
