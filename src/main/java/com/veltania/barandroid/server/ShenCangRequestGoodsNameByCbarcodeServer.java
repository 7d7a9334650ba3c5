/*
 * Builds an XML request from the stored login name, password, cid and a scanned barcode, sends it
 * through the inherited call method, and turns the reply into a Message for the given Handler. The
 * callback reads the rc and rm values with a pull parser. Once rc reads "0000", it fills one
 * Taskdetail per goodsinfo element. The finished Message carries what 0 with the list of items,
 * what 3 with the rm text, or what 21 with the parsingError string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Taskdetail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 新增商品时，根据商品条码获取商品的详细信息
 *
 */
public class ShenCangRequestGoodsNameByCbarcodeServer extends BaseServer {

	/**
	 * Nothing is returned here; the parsed result arrives later through the callback below, and
	 * handler is passed unchanged to call.
	 */
	public void requestGoodsNameByCbarcode(final Context context,
			Handler handler, String cbarcode) {
		// Only the "arg0" entry is ever put into this map, and it holds the whole request XML as
		// one string.
		Map<String, Object> params = new HashMap<String, Object>();// 用于存放发送SOAP请求的参数

		// The request body has no XML declaration, and the same fixed tid value is sent with every
		// request.
		StringBuilder builder = new StringBuilder(
				"<rt><tid>123456789</tid>");
		// The user name, password and barcode are HTML-escaped so characters such as < or &
		// cannot break the XML; String.valueOf turns a null value into the text "null" rather
		// than failing.
		builder.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))))
				.append("</uname>").append("<pwd>")
				.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))))
				.append("</pwd>").append("<cid>")
				.append(LoginSetInfoUtil.getCid(context))
				.append("</cid>").append("<cbarcode>")
				.append(TextUtils.htmlEncode(String.valueOf(cbarcode)))
				.append("</cbarcode>").append("</rt>");

		// 日志中隐藏密码
		System.out.println("新增商品时根据商品条码获取此商品的详细信息的请求XML为："
				+ builder.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The unmasked string is what goes into the request; only the printed copy has the
		// password replaced by ***.
		params.put("arg0", builder.toString());
		// The endpoint comes from the stored "url" setting, and the anonymous CallBackForServer
		// parses whatever result call hands to it.
		call(handler, params, "http://warehouse.cxf.kcb.com/", "requestGoodsnamebyCbarcode",
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
							@SuppressWarnings("unchecked")
							public Message callback(Message message, Object result) {
								// 解析返回的数据
								Message messageres = super.callback(message, result);
								// in is opened only on the what 0 path, so the finally block
								// closes it only when it is non-null.
								ByteArrayInputStream in = null;
								// res starts as "0", so a reply with no rc element never counts as
								// success and ends with what 3.
								String res = "0", resultMessage = null;
								Taskdetail taskdetail = null;
								List<Taskdetail> taskdetailList = null;
								try {
									System.out.println("新增商品时根据商品条码获取此商品的详细信息的响应参数为："
											+ result.toString());
									// The reply is parsed only when the base callback left what at
									// 0. Otherwise what becomes 3 and obj gets resultMessage,
									// which is still null at that point.
									if (messageres.what == 0) {
										in = new ByteArrayInputStream(result
												.toString().getBytes());
										XmlPullParser parser = Xml
												.newPullParser();
										parser.setInput(in, "UTF-8");
										int type = parser.getEventType();
										while (type != XmlPullParser.END_DOCUMENT) {
											switch (type) {
											case XmlPullParser.START_DOCUMENT:
												// The list is created at the start of the document,
												// so an rc of "0000" with no goodsinfo gives an
												// empty list rather than null.
												taskdetailList = new ArrayList<Taskdetail>();
												break;
											case XmlPullParser.START_TAG:
												String name = parser.getName();
												if ("rc".equals(name)) { // 解析返回值
													res = parser.nextText();
												} else if ("rm".equals(name)) { // 解析返回值
													resultMessage = parser
															.nextText();
												} else if ("0000".equals(res)) {
													if ("goodsinfo"
															.equals(name)) {
														// Each goodsinfo start tag opens a new item, and the
														// field tags that follow write into the item opened
														// last.
														taskdetail = new Taskdetail();
													} else if (null != taskdetail) {
														if ("outerid"
																.equals(name)) {
															taskdetail
																	.setOuterid(parser
																			.nextText());
														} else if ("cbarcode"
																.equals(name)) {
															taskdetail
																	.setCbarcode(parser
																			.nextText());
														} else if ("clientname"
																.equals(name)) {
															taskdetail
																	.setClientname(parser
																			.nextText());
														} else if ("clientid"
																.equals(name)) {
															taskdetail
																	.setClientid(parser
																			.nextText());
														} else if ("goodsname"
																.equals(name)) {
															taskdetail
																	.setGoodsname(parser
																			.nextText());
														} else if ("goodsid"
																.equals(name)) {
															taskdetail
																	.setGoodsid(parser
																			.nextText());
														} else if ("pres"
																.equals(name)) {
															// The pres element is stored through the prop name
															// setter.
															taskdetail
																	.setPropname(parser
																			.nextText());
														} else if ("unit"
																.equals(name)) {
															taskdetail
																	.setUnit(parser
																			.nextText());
														} else if ("param1"
																.equals(name)) {
															taskdetail
																	.setParam1(parser
																			.nextText());
														} else if ("param2"
																.equals(name)) {
															taskdetail
																	.setParam2(parser
																			.nextText());
														} else if ("param3"
																.equals(name)) {
															taskdetail
																	.setParam3(parser
																			.nextText());
														} else if ("param4"
																.equals(name)) {
															taskdetail
																	.setParam4(parser
																			.nextText());
														} else if ("param5"
																.equals(name)) {
															taskdetail
																	.setParam5(parser
																			.nextText());
														} else if ("param6"
																.equals(name)) {
															taskdetail
																	.setParam6(parser
																			.nextText());
														} else if ("param7"
																.equals(name)) {
															taskdetail
																	.setParam7(parser
																			.nextText());
														} else if ("param8"
																.equals(name)) {
															taskdetail
																	.setParam8(parser
																			.nextText());
														}
													}
												}
												break;
											// nextText leaves the parser on the end tag of each
											// field it reads, so this branch only meets end tags
											// of elements not read that way, such as goodsinfo,
											// where the finished item is added.
											case XmlPullParser.END_TAG:
												if (("goodsinfo")
														.equals(parser.getName())) {
													if (null != taskdetail
															&& null != taskdetailList)
														taskdetailList
																.add(taskdetail);
												}
												break;
											}
											type = parser.next();
										}
										// For example, rc "0000" with two goodsinfo elements gives
										// what 0 and a list of two items; rc "1001" gives what 3
										// and the rm text.
										if ("0000".equals(res)) {
											messageres.what = 0;
											messageres.obj = taskdetailList;
										} else {
											messageres.what = 3;
											messageres.obj = resultMessage;
										}
									} else {
										messageres.what = 3;
										messageres.obj = resultMessage;
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Any exception lands here, such as a null result failing on
									// toString, malformed XML, or nextText throwing on a field
									// that holds child elements.
									messageres.what = 21;
									messageres.obj = context.getResources()
											.getString(R.string.parsingError);
								} finally {
									if (null != in) {
										try {
											// A failure while closing is only printed, so the
											// message is still returned.
											in.close();
										} catch (Exception e2) {
											e2.printStackTrace();
										}
									}
								}
								return messageres;
							}
						});
	}
}
