/*
 * Fetches a page of lines from one inbound order by reusing the parent's single-line request. The
 * public method puts the client and paging tags in listParams and calls the parent with an empty
 * barcode. The overridden call then splices those tags into the finished request and swaps the
 * method name before sending. Because listParams carries state from the public method to call, the
 * two must run in that order on the same instance.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Map;

/**
 * 分页获取一张入库单的商品明细。
 * 请求在 getInstockShopMessage 的基础上（条码字段为空）加上货主和分页，
 * 回复格式与 getInstockShopMessage 相同，由父类解析：
 * Message.what=19 ；成功，obj为ArrayList&lt;InstockDetail&gt;
 * Message.what=3 ；服务器返回错误，obj为rm
 * Message.what=21 ；解析失败
 */
public class GetInstockShopMessageListServer extends GetInstockShopMessageServer {
	private static final String GETINSTOCKSHOPMESSAGELIST = "getInstockShopMessageList";

	/** 本次请求追加的参数，在父类发出请求时插入 */
	private String listParams;

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * @param first 从第几条开始
	 * @param limit 每页条数
	 * @param fromcode 入库单号
	 * @param clientid 货主id
	 */
	public void getInstockShopMessageList(Context context, Handler handle, int first, int limit,
			String fromcode, String clientid) {
		listParams = "<clientid>" + escapeXml(clientid) + "</clientid>"
				+ "<first>" + first + "</first>"
				+ "<limit>" + limit + "</limit>";
		getInstockShopMessage(context, handle, fromcode, "", "cbarcode");
	}

	/**
	 * 父类组好请求后从这里发出：换成分页的方法名，并在</rt>前加上货主和分页参数
	 */
	@Override
	public void call(Handler handle, Map<String, Object> param, String namespace, String methodName,
			String weburl, CallBackForServer callBackForServer) {
		if (listParams != null) {
			String arg0 = String.valueOf(param.get("arg0"));
			// The tags go right before the last </rt>. For example, with client C, first 0 and
			// limit 20, "<rt>…</rt>" becomes
			// "<rt>…<clientid>C</clientid><first>0</first><limit>20</limit></rt>".
			param.put("arg0", arg0.substring(0, arg0.lastIndexOf("</rt>")) + listParams + "</rt>");
			methodName = GETINSTOCKSHOPMESSAGELIST;
			// Clearing the field means later requests from this instance, which have no list
			// params, pass through unchanged.
			listParams = null;
		}
		super.call(handle, param, namespace, methodName, weburl, callBackForServer);
	}
}
