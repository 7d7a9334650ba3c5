/*
 * Sends a request that adds one location barcode to an existing count task, then turns the SOAP
 * reply into a Handler Message. addBarcodeToTask builds request XML from the stored login values
 * plus the task id and barcode. It hands that XML to the inherited call() with the endpoint URL
 * from shared preferences. The anonymous callback parses rc and rm out of the reply to choose
 * Message.what.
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
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 把任务中没有的库位加入盘点任务
 */
public class addBarcodeToTaskServer extends BaseServer {

	/**
	 * Null becomes an empty element; any other value is turned into a string and has its markup
	 * characters escaped, so a barcode such as A&B is sent as A&amp;B and cannot break the request
	 * XML.
	 */
	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；加入成功，obj为rm
	 * Message.what=3 ；服务器返回错误，obj为rm
	 * Message.what=21 ；网络不通、服务器错误或解析失败
	 *
	 * @param taskid 盘点任务id
	 * @param barcode 库位条码
	 */
	public void addBarcodeToTask(final Context context, Handler handle, String taskid, String barcode) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Every value is escaped before concatenation, the password included, so it cannot hold a
		// literal < and the non-greedy mask in the log line always stops at its own closing tag.
		String arg0 = "<rt><tid>123456789</tid>"
				+ "<uname>" + escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>"
				+ "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>"
				+ "<cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>"
				+ "<taskid>" + escapeXml(taskid) + "</taskid>"
				+ "<barcode>" + escapeXml(barcode) + "</barcode>"
				+ "</rt>";
		// 日志中隐藏密码
		System.out.println("库位加入盘点任务的请求XML为：" + arg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0);
		call(handle, params, Constants.NAMESPACE, Constants.ADDBARCODETOTASK, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// The base callback's Message is reused; any what other than 0 it sets, or an
				// empty reply, is reported as 21 without parsing, and finally then finds no stream
				// to close.
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null;
				try {
					String xml = result == null ? "" : result.toString();
					System.out.println("库位加入盘点任务的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (messageres.what != 0 || xml.length() == 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					// Tags are matched by name wherever they occur; nextText leaves the parser on
					// the element's end tag, a repeated rc or rm keeps the last value, and a
					// missing rc stays null and leads to what 3.
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							if ("rc".equals(parser.getName())) {
								rc = parser.nextText();
							} else if ("rm".equals(parser.getName())) {
								rm = parser.nextText();
							}
						}
						event = parser.next();
					}
					if ("0000".equals(rc)) {
						messageres.what = 0;
						messageres.obj = rm;
					} else {
						messageres.what = 3;
						messageres.obj = rm == null ? context.getResources().getString(R.string.ServerError) : rm;
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					if (is != null) {
						try {
							is.close();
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
