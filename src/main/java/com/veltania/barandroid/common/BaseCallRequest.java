/*
 * Wraps one SOAP call: it builds the credential fragment from the stored login and sends a
 * caller-built parameter string to the configured service URL through AbSoapUtil. The response is
 * left to the caller's listener.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class BaseCallRequest {
	
	private final boolean toggle;
	private AbSoapUtil mSoapUtil;
	private Context context;
	
	public BaseCallRequest(Context context) {
		toggle = true;
		mSoapUtil = AbSoapUtil.getInstance(context);
		this.context = context;
	}
	
	/**
	 * 公共参数
	 */
	protected String getcommonParams() {
		String requestinfo = "<tid>1570957010815517</tid><uname>{0}</uname>" +
				"<pwd>{1}</pwd><cid>{2}</cid >";
		// Name and password pass through String.valueOf before htmlEncode, so a missing value is
		// sent as the text "null"; the cid is inserted unescaped.
		String arg = MessageFormat.format(requestinfo,
				TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))),
				TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))),
				LoginSetInfoUtil.getCid(context));

		return arg;
	}
	
	protected void BaseRequest(String methodName,String params,final AbSoapListener listener){
		Map<String, Object> soapParams = new HashMap<String, Object>();
		soapParams.put("arg0", params);
		// In the logged copy, everything between <pwd> and </pwd> is replaced by ***; (?s) lets
		// the match span line breaks, and the lazy .*? stops at the first closing tag.
		Log.i("test", "参数"+(params == null ? null : params.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>")));
		Log.i("test", "方法名"+methodName);
		// The whole parameter string travels as the single argument arg0, and the endpoint URL is
		// read from the stored settings on every call.
		mSoapUtil.call(LoginSetInfoUtil.getSharedP(context, "url"),"http://warehouse.cxf.service.example/",methodName,soapParams,listener);
		
	}
	
}
