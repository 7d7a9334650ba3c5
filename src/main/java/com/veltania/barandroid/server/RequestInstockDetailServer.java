/*
 * Requests one page of instock orders waiting to be received. The page can be filtered by instock
 * type and, optionally, by client. Both public methods go through request, which maps the
 * on-screen type label to a type code, builds the envelope with a fixed page size, and sends it.
 * Reply parsing is delegated to RequestClientInfoServer.pullItems with the item tag instock. rc
 * 0400 is treated as "nothing pending" and kept apart from other server errors.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 分页获取待收货的入库单列表：按入库类型，可再按货主
 */
public class RequestInstockDetailServer extends BaseServer {

	/** 每页条数，与调用处的分页一致 */
	private static final int LIMIT = 15;
	/**
	 * These names fix which child elements of each instock item are kept, and the property order
	 * of each SoapObject.
	 */
	private static final String[] FIELDS = { "fromcode", "instockid", "gnum", "name", "clientid", "firststatus", "laststatus" };

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * @param start 从第几条开始
	 * @param typeLabel 界面上的入库类型文字（全部/采购入库/退货入库）
	 */
	public void requestInstock(Context context, Handler handle, int start, String typeLabel) {
		// An empty condition means no clientid element is sent, so the list is not filtered by
		// client.
		request(context, handle, start, typeLabel, "");
	}

	/**
	 * @param clientID 货主id，"all"为全部货主
	 */
	public void requestInstockByUserName(Context context, Handler handle, int start, String typeLabel, String clientID) {
		// The client id is escaped here because request appends the condition as it is.
		request(context, handle, start, typeLabel, "<clientid>" + escapeXml(clientID) + "</clientid>");
	}

	/**
	 * 界面上的入库类型文字转为类型代码：all 全部，purchase 采购入库，return 退货入库
	 */
	private static String instockType(Context context, String typeLabel) {
		// The label is compared with the app's string resources, so it must match the localized
		// text exactly. Any other label, including null or the "all" text, falls through to "all".
		if (context.getString(R.string.purchase_instock_type).equals(typeLabel)) {
			return "purchase";
		} else if (context.getString(R.string.return_instock_type).equals(typeLabel)) {
			return "return";
		}
		return "all";
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；成功，obj为List&lt;SoapObject&gt;，属性为FIELDS
	 * Message.what=6 ；无待收货入库单（rc 0400），obj为rm（不为null）
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败（obj不为null）
	 */
	private void request(final Context context, Handler handle, int start, String typeLabel, String condition) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		arg0.append("<rt><tid>123456789</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append("<instocktype>").append(instockType(context, typeLabel)).append("</instocktype>")
			.append(condition)
			.append("<first>").append(start).append("</first>")
			.append("<limit>").append(LIMIT).append("</limit>")
			.append("</rt>");
		// 日志中隐藏密码
		System.out.println("获取入库单列表的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.REQUESTINSTOCKDETAIL,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				List<SoapObject> list = new ArrayList<SoapObject>();
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("获取入库单列表的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (xml.length() == 0) {
						messageres.what = 3;
						messageres.obj = null;
						return messageres;
					}
					// With the instock item tag and FIELDS, each item becomes a SoapObject with
					// seven properties, using "" for any element that is absent.
					String[] rcRm = RequestClientInfoServer.pullItems(xml, "instock", FIELDS, list);
					String rc = rcRm[0], rm = rcRm[1];
					if ("0000".equals(rc)) {
						messageres.what = 0;
						messageres.obj = list;
					} else if ("0400".equals(rc)) {
						messageres.what = 6;
						messageres.obj = rm == null ? "" : rm;
					} else {
						messageres.what = 3;
						// Any other rc, including none, gives 3 with rm, which may be null.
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
}
