/*
 * Sends a pick-by-truck request to the warehouse SOAP service and turns the XML reply into a
 * Handler Message. getTruckJH builds the request XML from stored login values and the truck
 * number. It then passes that XML and a callback to the inherited call method. The callback parses
 * the reply with DOM and sets the what code and payload for the UI.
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

public class TruckPickingSever extends BaseServer {
	private String resultMessage = "";
	private String task;
	private ByteArrayInputStream in=null;

	/**
	 * 按拣货车号拣货的请求
	 * 
	 * @param context 上下文
	 * @param handle 接收结果的Handler
	 * @param trucknum 拣货车号
	 */
	public void getTruckJH(final Context context, Handler handle,
			String trucknum) {
		Map<String, Object> arg = new HashMap<String, Object>();
		// The request is one XML string under the key arg0. It holds a fixed tid, the login name
		// and password from stored settings, the company id, and then the truck number.
		String argStr = new String(
				"<rt><tid>20140318155513001</tid><uname>");
		// Only uname and pwd pass through htmlEncode, so an & in a password is sent as &amp;. The
		// cid and trucknum values are inserted verbatim.
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)));
		argStr += "</uname><pwd>";
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil
				.getSharedP(context, "psd")));
		argStr += "</pwd><cid>";
		argStr += LoginSetInfoUtil.getCid(context);
		argStr += "</cid><trucknum>";
		argStr += trucknum;
		argStr += "</trucknum></rt>";
		// 日志中隐藏密码
		System.out.println("按拣货车号拣货的请求XML为："+argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The log line above masks the password with a lazy dot-all regex, so <pwd>a\nb</pwd>
		// prints as <pwd>***</pwd>, while the map still carries the real value.
		arg.put("arg0", argStr);
		CallBackForServer callBack=new CallBackForServer() {

			@Override
			public Message callback(Message msg, Object result) {
				// The base callback sets msg.what from the raw result. Only 0 leads to parsing;
				// any other value becomes what 21 with the ServerError text.
				msg = super.callback(msg, result);
				InputStream in=null;
				try {
					if (msg.what == 0) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();

						DocumentBuilder builder = factory.newDocumentBuilder();
						String str = result.toString();
						System.out.println("按拣货车号拣货响应的xml为"+str);
						in = new ByteArrayInputStream(
								str.getBytes("UTF-8"));
						// The reply is encoded as UTF-8 bytes so the DOM parser can read it from a
						// stream, and the stream is closed in finally.
						final Document doc = builder.parse(in);
						Element rootElement = doc.getDocumentElement();
						NodeList rootPropertys = rootElement.getChildNodes();
						int rc = 0;
						String rm = null;
						NodeList taskPropertys = null;
						// Only direct children of the root are scanned. Because rc defaults to 0,
						// a reply without an rc element counts as success.
						for (int j = 0; j < rootPropertys.getLength(); j++) {
							Node orderProperty = rootPropertys.item(j);
							String orderNodeName = orderProperty.getNodeName();
							if (orderNodeName.equals("rc")) {
								// A non-numeric rc throws NumberFormatException, which the catch
								// below maps to what 21 with parsingError.
								rc = Integer.parseInt(orderProperty
										.getFirstChild().getNodeValue());
							} else if (orderNodeName.equals("rm")) {
								rm = orderProperty.getFirstChild()
										.getNodeValue();
								System.out.println("getTruckJH"+""+rm);
							}else if (orderNodeName.equals("tasks")){
								taskPropertys = orderProperty.getChildNodes();
							}
						}
						// On success each child of tasks becomes one SoapObject holding only its
						// tasknum text, and the list is sent with what 19. For example, two task
						// elements give a list of two. A success reply without tasks leaves
						// taskPropertys null, and the catch then reports parsingError.
						if (rc == 0) {
							msg.what = 19;
							List<SoapObject> soList = new ArrayList<SoapObject>();
							for (int j = 0; j < taskPropertys.getLength(); j++) {
								Element instockdetailsElement = (Element) taskPropertys
										.item(j);
								NodeList orderPropertys = instockdetailsElement
										.getChildNodes();
								SoapObject so = new SoapObject();
								for (int i = 0; i < orderPropertys.getLength(); i++) {
									Node orderProperty = orderPropertys.item(i);
									String orderNodeName = orderProperty
											.getNodeName();
									if (orderNodeName.equals("tasknum")) {
										so.addProperty(
												"tasknum",
												orderProperty.getFirstChild()
														.getNodeValue());
									}
								}
								soList.add(so);
							}
							msg.obj = soList;
						} else {
							// A non-zero rc passes the server's rm text to the UI unchanged as
							// what 3.
							msg.what = 3;
							msg.obj = rm;
						}
					} else {
						msg.what = 21;
						msg.obj = context.getResources().getString(
								R.string.ServerError);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 21;
					msg.obj =context.getResources().getString(R.string.parsingError);
				}finally{
					if(in!=null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return msg;
			}
		};
		// The SOAP namespace and the operation name getTruckJH are fixed. The endpoint comes from
		// the stored url setting, and results arrive on handle.
		this.call(handle, arg, "http://warehouse.cxf.kcb.com/",
				"getTruckJH", LoginSetInfoUtil.getSharedP(context, "url"),
				callBack);
	}	
}
