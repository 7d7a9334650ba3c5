/*
 * Saves received goods for an inbound order. One goodsinfo element per row goes into a single
 * request, together with the order code, container and target location. The reply is then mapped
 * back onto the caller's own row objects. A full success returns the rows as given, and a partial
 * success returns only the rows whose instockdetailid appears in the reply.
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
import com.veltania.barandroid.model.CountGoodsInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 保存接收货物信息（入库盘点后整票或部分收货）
 */
public class ReceiveGoodsinfoServer extends BaseServer {

	private static String escapeXml(Object value) {
		// A value equal to the string "null" is written as an empty tag, the same as a real null.
		if (value == null || "null".equals(value)) {
			return "";
		}
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；全部收货成功（rc 0000），obj为传入的rows（同一批对象），arg1为waitinstocknum
	 * Message.what=19 ；部分收货（rc 0210），obj为回复中列出的instockdetailid对应的那些传入对象；一个都没有时为null
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param rows 收货的商品，planamount为收货数量
	 * @param toitem 收货库位，可为""
	 * @param lpn 容器号
	 * @param fromcode 入库单号
	 */
	public void receiveGoodsinfo(final Context context, Handler handle, final List<CountGoodsInfo> rows,
			String toitem, String lpn, String fromcode) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		// Login fields come first, then the order-level fields, then the goods list, and every
		// value passes through escapeXml.
		arg0.append("<rt><tid>123456789</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append("<fromcode>").append(escapeXml(fromcode)).append("</fromcode>")
			.append("<containerno>").append(escapeXml(lpn)).append("</containerno>")
			.append("<toitem>").append(escapeXml(toitem)).append("</toitem>")
			.append("<goodsinfos>");
		// An empty rows list still sends the request, with an empty goodsinfos element.
		for (CountGoodsInfo info : rows) {
			arg0.append("<goodsinfo>")
				.append("<instockid>").append(escapeXml(info.getInstockid())).append("</instockid>")
				.append("<instockdetailid>").append(escapeXml(info.getInstockdetailid())).append("</instockdetailid>")
				.append("<goodsid>").append(escapeXml(info.getGoodsid())).append("</goodsid>")
				.append("<cbarcode>").append(escapeXml(info.getCbarcode())).append("</cbarcode>")
				.append("<amount>").append(escapeXml(info.getPlanamount())).append("</amount>")
				.append("<stockstatus>").append(escapeXml(info.getStockstatus())).append("</stockstatus>")
				.append("<instockrule>").append(escapeXml(info.getInstockrule())).append("</instockrule>")
				.append("<attribute1>").append(escapeXml(info.getAttribute1())).append("</attribute1>")
				.append("<attribute2>").append(escapeXml(info.getAttribute2())).append("</attribute2>")
				.append("<attribute3>").append(escapeXml(info.getAttribute3())).append("</attribute3>")
				.append("<attribute4>").append(escapeXml(info.getAttribute4())).append("</attribute4>")
				.append("<attribute5>").append(escapeXml(info.getAttribute5())).append("</attribute5>")
				.append("<attribute6>").append(escapeXml(info.getAttribute6())).append("</attribute6>")
				.append("<attribute7>").append(escapeXml(info.getAttribute7())).append("</attribute7>")
				.append("<attribute8>").append(escapeXml(info.getAttribute8())).append("</attribute8>")
				.append("</goodsinfo>");
		}
		arg0.append("</goodsinfos></rt>");
		// 日志中隐藏密码
		System.out.println("保存接收货物信息的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.RECEIVEGOODSINFO,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// The base callback's what decides whether the body is parsed at all; any non-zero
				// value is reported as a server error.
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null, waitinstocknum = null;
				// Every instockdetailid in the reply is collected, wherever it appears, for
				// matching in the partial-success case.
				List<String> receivedIds = new ArrayList<String>();
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("保存接收货物信息的响应XML为：" + xml);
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
							} else if ("waitinstocknum".equals(tagName)) {
								waitinstocknum = parser.nextText();
							} else if ("instockdetailid".equals(tagName)) {
								receivedIds.add(parser.nextText());
							}
						}
						event = parser.next();
					}
					if ("0000".equals(rc)) {
						messageres.what = 0;
						// waitinstocknum goes into arg1. An empty or missing value becomes 0, and
						// " 12 " becomes 12. A non-numeric value throws and is reported as a parse
						// failure.
						messageres.arg1 = TextUtils.isEmpty(waitinstocknum) ? 0 : Integer.parseInt(waitinstocknum.trim());
						// 调用处用removeAll剔除已收货的行，所以返回传入的同一批对象
						messageres.obj = rows;
					} else if ("0210".equals(rc)) {
						List<CountGoodsInfo> received = new ArrayList<CountGoodsInfo>();
						for (CountGoodsInfo info : rows) {
							// Matching is exact string equality on the id text, so "101" and "
							// 101" differ. A row with a null id never matches, because every
							// collected id is a string.
							if (receivedIds.contains(info.getInstockdetailid())) {
								received.add(info);
							}
						}
						messageres.what = 19;
						// When no row matches, obj is null rather than an empty list, so what=19
						// handlers must check for null.
						messageres.obj = received.isEmpty() ? null : received;
					} else {
						// Any rc other than "0000" or "0210", including a missing rc, is reported
						// with rm, which may itself be null.
						messageres.what = 3;
						messageres.obj = rm;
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
