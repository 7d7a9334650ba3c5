/*
 * Three public requests share one private request routine and differ only in the service method,
 * the extra condition XML, the item tag and the field names. request builds the common envelope
 * and sends it. Its callback hands the reply to pullItems, which turns every item element into a
 * SoapObject carrying exactly the requested fields. pullItems has package visibility and
 * RequestInstockDetailServer calls it too, so its output shape is shared by both classes.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 获取货主列表和库区列表
 */
public class RequestClientInfoServer extends BaseServer {

	/**
	 * The order of names here becomes the property order of every SoapObject that pullItems
	 * builds.
	 */
	private static final String[] CLIENT_FIELDS = { "clientid", "cname" };
	private static final String[] AREA_FIELDS = { "waid", "waname" };

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 获取全部货主（回复中含 cname"全部"/clientid"all" 一行）
	 */
	public void RequestAllClientInfo(Context context, Handler handle, String start, String limit) {
		// Paging values arrive as strings and are escaped, unlike the int paging of the task
		// requests.
		request(context, handle, Constants.ALLCLIENTINFO, pageParams(start, limit), "client", CLIENT_FIELDS);
	}

	/**
	 * 获取用户可操作的货主
	 */
	public void RequestClientInfo(Context context, Handler handle, String start, String limit) {
		request(context, handle, Constants.CLIENTINFO, pageParams(start, limit), "client", CLIENT_FIELDS);
	}

	/**
	 * 获取当前仓库的库区
	 */
	public void RequestAllLocationInfo(Context context, Handler handle) {
		// The area list sends no paging, so the condition is an empty string.
		request(context, handle, Constants.GETWAREHOUSEAREA, "", "warehousearea", AREA_FIELDS);
	}

	private static String pageParams(String start, String limit) {
		// For example, start "0" and limit "20" give "<first>0</first><limit>20</limit>". A null
		// value gives an empty element.
		return "<first>" + escapeXml(start) + "</first><limit>" + escapeXml(limit) + "</limit>";
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；成功，obj为List&lt;SoapObject&gt;，每个itemTag一项，属性为fields
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败
	 */
	private void request(final Context context, Handler handle, final String methodName, String condition,
			final String itemTag, final String[] fields) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		arg0.append("<rt><tid>123456789</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append(condition)
			.append("</rt>");
		// 日志中隐藏密码
		System.out.println(methodName + "的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, methodName, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// A non-zero what from the base callback means the reply is never parsed.
				Message messageres = new CallBackForServer().callback(message, result);
				List<SoapObject> list = new ArrayList<SoapObject>();
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println(methodName + "的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (xml.length() == 0) {
						messageres.what = 3;
						messageres.obj = null;
						return messageres;
					}
					// The list is filled in place, so only rc and rm need to come back, as a
					// two-element array.
					String[] rcRm = pullItems(xml, itemTag, fields, list);
					String rc = rcRm[0], rm = rcRm[1];
					if ("0000".equals(rc)) {
						// Success reuses what 0. An empty list is still a success with an empty
						// List.
						messageres.what = 0;
						messageres.obj = list;
					} else {
						messageres.what = 3;
						messageres.obj = rm;
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				}
				return messageres;
			}
		});
	}

	/**
	 * Pulls rc, rm and every itemTag element of a reply into list, one SoapObject per item with
	 * every field of fields (a missing one as "", since callers toString getProperty's result).
	 * @return {rc, rm}
	 */
	static String[] pullItems(String xml, String itemTag, String[] fields, List<SoapObject> list) throws Exception {
		String rc = null, rm = null;
		Map<String, String> item = null;
		// The stream is opened before the try so that finally can always close it. Parser
		// exceptions still propagate to the caller's catch.
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if ("rc".equals(tagName)) {
						rc = parser.nextText();
					} else if ("rm".equals(tagName)) {
						rm = parser.nextText();
					} else if (itemTag.equals(tagName)) {
						// Each opening item tag starts a fresh map. Child values are collected
						// only while a map is open.
						item = new HashMap<String, String>();
					} else if (item != null) {
						// Only listed field names are read. Other child tags are skipped, and
						// their text is passed over by the later next() calls.
						for (String field : fields) {
							if (field.equals(tagName)) {
								item.put(field, parser.nextText());
								break;
							}
						}
					}
				} else if (event == XmlPullParser.END_TAG && itemTag.equals(parser.getName())) {
					if (item != null) {
						// Properties are added in the order of fields, with absent ones set to "".
						// For example, a client element holding only clientid "c1" yields clientid
						// "c1" and cname "".
						SoapObject soapObject = new SoapObject();
						for (String field : fields) {
							String value = item.get(field);
							soapObject.addProperty(field, value == null ? "" : value);
						}
						list.add(soapObject);
						// Resetting the map stops tags between items from being attributed to the
						// previous item.
						item = null;
					}
				}
				event = parser.next();
			}
		} finally {
			is.close();
		}
		return new String[] { rc, rm };
	}
}
