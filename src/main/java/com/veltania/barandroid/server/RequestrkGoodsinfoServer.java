/*
 * Asks the warehouse web service for the goods lines of one inbound document and turns the reply
 * into a list. requestrkGoodsinfo builds the request XML from the stored login settings and the
 * given fromcode, then hands it to BaseServer.call as operation getInstockDetail, together with a
 * callback that parses the returned XML. The callback builds one SoapObject per detail element and
 * reports the outcome in the Message's what and obj fields: 0 with the list, 6 or 3 with the
 * server text, and 21 with a localized error string. The parse steps pass their intermediate state
 * through instance fields rather than locals.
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
 * 获取入库单的商品列表的服务
 */
public class RequestrkGoodsinfoServer  extends BaseServer {
	/**
	 * Text of the rm element from the parsed reply; it becomes obj for every non-zero result code.
	 */
	private String resultMessage = null;
	/**
	 * Stream over the reply bytes, kept as a field so the finally block can close it whether
	 * parsing succeeded or threw.
	 */
	private InputStream is = null;
	private DocumentBuilder builder = null;
	private Document doc = null;
	/**
	 * Child nodes of the instockdetails element; null until a reply containing that element has
	 * been parsed, and while null the result goes to the error branches.
	 */
	private NodeList instocksProperties = null;

	
	/**
	 * Returns as soon as the call is queued; the result reaches handler later through the callback
	 * below. The user name and password are HTML-escaped, the other values are inserted as given,
	 * and String.valueOf turns a missing name or password into the text null.
	 */
	public void requestrkGoodsinfo(final Context context,
			Handler handler,String fromcode) {
		Log.i("RequestrkGoodsinfoServer", "进来了");
		// 将参数传递给执行远程调用代码的函数
		Map<String, Object> params = new HashMap<String, Object>();

		// 构造请求XML
		String argStr = new String(
				"<rt><tid>20140318155513001</tid><uname>")
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))
				+ "</uname><pwd>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd><cid>"
				+ LoginSetInfoUtil.getCid(context)
				+ "</cid><warehouseid>"
				+ LoginSetInfoUtil.getSharedP(context, "warehouseid")
				+ "</warehouseid><fromcode>"
				+ fromcode 
				+ "</fromcode></rt>";
		
		// 输出时隐藏密码
		System.out.println("入库单中商品信息的请求XML为："
				+ argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The whole request document travels as a single string parameter named arg0.
		params.put("arg0", argStr);

		// 填写 webservice的命名空间，以及客户端要调用的服务
		call(handler, params, "http://warehouse.cxf.kcb.com/",
				"getInstockDetail",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
					@Override
					public Message callback(Message message, Object result) {

						// The base callback classifies the raw call result first; the payload is
						// parsed only when it leaves what at 0, and otherwise the reply is
						// reported as a server error (21).
						Message messageres = new CallBackForServer().callback(message, result);
						try {

							if (messageres.what == 0) {
							
								DocumentBuilderFactory factory = DocumentBuilderFactory
										.newInstance();
								builder = factory.newDocumentBuilder();
								// The string form of the SOAP result is parsed as an XML document,
								// encoded to UTF-8 bytes for the DOM parser.
								String str = result.toString();
								System.out.println("入库单中商品信息的响应XML为："+str);
								is = new ByteArrayInputStream(str
										.getBytes("UTF-8"));
								doc = builder.parse(is);
								Element rootElement = (Element) doc
										.getDocumentElement();
								// The root's direct children include whitespace text nodes named
								// #text; they match none of the branches below, so they are
								// ignored without a type check.
								NodeList properties = rootElement
										.getChildNodes();
								// Starts at 0, so a reply that has no rc element but does have
								// instockdetails is still treated as success.
								int res=0;
								for (int j = 0; j < properties.getLength(); j++) {

									Node property = properties.item(j);
									String nodeName = property.getNodeName();
									if (nodeName.equals("rc")) {
										// rc must be numeric text: "0000" parses to 0 and "2100"
										// to 2100. Non-numeric text throws NumberFormatException,
										// and an empty rc has no first child and throws
										// NullPointerException; both end in the parsing-error
										// branch (21).
										res = Integer.parseInt(property
												.getFirstChild().getNodeValue());
									} else if (nodeName.equals("rm")) {
										resultMessage = property
												.getFirstChild().getNodeValue();
									} else if (nodeName.equals("instockdetails")) {
										instocksProperties = property
												.getChildNodes();
									}

								}
								// Success needs both rc equal to 0 and an instockdetails element;
								// rc 2100 maps to what 6, and any other rc to what 3, each
								// carrying the rm text.
								if (res == 0 && instocksProperties != null) {
									messageres.what = 0;
									// Each element child of instockdetails becomes one SoapObject,
									// added in document order.
									List<SoapObject> objList = new ArrayList<SoapObject>();
									for (int j = 0; j < instocksProperties
											.getLength(); j++) {

										// Skips whitespace and other non-element nodes between
										// detail elements, so the Element cast below only sees
										// elements.
										if (instocksProperties.item(j).getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										Element personElement = (Element) instocksProperties
												.item(j);
										NodeList childNodes = personElement
												.getChildNodes();
										// Properties are added only for the tag names listed
										// below, under the same names; unknown tags are dropped,
										// and a tag that appears twice adds two properties with
										// the same name.
										SoapObject obj = new SoapObject();
										for (int i = 0; i < childNodes
												.getLength(); i++) {

											Node property = childNodes.item(i);
											String nodeName = property
													.getNodeName();

											// Every branch follows the same pattern: an empty
											// element yields "", otherwise the first child's text.
											// For example, <outerid/> gives "" and
											// <outerid>A1</outerid> gives "A1".
											if (nodeName.equals("outerid")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("outerid",
															"");
												} else {
													// Only the first child node is read, so text that
													// the parser splits, for example around a CDATA
													// section or a comment, keeps just its first piece.
													obj.addProperty(
															"outerid",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName.equals("pres")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("pres", "");
												} else {
													obj.addProperty(
															"pres",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("cbarcode")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("cbarcode",
															"");
												} else {
													obj.addProperty(
															"cbarcode",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("planamount")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"planamount", "");
												} else {
													obj.addProperty(
															"planamount",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("waitamount")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"waitamount", "");
												} else {
													obj.addProperty(
															"waitamount",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("waittxj")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("waittxj",
															"");
												} else {
													obj.addProperty("waittxj",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param1")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param1", "");
												} else {
													obj.addProperty("param1",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param2")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param2", "");
												} else {
													obj.addProperty("param2",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param3")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param3", "");
												} else {
													obj.addProperty("param3",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param4")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param4", "");
												} else {
													obj.addProperty("param4",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param5")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param5", "");
												} else {
													obj.addProperty("param5",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param6")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param6", "");
												} else {
													obj.addProperty("param6",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param7")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param7", "");
												} else {
													obj.addProperty("param7",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("param8")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("param8", "");
												} else {
													obj.addProperty("param8",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute1")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute1", "");
												} else {
													obj.addProperty(
															"attribute1",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute2")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute2", "");
												} else {
													obj.addProperty(
															"attribute2",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute3")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute3", "");
												} else {
													obj.addProperty(
															"attribute3",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute4")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute4", "");
												} else {
													obj.addProperty(
															"attribute4",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute5")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute5", "");
												} else {
													obj.addProperty(
															"attribute5",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute6")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute6", "");
												} else {
													obj.addProperty(
															"attribute6",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute7")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute7", "");
												} else {
													obj.addProperty(
															"attribute7",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attribute8")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attribute8", "");
												} else {
													obj.addProperty(
															"attribute8",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("gname")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("gname",
															"");
												} else {
													obj.addProperty("gname",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("goodsid")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("goodsid",
															"");
												} else {
													obj.addProperty("goodsid",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("stockstatus")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"stockstatus", "");
												} else {
													obj.addProperty(
															"stockstatus",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("inserial")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("inserial",
															"");
												} else {
													obj.addProperty("inserial",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("instockid")) {
												if (property.getFirstChild() == null) {
													obj.addProperty("instockid",
															"");
												} else {
													obj.addProperty(
															"instockid",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("instockdetailid")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"instockdetailid",
															"");
												} else {
													obj.addProperty(
															"instockdetailid",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("instockrule")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"instockrule", "");
												} else {
													obj.addProperty(
															"instockrule",
															property.getFirstChild()
																	.getNodeValue());
												}
											} else if (nodeName
													.equals("attrtemplateid")) {
												if (property.getFirstChild() == null) {
													obj.addProperty(
															"attrtemplateid",
															"");
												} else {
													obj.addProperty(
															"attrtemplateid",
															property.getFirstChild()
																	.getNodeValue());
												}
											}

										}

										// The list is re-assigned to obj on every pass; when
										// instockdetails has no element children, obj keeps
										// whatever the base callback put there.
										objList.add(obj);
										messageres.obj = objList;
									}

								} else if (res==2100) {
									// 2100 is the one result code given its own what value (6), so
									// the receiver can tell it apart from other rejections (3).
									messageres.what = 6;
									messageres.obj = resultMessage;
								}else{
									messageres.what = 3;
									messageres.obj = resultMessage;
								}
								
							} else {
								// Reached when the base callback reports a failed call; obj
								// becomes the localized ServerError string.
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
							}

						} catch (Exception e) {
							// Any exception during parsing ends here, such as malformed XML, a
							// non-numeric or empty rc, or an empty rm, and is reported as what 21
							// with the parsingError string.
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources()
									.getString(R.string.parsingError);
						} finally {
							// Runs on success, on rejection and after an exception; a failure
							// while closing is only printed.
							if (is != null) {
								try {
									is.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						return message;
					}
				});
	}
}
