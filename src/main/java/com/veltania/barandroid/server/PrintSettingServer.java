/*
 * Builds an XML request from the stored login values, hands it to call with a callback, and turns
 * the XML reply into a Handler Message. The callback first runs the base CallBackForServer result,
 * and a nonzero what there becomes what 21 with the ServerError text. Otherwise it reads the
 * reply's root children rc, rm and printlists. Success gives what 0 and a list of SoapObjects
 * holding pname, pid, pip and port. A nonzero rc or absent printlists gives what 3 with rm, and
 * any parse exception gives what 21 with parsingError.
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

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrintSettingServer extends BaseServer{

	/**
	 * Replaces & first so the ampersands of the entities added afterwards are not escaped again;
	 * for example a"b&c becomes a&quot;b&amp;c. A null input returns null, which string
	 * concatenation then writes as the text null.
	 */
	private static String escapeXml(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * @category 获取打印配置信息
	 */
	public void requestPrintConfigInfo(final Context context,Handler handle_requestPrintConfigInfo){
		Map<String, Object> params = new HashMap<String, Object>();
		// The request is a single rt element with a fixed tid, plus the user name, stored password
		// and cid read through the Context.
		String argStr = new String("<rt><tid>123456789</tid><uname>") + escapeXml(LoginSetInfoUtil.getName(context)) + 
				"</uname><pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd><cid>" + 
				LoginSetInfoUtil.getCid(context) + "</cid></rt>";
		// the password is masked before the request is logged
		System.out.println("获取打印配置信息的请求XML为：" + argStr.replace(
				"<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr);
		// The service URL comes from the stored url preference; the anonymous callback below maps
		// the response into the Message it returns.
		call(handle_requestPrintConfigInfo,params, "http://warehouse.cxf.example/", "getPrintConfig", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			
			@Override
			public Message callback(Message message, Object response) {
				Message rval = new CallBackForServer().callback(message, response);
				InputStream inputStream = null;
				
				try
				{
					// A nonzero what from the base callback means no usable response, so parsing
					// is skipped and the response is never read.
					if(rval.what!=0)
					{
						rval.what = 21;
						rval.obj = context.getResources().getString(R.string.ServerError);
						return rval;
					}
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbFactory.newDocumentBuilder();
					String xml = response.toString();
					System.out.println("获取打印配置信息的响应XML为:" + xml);
					// The reply text is turned into UTF-8 bytes because DocumentBuilder.parse
					// takes a stream; the finally block closes that stream.
					inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					
					Document dc = db.parse(inputStream);  
					Element element = dc.getDocumentElement(); 
					NodeList list = element.getChildNodes();
					// rc defaults to 0, so a reply with printlists but no rc element still counts
					// as success.
					int rc = 0;
					String rm=null;
					NodeList printarray = null;
					
					for (int i = 0; i < list.getLength(); i++) 
					{
						Node nd = list.item(i);
						String nodeName = nd.getNodeName();
						if (nodeName.equals("rc")) 
						{
							// A non-numeric rc, or an empty rc or rm element whose first child is
							// null, throws and ends in the parsingError branch.
							rc = Integer.parseInt(nd.getFirstChild().getNodeValue());
						} else if (nodeName.equals("rm")) {
							rm = nd.getFirstChild().getNodeValue();
						} else if (nodeName.equals("printlists")) {
							printarray = nd.getChildNodes();
						}
					}
					
					if (rc == 0 && printarray != null) {
						rval.what = 0;
						List<SoapObject> list1 = new ArrayList<SoapObject>();
						for (int j = 0; j < printarray.getLength(); j++) {
							// Whitespace text nodes between entries are skipped so the cast to
							// Element cannot fail on them.
							if (printarray.item(j).getNodeType() != Node.ELEMENT_NODE) {
								continue;
							}
							Element el = (Element)printarray.item(j);
							NodeList nl = el.getChildNodes();
							SoapObject print = new SoapObject();
							for (int k = 0; k < nl.getLength(); k++) {
								Node nde = nl.item(k);
								String nameString = nde.getNodeName();
								if(nameString.equals("pname")){
									// An empty child such as <pip/> has no text node, so it is
									// stored as an empty string. Unknown child names are ignored,
									// and a child that is absent adds no property at all.
									if(nde.getFirstChild()==null){
										print.addProperty("pname", "");
									}else{
										print.addProperty("pname", nde.getFirstChild().getNodeValue());
									}
								}else if (nameString.equals("pid")) {
									if(nde.getFirstChild()==null){
										print.addProperty("pid", "");
									}else{
										print.addProperty("pid", nde.getFirstChild().getNodeValue());
									}
								}else if (nameString.equals("pip")) {
									if(nde.getFirstChild()==null){
										print.addProperty("pip", "");
									}else{
										print.addProperty("pip", nde.getFirstChild().getNodeValue());
									}
								} else if ( nameString.equals("port")) {
									if(nde.getFirstChild()==null){
										print.addProperty("port", "");
									}else{
										print.addProperty("port", nde.getFirstChild().getNodeValue());
									}
								}
							}
							list1.add(print);
						}
						rval.obj = list1;
					} else {
						// Covers both a nonzero rc and an rc of 0 without printlists; rm stays
						// null if the reply had no rm element.
						rval.what = 3;
						rval.obj = rm;
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					rval.what = 21;
					rval.obj = context.getResources().getString(R.string.parsingError);
					
				}
				finally
				{
					if(inputStream!=null)
					{
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
				return rval;
			}
		});
	}
}
