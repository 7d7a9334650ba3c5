/*
 * Requests the receipt detail rows for one waybill code from a SOAP warehouse service and turns
 * the XML reply into a Handler message. FindByfromcode builds an XML argument from the stored
 * login and warehouse settings plus the code, then hands it to the inherited call together with a
 * callback. The callback parses the returned XML string into one SoapObject per detail element. It
 * reports its outcome through Message.what: 19 with the list on success, 25 with a text when a
 * required field is empty, 3 with the server's rm text when rc is not zero, and 21 with a resource
 * string on a call or parse error.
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
 * 收货商品信息获取
 * 
 * @param context
 * @param fromcode
 *            运单单号
 * @param handle
 *            接收消息的Handler
 */
public class GoodsReceiptDetailServer extends BaseServer {
	/**
	 * Nothing is returned; the outcome arrives on handle as the Message built by the callback, so
	 * callers must check what before casting obj, which is a List<SoapObject> only for code 19.
	 */
	public void FindByfromcode(final Context context, String fromcode,
			final Handler handle) {
		Log.i("GoodsReceiptDetailServer", "进来了");

		// The whole request travels as a single string parameter named arg0 in this map.
		Map<String, Object> params = new HashMap<String, Object>();
		// The tid value is a fixed literal sent unchanged on every request; the remaining elements
		// are appended below.
		String argStr = new String("<rt><tid>20140318155513001</tid><uname>");
		// User name and password pass through htmlEncode so that characters such as < or & in them
		// cannot close the surrounding element early; device is always sent as 0.
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))
				+ "</uname><pwd>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd><device>0</device><cid>"
				+ LoginSetInfoUtil.getCid(context)
				+ "</cid><warehouseid>"
				+ LoginSetInfoUtil.getSharedP(context, "warehouseid")
				+ "</warehouseid><fromcode>" + fromcode + "</fromcode></rt>";

		// 日志中隐藏密码
		System.out.println("获取收货商品列表的请求XML为："
				+ argStr.replaceAll("<pwd>[\\s\\S]*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr);
		// Passes the handler, the parameter map, the service namespace, the operation name
		// getInstockDetail and the endpoint stored under the url setting to the inherited call;
		// the callback below shapes the message that results.
		call(handle, params, "http://warehouse.cxf.example/",
				"getInstockDetail",
				LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					@Override
					public Message callback(Message message, Object result) {
						// Starts from the message produced by the base callback, whose what
						// decides whether the call itself counts as failed.
						Message messageres = super.callback(message, result);
						InputStream is = null;
						String rm = null;

						try {
							// Any non-zero status is mapped to 21 with the ServerError text, and
							// parsing is skipped entirely.
							if (messageres.what != 0) {
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
								return messageres;
							}
							DocumentBuilder builder = DocumentBuilderFactory
									.newInstance().newDocumentBuilder();
							// The raw reply is logged, then reparsed from its UTF-8 bytes into a
							// DOM tree.
							String str = result.toString().toString();
							System.out.println("GoodsReceiptDetailServer" + str);
							is = new ByteArrayInputStream(str.getBytes("UTF-8"));
							Document document = builder.parse(is);
							Element rootElement = document.getDocumentElement();
							// Only direct children of the root are scanned: rc is the status
							// number, rm the server's message and instockdetails the container of
							// detail rows; other names are ignored, and rc stays 0 if no rc
							// element appears.
							NodeList properties = rootElement.getChildNodes();
							int rc = 0;
							NodeList instockdetails = null;
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String nodeName = property.getNodeName();
								if (nodeName.equals("rc")) {
									// A non-numeric rc throws NumberFormatException, which the
									// catch below reports as a parse error (21).
									rc = Integer.parseInt(property
											.getFirstChild().getNodeValue());
								} else if (nodeName.equals("rm")) {
									rm = property.getFirstChild()
											.getNodeValue();
									System.out.println("getInstockDetail" + rm);
								} else if (nodeName.equals("instockdetails")) {
									instockdetails = property.getChildNodes();
								}
							}
							// For example, a reply with rc 0 and an instockdetails block takes
							// this branch, while rc 5 with an rm text becomes what 3 carrying that
							// text.
							if (0 == rc) {
								// data_null records whether any row had an empty required field;
								// what is set to 19 first and only ever moves to 25 afterwards,
								// never back.
								boolean data_null = false;
								messageres.what = 19;
								List<SoapObject> objList = new ArrayList<SoapObject>();
								for (int j = 0; j < instockdetails.getLength(); j++) {
									// Whitespace text nodes between row elements are skipped, so
									// only element rows become SoapObjects.
									if (instockdetails.item(j).getNodeType() != Node.ELEMENT_NODE) {
										continue;
									}
									Element personElement = (Element) instockdetails
											.item(j);
									NodeList childNodes = personElement
											.getChildNodes();
									SoapObject soapObject = new SoapObject();
									// Each recognised child adds a property only when it has text;
									// an element written as <gname/> has no child node and so
									// counts as empty. Unrecognised child names are ignored.
									for (int i = 0; i < childNodes.getLength(); i++) {
										Node property = childNodes.item(i);
										String nodeName = property
												.getNodeName();
										// Required field: an empty outerid sets the error text and
										// code 25, then breaks out of this row's field loop, so
										// later fields of the same row are not read. The other
										// required fields below follow the same pattern.
										if (nodeName.equals("outerid")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"outerid",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "商家编码为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("pres")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"pres",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "商品规格为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("cbarcode")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"cbarcode",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "商品条码为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("planamount")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"planamount",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "预计到货总数为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("waitamount")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"waitamount",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "待收货数为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("waittxj")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"waittxj",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "换算数量为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("param1")) {
											// param1 through param8 are optional: an empty one is
											// simply omitted from the SoapObject and raises no
											// error.
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param1",
																property.getFirstChild()
																		.getNodeValue());
											}

										} else if (nodeName.equals("param2")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param2",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("param3")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param3",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("param4")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param4",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("param5")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param5",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("param6")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param6",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("param7")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param7",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("param8")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"param8",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("gname")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"gname",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "商品名称为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("goodsid")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"goodsid",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "商品id为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("stockstatus")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"stockstatus",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "商品状态为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName.equals("inserial")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"inserial",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "序列号管控状态为空,不能进行收货！";
												messageres.what = 25;
												break;

											}
										} else if (nodeName.equals("instockid")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"instockid",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "入库单id为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName
												.equals("instockdetailid")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"instockdetailid",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "入库单明细id为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName
												.equals("instockrule")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"instockrule",
																property.getFirstChild()
																		.getNodeValue());
											} else {
												data_null = true;
												rm = "上架规则为空,不能进行收货！";
												messageres.what = 25;
												break;
											}
										} else if (nodeName
												.equals("recomedwhitem")) {
											// recomedwhitem, clientid and the three industryattr
											// fields are optional in the same way as the param
											// fields.
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"recomedwhitem",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName.equals("clientid")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"clientid",
																property.getFirstChild()
																		.getNodeValue());
											}

										} else if (nodeName
												.equals("industryattr1")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"industryattr1",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName
												.equals("industryattr2")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"industryattr2",
																property.getFirstChild()
																		.getNodeValue());
											}
										} else if (nodeName
												.equals("industryattr3")) {
											if (property.hasChildNodes()) {
												soapObject
														.addProperty(
																"industryattr3",
																property.getFirstChild()
																		.getNodeValue());
											}
										}
									}
									// The row is added even when a break cut it short, but the
									// list is discarded below if any row was flagged.
									objList.add(soapObject);
								}
								// When several rows have empty required fields, rm holds the text
								// of the last one found, because each flag overwrites it. Example:
								// row 1 missing gname and row 3 missing goodsid leaves rm as the
								// goods id text and what as 25.
								if (data_null) {
									messageres.obj = rm;

								} else {
									messageres.obj = objList;
								}
							} else {
								// Non-zero rc: obj is whatever rm text the server sent, or null if
								// the reply had no rm element.
								messageres.what = 3;
								messageres.obj = rm;

							}
						} catch (Exception e) {
							// Any exception while building the parser or walking the tree,
							// including a malformed reply, is reported as 21 with the parsingError
							// text, replacing any code set earlier.
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(
									R.string.parsingError);
						} finally {
							// The stream is closed on every path, including the early return after
							// a failed call, where it is still null.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// This message, as modified above, is what reaches handle.
						return messageres;
					}

				});
	}

}
