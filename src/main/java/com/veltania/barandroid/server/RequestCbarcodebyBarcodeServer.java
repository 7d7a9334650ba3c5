/*
 * Sends a lookup for one scanned barcode through the inherited call and turns the XML reply into a
 * Message. getCbarcodeInfo builds the request XML from the stored login settings and the barcode,
 * then passes a callback that first runs the plain CallBackForServer callback and parses obj only
 * when that result has what 0. A parsed reply becomes what 19 with a list of SoapObject, one per
 * goods element, or what 3 with the rm text when rc is not 0. Base failure or any exception gives
 * what 21 with a string resource. escapeXml keeps the inserted string values from breaking the
 * request markup.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据在库商品条码获取此库位上的全部属性商品信息（requestCbarcodebyBarcode）
 * 请求参数：tid、uname、pwd、cid、barcode
 * 返回：rc 返回码，rm 返回消息，taskname，taskid，
 * goodsinfos 下每个商品的 barcode、cbarcode、outerid、clientname、goodsname、goodsid、
 * param1-param8、unit、amount、stockstatus、propname、stockinfoid、clientid
 */
public class RequestCbarcodebyBarcodeServer extends BaseServer {

	private List<String> cbarcodeList = new ArrayList < String >() ;
	public void getCbarcodeInfo(final Context context, Handler handler, String fromcode) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The whole request is one XML string under rt, sent as the single parameter arg0; name,
		// password and barcode pass through escapeXml, so a value containing < or & keeps the
		// element structure intact.
		String argStr = new String("<rt><tid>123456789</tid><uname>");
		argStr += escapeXml(LoginSetInfoUtil.getName(context)) + "</uname><pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))
				+ "</pwd><cid>" + LoginSetInfoUtil.getCid(context) + "</cid><barcode>" + escapeXml(fromcode)
				+ "</barcode></rt>"; 
		System.out.println("获取此库位上的全部商品请求参数为：" + fromcode);
		params.put("arg0", argStr);
		// The service address comes from the stored url setting; the anonymous callback receives
		// the raw reply in obj and returns the Message to use.
		call(handler, params, "http://warehouse.cxf.vendor.example/", "requestCbarcodebyBarcode", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object obj) {
				// The plain CallBackForServer runs first, and its what value decides whether obj
				// is parsed at all.
				Message messageres = new CallBackForServer().callback(message,obj);
				InputStream in = null;
				try {
					if (messageres.what == 0) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try {
							// 禁止 DOCTYPE，防止外部实体注入
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
							// 解析器不支持该特性时保持默认设置
						}
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						// obj.toString() is the raw XML reply; it is logged, then encoded as UTF-8
						// bytes because DocumentBuilder.parse reads a stream here.
						String xmlName = obj.toString();
						System.out.println("RequestCbarcodebyBarcodeServer" + xmlName);
						in = new ByteArrayInputStream(xmlName.getBytes("UTF-8"));
						document = builder.parse(in);
						Element root = document.getDocumentElement();
						// Only direct children of the root are examined; whitespace text nodes are
						// named #text and match no branch, and a later duplicate element
						// overwrites an earlier one.
						NodeList list = root.getChildNodes();
						NodeList goodsinfos = null;
						String rm = null;
						// rc starts at 0, so a reply without an rc element takes the success
						// branch; a non-numeric rc makes parseInt throw, which ends in what 21
						// with parsingError.
						int rc = 0;
						String taskname = "" ;
						String taskid = "" ;
						for (int i = 0; i < list.getLength(); i++) {
							Node node = list.item(i);
							String nodename = node.getNodeName();
							if (nodename.equals("rc"))
								rc = Integer.parseInt(node.getFirstChild().getNodeValue());
							else if (nodename.equals("rm")) {
								rm = node.getFirstChild().getNodeValue();
								System.out.println("getCbarcodeInfo"+rm) ;
							} else if (nodename .equals("taskname"))
								taskname = node.getFirstChild().getNodeValue();
							else if (nodename .equals("taskid"))
								taskid = node.getFirstChild().getNodeValue();
							else if (nodename.equals("goodsinfos"))
								goodsinfos = node.getChildNodes();
						}
						if (rc == 0) {
							messageres.what = 19;
							List<SoapObject> mylist = new ArrayList<SoapObject>();
							for (int i = 0; i < goodsinfos.getLength(); i++) {
								// goodsinfos also holds whitespace text nodes between items; only
								// element children become entries, so two items separated by line
								// breaks still give a list of two.
								if (goodsinfos.item(i).getNodeType() != Node.ELEMENT_NODE)
									continue;
								Element subElement = (Element) goodsinfos.item(i);
								NodeList cList = subElement.getChildNodes();
								SoapObject goodssoap = new SoapObject();
								// Top-level taskname and taskid are copied into every item, so
								// each SoapObject carries them on its own when converted later.
								goodssoap.addProperty("taskname", taskname);
								goodssoap.addProperty("taskid", taskid);
								for (int j = 0; j < cList.getLength(); j++) {
									Node node = cList.item(j);
									String nodename = node.getNodeName();
									if (nodename.equals("barcode")) {
										// An empty element such as <barcode/> has no child and
										// adds no property, so readers see it as absent; only the
										// first child's value is taken. The same rule holds for
										// every field below.
										if (node.hasChildNodes())
											goodssoap.addProperty("barcode", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("cbarcode")) {
										if (node.hasChildNodes()) {
											goodssoap.addProperty("cbarcode", node
													.getFirstChild().getNodeValue());
										}
									} else if (nodename.equals("outerid")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("outerid", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("clientname")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("clientname", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("goodsname")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("goodsname", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("goodsid")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("goodsid", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param1")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param1", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param2")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param2", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param3")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param3", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param4")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param4", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param5")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param5", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param6")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param6", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param7")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param7", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("param8")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("param8", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("unit")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("unit", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("amount")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("amount", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("stockstatus")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("stockstatus", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("propname")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("propname", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("stockinfoid")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("stockinfoid", node
													.getFirstChild().getNodeValue());
									} else if (nodename.equals("clientid")) {
										if (node.hasChildNodes())
											goodssoap.addProperty("clientid", node
													.getFirstChild().getNodeValue());
									}
								}
								// Items are added in document order, and that order becomes the id
								// later assigned by RequestCbarcodebyBarcode_get.
								mylist.add(goodssoap);
							}
							messageres.obj = mylist;
						} else
						     {
								// Non-zero rc passes the server's rm text on as the result; it is
								// null when no rm element arrived.
								messageres.what = 3;
								messageres.obj = rm;
						       }
	
					} else {
						// The base callback did not report what 0, so the reply is not parsed and
						// a generic server error string is returned instead.
						messageres.what = 21;
						messageres.obj = context.getResources().getString(
								R.string.ServerError);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any failure in parsing or conversion, including malformed XML or a DOCTYPE
					// rejected where the feature above took effect, replaces the result with what
					// 21 and parsingError.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(
							R.string.parsingError);
				} finally {
					// in stays null when the failure happens before the stream is created, so the
					// close is guarded.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return messageres;
			}

		});
	}

	// 转义 XML 特殊字符，避免参数值破坏请求报文结构
	private static String escapeXml(Object value) {
		// String.valueOf turns a null setting into the text null rather than throwing.
		String text = String.valueOf(value);
		// Ampersand must be replaced first, or the "&" inside the entities added for "<" and ">"
		// would be escaped again. For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
