/*
 * Asks the warehouse service to clear the shop-stocking data of one inbound entry and reports the
 * outcome through the caller's Handler. clearData wraps login data and instockid in an escaped
 * <rt> envelope and sends it as "arg0". Its callback parses the reply with a DOM parser and reads
 * rc and rm from the root's direct children. An rc of 0 leaves what at 0 with rm as obj. Any other
 * rc, a non-numeric rc, or an unparseable reply gives 3.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 网店清除数据业务类
 */
public class WdshClearDataServer extends BaseServer {

	/**
	 * String.valueOf turns a null value into the text "null" before escaping, unlike the escapeXml
	 * in WdshAddInstockServer, which returns null. & is replaced first so later entities are not
	 * escaped twice.
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void clearData(Context context,String instockid,Handler handler){
		
		Map<String, Object> params = new HashMap<String, Object>();
		String str = new String("<rt><tid>20140318155513002</tid><uname>");
		str += (escapeXml(LoginSetInfoUtil.getName(context))+"</uname><pwd>"+escapeXml(LoginSetInfoUtil.getSharedP(context,"psd"))+
		     "</pwd><cid>"+escapeXml(LoginSetInfoUtil.getCid(context))+ 
		     "</cid><instockid>"+escapeXml(instockid)+ 
		     "</instockid></rt>");
		// 打印时隐藏密码
		System.out.println("清除数据的请求XML为："+str.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", str);
		call(handler, params, "http://warehouse.cxf.kcb.com/", "wdshClearData",LoginSetInfoUtil.getSharedP(context,"url"),new CallBackForServer() {

			@Override
			public Message callback(Message messageres,Object result) {
				// The default handling runs first; if its what is not 0, the message is returned
				// unchanged at the end.
				messageres = new CallBackForServer().callback(messageres,result);
				// 返回为成功的情况下
				String rm = null;
				if (messageres.what == 0) {
					Document doc = null; 
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 获取DocumentBuilderFactory对象
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}// 获取DocumentBuilder对象
					// 解析XML文件,获得 org.w3c.dom.Document 文档实例对象
					String resultStr = result.toString();
					System.out.println("清除数据的响应XML为："+resultStr);
					InputStream inputStream = null;
					try {
						inputStream = new ByteArrayInputStream(resultStr.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// res starts at 0, so a reply that has no rc element among the root's children
					// counts as success.
					int res = 0;
					try {
						doc = builder.parse(inputStream);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// doc is null when parsing threw. rm has not been read at that point, so obj
					// becomes null.
					if (doc == null) {
						messageres.what = 3;
						messageres.obj = rm;
						return messageres;
					}
					Element receiveAssignWarehouse = doc.getDocumentElement();
					// Only direct children of the root element are inspected, so rc or rm nested
					// deeper are ignored.
					NodeList nodeList = receiveAssignWarehouse.getChildNodes();
					for (int j = 0; j < nodeList.getLength(); j++) {
						Node item = nodeList.item(j);
						String nodeName = item.getNodeName();
						if (nodeName.equals("rc")) {
							Node rcText = item.getFirstChild();
							try {
								// An rc element without text is parsed as "" and fails. Any
								// non-numeric rc becomes -1, which leads to what 3.
								res = Integer.parseInt(rcText == null ? "" : rcText.getNodeValue());
							} catch (NumberFormatException e) {
								res = -1;
							}
						} else if (nodeName.equals("rm")) {
							Node rmText = item.getFirstChild();
							rm = rmText == null ? null : rmText.getNodeValue();
						} 
					}
					// Success keeps what at 0, the same code the default handling used, so callers
					// tell it from failure only by 0 versus 3.
					if (res == 0) {
						messageres.what = 0;
						messageres.obj = rm;
					} else {
						messageres.what = 3;
						messageres.obj = rm;
					}
				}
				return messageres;
			}
		});
		
	}
}
