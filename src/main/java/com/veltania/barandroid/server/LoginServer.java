/*
 * Sends a login request made of the escaped user name and password, a fixed device value of 0 and
 * the given cid to the "login" operation at the stored url, then DOM-parses the reply. The
 * callback reads rc, rm, bqxl, username and any number of warehouseinfo elements from the root's
 * direct children. Each warehouseinfo becomes a SoapObject, and all of them are gathered into one
 * list. rc 0 gives what 17 with a map of user details, rc 100 gives 64, rc 101 gives 65, any other
 * rc gives 3 with rm, and transport or parse failures give 21.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 登录请求传输数据实现类
 * 
 */
public class LoginServer extends BaseServer {
	/**
	 * 通过用户名登录
	 * 
	 * @param handle
	 *            接收结果消息的Handler
	 * @param username
	 *            登陆用户名
	 * @param password
	 *            登陆密码
	 */
	public void LoginByUserName(final Context context,Handler handle, final String username, 
			final String password, final String cid) {
		// This copy of the password is what the success branch puts into the result map.
		final String password_ok = password;
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = new String("<rt><tid>123456789</tid><uname>");
		// The user name and password are escaped, but cid is concatenated as it is.
		argStr += escapeXml(username) + "</uname><pwd>" + escapeXml(password)
				+ "</pwd><device>0</device><cid>" + cid + "</cid></rt>";
		params.put("arg0", argStr);
		// 打印时隐藏密码
		System.out.println("登陆的请求参数为："+argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		/** 调用接口及参数设置 */
		call(handle, params, "http://warehouse.cxf.example/", "login",
				LoginSetInfoUtil.getSharedP(context, "url"),new CallBackForServer() {
					public Message callback(Message message, Object result) {
						Message messageres = new CallBackForServer().callback(message, result);
						InputStream inStream = null;
						String rm = null;
						// These defaults are what the success map carries when the reply has no
						// bqxl or username element.
						String bqxl = "false";
						String accountName = "";
						// The map becomes the message object only when rc is 0; on every other
						// outcome it is discarded.
						Map<String, Object> userinfo = new HashMap<String, Object>();
						try {
							if (0 != messageres.what) {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.ServerError);
								return messageres;
							}
							/** 响应参数转换为xml，并进行解析 */
							DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							String xml = result.toString();
							System.out.println("登陆的相应参数为："+xml);
							// The text is encoded as UTF-8 bytes so that the bytes match the
							// encoding the parser reads.
							inStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
							Element rootElement = db.parse(inStream).getDocumentElement();
							// 获得所有子节点
							NodeList properties = rootElement.getChildNodes();
							// rc defaults to 0, so a reply with no rc element is treated as a
							// successful login and gives what 17.
							int rc = 0;
							List<SoapObject> objList = new ArrayList<SoapObject>();
							// Only the root's direct children are examined; whitespace text nodes
							// are named "#text" and match none of the branches.
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String nodeName = property.getNodeName();
								// 获取返回码
								if (nodeName.equals("rc"))
									rc = Integer.parseInt(property
											.getFirstChild().getNodeValue());
								else if (nodeName.equals("rm"))
									rm = property.getFirstChild().getNodeValue();
								else if(nodeName.equals("bqxl")){//获取bqxl标识
									bqxl = property.getFirstChild()
											.getNodeValue();
								} 
								else if(nodeName.equals("username")){//获取账号名
									accountName = property.getFirstChild()
											.getNodeValue();
								}
								else if (nodeName.equals("warehouseinfo")) {
									// Each warehouseinfo yields one SoapObject. A missing
									// sub-element adds no property, while an empty one is stored
									// as "".
									NodeList warehouseinfo = property
											.getChildNodes();
									if (warehouseinfo != null) {
										SoapObject obj = new SoapObject();
										for (int i = 0; i < warehouseinfo
												.getLength(); i++) {
											Node n = warehouseinfo.item(i);
											String nodename = n.getNodeName();
											if (nodename.equals("warehouseid")) {
												if (n.getFirstChild() == null) {
													obj.addProperty("warehouseid","");
												} else {
													obj.addProperty("warehouseid",n.getFirstChild().getNodeValue());
												}
											} else if (nodename.equals("whname")) {
												if (n.getFirstChild() == null) {
													obj.addProperty("whname","");
												} else {
													obj.addProperty("whname",n.getFirstChild().getNodeValue());
												}
											} else if (nodename.equals("staffid")) {
												if (n.getFirstChild() == null) {
													obj.addProperty("staffid","");
												} else {
													obj.addProperty("staffid",n.getFirstChild().getNodeValue());
												}
											} else if (nodename.equals("isdefault")) {
												if (n.getFirstChild() == null) {
													obj.addProperty("isdefault","");
												} else {
													obj.addProperty("isdefault",n.getFirstChild().getNodeValue());
												}
											}
										}
										// All warehouseinfo objects share one list, and putting it
										// again only re-maps the same key. With no warehouseinfo
										// element, the map has no objList entry at all.
										objList.add(obj);
										userinfo.put("objList", objList);
									}
								}
							}
							if (rc == 0) {// 当返回码为0时，表示登陆成功
								messageres.what = 17;
								userinfo.put("password", password_ok);
								userinfo.put("cid",cid);
								userinfo.put("bqxl",bqxl);
								userinfo.put("accountName",accountName);
								messageres.obj = userinfo;
							} else if(rc == 100){//返回码为100
								// Codes 100 and 101 show the same string but stay apart through
								// their what values, 64 and 65.
								messageres.what = 64;
								messageres.obj = context.getResources().getString(R.string.LOGIN_FAIL_WRONG_NAME);
								Log.i("login", (String) messageres.obj);
								System.out.println(rc + "返回码");
							}else if (rc == 101) {//返回码为101
								messageres.what = 65;
								messageres.obj = context.getResources().getString(R.string.LOGIN_FAIL_WRONG_NAME);
								Log.i("login", (String) messageres.obj);  
							}  else {
								// Any other code passes the server's rm text through, which is
								// null if the reply had no rm element.
								messageres.what = 3;
								messageres.obj = rm;
								Log.i("login", (String) messageres.obj);  
								}
						} catch (Exception e) {
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							if (null != inStream) {
								try {
									inStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}

	/**
	 * The ampersand is replaced first so that the entities added by the later replacements are not
	 * escaped a second time; for example "a<b&c" becomes "a&lt;b&amp;c". A null input returns
	 * null, which the concatenation then writes as "null".
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
