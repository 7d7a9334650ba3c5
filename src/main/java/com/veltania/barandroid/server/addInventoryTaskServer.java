/*
 * Creates a count task on the server before the first save of a location count and reports the
 * task's name and id through a Handler Message. getInventoryTask builds request XML from the login
 * values, the warehouse id in shared preferences, the count type and fields of the first detail
 * line. It sends that XML with the inherited call(). The anonymous callback parses rc, rm,
 * taskname and taskid from the reply.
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
import com.veltania.barandroid.model.Taskdetail;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 按库位盘点时创建盘点任务（第一次保存之前）
 */
public class addInventoryTaskServer extends BaseServer {

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=19 ；创建成功，obj为String[]{任务号taskname, 任务id taskid}
	 * Message.what=3 ；服务器返回错误，obj为rm
	 * Message.what=21 ；网络不通、服务器错误或解析失败
	 *
	 * @param first 本库位的第一条盘点明细（取库位条码、库位id和按商品盘点的商品id）
	 * @param type 盘点类型，"0"为按商品盘点，"1"为按库位盘点
	 */
	public void getInventoryTask(final Context context, Handler handle, Taskdetail first, String type) {
		// first must not be null, because its getters are read while the request is built, before
		// anything is sent.
		Map<String, Object> params = new HashMap<String, Object>();
		String arg0 = "<rt><tid>123456789</tid>"
				+ "<uname>" + escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>"
				+ "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>"
				+ "<cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>"
				+ "<warehouseid>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid")) + "</warehouseid>"
				+ "<type>" + escapeXml(type) + "</type>"
				+ "<barcode>" + escapeXml(first.getBarcode()) + "</barcode>"
				+ "<whitemid>" + escapeXml(first.getWhitemid()) + "</whitemid>"
				+ "<goodsid>" + escapeXml(first.getGoodsid()) + "</goodsid>"
				+ "</rt>";
		// 日志中隐藏密码
		System.out.println("创建盘点任务的请求XML为：" + arg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0);
		call(handle, params, Constants.NAMESPACE, Constants.ADDINVENTORYTASK, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// Any what other than 0 from the base callback, or an empty reply, ends as 21 with
				// the server-error text and skips parsing; finally still runs but finds no stream
				// to close.
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null, taskname = null, taskid = null;
				try {
					String xml = result == null ? "" : result.toString();
					System.out.println("创建盘点任务的响应XML为：" + xml);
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
					// Each wanted tag is read by name wherever it sits, and nextText leaves the
					// parser on that element's end tag; if a tag appears twice the later text
					// wins, and one that never appears stays null.
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							if ("rc".equals(parser.getName())) {
								rc = parser.nextText();
							} else if ("rm".equals(parser.getName())) {
								rm = parser.nextText();
							} else if ("taskname".equals(parser.getName())) {
								taskname = parser.nextText();
							} else if ("taskid".equals(parser.getName())) {
								taskid = parser.nextText();
							}
						}
						event = parser.next();
					}
					// Only an rc of 0000 counts as success; the array keeps the task name first
					// and the id second, and either entry is null when the reply left it out,
					// while a missing rc falls to what 3.
					if ("0000".equals(rc)) {
						messageres.what = 19;
						messageres.obj = new String[] { taskname, taskid };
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
