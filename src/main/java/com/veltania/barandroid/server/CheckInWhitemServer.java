/*
 * Sends a check-in request for one stock item to a SOAP service and turns the XML reply into a
 * Message. CheckInWhitem builds the request from the stored login settings and its arguments, then
 * passes it with an anonymous callback to the inherited call. The callback starts from the base
 * CallBackForServer result and reads the direct children of the reply's root element. An rc of 0
 * gives what 0 with the warehouseid text, any other rc gives what 3 with the rm text, and a failed
 * base result or a parse error gives what 21 with a string resource.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckInWhitemServer extends BaseServer{
	/**
	 * Holds the stream of the latest parse so the finally block can close it. Because it is an
	 * instance field, it keeps its value after a call ends.
	 */
	InputStream is = null; 
	
	public void CheckInWhitem(final Context context, Handler handler, String amount, String unit, String stockinfoid, String wibarcode) {
		Map<String,Object> parames = new HashMap<String,Object>();
		// The request is one XML string passed as SOAP argument arg0. Values other than the login
		// name and password are appended unescaped, so one containing < or & changes the document
		// structure.
		String argStr = new String("<rt><tid>123456789</tid>");
		// htmlEncode keeps a name containing & or < from breaking the XML. String.valueOf turns a
		// null name into the text null.
		argStr+="<uname>"+TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))+"</uname>";;
		argStr+="<pwd>"+TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))+"</pwd>";
		argStr+="<cid>"+LoginSetInfoUtil.getCid(context)+"</cid>";
		argStr+="<amount>"+amount+"</amount>";
		argStr+="<unit>"+unit+"</unit>";
		argStr+="<stockinfoid>"+stockinfoid+"</stockinfoid>";
		argStr+="<wibarcode>"+wibarcode+"</wibarcode>";
		argStr+="</rt>";
		// 日志中隐藏密码
		System.out.println("确认移入库位请求XML为：" + argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		parames.put("arg0", argStr);
		call(handler, parames, "http://soap.service.example/", "checkInWhitem", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){
			// Set only when the reply has a warehouseid element, so a success reply without one
			// gives a null obj.
			private  String itemid;
			
			@Override
			public Message callback(Message message, Object result) {
				Message messageres=(new CallBackForServer()).callback(message, result);
				try {
					String resultMessage=null;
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
								// A non-numeric rc, such as "OK", makes parseInt throw, and the
								// catch below reports what 21. An empty rc element has no first
								// child and also ends in that catch.
								res=Integer.parseInt(property.getFirstChild().getNodeValue());
							} else if (nodeName.equals("warehouseid")) {
								itemid=property.getFirstChild().getNodeValue();
							} else if (nodeName.equals("rm")) {
								resultMessage=property.getFirstChild().getNodeValue();
							}
						}
						if (res==0) {
							messageres.what=0;
							messageres.obj=itemid;
						} else {
							messageres.what=3;
		        			messageres.obj=resultMessage;
						}
					}else {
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
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return messageres;
			}}); 
	}

}
