/*
 * Fetches the picking outbound orders for one picking task name. Each order element becomes a
 * SoapObject holding only the FIELDS entries, with their text kept as received. The request goes
 * through the base call, and the callback parses the reply with DOM into the returned Message.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按拣货任务号查询拣货出库单列表（含波次id waveinfoid，打印拣货单时要用）。
 * 与 GetJhOutstockBySendcodeServer 相同的回复格式，但保留 sendcode 和 waveinfoid。
 */
public class GetJhOutstockByIdServer extends BaseServer {

	/** 出库单字段，按原样放入SoapObject，由 PackingOrderListServer.oPList 转成 Jhoutstocks */
	private static final String[] FIELDS = { "num", "id", "tousername", "dispatchcode", "sendcode",
			"ordercode", "taskid", "waveinfoid", "flowstepcode" };

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=19 ；成功，obj为List&lt;SoapObject&gt;
	 * Message.what=3 ；服务器返回错误，obj为rm（不为null）
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param taskName 拣货任务号
	 */
	public void findTesksOrder(final Context context, Handler handle, String taskName) {
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = "<rt><tid>20140318155513003</tid><uname>" + escapeXml(LoginSetInfoUtil.getName(context))
				+ "</uname><pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))
				+ "</pwd><device>0</device><cid>" + escapeXml(LoginSetInfoUtil.getCid(context))
				+ "</cid><taskname>" + escapeXml(taskName) + "</taskname></rt>";
		// 日志中隐藏密码
		System.out.println("按任务获取拣货订单列表的请求XML为：" + argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr);
		call(handle, params, Constants.NAMESPACE, Constants.GETJJUOUTSTOCKBYID, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {

			@Override
			public Message callback(Message message, Object result) {
				// A non-zero what from the base callback skips parsing and becomes what=21.
				Message messageres = new CallBackForServer().callback(message, result);
				InputStream is = null;
				String rm = null;
				// rc defaults to 0, so a reply with no rc element is read as success.
				int rc = 0;
				try {
					if (messageres.what == 0) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						String str = result.toString();
						System.out.println("按任务获取拣货订单列表返回getJhOutstockById" + str);
						is = new ByteArrayInputStream(str.getBytes("UTF-8"));
						Document dom = builder.parse(is);
						Element root = dom.getDocumentElement();
						// Only direct children of the root element are examined for rc, rm and
						// jhoutstocks.
						NodeList items = root.getChildNodes();
						NodeList orderItems = null;
						for (int j = 0; j < items.getLength(); j++) {
							Node node = items.item(j);
							String name = node.getNodeName();
							if (name.equals("rc")) {
								// rc is parsed as an integer, so "0000" equals 0. A non-numeric rc
								// throws and ends up in the parse-failure branch.
								rc = Integer.parseInt(node.getTextContent().trim());
							} else if (name.equals("rm")) {
								rm = node.getTextContent();
							} else if (name.equals("jhoutstocks")) {
								orderItems = node.getChildNodes();
							}
						}
						if (rc == 0) {
							List<SoapObject> list = new ArrayList<SoapObject>();
							if (orderItems != null) {
								for (int j = 0; j < orderItems.getLength(); j++) {
									// Text nodes such as whitespace between orders are skipped so
									// they don't become empty SoapObjects.
									if (!(orderItems.item(j) instanceof Element)) {
										continue;
									}
									NodeList fields = orderItems.item(j).getChildNodes();
									SoapObject order = new SoapObject();
									for (int i = 0; i < fields.getLength(); i++) {
										Node field = fields.item(i);
										// Child tags are matched against FIELDS by name. Unknown
										// tags are dropped, and a repeated tag adds a second
										// property with the same name.
										for (String key : FIELDS) {
											if (key.equals(field.getNodeName())) {
												order.addProperty(key, field.getTextContent());
											}
										}
									}
									// An order element with none of the listed fields is still
									// added, as an empty SoapObject.
									list.add(order);
								}
							}
							// A success without a jhoutstocks element yields an empty list, not
							// null.
							messageres.what = 19;
							messageres.obj = list;
						} else {
							messageres.what = 3;
							// A missing rm falls back to the ServerError string, which keeps obj
							// non-null for what=3.
							messageres.obj = rm == null ? context.getResources().getString(R.string.ServerError) : rm;
						}
					} else {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					if (is != null) {
						try {
							is.close();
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
