/*
 * Fetches a task list from the getChykTaskList operation, sending only the login name, password
 * and cid, and parses the XML reply with an XmlPullParser into GetWLMListInfo objects. Task fields
 * are collected only after rc has been read as 0000, and each completed task is kept only if its
 * status passes a filter. A successful reply returns what 0 with the filtered list. Other return
 * codes give what 3 with the rm text, and transport or parsing failures give what 21.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetWLMListInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetWLMListServer extends BaseServer {
	public void getWLMList(final Context context, Handler handler) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		// The request carries only identity fields: no goods, warehouse or filter element is sent.
		argStr.append("<rt><tid>").append("123456789").append("</tid>")
				.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))))
				.append("</uname>")
				.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))))
				.append("</pwd>")
				.append("<cid>").append(LoginSetInfoUtil.getCid(context))
				.append("</cid></rt>");
		// the password is masked before the request is logged
		System.out.println("获取撤回移库列表的请求参数为："
				+ argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		call(handler, params, "http://warehouse.cxf.kcb.com/",
				"getChykTaskList",
				LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					
					@Override
					public Message callback(Message message, Object result) {
						Message messageres = new CallBackForServer().callback(message, result);
						ByteArrayInputStream in = null;
						// res holds the rc text and is compared as a string, so rc must be exactly
						// 0000. The initial "0" never matches, so a reply without rc ends as what
						// 3.
						String res = "0";
						List<GetWLMListInfo> list = null;
						String resultMessage = null;
						GetWLMListInfo info = null;
						
						try {
							// The raw reply is logged before the base status is checked.
							System.out.println("获取撤回移库列表的响应参数为：" + result.toString());
							if (messageres.what == 0) {
								String str = result.toString();
								in = new ByteArrayInputStream(str.getBytes());
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(in, "UTF-8");
								int eventType = parser.getEventType();
								while(eventType != XmlPullParser.END_DOCUMENT){
									switch (eventType) {
									case XmlPullParser.START_DOCUMENT:
										// getEventType reports START_DOCUMENT first, so the list
										// exists before any tag is read; on success it is
										// non-null, and it is empty when no task qualifies.
										list = new ArrayList<GetWLMListInfo>();
										break;
									case XmlPullParser.START_TAG:
										String localName = parser.getName();
										if ("rc".equals(localName)) {
											res = parser.nextText();
											
										} else if ("rm".equals(localName)) {
											resultMessage = parser.nextText();
											
										} else if ("0000".equals(res)) {
											if ("task".equals(localName)) {
												info = new GetWLMListInfo();
											} else {
												// Leaf fields that appear before the first task
												// start tag are ignored.
												if(info != null){
													if ("name".equals(localName)) {
														info.setName(parser.nextText());
														
													} else if ("refercode".equals(localName)) {
														info.setRefercode(parser.nextText());
														
													} else if ("status".equals(localName)) {
														info.setStatus(parser.nextText());
														
													} else if ("sendcode".equals(localName)) {
														info.setSendcode(parser.nextText());
														
													} 
												}
											}
										}
										break;
									case XmlPullParser.END_TAG:
										String localName_End = parser.getName();
										// For example, a task with status 3 is parsed but dropped,
										// and a task with no status element has a null status and
										// is dropped too.
										if ("task".equals(localName_End)) {
											if (info != null && list != null) {
												// only tasks with status 1 or 2 are listed
												if("1".equals(info.getStatus()) 
														||		"2".equals(info.getStatus())){
													list.add(info);
												}
											}
										}
										break;
									case XmlPullParser.END_DOCUMENT:
										break;
									}
									eventType = parser.next();
								}
								// Here success uses what 0, not the 19 used by the other servers.
								if ("0000".equals(res)) {
									messageres.what = 0;
									messageres.obj = list;
								} else {
									messageres.what = 3;
									messageres.obj = resultMessage;
								}
							} else {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.ServerError);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse or conversion exception is reported as what 21 with the
							// parsingError text.
							messageres.what = 21;
							messageres.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							if(in != null){
								try {
									in.close();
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
