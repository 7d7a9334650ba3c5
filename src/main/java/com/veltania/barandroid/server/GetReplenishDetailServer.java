/*
 * Fetches replenishment task lines from the warehouse service and delivers them as
 * GetReplenishTaskdInfo objects. getReplenishDetail writes the login name, password, cid and
 * warehouseid into an XML request. It adds each of the four optional filters only when that filter
 * is non-empty, then calls the getReplenishmenTaskd method through the inherited call. The
 * callback walks the reply with an XmlPullParser and collects one object per taskd element. It
 * ends with what 0 and the list when rc is 0000, what 3 and the rm text for any other rc, or what
 * 21 with a localized error string on transport or parsing failure.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * @类说明: 补货数据
 */
public class GetReplenishDetailServer extends BaseServer {

	/**
	 * 获取补货的数据
	 */
	public void getReplenishDetail(final Context context, Handler handle,final String refercode,
			final String complatetype,final String taskdid,final String taskname) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Builds the same rt envelope as the other requests; only name and password are
		// XML-escaped.
		StringBuffer arg0 = new StringBuffer("<rt><tid>20170318155513001</tid><uname>");
		arg0.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))));
		arg0.append("</uname>");
		arg0.append("<pwd>");
		arg0.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))));
		arg0.append("</pwd>");
		arg0.append("<cid>");
		arg0.append(LoginSetInfoUtil.getCid(context));
		arg0.append("</cid>");
		arg0.append("<warehouseid>");
		arg0.append(LoginSetInfoUtil.getSharedP(context, "warehouseid"));
		arg0.append("</warehouseid>");

		// Null and empty values both omit their tag. For example, refercode A1 with the other
		// three empty ends the request with <fromitemcode>A1</fromitemcode></rt>; note that
		// refercode fills fromitemcode and taskname fills toitemcode.
		if(StringUtils.isNotEmpty(refercode)){
			arg0.append("<fromitemcode>");
			arg0.append(refercode);
			arg0.append("</fromitemcode>");
		}
		if(StringUtils.isNotEmpty(complatetype)){
			arg0.append("<complatetype>");
			arg0.append(complatetype);
			arg0.append("</complatetype>");
		}
		if(StringUtils.isNotEmpty(taskdid)){
			arg0.append("<taskdid>");
			arg0.append(taskdid);
			arg0.append("</taskdid>");
		}
		if(StringUtils.isNotEmpty(taskname)){
			arg0.append("<toitemcode>");
			arg0.append(taskname);
			arg0.append("</toitemcode>");
		}

		arg0.append("</rt>");
		// The (?s) flag lets the dot cross line breaks, so a password containing a newline is
		// masked as well.
		System.out.println("获取补货的请求参数为："+arg0.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, "http://warehouse.cxf.example/", "getReplenishmenTaskd",
				LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					@Override
					public Message callback(Message message, Object result) {
						// The base callback's message is kept in messageres; a nonzero what from
						// it is treated as a server failure.
						Message messageres = new CallBackForServer().callback(message, result);
						String rm = null;
						// rc starts as 0 rather than 0000, so no task data is collected until an
						// rc tag reading 0000 has been seen, and a reply without rc ends as a
						// failure carrying rm.
						String rc = "0";
						List<GetReplenishTaskdInfo> listrc = null;
						GetReplenishTaskdInfo pi = null;
						ByteArrayInputStream in = null;
						try {
							// The reply is logged before the what check, so failed replies are
							// printed too.
							System.out.println("获取补货的响应参数为："+result.toString());
							if (messageres.what != 0) {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.ServerError);
								return messageres;
							}
							in = new ByteArrayInputStream(result.toString().getBytes());
							XmlPullParser parser = Xml.newPullParser();
							// 为Pull解析器设置要解析的xml数据
							parser.setInput(in, "UTF-8");
							// The first event is START_DOCUMENT, which creates listrc, so the list
							// exists before any taskd closes.
							int event = parser.getEventType();
							while (event != XmlPullParser.END_DOCUMENT) {
								switch (event) {
								case XmlPullParser.START_DOCUMENT:
									listrc = new ArrayList<GetReplenishTaskdInfo>();
									break;
								case XmlPullParser.START_TAG:
									String name = parser.getName();
									if ("rc".equals(name)) {
										// nextText returns the element's text and leaves the
										// parser on its end tag, so the following next() moves
										// past that tag.
										rc = parser.nextText();
									} else if ("rm".equals(name)) {
										rm = parser.nextText();
									} else if("0000".equals(rc)){
										if ("taskd".equals(name)) {
											// Each taskd start replaces pi; field tags met before
											// the first taskd are dropped because pi is still
											// null.
											pi = new GetReplenishTaskdInfo();
										}
										else if(pi != null){
											// Known child tags go to the matching setter as plain
											// strings, including planamount and doneamount;
											// unknown tags are ignored.
											if ("outerid".equals(name)) {
												pi.setOuterid(parser.nextText());
											} else if ("taskname".equals(name)) {
												pi.setTaskname(parser.nextText());
											} else if ("taskid".equals(name)) {
												pi.setTaskid(parser.nextText());
											} else if ("warehouseid".equals(name)) {
												pi.setWarehouseid(parser.nextText());
											} else if ("taskdid".equals(name)) {
												pi.setTaskdid(parser.nextText());
											} else if ("fromitemcode".equals(name)) {
												pi.setFromitemcode(parser.nextText());
											} else if ("toitemcode".equals(name)) {
												pi.setToitemcode(parser.nextText());
											} else if ("unit".equals(name)) {
												pi.setUnit(parser.nextText());
											} else if ("cbarcode".equals(name)) {
												pi.setCbarcode(parser.nextText());
											} else if ("planamount".equals(name)) {
												pi.setPlanamount(parser.nextText());
											} else if ("doneamount".equals(name)) {
												pi.setDoneamount(parser.nextText());
											} else if ("goodsname".equals(name)) {
												pi.setGoodsname(parser.nextText());
											} else if ("articleNumber".equals(name)) {
												pi.setArticleNumber(parser.nextText());
											} else if ("size".equals(name)) {
												pi.setSize(parser.nextText());
											} else if ("color".equals(name)) {
												pi.setColor(parser.nextText());
											} else if ("stockstatus".equals(name)) {
												pi.setStockstatus(parser.nextText());
											}else if ("attr1".equals(name)) {
												pi.setAttr1(parser.nextText());
											}else if ("attr2".equals(name)) {
												pi.setAttr2(parser.nextText());
											}else if ("attr3".equals(name)) {
												pi.setAttr3(parser.nextText());
											}else if ("attr4".equals(name)) {
												pi.setAttr4(parser.nextText());
											}else if ("attr5".equals(name)) {
												pi.setAttr5(parser.nextText());
											}else if ("attr6".equals(name)) {
												pi.setAttr6(parser.nextText());
											}else if ("attr7".equals(name)) {
												pi.setAttr7(parser.nextText());
											}else if ("attr8".equals(name)) {
												pi.setAttr8(parser.nextText());
											}
										}
									}
									break;
								case XmlPullParser.END_TAG:
									// A task is added to the list when its taskd end tag is
									// reached, so the list keeps the reply's order.
									if ("taskd".equals(parser.getName())) {
										if (pi != null && listrc != null)
											listrc.add(pi);
									}
									break;
								}
								event = parser.next();
							}
							// With rc 0000 the list can be empty when the reply had no taskd
							// elements.
							if ("0000".equals(rc)) {
								messageres.what = 0;
								messageres.obj = listrc;
							} else {
								messageres.what = 3;
								messageres.obj = rm;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse or read exception replaces the partial list with the
							// parsingError string under what 21.
							messageres.what = 21;
							messageres.obj = context.getResources().getString(
									R.string.parsingError);
						} finally {
							try {
								if (in != null)
									in.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						return messageres;
					}
				});
	}

}
