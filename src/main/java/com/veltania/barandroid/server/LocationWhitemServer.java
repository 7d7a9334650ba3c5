/*
 * Builds an XML request from the selected position entries and the stored login details, sends it
 * as the "locationWhitem" operation through the inherited call, and turns the reply into a Handler
 * Message. The user name, password, cid, url and warehouseid are all read from LoginSetInfoUtil
 * for the given context. The callback first runs the base CallBackForServer, and a nonzero what
 * there becomes code 21 with the server-error string. Otherwise it pull-parses rc and rm from the
 * reply: rc "0000" gives what 0, any other rc gives 3, and a parse failure gives 21 with the
 * parsing-error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetPositionInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 扫描托盘定位请求传输数据实现类
 * 
 */
public class LocationWhitemServer extends BaseServer {

	/**
	 * 扫描托盘定位相关信息
	 * 
	 * @param handle
	 *            接收结果消息的Handler
	 * @param selectList
	 *            选中的定位信息列表
	 */
	public void GetLocationWhitem(Handler handle, List<GetPositionInfo> selectList, Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The tid is a fixed literal, and the root rt element wraps the credentials first and then
		// the entry list.
		StringBuilder argStr = new StringBuilder("<rt><tid>20140318155513001</tid>");// 用户名
		
			// String.valueOf turns a null stored value into the text "null" before htmlEncode
			// runs; the cid two steps below is appended without any encoding.
			argStr.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>");
			// 设置密码
			argStr.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>");
			// 设置 cid
			argStr.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>");
		argStr.append("<instockrecelist>");
		// One instockrece element is written per entry, in list order; an empty list still sends
		// an empty instockrecelist element.
		for (int i = 0; i < selectList.size(); i++) {
			GetPositionInfo info = selectList.get(i);
			argStr.append("<instockrece>");
			// The entry fields are appended as they are, with no escaping, so their text goes
			// straight into the markup.
			argStr.append("<recestatus>").append(info.getRecestatus()).append("</recestatus>");
			argStr.append("<instockreceid>").append(info.getInstockreceid()).append("</instockreceid>");
			argStr.append("<instockid>").append(info.getInstockid()).append("</instockid>");
			argStr.append("<instockdetailid>").append(info.getInstockdetailid()).append("</instockdetailid>");
			argStr.append("<ruleid>").append(info.getRuleid()).append("</ruleid>");
			argStr.append("<goodsid>").append(info.getGoodsid()).append("</goodsid>");
			argStr.append("<containerno>").append(info.getContainerno()).append("</containerno>");
			argStr.append("<amount>").append(info.getAmount()).append("</amount>");
			argStr.append("<unit>").append(info.getUnit()).append("</unit>");
			argStr.append("<whitemid>").append(info.getWhitemid()).append("</whitemid>");
			argStr.append("<stockstatus>").append(info.getStockstatus()).append("</stockstatus>");
			argStr.append("<attribute1>").append(info.getAttribute1()).append("</attribute1>");
			argStr.append("<attribute2>").append(info.getAttribute2()).append("</attribute2>");
			argStr.append("<attribute3>").append(info.getAttribute3()).append("</attribute3>");
			argStr.append("<attribute4>").append(info.getAttribute4()).append("</attribute4>");
			argStr.append("<attribute5>").append(info.getAttribute5()).append("</attribute5>");
			argStr.append("<attribute6>").append(info.getAttribute6()).append("</attribute6>");
			argStr.append("<attribute7>").append(info.getAttribute7()).append("</attribute7>");
			argStr.append("<attribute8>").append(info.getAttribute8()).append("</attribute8>");
			// The warehouseid is read from shared preferences on every pass, so every entry
			// carries the same value.
			argStr.append("<warehouseid>").append(LoginSetInfoUtil.getSharedP(context, "warehouseid")).append("</warehouseid>");
			argStr.append("</instockrece>");
		}
		argStr.append("</instockrecelist>");
		argStr.append("</rt>");
		// 打印时隐藏密码
		System.out.println("拼接后定位的请求XML为："+argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The whole request travels as the single parameter arg0.
		params.put("arg0", argStr.toString());
		/** 调用接口及参数设置 */
		call(handle, params, "http://warehouse.cxf.example/", "locationWhitem", LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					public Message callback(Message message, Object result) {
						// The base callback sets what, and 0 means the call itself succeeded.
						Message messageres = new CallBackForServer().callback(message, result);
						ByteArrayInputStream inStream = null;
						// rc starts as "0", which does not equal "0000", so a reply with no rc
						// element ends as what 3.
						String rc = "0";
						String rm = null;
						try {
							// result.toString() runs before the status check, so a null result
							// goes to the catch block and is reported as a parsing error.
							System.out.println("定位的响应参数为：" + result.toString());
							if (0 != messageres.what) {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.ServerError);
								return messageres;
							}
							/** 响应参数转换为xml，并进行解析 */
							inStream = new ByteArrayInputStream(result.toString()
									.getBytes());
							// 获取pull解析器
							XmlPullParser xpp = Xml.newPullParser();
							xpp.setInput(inStream, "UTF-8");
							// 获取解析事件
							int eventType = xpp.getEventType();
							// Every parser event is visited, but only start tags are inspected, so
							// rc and rm are matched at any depth and a later occurrence overwrites
							// an earlier one.
							while (XmlPullParser.END_DOCUMENT != eventType) {// 只要不是文档的结尾,就一直解析
								switch (eventType) {
								// 开始解析标签
								case XmlPullParser.START_TAG:
									// 获取当前正在解析的标签名称
									String nodeName = xpp.getName();
									// 针对标签是否 rc、rm、加以区分并进行各自事件处理
									if ("rc".equals(nodeName)) {// 针对返回码
										// nextText moves the parser to the element's end tag, and
										// the next() call at the bottom of the loop continues from
										// there.
										rc = xpp.nextText();
									} else if ("rm".equals(nodeName)) {// 针对返回提示消息
										rm = xpp.nextText();
									}
									break;
								}
								// 循环获取下一个事件
								eventType = xpp.next();
							}
							// This is an exact string comparison, so for example "0" or "000" both
							// count as failure and give what 3.
							if ("0000".equals(rc)) {
								messageres.what = 0;
								messageres.obj = rm;
							} else {
								messageres.what = 3;
								messageres.obj = rm;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure while parsing, including a malformed reply, becomes code
							// 21 with the localized parsing-error text.
							messageres.what = 21;
							messageres.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							// The stream is closed in finally so that the early returns and the
							// exceptions above all release it.
							if (null != inStream) {
								try {
									inStream.close();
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
