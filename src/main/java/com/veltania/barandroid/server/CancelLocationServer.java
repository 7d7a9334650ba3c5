/*
 * Builds an XML request that cancels locations for a list of stock receipt records, sends it as
 * parameter "arg0" to the "cancelLocation" web service operation through the inherited call
 * method, and turns the reply into an Android Message. User name, password, cid, warehouse id and
 * endpoint URL are read from LoginSetInfoUtil on every call. The reply callback first runs a plain
 * CallBackForServer, and only when that leaves what at 0 does it parse rc and rm from the response
 * XML.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetPositionInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 取消定位
 */
public class CancelLocationServer extends BaseServer {

	public void getCancelLocation(Handler handle, final List<GetPositionInfo> getPositionInfos, final Context context) {

		Map<String, Object> param = new HashMap<String, Object>();
		// Every request carries this same fixed tid value.
		StringBuilder argStringBuilder = new StringBuilder("<rt><tid>20140318155513001</tid>");
		
		argStringBuilder
				.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
				.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>")
				.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>").append("<instockrecelist>");
		
		GetPositionInfo getPositionInfo = null;
		// Each list element becomes one instockrece element, in list order; an empty list still
		// sends an empty instockrecelist.
		for (int i = 0; i < getPositionInfos.size(); i++) {
			getPositionInfo = getPositionInfos.get(i);
			// warehouseid is taken from the stored preference, not from the record, so every entry
			// gets the same value.
			argStringBuilder
					.append("<instockrece>")
					.append("<recestatus>").append(getPositionInfo.getRecestatus()).append("</recestatus>")
					.append("<instockreceid>").append(getPositionInfo.getInstockreceid()).append("</instockreceid>")
					.append("<instockid>").append(getPositionInfo.getInstockid()).append("</instockid>")
					.append("<instockdetailid>").append(getPositionInfo.getInstockdetailid()).append("</instockdetailid>")
					.append("<ruleid>").append(getPositionInfo.getRuleid()).append("</ruleid>")
					.append("<goodsid>").append(getPositionInfo.getGoodsid()).append("</goodsid>")
					.append("<containerno>").append(getPositionInfo.getContainerno()).append("</containerno>")
					.append("<amount>").append(getPositionInfo.getAmount()).append("</amount>")
					.append("<unit>").append(getPositionInfo.getUnit()).append("</unit>")
					.append("<whitemid>").append(getPositionInfo.getWhitemid()).append("</whitemid>")
					.append("<stockstatus>").append(getPositionInfo.getStockstatus()).append("</stockstatus>")
					.append("<attribute1>").append(getPositionInfo.getAttribute1()).append("</attribute1>")
					.append("<attribute2>").append(getPositionInfo.getAttribute2()).append("</attribute2>")
					.append("<attribute3>").append(getPositionInfo.getAttribute3()).append("</attribute3>")
					.append("<attribute4>").append(getPositionInfo.getAttribute4()).append("</attribute4>")
					.append("<attribute5>").append(getPositionInfo.getAttribute5()).append("</attribute5>")
					.append("<attribute6>").append(getPositionInfo.getAttribute6()).append("</attribute6>")
					.append("<attribute7>").append(getPositionInfo.getAttribute7()).append("</attribute7>")
					.append("<attribute8>").append(getPositionInfo.getAttribute8()).append("</attribute8>")
					.append("<warehouseid>").append(LoginSetInfoUtil.getSharedP(context, "warehouseid")).append("</warehouseid>")
					.append("</instockrece>");
		}
		
		argStringBuilder.append("</instockrecelist></rt>");
		
		// The reluctant regex masks only the logged copy of the password, for example
		// <pwd>abc</pwd> becomes <pwd>***</pwd>; the unmasked string is what goes into param.
		System.out.println("拼接后取消定位的请求XML为："
				+ argStringBuilder.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));

		param.put("arg0", argStringBuilder.toString());
		
		// The endpoint URL comes from the "url" preference, while the namespace and operation name
		// are fixed here.
		call(handle, param, "http://warehouse.cxf.kcb.com/",
				"cancelLocation", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
					@Override
					public Message callback(Message messageres, Object result) {

						CallBackForServer callBack = new CallBackForServer();
						// The base callback decides messageres.what before any parsing; every
						// value other than 0 goes to the ServerError branch.
						messageres = callBack.callback(messageres, result);
						ByteArrayInputStream tInputStringStream = null;
						try {
							String rm = null;
							System.out.println("取消定位的响应参数为："+result.toString());
							if (messageres.what == 0) {
								tInputStringStream = new ByteArrayInputStream(result.toString().getBytes());
								XmlPullParser pullParser;
								pullParser = Xml.newPullParser();
								pullParser.setInput(tInputStringStream, "UTF-8"); // 为Pull解释器设置要解析的XML数据
								int event;
								// rc defaults to "0", so a reply with no rc element goes to the
								// else branch with what 3 and arg1 0.
								String rc = "0";
								event = pullParser.getEventType();
								while (event != XmlPullParser.END_DOCUMENT) {
									switch (event) {
									case XmlPullParser.START_TAG:
										String name = pullParser.getName();
										if ("rc".equals(name)) {
											// nextText reads the element's text, and a later rc or
											// rm element overwrites an earlier one.
											rc = pullParser.nextText();
										} else if ("rm".equals(name)) {
											rm = pullParser.nextText();
										}
										break;
									default:
										break;
									}
									event = pullParser.next();
								}
								// Only the exact text "0000" counts as success; parseInt("0000")
								// gives arg1 0, and rm becomes obj in both branches.
								if ("0000".equals(rc)) {
									messageres.what = 0;
									messageres.arg1=Integer.parseInt(rc);
									messageres.obj = rm;
								} else {
									messageres.what = 3;
									// A non-numeric rc makes parseInt throw, and the catch then
									// reports what 21 with parsingError.
									messageres.arg1=Integer.parseInt(rc);
									messageres.obj = rm;
								}
							} else {
								messageres.what = 21;
								// arg1 is left as set by the base callback in this branch.
								messageres.obj = context.getResources().getString(R.string.ServerError);
							}
						} catch (Exception e) {
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							// The stream exists only when parsing started, so it is null on the
							// ServerError path.
							if (tInputStringStream != null) {
								try {
									tInputStringStream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
		});
	}
}
