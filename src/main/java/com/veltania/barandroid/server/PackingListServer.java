/*
 * Queries two task lists through two SOAP operations: getJhTaskList through findTesks and
 * getBhTaskList through findBhTesks. Both methods build the same hand-written request XML from the
 * stored login values plus a dispatchcode and a sendcode. Each method sends the XML as arg0
 * through the inherited call. Its callback parses the reply into a list of SoapObject items, each
 * holding only name, refercode and status. The list travels to the Handler in msg.obj with what
 * 19, and PackingTasksListServer's field names match those three properties. Failures become what
 * 3 with the server's rm text, or what 21 with a localized error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

public class PackingListServer extends BaseServer{
	
	/**
	 * 获取拣货列表
	 * 
	 * 方法名	getJhTaskList
	 * 
	 * 参数	arg0<rt><tid></tid><uname></uname><pwd></pwd><device></device>
	 *      <cid></cid><dispatchcode></dispatchcode><sendcode></sendcode></rt>
	 *           
	 * @param context
	 * @param handle
	 * @param dispatchcode
	 * @param sendcode
	 */
	  
	public void findTesks(final Context context,final Handler handle,String dispatchcode,String sendcode){
		Log.i("PackingListServer", "findTesks进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		//参数
		String str ="<rt><tid>20140318155513001</tid><uname>";
		// Login values come from LoginSetInfoUtil on every call, so the request always carries the
		// current stored credentials and cid.
		str +=escapeXml(LoginSetInfoUtil.getName(context));
		str +="</uname><pwd>";
		str += escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"));
		str +="</pwd><device>";
		// The device element is always the literal 0.
		str += 0;
		str +="</device><cid>";
		str += escapeXml(LoginSetInfoUtil.getCid(context));
		str +="</cid>";
		
		
		str +="<dispatchcode>";
		// A null code is sent as an empty element rather than the text null, which escapeXml would
		// otherwise produce.
		str += escapeXml(dispatchcode==null?"":dispatchcode);
		str +="</dispatchcode>";
		
		str +="<sendcode>";
		str += escapeXml(sendcode==null?"":sendcode);
		str +="</sendcode>";
		
		str +="</rt>";
		
		// 密码不写入日志
		System.out.println("获取拣货列表的请求XML为："+str.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", str);
		// The namespace, operation name getJhTaskList and endpoint URL from stored settings go to
		// the inherited call, which later invokes the callback with the raw result.
		call(handle, params, "http://warehouse.cxf.vendor.example/", "getJhTaskList", 
				LoginSetInfoUtil.getSharedP(context,"url"), 
				new CallBackForServer() {
					@Override
					public Message callback(Message msg, Object result) {
						msg = new CallBackForServer().callback(msg, result);
						String rm = null;
						InputStream is = null;
						try {
							// A non-zero what from the default callback means the call itself
							// failed, so the method reports what 21 with ServerError and does no
							// parsing.
							if(msg.what != 0) {
								msg.what = 21;
								msg.obj = context.getResources().getString(R.string.ServerError);
								return msg;
							}
							
							//解析XML
							DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							
							String str1 =result.toString();
							System.out.println("拣货列表查询返回GETJHTASKLIST"+str1);
							is = new ByteArrayInputStream(str1.getBytes("UTF-8"));
							
							Document document=builder.parse(is);
							
							Element message=document.getDocumentElement();
							
								NodeList personPropertys=message.getChildNodes();
								// This stays null unless the reply root has a tasks child.
								NodeList instockdetailsProperties = null;
								// rc defaults to 0 when absent, so a reply without an rc element
								// is treated as a success.
								int rc = 0;
								for(int j=0;j<personPropertys.getLength();j++){
									Node property=personPropertys.item(j);
									String nodeName=property.getNodeName();
									if(nodeName.equals("rc")){
										rc = Integer.parseInt(property.getFirstChild().getNodeValue());
									}else if(nodeName.equals("rm")){
										rm = property.getFirstChild().getNodeValue();
										System.out.println("getjhtesklist"+rm);
									} else if(nodeName.equals("tasks")) {
										instockdetailsProperties = property.getChildNodes();
									}			
								}
								// On success, a reply that lacks a tasks element leaves the list
								// null. The loop below then throws, and the catch reports a
								// parsing error.
								if(rc == 0){
									msg.what = 19;
									List<SoapObject> objList = new ArrayList<SoapObject>();
									for(int j=0;j<instockdetailsProperties.getLength();j++){
										// Whitespace text nodes between task elements are skipped
										// so that the cast to Element cannot fail.
										if (instockdetailsProperties.item(j).getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										Element personElement=(Element) instockdetailsProperties.item(j);
										NodeList childNodes = personElement.getChildNodes();
										SoapObject obj = new SoapObject();
										// Only name, refercode and status are copied. Any other
										// child of a task element is ignored, and a missing child
										// simply leaves that property out of the SoapObject.
										for (int i = 0; i < childNodes.getLength(); i++) {
											Node property = childNodes.item(i);
											String nodeName=property.getNodeName();
											if(nodeName.equals("name")) {
												obj.addProperty("name", property.getTextContent());
											} else if(nodeName.equals("refercode")) {
												obj.addProperty("refercode", property.getTextContent());
											} else if(nodeName.equals("status")) {
												obj.addProperty("status", property.getTextContent());
											}
										}
										// Items keep the order of the task elements in the reply.
										// A tasks element with no children yields an empty list,
										// not null.
										objList.add(obj);
									}
									msg.obj = objList;
									
									
								} else {
									// Any non-zero rc goes to the handler as what 3 with the
									// server's rm message, which may be null.
									msg.what = 3;
									msg.obj = rm;
								}
						}catch(Exception e){
							e.printStackTrace();
							msg.what = 21;
							msg.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							if(is != null){
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
						}
						return msg;
					}
		});
	
	}
	
	/**
	 * 获取补货列表
	 * 
	 * 方法名	getBhTaskList
	 * 
	 * @param context
	 * @param handle
	 * @param dispatchcode
	 * @param sendcode
	 */
	public void findBhTesks(final Context context,final Handler handle,String dispatchcode,String sendcode){
		// Does the same as findTesks, except that it calls the getBhTaskList operation; the
		// request fields and the reply format it parses are the same.
		Log.i("PackingListServer", "findBhTesks进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		//参数
		String str ="<rt><tid>20140318155513001</tid><uname>";
		str +=escapeXml(LoginSetInfoUtil.getName(context));
		str +="</uname><pwd>";
		str += escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"));
		str +="</pwd><device>";
		str += 0;
		str +="</device><cid>";
		str += escapeXml(LoginSetInfoUtil.getCid(context));
		str +="</cid>";
		
		
		str +="<dispatchcode>";
		// A null dispatchcode or sendcode is sent as an empty element.
		str += escapeXml(dispatchcode==null?"":dispatchcode);
		str +="</dispatchcode>";
		
		str +="<sendcode>";
		str += escapeXml(sendcode==null?"":sendcode);
		str +="</sendcode>";
		
		str +="</rt>";
		
		// 密码不写入日志
		System.out.println("获取拣货列表的请求XML为："+str.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", str);
		call(handle, params, "http://warehouse.cxf.vendor.example/", "getBhTaskList", 
				LoginSetInfoUtil.getSharedP(context,"url"), 
				new CallBackForServer() {
					@Override
					public Message callback(Message msg, Object result) {
						msg = new CallBackForServer().callback(msg, result);
						String rm = null;
						InputStream is = null;
						try {
							// If the default callback reports failure, parsing is skipped and the
							// handler gets what 21 with the ServerError string.
							if(msg.what != 0) {
								msg.what = 21;
								msg.obj = context.getResources().getString(R.string.ServerError);
								return msg;
							}
							
							//解析XML
							DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							
							String str1 =result.toString();
							System.out.println("补货列表查询返回GETBHTASKLIST"+str1);
							is = new ByteArrayInputStream(str1.getBytes("UTF-8"));
							
							Document document=builder.parse(is);
							
							Element message=document.getDocumentElement();
							
								NodeList personPropertys=message.getChildNodes();
								NodeList instockdetailsProperties = null;
								int rc = 0;
								for(int j=0;j<personPropertys.getLength();j++){
									Node property=personPropertys.item(j);
									String nodeName=property.getNodeName();
									if(nodeName.equals("rc")){
										rc = Integer.parseInt(property.getFirstChild().getNodeValue());
									}else if(nodeName.equals("rm")){
										rm = property.getFirstChild().getNodeValue();
										System.out.println("getbhtesklist"+rm);
									} else if(nodeName.equals("tasks")) {
										instockdetailsProperties = property.getChildNodes();
									}			
								}
								// With rc 0 the handler gets what 19 and a list of SoapObject. It
								// is the same what code findTesks uses, so the receiving handler
								// must already know which request it made.
								if(rc == 0){
									msg.what = 19;
									List<SoapObject> objList = new ArrayList<SoapObject>();
									for(int j=0;j<instockdetailsProperties.getLength();j++){
										if (instockdetailsProperties.item(j).getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										Element personElement=(Element) instockdetailsProperties.item(j);
										NodeList childNodes = personElement.getChildNodes();
										// Each SoapObject holds at most the name, refercode and
										// status properties, in the order they appear in the
										// reply.
										SoapObject obj = new SoapObject();
										for (int i = 0; i < childNodes.getLength(); i++) {
											Node property = childNodes.item(i);
											String nodeName=property.getNodeName();
											if(nodeName.equals("name")) {
												obj.addProperty("name", property.getTextContent());
											} else if(nodeName.equals("refercode")) {
												obj.addProperty("refercode", property.getTextContent());
											} else if(nodeName.equals("status")) {
												obj.addProperty("status", property.getTextContent());
											}
										}
										objList.add(obj);
									}
									msg.obj = objList;
									
									
								} else {
									msg.what = 3;
									msg.obj = rm;
								}
						}catch(Exception e){
							e.printStackTrace();
							msg.what = 21;
							msg.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							if(is != null){
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
						}
						return msg;
					}
		});
	
	}
	
	/**
	 * 转义XML特殊字符，避免参数破坏请求XML
	 */
	private static String escapeXml(Object value){
		// The ampersand is escaped before the other characters so that the entities produced later
		// are left intact; for example x&y<z becomes x&amp;y&lt;z.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
