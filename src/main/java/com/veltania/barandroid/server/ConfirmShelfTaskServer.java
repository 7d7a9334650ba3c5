/*
 * Sends one put-away confirmation for a task line. It builds an XML request from the logged-in
 * user's stored settings, the task line, the amount and the chosen unit, posts it through the
 * inherited call method, and turns the XML reply into a Handler message. The reply is read with a
 * pull parser that keeps only the rc and rm texts; rc "0000" means success, and every other code
 * is reported as a server error with rm as the text.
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
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.GetTaskdInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 确认上架(任务)：把一条上架任务明细的数量上架到扫描的库位
 */
public class ConfirmShelfTaskServer extends BaseServer {

	/**
	 * Turns null into an empty element body and otherwise escapes markup characters such as < and
	 * & with TextUtils.htmlEncode, so a value like A<B cannot break the request XML.
	 */
	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；上架成功，obj为rm
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param checkedInfo 上架的任务明细
	 * @param amount 上架数量（units.get(unitIndex)单位的数量）
	 * @param unitIndex 数量单位在units中的位置
	 * @param units 商品的单位列表
	 * @param whitemid 目标库位id
	 */
	public void getShelf(final Context context, Handler handle, GetTaskdInfo checkedInfo, String amount,
			int unitIndex, ArrayList<G_Unit> units, String whitemid) {
		Map<String, Object> params = new HashMap<String, Object>();
		String unitcode = "";
		// A null list or an index outside it sends an empty unit element instead of throwing; for
		// example, index 2 with a two-entry list gives <unit></unit>.
		if (units != null && unitIndex >= 0 && unitIndex < units.size()) {
			unitcode = units.get(unitIndex).getUnitcode();
		}
		StringBuilder arg0 = new StringBuilder();
		// This chain fixes the element order; every value except the constant tid passes through
		// escapeXml.
		arg0.append("<rt><tid>20140318155513001</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append("<taskdid>").append(escapeXml(checkedInfo.getTaskdid())).append("</taskdid>")
			.append("<goodsid>").append(escapeXml(checkedInfo.getGoodsid())).append("</goodsid>")
			.append("<cbarcode>").append(escapeXml(checkedInfo.getCbarcode())).append("</cbarcode>")
			.append("<amount>").append(escapeXml(amount)).append("</amount>")
			.append("<unit>").append(escapeXml(unitcode)).append("</unit>")
			.append("<whitemid>").append(escapeXml(whitemid)).append("</whitemid>")
			.append("</rt>");
		// 日志中隐藏密码
		System.out.println("确认上架的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.CONFIRMSHELFTASK,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null;
				try {
					// Any non-zero what from the base callback is reported as 21 before the reply
					// is read, so parsing only runs after a successful call.
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("确认上架的响应XML为：" + xml);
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
							// nextText moves the parser to the end tag of rc or rm, so the
							// following next call continues after that element; if rc appears
							// twice, the last one wins.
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
						// A missing rm is replaced with the generic server-error text, so a null
						// obj with what=3 can only mean the empty-reply case.
						messageres.obj = rm == null ? context.getResources().getString(R.string.ServerError) : rm;
					}
				} catch (Exception e) {
					// Malformed XML, an encoding failure or a null result (from result.toString())
					// all end here as what=21 with the parsing-error text.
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
