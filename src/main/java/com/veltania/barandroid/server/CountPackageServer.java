/*
 * Asks the server how many packages belong to a dispatch, express or handover number. The request
 * is built in two halves: getHeaderParams opens <rt> and adds the login values, and
 * getCountPackageAmount adds the warehouse and one number element and closes </rt>. The caller
 * joins the two halves and passes the result to commonCall, which sends it through AbSoapUtil with
 * the stored URL and hands the reply to the listener.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapUtil;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计包裹数：按发货号、快递单号或交接单号查询包裹数量（countPackOutstock，rm中返回数量）
 */
public class CountPackageServer {
	private AbSoapUtil mSoapUtil = null;

	public CountPackageServer(Context context) {
		mSoapUtil = AbSoapUtil.getInstance(context);
	}

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 调用方法
	 * @param methodName 调用方法名
	 * @param arg0 调用参数，getHeaderParams + getCountPackageAmount
	 */
	public void commonCall(Context context, String methodName, String arg0, AbSoapListener listener) {
		// arg0 travels as the single SOAP property. The log line masks the password with a (?s)
		// pattern so the mask also spans line breaks, and it logs null for a null arg0 instead of
		// throwing.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("arg0", arg0);
		// 日志中隐藏密码
		Log.i("test", "参数" + (arg0 == null ? null : arg0.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>")));
		Log.i("test", "方法名" + methodName);
		mSoapUtil.call(LoginSetInfoUtil.getSharedP(context, "url"), Constants.NAMESPACE, methodName, properties, listener);
	}

	/**
	 * 请求的前半部分：<rt>和公共参数
	 */
	public String getHeaderParams(Context context) {
		StringBuilder common = new StringBuilder();
		common.append("<rt><tid>1570957010815517</tid>");
		common.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>");
		common.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>");
		common.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>");
		return common.toString();
	}

	/**
	 * 请求的后半部分：仓库和单号，到</rt>为止
	 * @param type 0 发货号(dispatchcode)，1 快递单号(sendcode)，2 交接单号(refercode)
	 * @param codeNumber 扫描的单号
	 */
	public String getCountPackageAmount(Context context, int type, String codeNumber) {
		String tag;
		// Any type other than 0 or 1 falls through to refercode, so type 5, for example, queries
		// by handover number.
		if (type == 0) {
			tag = "dispatchcode";
		} else if (type == 1) {
			tag = "sendcode";
		} else {
			tag = "refercode";
		}
		StringBuilder body = new StringBuilder();
		body.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>");
		body.append("<").append(tag).append(">").append(escapeXml(codeNumber)).append("</").append(tag).append(">");
		body.append("</rt>");
		return body.toString();
	}
}
