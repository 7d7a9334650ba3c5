/*
 * Reports a finished stock count to the server's completeInventoryTask operation and turns the
 * reply into a handler message. completeTesks writes one taskdetail element per task line, scaling
 * each done amount by that line's carry value, then passes the request to the inherited call
 * method with a callback. The callback parses the reply with a DOM parser and reads rc, rm,
 * taskstatus and tasks from the root's direct children. A reply code of 0 or 210 yields a map
 * holding the task status and the rm text; any other code yields what 3 with the rm text, and
 * failures yield what 21.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Taskdetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 盘点完成时确认服务接口
 */
public class CompleteInventoryTaskServer extends BaseServer{	
	InputStream is = null;

	/**
	 * Escapes element text with ampersand handled first, so the added entities are not escaped
	 * twice; null is written as the literal text null.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	@SuppressWarnings("unchecked")
	public void completeTesks(final Context context, Handler handle,ArrayList<Taskdetail> task_p){
		boolean isPdAdd = false;
		Map<String, Object> params = new HashMap<String, Object>();
		String argStrHead = new String("<rt><tid>20140318155513001</tid><uname>");
		argStrHead += escapeXml(LoginSetInfoUtil.getName(context)) + 
				"</uname><pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + 
				"</pwd><cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) +
				"</cid><taskname>"+escapeXml(task_p.get(0).getTaskname())+"</taskname><task>";
		String argStrBody = "";
		task_p.get(0).getDoneamount();
		BigDecimal divisor;
		for (int i = 0; i < task_p.size(); i++) {
			// A null carry counts as a factor of 1, so that line's amount is sent unscaled.
			if(task_p.get(i).getCarry() != null){
				divisor =new BigDecimal(task_p.get(i).getCarry().intValue());//箱率
			}else{
				divisor =new BigDecimal(1);//箱率
			}
			// For example, a done amount of 3 with a carry of 12 gives 36. stripTrailingZeros can
			// leave exponent form, such as 1E+1 for 10, and toPlainString turns that back into 10
			// for the request.
			String doneamount = new BigDecimal(task_p.get(i).getDoneamount()).multiply(divisor).stripTrailingZeros().toPlainString();
			argStrBody += "<taskdetail><taskdid>" + escapeXml(task_p.get(i).getTaskdid()) + "</taskdid>"
					+ "<cbarcode>" + escapeXml(task_p.get(i).getCbarcode()) + "</cbarcode>"
					+ "<barcode>" + escapeXml(task_p.get(i).getBarcode()) + "</barcode>"
					+ "<doneamount>" + doneamount + "</doneamount>"
					+ "</taskdetail>";
		}
		// The callback reads this copy of the flag.
		boolean isPdAddFlag = isPdAdd;
		String argStr =  argStrHead + argStrBody + "</task></rt>";
		// The password between the pwd tags is masked before the request is printed.
		System.out.println("盘点完成的请求XML为：" + argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		//发送确认盘点完成的请求
		params.put("arg0", argStr);
		call(handle, params, "http://warehouse.cxf.kcb.com/",
				"completeInventoryTask", LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					@Override
					public Message callback(
							Message message,Object result) {
						// Parsing below runs only when the default CallBackForServer result has
						// what 0; otherwise the message becomes what 21 with the ServerError
						// string.
						Message messageres = (new CallBackForServer()).callback(message, result);
						 String resultMessage = null;
						 String resultMessage_rm = null;
						 ArrayList<HashMap<String, String>> instockdetails = new ArrayList<HashMap<String, String>>();
							try {
							if (messageres.what == 0) {
								DocumentBuilderFactory docFactory;
								DocumentBuilder docBuilder;
								docFactory = DocumentBuilderFactory.newInstance();
								docBuilder = docFactory.newDocumentBuilder();
								
								String str = result.toString();
								System.out.println("确认盘点返回CompleteInventoryTaskServer" + str);
								is = new ByteArrayInputStream(str.getBytes("UTF-8"));
								Document doc = docBuilder.parse(is);
								Element rootElement = doc.getDocumentElement();
								NodeList properties = rootElement.getChildNodes();
								Node property;
								int res = 0;
								String nodeName;
								NodeList instockdetailsProperties = null;
								for (int j = 0; j < properties.getLength(); j++) {
									property = properties.item(j);
									nodeName = property.getNodeName();
									if (nodeName.equals("rc")) {
										// rc is parsed as an int, so a reply code of 0210 becomes
										// 210 and 0000 becomes 0. res starts at 0, so a reply
										// without rc is treated as success. An rc, rm or
										// taskstatus element with no text has no first child, and
										// the exception this throws ends in the parsingError
										// branch.
										res = Integer.parseInt(property
												.getFirstChild()
												.getNodeValue());
									} else if (nodeName.equals("rm")) {
										resultMessage_rm = property.getFirstChild()
												.getNodeValue();
										System.out.println("CompleteInventoryTaskServer" + resultMessage);
									}else if (nodeName.equals("taskstatus")) {
										resultMessage = property.getFirstChild()
												.getNodeValue();
										System.out.println("是否完成" + resultMessage);
									}else if (nodeName.equals("tasks")) {
										instockdetailsProperties = property.getChildNodes();
									}
								}
								// Code 210 maps to what 528 and code 0 maps to what 19; both carry
								// the same map as obj.
								if(res == 0 || res == 210){
									if(res == 210){
										messageres.what = 528;
									}else{
										messageres.what = 19;
									}
										
									HashMap<String, String> taskdid_map = new HashMap<String, String>();
									// When the flag is set, each element child of the tasks node
									// adds one entry that maps its id text to its taskdid text;
									// non-element children such as whitespace text are skipped.
									if(isPdAddFlag){ //是拼单
										for (int j = 0; j < instockdetailsProperties.getLength(); j++) {
											if (instockdetailsProperties.item(j).getNodeType() != Node.ELEMENT_NODE) {
												continue;
											}
											Element personElement = (Element) instockdetailsProperties.item(j);
											NodeList childNodes = personElement.getChildNodes();
											String id = null;
											String cartUnitid = null;
											for (int i = 0; i < childNodes.getLength(); i++) {
												Node property1 = childNodes.item(i);
												String nodeName1 = property1.getNodeName();
												if (nodeName1.equals("id")) {
													id = property1.getFirstChild().getNodeValue();
												} else if (nodeName1.equals("taskdid")) {
													cartUnitid = property1.getFirstChild().getNodeValue();
												}
											}
											taskdid_map.put(id, cartUnitid);
										}
									}
									// These two keys are written after the id entries, so they
									// replace any id entry that has the same name.
									taskdid_map.put("taskstatus", resultMessage);
									taskdid_map.put("resultMessage_rm", resultMessage_rm);
									messageres.obj = taskdid_map;
								}else{
									 messageres.what = 3;
									 messageres.obj = resultMessage_rm;
								}
										
							}else{
								 messageres.what = 21;
	                             messageres.obj = context.getResources().getString(R.string.ServerError);
							}
							}catch(Exception e){
								// Any exception during parsing gives what 21 with the parsingError
								// string in place of the earlier result.
								e.printStackTrace();
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.parsingError);
							}finally {
								if (is != null){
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
