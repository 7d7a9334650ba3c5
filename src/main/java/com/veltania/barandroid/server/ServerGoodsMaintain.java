/*
 * Builds envelopes for the goods maintenance service methods and sends them with a plain
 * CallBackForServer, so the handler receives whatever that base callback produces. Reading the
 * reply is left to the caller, through PullResponseInfo for rm and pullGoodsMaintain for the goods
 * list. Every envelope starts with the same unclosed prefix from commonParams. Each builder must
 * append its own elements and the closing "</rt>".
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.model.GoodsMaintain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import PullXml.AddGoodsMainTainInfoPullxml;

/**
 * 商品信息（单位换算、条码）维护：查询、新增、修改、删除。
 * 每个请求都以 what=0、obj=回复XML文本 返回，由界面用 PullResponseInfo / pullGoodsMaintain 解析。
 */
public class ServerGoodsMaintain extends BaseServer {

	/**
	 * Null becomes "", so any filter left null is sent as an empty element.
	 */
	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Returns the opening "<rt>" with the login fields and leaves it open. No warehouseid is
	 * included.
	 */
	private static String commonParams(Context context) {
		return "<rt><tid>123456789</tid>"
				+ "<uname>" + escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>"
				+ "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>"
				+ "<cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>";
	}

	/**
	 * The only place requests are sent. It masks the password in the log and adds no reply parsing
	 * of its own.
	 */
	private void send(Context context, Handler handle, String methodName, String arg0) {
		Map<String, Object> params = new HashMap<String, Object>();
		// 日志中隐藏密码
		System.out.println(methodName + "的请求XML为：" + arg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0);
		call(handle, params, Constants.NAMESPACE, methodName, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer());
	}

	/**
	 * 分页获取全部商品信息
	 */
	public void RequestGoodsmaintainInfos(Context context, Handler handle, int start, int length) {
		// Passes null for client, barcode and merchant code, which become three empty filter
		// elements.
		RequestGoodsmaintainInfos(context, handle, start, length, null, null, null);
	}

	/**
	 * 按货主和商品条码或商家编码分页获取商品信息
	 * @param cbarcode 商品条码，不按条码查询时为null
	 * @param outerid 商家编码，不按商家编码查询时为null
	 */
	public void RequestGoodsmaintainInfos(Context context, Handler handle, int start, int length, String clientid,
			String cbarcode, String outerid) {
		// The paging ints are appended as they are; only the string filters are escaped.
		String arg0 = commonParams(context)
				+ "<first>" + start + "</first>"
				+ "<limit>" + length + "</limit>"
				+ "<clientid>" + escapeXml(clientid) + "</clientid>"
				+ "<cbarcode>" + escapeXml(cbarcode) + "</cbarcode>"
				+ "<outerid>" + escapeXml(outerid) + "</outerid>"
				+ "</rt>";
		send(context, handle, Constants.GOODSMAININFO, arg0);
	}

	/**
	 * Shared by add and update so that both send the unit-conversion fields in the same order. It
	 * neither opens nor closes the rt element.
	 */
	private static String unitConvertParams(String clientid, String outerid, String unit, String amount,
			String cbarcode, String length, String width, String height, String lunit, String weight, String wunit) {
		return "<clientid>" + escapeXml(clientid) + "</clientid>"
				+ "<outerid>" + escapeXml(outerid) + "</outerid>"
				+ "<unit>" + escapeXml(unit) + "</unit>"
				+ "<amount>" + escapeXml(amount) + "</amount>"
				+ "<cbarcode>" + escapeXml(cbarcode) + "</cbarcode>"
				+ "<length>" + escapeXml(length) + "</length>"
				+ "<width>" + escapeXml(width) + "</width>"
				+ "<height>" + escapeXml(height) + "</height>"
				+ "<lunit>" + escapeXml(lunit) + "</lunit>"
				+ "<weight>" + escapeXml(weight) + "</weight>"
				+ "<wunit>" + escapeXml(wunit) + "</wunit>";
	}

	/**
	 * 新增单位换算和条码
	 */
	public void RequestAdd(Context context, Handler handle, String clientid, String outerid, String unit,
			String amount, String goodsid, String cbarcode, String length, String width, String height,
			String lunit, String weight, String wunit) {
		// Add identifies only the goods. Update also sends goodsbarcodeid and unitconvertid so the
		// existing rows can be found.
		String arg0 = commonParams(context)
				+ unitConvertParams(clientid, outerid, unit, amount, cbarcode, length, width, height, lunit, weight, wunit)
				+ "<goodsid>" + escapeXml(goodsid) + "</goodsid>"
				+ "</rt>";
		send(context, handle, Constants.ADDGOODSMAINTAIN, arg0);
	}

	/**
	 * 修改单位换算和条码
	 */
	public void RequestUpdate(Context context, Handler handle, String clientid, String outerid, String unit,
			String amount, String goodsid, String goodsbarcodeid, String unitconvertid, String cbarcode,
			String length, String width, String height, String lunit, String weight, String wunit) {
		String arg0 = commonParams(context)
				+ unitConvertParams(clientid, outerid, unit, amount, cbarcode, length, width, height, lunit, weight, wunit)
				+ "<goodsid>" + escapeXml(goodsid) + "</goodsid>"
				+ "<goodsbarcodeid>" + escapeXml(goodsbarcodeid) + "</goodsbarcodeid>"
				+ "<unitconvertid>" + escapeXml(unitconvertid) + "</unitconvertid>"
				+ "</rt>";
		send(context, handle, Constants.UPDATEGOODSMAINTAIN, arg0);
	}

	/**
	 * 删除勾选的单位换算
	 */
	public void RequestDelete(Context context, Handler handle, Map<Integer, GoodsMaintain> checked) {
		// One unitconvert element is written per checked entry. Only the map's values are read,
		// and their order follows the map's iteration.
		StringBuilder arg0 = new StringBuilder(commonParams(context));
		arg0.append("<unitconverts>");
		for (GoodsMaintain goodsMaintain : checked.values()) {
			arg0.append("<unitconvert>")
				.append("<unitconvertid>").append(escapeXml(goodsMaintain.getUnitconvertid())).append("</unitconvertid>")
				.append("<goodsbarcodeid>").append(escapeXml(goodsMaintain.getGoodsbarcodeid())).append("</goodsbarcodeid>")
				.append("<goodsid>").append(escapeXml(goodsMaintain.getGoodsid())).append("</goodsid>")
				.append("</unitconvert>");
		}
		// An empty map still sends an empty unitconverts element.
		arg0.append("</unitconverts></rt>");
		send(context, handle, Constants.DELETEGOODSMAINTAIN, arg0.toString());
	}

	/**
	 * 回复中的rm；没有rm时为""
	 */
	public String PullResponseInfo(String xml) {
		// The reply's rm is read through the common pull helper, and a missing rm is returned as
		// "".
		String rm = commonPullXml.pullInfo(xml).get("rm");
		return rm == null ? "" : rm;
	}

	/**
	 * 回复中的商品信息列表
	 */
	public List<GoodsMaintain> pullGoodsMaintain(String xml) {
		// Parsing of the goods list is handed entirely to the pull helper.
		return AddGoodsMainTainInfoPullxml.pullGoodsMaintain(xml);
	}
}
