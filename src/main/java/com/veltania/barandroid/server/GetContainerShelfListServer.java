/*
 * Fetches the shelving entries waiting on one container. It builds the login and container XML,
 * sends it through the inherited call method, and parses the reply into a list. The pull parser
 * collects rc, rm and one info object per shelf element, filling name, refercode and status only
 * while inside a shelf. rc "0000" returns the list, "0400" reports no data, and any other code
 * reports rm as an error.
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
import com.veltania.barandroid.model.GetContainerShelfListInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 按容器号获取待上架任务列表
 */
public class GetContainerShelfListServer extends BaseServer {

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；成功，obj为List&lt;GetContainerShelfListInfo&gt;
	 * Message.what=6 ；无数据（rc 0400），obj为rm
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param containerNo 容器号
	 */
	public void getContainerShelfList(final Context context, Handler handle, String containerNo) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		arg0.append("<rt><tid>20140318155513001</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append("<containerno>").append(escapeXml(containerNo)).append("</containerno>")
			.append("</rt>");
		// 日志中隐藏密码
		System.out.println("获取容器上架任务列表的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.GETCONTAINERSHELFLIST, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null;
				// The list starts empty, so a success reply with no shelf elements yields an empty
				// list rather than null.
				List<GetContainerShelfListInfo> list = new ArrayList<GetContainerShelfListInfo>();
				GetContainerShelfListInfo info = null;
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("获取容器上架任务列表的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (xml.length() == 0) {
						messageres.what = 3;
						messageres.obj = null;
						return messageres;
					}
					is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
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
							} else if ("shelf".equals(tagName)) {
								// A new shelf start tag replaces any unfinished info, so a shelf
								// missing its end tag is dropped.
								info = new GetContainerShelfListInfo();
							} else if (info != null) {
								// name, refercode and status tags outside any shelf are ignored
								// because info is null there. rc and rm are tested first, so those
								// tags are never taken as shelf fields.
								if ("name".equals(tagName)) {
									info.setContainerName(parser.nextText());
								} else if ("refercode".equals(tagName)) {
									info.setReferCode(parser.nextText());
								} else if ("status".equals(tagName)) {
									info.setStatus(parser.nextText());
								}
							}
						} else if (event == XmlPullParser.END_TAG && "shelf".equals(parser.getName())) {
							// Adding on the end tag stores each entry once, after all its child
							// fields are read; resetting info to null stops stray fields from
							// changing it.
							if (info != null) {
								list.add(info);
								info = null;
							}
						}
						event = parser.next();
					}
					if ("0000".equals(rc)) {
						messageres.what = 0;
						messageres.obj = list;
					} else if ("0400".equals(rc)) {
						// Code 0400 gets its own value, 6, so callers can tell the no-data case
						// apart from the generic error 3.
						messageres.what = 6;
						messageres.obj = rm;
					} else {
						messageres.what = 3;
						messageres.obj = rm;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A null result, malformed XML or an encoding failure all end here as what=21,
					// and the partial list is discarded.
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
