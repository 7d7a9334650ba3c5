/*
 * Requests the instock detail lines for a given fromcode and streams the XML reply through an
 * XmlPullParser into a list of InstockDetail objects. The callback keeps the list and the detail
 * under construction in its own fields. The instockdetails start tag creates the list, each
 * instockdetail start tag creates a detail, leaf tags fill that detail, and the instockdetail end
 * tag appends it. A return code of 0 yields what 19 with the list, any other code what 3 with the
 * rm text, and transport or parsing failures what 21.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.InstockDetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetWDSHInstockDetailServer extends BaseServer{
	public void getwdshInstockDetail(final Context context, Handler handle_receive,String fromcode){
		Log.i("GetWDSHInstockDetailServer", "进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		// The request carries the saved warehouseid alongside cid and fromcode; only uname and pwd
		// are HTML-encoded.
		String argStr = new String("<rt>" + "<tid>20170318155513001</tid>");
		argStr += "<uname>" + TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))) + "</uname>"
				+ "<pwd>" + TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd>" + "<cid>" + LoginSetInfoUtil.getCid(context)
				+ "</cid>" + "<warehouseid>" + LoginSetInfoUtil.getSharedP(context, "warehouseid")
				+ "</warehouseid>" + "<fromcode>" + fromcode
				+ "</fromcode></rt>";
		// the password is masked before the request is logged
		System.out.println("请求XML为：" + argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr);
		call(handle_receive, params, "http://warehouse.cxf.kcb.com/",
				"getwdshInstockDetail",
				LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					// Parsing state lives in fields of this callback object, and each
					// getwdshInstockDetail call creates a new one.
					private ArrayList<InstockDetail> instocksList;
					private InstockDetail instockBack;

					@Override
					public Message callback(Message message, Object result) {
						Message messageres = new CallBackForServer().callback(message, result);
						String resultMessage = null;
						InputStream in = null;
						try {
							if (messageres.what == 0) {
								// Starting at -1 means a reply without rc is treated as a failure,
								// not as a success.
								int res = -1;
								String str = result.toString();
								System.out.println("确认返回WdshReceiveGoodsServer"
												+ str);
								in = new ByteArrayInputStream(str.getBytes("UTF-8"));
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(in, "UTF-8");
								int eventType = parser.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) {
									// The tag name is read before any nextText call, because
									// nextText moves the parser on to the matching end tag.
									String parserName = parser.getName();
									switch (eventType) {
									case XmlPullParser.START_DOCUMENT:
										break;
									case XmlPullParser.START_TAG:
										if ("rc".equals(parserName)) {
											res = Integer.parseInt(parser.nextText());
										}
										if ("rm".equals(parserName)) {
											resultMessage = parser.nextText();
											Log.i("GetWDSHInstockDetailServer", resultMessage);
										}
										// The list exists only if the reply has an instockdetails
										// element, so an rc of 0 without that element delivers a
										// null obj.
										if ("instockdetails".equals(parserName)) {
											instocksList = new ArrayList<InstockDetail>();
										}
										// A field tag that comes before any instockdetail start
										// finds instockBack null and throws, which ends in
										// parsingError.
										if ("instockdetail".equals(parserName)) {
											instockBack = new InstockDetail();
										}
										if ("outerid".equals(parserName)) {
											instockBack.setOuterid(parser.nextText());
										}
										if ("gname".equals(parserName)) {
											instockBack.setGname(parser.nextText());
										}
										if ("cbarcode".equals(parserName)) {
											instockBack.setCbarcode(parser.nextText());
										}
										if ("industryattr1".equals(parserName)) {								
											instockBack.setIndustryattr1(parser.nextText());
										}
										if ("industryattr2".equals(parserName)) {								
											instockBack.setIndustryattr2(parser.nextText());
										}
										if ("industryattr3".equals(parserName)) {								
											instockBack.setIndustryattr3(parser.nextText());
										}
										if ("instockdetailid".equals(parserName)) {
											instockBack.setInstockdetailid(parser.nextText());
										}
										// The planamount element is stored as the detail's amount.
										if ("planamount".equals(parserName)) {								
											instockBack.setAmount(parser.nextText());
										}
										if ("inserial".equals(parserName)) {								
											instockBack.setInserial(parser.nextText());
										}
										break;
									case XmlPullParser.END_TAG:
										// Each detail is appended when its element closes, after
										// all of its fields have been read.
										if ("instockdetail".equals(parserName)) {
											instocksList.add(instockBack);
										}
										break;
									}
									// After nextText the parser sits on the leaf's end tag, so
									// this next() skips past it; only container end tags such as
									// instockdetail reach the END_TAG case.
									eventType = parser.next();
								}
								System.out.println("res"+res);
								System.out.println("messageres.what"+messageres.what);
								// A failure result carries the server's rm text, which is null if
								// the reply had no rm.
								if (res == 0 && messageres.what!=21) {
									messageres.what = 19;
									messageres.obj = instocksList;
								} else {
									messageres.what = 3;
									messageres.obj = resultMessage;
								}
							} else {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(
												R.string.ServerError);
							}
						} catch (Exception e) {
							// Number-format errors on rc, parser errors and null details all end
							// here as what 21 with the parsingError text.
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(
									R.string.parsingError);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}


}
