/*
 * Checks whether a location barcode exists in the stored warehouse through a SOAP service.
 * checkItemBarcode sends the barcode, the login fields and the saved warehouseid through the
 * inherited call. The anonymous callback pull-parses the reply for rc, rm, whitemid and minunit.
 * An rc of "0000" sets what 0 with a Map of whitemid and minunit, any other rc sets what 3 with
 * rm, and a failed base result or a parse error sets what 21 with a string resource.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CheckItemBarcodeServer extends BaseServer {

	public void checkItemBarcode(final Context context, Handler handle, String wibarcode) {
		Map<String,Object> parames = new HashMap<String,Object>();
		StringBuilder argStr = new StringBuilder();
		argStr.append("<rt><tid>20140318155513001</tid>").
		append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>").
		append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>").
		append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>").
		append("<wibarcode>").append(wibarcode).append("</wibarcode>").append("<warehouseid>")
		.append(LoginSetInfoUtil.getSharedP(context, "warehouseid")).append("</warehouseid></rt>");
		// 日志中隐藏密码
		System.out.println("检验库位是否存在的请求XML为："+ argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		parames.put("arg0", argStr.toString());
		// 2、访问网络
		call(handle, parames, "http://soap.service.example/", "checkItemBarcode", 
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			@Override
			public Message callback(Message message, Object result) {
				Message messageres = (new CallBackForServer()).callback(message, result);
					String resultMessage=null;
					// Defaults to "0", so a reply with no rc element counts as a failure. In that
					// case obj may be the null resultMessage.
					String res="0";
					Map<String, String> list = null;
					ByteArrayInputStream in=null;
					try {
						// The raw reply is logged before the what check, so a failed call's result
						// is logged too.
						System.out.println("检验库位是否存在的响应XML为："+ result.toString());
						if (messageres.what == 0) {
							in = new ByteArrayInputStream(result.toString().getBytes());
							XmlPullParser xmlparser= Xml.newPullParser();
							xmlparser.setInput(in, "UTF-8");
							int event = xmlparser.getEventType();
							while (event != XmlPullParser.END_DOCUMENT) {
								switch (event) {
								// getEventType reports START_DOCUMENT first, so the map exists
								// before any tag is handled. It is therefore non-null whenever
								// parsing gets that far.
								case XmlPullParser.START_DOCUMENT:
									list=new HashMap<String, String>();
									break;
								case XmlPullParser.START_TAG:
									String tag = xmlparser.getName();
									if ("rc".equals(tag)) {
										res=xmlparser.nextText();
									} else if ("rm".equals(tag)) {
										resultMessage=xmlparser.nextText();
									} else if ("whitemid".equals(tag)) {
										// A repeated whitemid or minunit tag replaces the earlier
										// value in the map, so the last one in the reply wins.
										list.put("whitemid", xmlparser.nextText());;
									} else if ("minunit".equals(tag)) {
										list.put("minunit", xmlparser.nextText());;
									} break;
								}
								event = xmlparser.next();
							}
							// 如果rc值为0000就是成功否则失败
							if ("0000".equals(res)) {
								messageres.what=0;
								messageres.obj=list;
							} else {
								messageres.what=3;
								messageres.obj=resultMessage;
							}
						} else {
							messageres.what=21;
							messageres.obj=context.getResources().getString(R.string.ServerError);
						}
					} catch (Exception e) {
						e.printStackTrace();
						messageres.what=21;
						messageres.obj=context.getResources().getString(R.string.parsingError);
					}finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return message;
			}});
	}

}
