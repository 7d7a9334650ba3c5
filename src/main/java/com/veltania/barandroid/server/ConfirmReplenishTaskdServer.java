/*
 * Sends a batch of replenishment task detail ids and an update type to the server's
 * updateReplenishmentTaskd operation and reports the outcome to a handler. The request puts each
 * id in its own taskd element inside taskdlist. The callback parses the reply with a DOM parser
 * and keeps only rc and rm. rc 0 gives what 0 and any other code gives what 3; both carry the rm
 * text as obj and the numeric code in arg1. Failures of the base handling or of parsing give what
 * 21.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 主动补货上架完成时确认服务接口
 */
public class ConfirmReplenishTaskdServer extends BaseServer{
	private String resultMessage = "";	
	/**
	 * This is an instance field and is reset at the start of each call, so only the current
	 * taskd elements are sent.
	 */
	private String taskds = "";

	/**
	 * Ampersand is escaped before the angle brackets so the new entities are not escaped again;
	 * null values become the text null.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@SuppressWarnings("unchecked")
	public void updateReplenishmentTaskd(final Context context, Handler handle,List<String> taskdids,String updatetype){
		Map<String, Object> params = new HashMap<String, Object>();
		taskds = "";
		// An empty list produces an empty taskdlist element, and the request is still sent.
		for (int i = 0; i < taskdids.size(); i++) {
			taskds += "<taskd><taskdid>" + escapeXml(taskdids.get(i)) + "</taskdid></taskd>";
		}
		
		String argStr =  new String("<rt><tid>20250318155513001</tid><uname>");
		argStr += escapeXml(LoginSetInfoUtil.getName(context))+
				"</uname><pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + 
				"</pwd><cid>" + escapeXml(LoginSetInfoUtil.getCid(context))+
				"</cid><updatetype>"+escapeXml(updatetype)+"</updatetype><taskdlist>"+taskds+"</taskdlist></rt>";
		System.out.println("拼接后上架的请求XML为：" + argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		
		//确认主动补货上架完成的请求
		params.put("arg0", argStr);
		call(handle, params, "http://warehouse.cxf.kcb.com/",
				"updateReplenishmentTaskd", LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					@Override
					public Message callback(Message message,
							Object result) {
						Message messageres = (new CallBackForServer()).callback(message, result);
						InputStream is = null;
						try {						
							// The reply is read only when the default CallBackForServer result has
							// what 0; any other value becomes what 21 with ServerError.
							if (messageres.what == 0) {								
								DocumentBuilderFactory docFactory;
								DocumentBuilder docBuilder;							
								docFactory = DocumentBuilderFactory.newInstance();
								docBuilder = docFactory.newDocumentBuilder();				
								String str = result.toString();
								System.out.println("上架的响应XML为:" + str);
								is = new ByteArrayInputStream(str.getBytes("UTF-8"));
								Document doc = docBuilder.parse(is);
								Element rootElement = doc.getDocumentElement();
								NodeList properties = rootElement.getChildNodes();
								Node property;
								// res starts at 0, so a reply without an rc element counts as
								// success. Because rc is parsed with Integer.parseInt, 0000 also
								// becomes 0.
								int res = 0;
								String nodeName;
								for (int j = 0; j < properties.getLength(); j++) {
									property = properties.item(j);
									nodeName = property.getNodeName();									
									if (nodeName.equals("rc")) {										
										res = Integer.parseInt(property
												.getFirstChild()
												.getNodeValue());									} 
									else if (nodeName.equals("rm"))
									{
										// The rm text goes into the instance field, which also
										// supplies the obj of the message in both outcomes.
										resultMessage = property.getFirstChild()
												.getNodeValue();
									}
								}
								// arg1 carries the numeric reply code in both branches, so the
								// handler can tell codes apart even under what 3.
								if (res == 0 ) {													
									messageres.what = 0;
									messageres.arg1 = res;
									String realResult = new String(resultMessage);								
									messageres.obj = realResult;
								} else {
									messageres.what = 3;
									messageres.arg1 = res;
									String realResult = new String(resultMessage);	
									messageres.obj = realResult;
								}
							}else{
								messageres.what = 21;
								messageres.obj = context
									.getResources()
									.getString(R.string.ServerError);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An empty rc or rm element has no first child, so it lands here
							// together with malformed XML and yields parsingError.
							messageres.what = 21;
							messageres.obj = context
								.getResources()
								.getString(R.string.parsingError);
						} finally {
							// The stream is a local here and is closed whether parsing succeeded
							// or threw.
							if (is != null)
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
						return messageres;
					}
				});
	}
}
