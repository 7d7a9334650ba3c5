/*
 * Looks up inbound stock records by a source code through a SOAP service and converts the XML
 * reply into a Map for the caller. selectInstocksFromcode builds the request and hands it to the
 * inherited call along with an anonymous callback. The callback first reads the direct children of
 * the root element, picking out rc, rm, clientid, clientname, total and the instocks list. If rc
 * is 0 and both client fields are non-empty, it walks instocks and turns each element into a
 * SoapObject. On success the Map holds clientid, clientname, total and that list under instocks;
 * the failure codes 3 and 21 carry the same kinds of text as the other services.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckInstockFromcodeServer extends BaseServer{
	/**
	 * Set only when a reply contains an instocks element. The value stays on this object between
	 * calls, so a reply without instocks reuses the list from an earlier call. If no reply on this
	 * object has had instocks, the loop below throws and the catch reports what 21.
	 */
	private NodeList instocksProperties = null; 
	
	public void selectInstocksFromcode(final Context context, Handler handler, String fromcode) {
		Map<String,Object> parames = new HashMap<String,Object>();
		StringBuilder argStr = new StringBuilder();
		argStr.append("<rt><tid>123456789</tid>").append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))))
		.append("</uname>").append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>").
		append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>").append("<fromcode>")
		.append(fromcode).append("</fromcode></rt>");
		// 日志中隐藏密码
		System.out.println("查询入库单请求XML为：" + argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		parames.put("arg0", argStr.toString());
		call(handler, parames, "http://soap.service.example/", "checkInstockFromcode", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			@Override
			public Message callback(Message message, Object result) {
				Message messageres=(new CallBackForServer()).callback(message, result);
					// These locals are declared per callback, so values from one reply do not leak
					// into the next, unlike instocksProperties.
					String resultMessage=null;
					String clientid=null;
					String clientname=null;
					String total = null;
					InputStream is = null;
					try {
						if (messageres.what == 0) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							String str = result.toString();
							System.out.println("确认移入库位响应XML为："+str);
							ByteArrayInputStream byIn = new ByteArrayInputStream(str.getBytes("UTF-8"));
							is=byIn;
							Document document = builder.parse(byIn);
							Element rootElement = document.getDocumentElement();
							NodeList properties = rootElement.getChildNodes();
							// Defaults to 0, so a reply with no rc element is treated as success.
							int res=0;
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String nodeName = property.getNodeName();
								if (nodeName.equals("rc")) {
									res=Integer.parseInt(property.getFirstChild().getNodeValue());
								} else if (nodeName.equals("rm")) {
									resultMessage=property.getFirstChild().getNodeValue();
								} else if (nodeName.equals("clientid")) {
									clientid=property.getFirstChild().getNodeValue();
								}else if (nodeName.equals("clientname")) {
									clientname=property.getFirstChild().getNodeValue();
								}else if (nodeName.equals("total")) {
									total=property.getFirstChild().getNodeValue();
								} else if (nodeName.equals("instocks")) {
									instocksProperties=property.getChildNodes();
								}
							}
							if (res==0) {
								List<SoapObject> objList=new ArrayList<SoapObject>();
								// If clientid or clientname is absent, the variable is still null
								// here. Calling isEmpty on it then throws, and the catch reports
								// what 21 instead of taking this branch.
								if (clientid.isEmpty() || clientname.isEmpty()) {
									messageres.what=3;
									messageres.obj="服务器返回数据错误";
								} else {
									Map<String, Object> map=new HashMap<String, Object>();
									map.put("clientid", clientid);
									map.put("clientname", clientname);
									// total stays null when the reply has no total element.
									// HashMap accepts the null value.
									map.put("total", total);
									for (int j = 0; j < instocksProperties.getLength(); j++) {
										NodeList childNodes = null;
										SoapObject obj = null;
										// The child list also contains whitespace text nodes
										// between instock elements. Only element nodes become
										// records.
										if (instocksProperties.item(j).getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										Element personElement = (Element) instocksProperties
												.item(j);
										childNodes = personElement.getChildNodes();
										obj = new SoapObject();
										// Each recognised child name becomes one property, in the
										// order it appears in the XML. An empty element is stored
										// as "" instead of throwing. Child names not listed here
										// are ignored. For example,
										// <instock><gnum>5</gnum><name/></instock> yields gnum=5
										// and name="".
										for (int i = 0; i < childNodes.getLength(); i++) {
											Node property = childNodes.item(i);
											String nodeName = property.getNodeName();

											if (nodeName.equals("fromcode")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("fromcode", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("fromcode", "");
												}
											}
											if (nodeName.equals("instockid")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("instockid", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("instockid", "");
												}
											}
											if (nodeName.equals("gnum")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("gnum", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("gnum", "");
												}
											}
											if (nodeName.equals("name")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("name", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("name", "");
												}
											}
											if (nodeName.equals("clientid")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("clientid", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("clientid", "");
												}
											}
											if (nodeName.equals("firststatus")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("firststatus", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("firststatus", "");
												}
											}
											if (nodeName.equals("laststatus")) {
												if (property.getFirstChild() != null) {
													obj.addProperty("laststatus", property.getFirstChild().getNodeValue());
												}else {
													obj.addProperty("laststatus", "");
												}
											}
										}
										// A record is added even when none of its children
										// matched, giving a SoapObject with no properties.
										objList.add(obj);
									}
									map.put("instocks", objList);
									// This what 0 replaces the base callback's 0 with a result
									// whose obj is the assembled Map.
									messageres.what=0;
									messageres.obj=map;
								}
							} else {
								messageres.what=3;
								messageres.obj=resultMessage;
							}
						} else {
							messageres.what=21;
							messageres.obj=context.getResources().getString(R.string.ServerError);
						}
					} catch (Exception e) {
						e.printStackTrace();
						messageres.what=21;
						messageres.obj=context.getResources().getString(R.string.parsingError);
					}finally {
						if (is!= null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				return messageres;
			}});
	}

}
