/*
 * Requests pick-order rows filtered by dispatch code, task id and send code from the warehouse
 * service's getJhOutstockByDis operation, and delivers them to the caller's Handler as SoapObject
 * rows in a Message. findTesksOrder writes the request XML with the stored credentials and cid.
 * The anonymous CallBackForServer reads rc, rm and the jhoutstocks block from the root's children,
 * then builds one row per element child. Several rc values map to distinct what codes, so the
 * Handler can tell those replies apart from a plain failure.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 待配货商品服务提供者
 */
public class GetOutstockByDisServer extends BaseServer {
	
	/**
	 * A null d_code or sendcode becomes an empty element, but t_id is concatenated directly, so a
	 * null task id is sent as the text "null".
	 */
	public void findTesksOrder(final Context context,Handler handle,String d_code,String t_id,String sendcode) {
		Log.i("GetOutstockByDisServer", "进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = new String("<rt><tid>20140318155513003</tid><uname>");
		// For example, d_code null, t_id "T1" and sendcode "S9" give
		// <dispatchcode></dispatchcode><taskid>T1</taskid><sendcode>S9</sendcode>; only user name
		// and password are HTML-escaped.
		argStr = argStr+TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))+"</uname><pwd>"+TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))+
				"</pwd><device>0</device><cid>"+LoginSetInfoUtil.getCid(context)+"</cid><dispatchcode>"+(d_code == null ? "" : d_code)+"</dispatchcode><taskid>"+t_id+
				"</taskid><sendcode>"+(sendcode == null ? "" : sendcode)+"</sendcode></rt>";
		// the password is masked before logging
		System.out.println("获取拣货订单列表的请求XML为："+argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The complete request document is the single arg0 parameter.
		params.put("arg0", argStr);
		// The endpoint comes from the stored "url" setting, and the raw reply comes back through
		// the callback below.
		call(handle, params, "http://warehouse.cxf.kcb.com/", "getJhOutstockByDis",
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {

					// The annotation only silences null-analysis warnings for the locals
					// initialised to null here.
					@SuppressWarnings("null")
					@Override
					public Message callback(Message message, Object result) {
						 // The base callback runs first, and its what value decides whether the
						 // reply is parsed at all.
						 Message messageres = new CallBackForServer().callback(message, result);
						 DocumentBuilderFactory factory = null;
						 DocumentBuilder builder = null;
						 InputStream is = null;
						 String rm = null;
						 int rc = 0;

						try {
							if (messageres.what == 0) {
								factory = javax.xml.parsers.DocumentBuilderFactory
										.newInstance();
								builder = factory.newDocumentBuilder();
								String str = result.toString();
								System.out.println("拣货订单列表查询返回getJhOutstockByIds" + str);
								is = new ByteArrayInputStream(str.getBytes("UTF-8"));
								Document dom = builder.parse(is);
								Element root = dom.getDocumentElement();
								NodeList items = root.getChildNodes();
								NodeList personItems = null;

								// Only the root's direct children are examined, in any order, and
								// text nodes between them match no branch.
								for (int j = 0; j < items.getLength(); j++) {
									Node personNode = items.item(j);
									String person = personNode.getNodeName();
									if (person.equals("rc")) {
										// A non-numeric rc throws NumberFormatException, which the
										// catch below reports as error_pull_xml.
										rc = Integer.parseInt(personNode
												.getFirstChild().getNodeValue());
									} else if (person.equals("rm")) {
										rm = personNode.getFirstChild()
												.getNodeValue();
										System.out.println("getJhOutstockById"
												+ rm);
									} else if (person.equals("jhoutstocks")) {
										personItems = personNode.getChildNodes();
									}

								}

								// rc stays 0 when the reply has no rc element, so a reply without
								// rc is also treated as success with what 19.
								if (rc == 0) {
									List<SoapObject> list = null;
									SoapObject person = null;
									Element personElement = null;
									messageres.what = 19;
									NodeList childPersonItems = null;
									Node childPersonNode = null;
									list = new ArrayList<SoapObject>();
									for (int j = 0; j < personItems.getLength(); j++) {
										// Non-element children such as whitespace are skipped, so
										// every SoapObject corresponds to one record element.
										if (personItems.item(j).getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										personElement = (Element) personItems
												.item(j);
										childPersonItems = personElement
												.getChildNodes();
										person = new SoapObject();
										for (int i = 0; i < childPersonItems
												.getLength(); i++) {
											childPersonNode = childPersonItems
													.item(i);
											String childPerson = childPersonNode
													.getNodeName();
											// Each recognised child becomes a property of the same
											// name in reply order; num, id, tousername,
											// dispatchcode, ordercode, taskid and flowstepcode are
											// read without an empty-element check.
											if (childPerson.equals("num")) {
												person.addProperty(
														"num",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("id")) {
												person.addProperty(
														"id",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("tousername")) {
												person.addProperty(
														"tousername",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("dispatchcode")) {
												person.addProperty(
														"dispatchcode",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("sendcode")) {
												// An empty sendcode element is simply left out of
												// the row instead of being added with no value.
												if (childPersonNode
														.getFirstChild() != null) {
													person.addProperty(
															"sendcode",
															childPersonNode
																	.getFirstChild()
																	.getNodeValue());
												}

											} else if (childPerson
													.equals("ordercode")) {
												person.addProperty(
														"ordercode",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("taskid")) {
												person.addProperty(
														"taskid",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("flowstepcode")) {
												person.addProperty(
														"flowstepcode",
														childPersonNode
																.getFirstChild()
																.getNodeValue());
											} else if (childPerson
													.equals("waveinfoid")) {
												// waveinfoid gets the same empty-element check as
												// sendcode.
												if (childPersonNode
														.getFirstChild() != null) {
													person.addProperty(
															"waveinfoid",
															childPersonNode
																	.getFirstChild()
																	.getNodeValue());
												}
											}
										}
										// The row is added even if none of its children matched,
										// so the list length equals the number of record elements.
										list.add(person);
									}
									messageres.obj = list;
								} else if(rc == 12){
									messageres.what = 18;
									messageres.obj = rm;
								}else if (rc ==10) {
									messageres.what = 16;
									messageres.obj = rm;
								}else {
									messageres.what = 3;
									messageres.obj = rm;
								}
							} else {
								// A failed transport result is reported with the error_server
								// string resource, and the reply is not parsed.
								messageres.what = 21;
								messageres.obj = context.getString(R.string.error_server);
							}
						} catch (Exception e) {
							// The exception is printed to standard output rather than as a stack
							// trace, and the Handler receives what 21 with the error_pull_xml
							// text.
							System.out.println("异常为:"+e);
							messageres.what = 21;
							messageres.obj = context.getString(R.string.error_pull_xml);
							System.out.println("请求返回数据错误！");
						} finally {
							// The byte stream exists only if parsing was reached, so it is closed
							// here on every path that created it.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}
}
