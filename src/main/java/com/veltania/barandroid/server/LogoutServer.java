/*
 * Sends a logout request shaped like the login one, with the escaped user name and password,
 * device 0 and the given cid, as the "loginout" operation, then reads rc and rm from the root's
 * direct children. rc 0 gives what 18 and any other rc gives 3, both carrying rm. A transport
 * failure gives 21 with the server-error string, and any parse exception gives 21 with the
 * parsing-error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 登出请求传输数据实现类
 * 
 */
public class LogoutServer extends BaseServer {
	/**
	 * 通过用户名登出账号
	 * 
	 * @param handle_main
	 *            接收结果消息的Handler
	 * @param username
	 *            登陆用户名
	 * @param password
	 *            登陆密码
	 */
	public void LogoutByUserName(final Context context,Handler handle_main, final String username, final String password,
			final String cid) {
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = new String("<rt><tid>123456789</tid><uname>");
		// Only the user name and password go through escapeXml; cid is inserted raw.
		argStr += escapeXml(username) + "</uname><pwd>" + escapeXml(password)
				+ "</pwd><device>0</device><cid>" + cid + "</cid></rt>";
		params.put("arg0", argStr);
		/** 调用接口及参数设置 */
		call(handle_main, params, "http://warehouse.cxf.example/", "loginout",
				LoginSetInfoUtil.getSharedP(context, "url"),new CallBackForServer() {
					public Message callback(Message message, Object result) {
						Message messageres = new CallBackForServer().callback(message, result);
						try {
							// rc starts at 0, so a reply without an rc element is reported as a
							// successful logout.
							int rc = 0;
							String rm = null;
							// 没有任何错误，只需处理逻辑即可
							if (0 == messageres.what) {
								/** 响应参数转换为xml，并进行解析 */
								DocumentBuilder db = DocumentBuilderFactory
										.newInstance().newDocumentBuilder();
								String xml = result.toString();
								InputStream inStream = new ByteArrayInputStream(
										xml.getBytes("UTF-8"));
								Element rootElement = db.parse(inStream)
										.getDocumentElement();
								// 获得所有子节点
								NodeList properties = rootElement
										.getChildNodes();
								// Only the root's direct children are checked, and the last rc or
								// rm found wins.
								for (int j = 0; j < properties.getLength(); j++) {
									Node property = properties.item(j);
									String nodeName = property.getNodeName();
									// 获取返回码
									if (nodeName.equals("rc"))
										rc = Integer.parseInt(property
												.getFirstChild().getNodeValue());
									else if (nodeName.equals("rm"))
										rm = property.getFirstChild()
												.getNodeValue();
								}
								if (rc == 0) {
									// 当返回码为0时，则表示登出成功
									messageres.what = 18;
									messageres.obj = rm;
									Log.i("LOGOUT", (String) messageres.obj);
								} else {
									messageres.what = 3;
									messageres.obj = rm;
									Log.i("LOGOUT", (String) messageres.obj);
								}
							} else {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.ServerError);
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
	 * This has the same encoding rules as the login version: the ampersand goes first and null is
	 * returned unchanged.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
