/*
 * Queries stock in two steps. getStockNum sends the filter to the count method and parses the
 * count in its own callback. getStockInfo then sends the same filter plus a limit to the query
 * method. The detail request rides on the parent's getStockInfo flow: the public method builds the
 * whole request into queryArg0 and calls the parent. The overridden call then replaces the
 * parent's arg0 and method name before sending. queryArg0 is cleared on use, so other parent
 * requests on this instance go out unchanged.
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
 * 库存查询：先查符合条件的库存条数（getInventoryCounts），再按条数查库存明细（getInventoryQuery）。
 * 库存明细的回复与 getStockinfo 相同，由父类 GetStockInfoServer 解析。
 */
public class GetInventoryQueryServer extends GetStockInfoServer {

	/** getStockInfo 的请求，在父类发出请求时替换 */
	private String queryArg0;

	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 查询条件：货主、库区、商品条码、库位条码、属性类型和属性值
	 */
	private static String queryParams(Context context, String clientID, String locationID, String goodsBarcode,
			String warehouseBarcode, String attrType, String attrValue) {
		// The returned text leaves <rt> unclosed so each caller can append its own trailing tags.
		// Every value goes through escapeXml, so a null becomes an empty tag and markup characters
		// are entity-encoded.
		StringBuilder arg0 = new StringBuilder();
		arg0.append("<rt><tid>123456789</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append("<clientid>").append(escapeXml(clientID)).append("</clientid>")
			.append("<waid>").append(escapeXml(locationID)).append("</waid>")
			.append("<cbarcode>").append(escapeXml(goodsBarcode)).append("</cbarcode>")
			.append("<wibarcode>").append(escapeXml(warehouseBarcode)).append("</wibarcode>")
			.append("<attrtype>").append(escapeXml(attrType)).append("</attrtype>")
			.append("<attrvalue>").append(escapeXml(attrValue)).append("</attrvalue>");
		return arg0.toString();
	}

	/**
	 * 库存数量查询
	 * 返回消息说明
	 * Message.what=0 ；成功，obj为库存条数文本（count）
	 * Message.what=3 ；obj为null表示商品条码不存在或非该仓库商品（rc不是0000）；obj不为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败
	 */
	public void getStockNum(final Context context, Handler handle, String clientID, String locationID,
			String goodsBarcode, String warehouseBarcode, String attrType, String attrValue) {
		Map<String, Object> params = new HashMap<String, Object>();
		String arg0 = queryParams(context, clientID, locationID, goodsBarcode, warehouseBarcode, attrType, attrValue) + "</rt>";
		// 日志中隐藏密码
		System.out.println("库存数量查询的请求XML为：" + arg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0);
		call(handle, params, Constants.NAMESPACE, Constants.GETINVENTORYCCOUNTS,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// If the base callback gives a non-zero what, the reply is reported as a server
				// error without reading the body.
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, count = null;
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("库存数量查询的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (xml.length() == 0) {
						messageres.what = 3;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					// The loop picks up rc and count wherever they appear in the reply; if a tag
					// repeats, the last one wins.
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							if ("rc".equals(parser.getName())) {
								rc = parser.nextText();
							} else if ("count".equals(parser.getName())) {
								count = parser.nextText();
							}
						}
						event = parser.next();
					}
					// rc "0000" with a count gives what=0. rc "0000" with no count tag is treated
					// as a parse failure. Any other rc, including a missing one, gives what=3 with
					// a null obj.
					if ("0000".equals(rc) && count != null) {
						messageres.what = 0;
						messageres.obj = count;
					} else if ("0000".equals(rc)) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.parsingError);
					} else {
						messageres.what = 3;
						messageres.obj = null;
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

	/**
	 * 库存明细查询，回复由父类解析
	 * Message.what=0 ；成功，obj为List&lt;GetStockInfo&gt;
	 * Message.what=3 ；服务器返回错误，obj为rm
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param limit 最多返回的条数（getStockNum查到的条数）
	 */
	public void getStockInfo(Context context, Handler handle, String clientID, String locationID,
			String goodsBarcode, String warehouseBarcode, String attrType, String attrValue, String limit) {
		// The limit is appended and </rt> closed here, so queryArg0 is complete before the parent
		// builds its own request; for example, limit "35" adds "<limit>35</limit></rt>".
		queryArg0 = queryParams(context, clientID, locationID, goodsBarcode, warehouseBarcode, attrType, attrValue)
				+ "<limit>" + escapeXml(limit) + "</limit></rt>";
		System.out.println("库存查询的请求XML为：" + queryArg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// goodsBarcode is passed only so the parent can run its usual request building; the arg0
		// it builds is replaced outright in call.
		getStockInfo(context, handle, goodsBarcode);
	}

	/**
	 * 父类组好 getStockinfo 请求后从这里发出：换成库存查询的方法名和请求
	 */
	@Override
	public void call(Handler handle, Map<String, Object> param, String namespace, String methodName,
			String weburl, CallBackForServer callBackForServer) {
		if (queryArg0 != null) {
			param.put("arg0", queryArg0);
			methodName = Constants.GETINVENTORYQUERY;
			queryArg0 = null;
		}
		super.call(handle, param, namespace, methodName, weburl, callBackForServer);
	}
}
