/*
 * Checks a location barcode together with the list of goods being counted, through a SOAP service.
 * checkItemBarcodeForCount writes each CountGoodsInfo's goodsid and planned amount into the
 * request, then passes an anonymous callback to the inherited call. The callback reads every start
 * tag in the reply with a pull parser. An rc of exactly "0000" gives what 0 with the whitemid
 * text; otherwise it gives what 3 with rm. When the base result's what is not 0, the Message is
 * returned as the base callback produced it.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.CountGoodsInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CheckItemBarcodeForCountServer extends BaseServer {
	/**
	 * resultMessage, in and whitemid are instance fields that keep their values between calls. A
	 * reply that lacks whitemid or rm returns the value left from an earlier reply on this object,
	 * or "".
	 */
	private String resultMessage=""; 
	private ByteArrayInputStream in=null; 
	private String whitemid="";

	public void checkItemBarcodeForCount(final Context context, Handler handler, List<CountGoodsInfo> infos, String wibarcode) {
		Map<String,Object> params = new HashMap<String,Object>();
		StringBuilder argStr = new StringBuilder("<rt><tid>123456789</tid>");
		argStr.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>");
		argStr.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>");
		argStr.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>");
		argStr.append("<warehouseid>").append(LoginSetInfoUtil.getSharedP(context, "warehouseid")).append("</warehouseid>");
		argStr.append("<wibarcode>").append(wibarcode).append("</wibarcode>").append("<goodslist>");
		// Each CountGoodsInfo becomes one goodsids element. An empty list sends an empty
		// goodslist.
		for (int i = 0; i < infos.size(); i++) {
			CountGoodsInfo info = infos.get(i);
			argStr.append("<goodsids>").append("<goodsid>").append(info.getGoodsid()).append("</goodsid>");
			argStr.append("<amount>").append(info.getPlanamount()).append("</amount>").append("</goodsids>");
		}
		argStr.append("</goodslist></rt>");
		// 日志中隐藏密码
		System.out.println("检验库位条码请求XML为："+ argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		call(handler, params, "http://soap.service.example/", "checkItemBarcodeForCount", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			@Override
			public Message callback(Message message, Object result) {
				Message messageres=(new CallBackForServer()).callback(message, result);
					try {
						if (messageres.what == 0) {
							// Defaults to "0", not "0000", so a reply with no rc element is
							// treated as a failure with what 3.
							String res="0";
							String str = result.toString();
							System.out.println("检验库位条码响应XML为："+ str);
							// getBytes uses the default charset, which on Android is UTF-8. This
							// matches the encoding passed to setInput.
							in=new ByteArrayInputStream(str.getBytes());
							XmlPullParser xmlparser= Xml.newPullParser();
							xmlparser.setInput(in,"UTF-8");
							int event = xmlparser.getEventType();
							// Unlike the DOM parsing in the other services, this loop matches rc,
							// rm and whitemid at any depth in the reply. nextText moves the parser
							// to the element's end tag before next() continues. It throws if the
							// element has child elements, and the catch then reports what 21.
							while (event != XmlPullParser.END_DOCUMENT) {
								switch (event) {
								case XmlPullParser.START_TAG:
									String tag = xmlparser.getName();
									if ("rc".equals(tag)) {
										res=xmlparser.nextText();
									} else if ("rm".equals(tag)) {
										resultMessage=xmlparser.nextText();
									} else if ("whitemid".equals(tag)) {
										whitemid=xmlparser.nextText();
									} break;
								}
								event = xmlparser.next();
							}
							// 如果rc值为0000就是成功否则失败
							if ("0000".equals(res)) {
								messageres.what=0;
								messageres.obj=whitemid;
							} else {
								messageres.what=3;
								messageres.obj=resultMessage;
							}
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
				return messageres;
			}});
	}

}
