/*
 * Asks the warehouse service to change the counted quantity of one inbound line and reports
 * whether the change was accepted. ResetGoodsCount builds an escaped request XML from the login
 * settings, the CountGoodsInfo line and the new amount, then sends it as operation
 * resetGoodsDidScancount. Its callback scans the reply's rc and rm with a pull parser. Success
 * returns what 0 with the requested amount, a rejection returns what 3 with the server text, and
 * call or parse failures return what 21.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.CountGoodsInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 修改商品已计数数量
 */
public class ResetGoodsDidScanCountServer extends BaseServer {

	private String resultMessage = "";

	private ByteArrayInputStream in = null;
	private String curamount;

	/**
	 * Escapes the five XML special characters. & is replaced first so the entities added
	 * afterwards are not escaped again: a<b becomes a&lt;b, not a&amp;lt;b. A null value becomes
	 * the text null.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void ResetGoodsCount(final Context context,
			Handler handler,CountGoodsInfo info,final String amount,int yxcs) {
	    curamount = amount;
		// 将参数传递给执行远程调用代码的函数
		Map<String, Object> params = new HashMap<String, Object>();

		// 构造请求XML
		StringBuilder sb =new StringBuilder("<rt><tid>20140318155513001</tid>");
				sb.append("<uname>");
				sb.append(escapeXml(LoginSetInfoUtil.getName(context)));
				sb.append("</uname>");
				sb.append("<pwd>");
				sb.append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")));
				sb.append("</pwd>");
				sb.append("<cid>");
				sb.append(LoginSetInfoUtil.getCid(context));
				sb.append("</cid>");
				sb.append("<instockid>");
				sb.append(info.getInstockid());
				sb.append("</instockid>");
				sb.append("<instockdetailid>");
				sb.append(info.getInstockdetailid());
				sb.append("</instockdetailid>");
				// The line's planned amount is sent as lastamount, next to the new curamount.
				sb.append("<lastamount>");
				sb.append(info.getPlanamount());
				sb.append("</lastamount>");
				sb.append("<curamount>");
				sb.append(escapeXml(amount));
				sb.append("</curamount>");
				sb.append("<yxcs>");
				sb.append(yxcs);
				sb.append("</yxcs></rt>");
				
		// 输出时隐藏密码
		System.out.println("修改商品已计数数量(待收货列表)的请求XML为："
				+ sb.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", sb.toString());

		// 填写 webservice的命名空间，以及客户端要调用的服务
		call(handler, params, "http://warehouse.cxf.kcb.com/",
				"resetGoodsDidScancount",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
					@Override
					public Message callback(Message message, Object result) {

						Message messageres = new CallBackForServer().callback(message, result);
						try {

							if (messageres.what == 0) {
								
								    String str = result.toString();
								    System.out
											.println("修改商品已计数数量(待收货列表)的响应XML为："+str);
									in = new ByteArrayInputStream(str.getBytes());
									XmlPullParser parser = Xml.newPullParser();
									parser.setInput(in, "UTF-8");
									int type = parser.getEventType();
									// Starts as "0", which is not "0000", so a reply without an rc
									// element counts as a rejection (what 3).
									String res = "0"; // 状态码
									while (type != XmlPullParser.END_DOCUMENT) {
										switch (type) {
										case XmlPullParser.START_TAG:

											String name = parser.getName();
											if ("rc".equals(name)) {
												res = parser.nextText();

											} else if ("rm".equals(name)) {
												resultMessage = parser
														.nextText();
											}
											break;
										}
										type = parser.next();
									}
									// rc is compared as text, so only exactly "0000" succeeds; "0"
									// or "0000" with surrounding spaces does not.
									if ("0000".equals(res)) {
										messageres.what = 0;
										// On success obj is the amount that was sent, not a value
										// read from the reply.
										messageres.obj = amount;
									} else {
										messageres.what = 3;
										messageres.obj = resultMessage;
									}
								
							} else {
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
							}

						} catch (Exception e) {
							// A malformed reply, or an rc or rm element holding nested tags so
							// that nextText throws, ends here as what 21 with the parsingError
							// string.
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources()
									.getString(R.string.parsingError);
						} finally {
							if (in != null) {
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
