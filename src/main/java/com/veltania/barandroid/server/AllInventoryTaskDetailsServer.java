/*
 * Requests the detail records of a full stocktake task by name from the warehouse SOAP service and
 * turns the XML reply into a Message for the caller's Handler. findBytaskName builds an rt request
 * from the stored login name, password and cid plus the task name, and passes it to the inherited
 * call together with a callback. The callback parses the reply with DOM and reads the rc and rm
 * codes from the root. On success it walks the task element two levels deep and copies each
 * record's fields into a SoapObject. An empty required field switches the result to code 25 with a
 * message instead of the list.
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
 * 获取全面盘点任务列表的明细
 * */
public class AllInventoryTaskDetailsServer extends BaseServer{
	/**
	 * Escapes markup characters so that a value containing < or & keeps the request well formed;
	 * null passes through unchanged, and the string concatenation that follows then writes it as
	 * the text null.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	/**
	 * findBytaskName;
	 * @param handle
	 * @param context
	 * ********************
	 * 返回消息说明
	 * Message.what=19 ；任务明细获取成功，obj为明细列表
	 * Message.what=25 ；必填字段为空，不能进行盘点
	 * Message.what=3 ；服务器返回错误信息
	 * Message.what=21 ；服务器错误或解析失败
	 */
	public void findBytaskName(final Context context,
			String textcode, Handler handle ){
		Map<String, Object> params = new HashMap<String, Object>();
		// The tid value is the same literal on every request; only uname, pwd, cid and taskname
		// vary.
		String argStr = new String("<rt>" +
			"<tid>201403181513001</tid>" +
			"<uname>");
		argStr += xmlText(LoginSetInfoUtil.getName(context))+"</uname>";
		argStr+="<pwd>"+ xmlText(LoginSetInfoUtil.getSharedP(context, "psd"))+"</pwd>";
		argStr += "<cid>"+xmlText(String.valueOf(LoginSetInfoUtil.getCid(context)))+"</cid>";
		argStr += "<taskname>"+xmlText(textcode)+"</taskname></rt>";
		// The lazy [\s\S]*? pattern matches across line breaks and replaces the content of each
		// pwd element, so the logged request shows *** instead of the stored password.
		System.out.println("获取任务盘点明细的请求XML为："+argStr.replaceAll("<pwd>[\\s\\S]*?</pwd>", "<pwd>***</pwd>"));
		// The whole request document travels as one string parameter named arg0.
		params.put("arg0", argStr);
		// call receives the operation name and the service url stored in shared preferences; the
		// reply is handled by the anonymous callback below, whose returned Message carries the
		// codes listed in the javadoc.
		call(handle, params, "http://warehouse.cxf.kcb.com/", "requestAllInventoryTaskDetails",
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message,Object result) {
				// The plain CallBackForServer runs first; only when its what is 0 is the reply
				// parsed, and any other value becomes code 21 with the ServerError string.
				Message messageres = new CallBackForServer().callback(message, result);
				String resultMessage = null;
				try {
					// result.toString() is called before the what check, so a null result throws
					// here and is reported through the catch as a parsing error.
					System.out.println("获取任务盘点明细的相应XML为："+result.toString());
					if (messageres.what == 0) {
						DocumentBuilder dombuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						String str = result.toString();
						InputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
						Document document = dombuilder.parse(is);
						Element rootElement = document.getDocumentElement(); 
						NodeList properties = rootElement.getChildNodes();
						NodeList instockdetailsProperties = null;
						
						// res starts at 0, so a reply without an rc element is treated as success.
						int res = 0;
						// Only direct children of the root are scanned. rc is parsed as an int,
						// and non-numeric text throws into the catch. rm keeps the server's
						// message, and task holds the detail records; if there are several task
						// elements, the last one wins.
						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							String nodeName = property.getNodeName();
							if(nodeName.equals("rc")){
								res = Integer.parseInt(property.getFirstChild().getNodeValue());
							}else if(nodeName.equals("rm"))	{
								resultMessage = property.getFirstChild().getNodeValue();
								System.out.println("taskDetail"+resultMessage);
							}
							else if(nodeName.equals("task")){
								instockdetailsProperties = property.getChildNodes();
							}
							
						}
						// A zero rc sets code 19 before the records are read; an empty required
						// field below can still change it to 25.
						if(res==0){
							// data_null is never reset, so once any record lacks a required field
							// the whole reply is reported as code 25, although later records are
							// still parsed.
							boolean data_null = false; 
							messageres.what = 19;
							
							List<SoapObject> objList = new ArrayList<SoapObject>();
									// Relies on a task element being present when rc is 0;
									// otherwise instockdetailsProperties is still null, and the
									// resulting exception is reported by the catch as code 21 with
									// the parsing-error string.
									for(int j=0 ;j<instockdetailsProperties.getLength();j++){
										Node prop= instockdetailsProperties.item(j);
										System.out.println("1"+prop.getNodeName());
										
										// Whitespace text nodes between elements are skipped here
										// and in the next loop, so only element nodes are cast to
										// Element.
										if (prop.getNodeType() != Node.ELEMENT_NODE) {
											continue;
										}
										Element personElement =(Element) instockdetailsProperties.item(j) ;
										 NodeList childNodes_ = personElement.getChildNodes(); 
											// Each element grandchild of task is one record. For
											// example, a task holding two elements with three
											// element children each yields six SoapObjects,
											// whatever those tags are called.
											for(int t=0 ;t<childNodes_.getLength();t++){
												Node prope= childNodes_.item(t);
												System.out.println("2"+prope.getNodeName());
												
												if (prope.getNodeType() != Node.ELEMENT_NODE) {
													continue;
												}
												Element personElement_ =(Element) childNodes_.item(t);
												NodeList childNodes_g = personElement_.getChildNodes(); 
												// A new SoapObject is created for each record;
												// fields are added under the same names as their
												// tags, and only when the tag has content.
												SoapObject obj = new SoapObject();
												// Leaf nodes are matched by name only; text nodes
												// and unknown tags fall through every branch and are
												// ignored. The value is the first child's node
												// value, so <amount>5</amount> becomes property
												// amount = "5".
												for (int i = 0; i < childNodes_g.getLength(); i++) {
													Node property = childNodes_g.item(i);
													String nodeName = property.getNodeName();
													// taskid, taskdid, taskname, cbarcode, goodsid,
													// goodsname, whitemid and barcode are required: an
													// empty tag sets data_null, code 25 and a message
													// naming that field.
													if (nodeName.equals("taskid")) {
														if (property.hasChildNodes() == false) {
															data_null = true;
															resultMessage = "任务id为空,不能进行盘点！";
															messageres.what = 25;

															// break leaves only this record's field loop. The
															// partly filled record is still added to objList and
															// the outer loops carry on, so resultMessage ends up
															// naming the last empty required field found.
															break;
														} else {
															obj.addProperty("taskid",
																	property.getFirstChild()
																			.getNodeValue());
															System.out
																	.println("拿到taskid"
																			+ property
																					.getFirstChild()
																					.getNodeValue());
														}
													} else if (nodeName
															.equals("taskdid")) {
														if (property.hasChildNodes() == false) {
															data_null = true;
															resultMessage = "任务明细id为空,不能进行盘点！";
															messageres.what = 25;
															break;
														}
														else {
															obj.addProperty("taskdid",
																	property.getFirstChild()
																			.getNodeValue());
														}
		
													} else if (nodeName
															.equals("taskname")) {
														if (property.hasChildNodes() == false) {
															data_null = true;
															resultMessage = "任务号为空,不能进行盘点！";
															messageres.what = 25;
															break;
														}
														else {
															obj.addProperty("taskname",
																	property.getFirstChild()
																			.getNodeValue());
														}
		
													} else if (nodeName
															.equals("cbarcode")) {
														if (property.hasChildNodes() == false) {
															data_null = true;
															resultMessage = "商品条码为空,不能进行盘点！";
															messageres.what = 25;
															break;
														}
														else {
															obj.addProperty("cbarcode",
																	property.getFirstChild()
																			.getNodeValue());
														}
		
													} else if (nodeName
															.equals("stockinfoid")) {
														// Optional fields such as stockinfoid, clientname,
														// amount and the param, mfg, exp and ewd groups are
														// simply left out when their tag is empty, so
														// readers of the SoapObject must expect them to be
														// absent.
														if (property.hasChildNodes() == false) {
		
														} else {
		
															obj.addProperty("stockinfoid",
																	property.getFirstChild()
																			.getNodeValue());
		
															
														}
													} else if (nodeName
															.equals("clientname")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty("clientname",
																	property.getFirstChild()
																			.getNodeValue());
														} 
													} else if (nodeName
															.equals("goodsid")) {
														if (property.hasChildNodes() == false) {
		
															data_null = true;
															resultMessage = "商品id为空,不能进行盘点！";
															messageres.what = 25;
															break;
														} else {
		
															obj.addProperty("goodsid",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													} else if (nodeName
															.equals("outerid")) {
														if (property.hasChildNodes() == false) {
		
															
														} else {
		
															obj.addProperty("outerid",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													} else if (nodeName
															.equals("propname")) {
														if (property.hasChildNodes() == false) {
		
															
														}
														else {
		
															obj.addProperty("propname",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("goodsname")) {
														if (property.hasChildNodes() == false) {
		
															data_null = true;
															resultMessage = "商品名称为空,不能进行盘点！";
															messageres.what = 25;
															break;
														} else {
		
															obj.addProperty("goodsname",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("whitemid")) {
														if (property.hasChildNodes() == false) {
		
															data_null = true;
															resultMessage = "库位id为空,不能进行盘点！";
															messageres.what = 25;
															break;
		
														} else {
		
															obj.addProperty("whitemid",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													} else if (nodeName
															.equals("amount")) {
														if (property.hasChildNodes() == false) {
		
														} else {
		
															obj.addProperty("amount",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													} else if (nodeName
															.equals("carry")) {
														if (property.hasChildNodes() == false) {
		
														} else {
		
															obj.addProperty("carry",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("barcode")){
														if (property.hasChildNodes() == false) {
		
															data_null = true;
															resultMessage = "库位条码为空,不能进行盘点！";
															messageres.what = 25;
															break;
														} else {
		
															obj.addProperty(
																	"barcode",
																	property.getFirstChild()
																			.getNodeValue());
		
														}
													}
													
													else if (nodeName
															.equals("unit")) {
														if (property.hasChildNodes() == false) {
		
															
														} else {
		
															obj.addProperty("unit",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("param1")) {
														if (property.hasChildNodes() == false) {
		
															
														} else {
		
															obj.addProperty("param1",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													} 
													else if (nodeName
															.equals("param2")) {
														if (property.hasChildNodes() == false) {
		
															
														} else {
		
															obj.addProperty("param2",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													}
													else if (nodeName
															.equals("param3")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty("param3",
																	property
																			.getFirstChild()
																			.getNodeValue());
														} 
													}
													else if (nodeName
															.equals("param4")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty("param4",
																	property
																			.getFirstChild()
																			.getNodeValue());
														} 
													}
													else if (nodeName
															.equals("param5")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty("param5",
																	property
																			.getFirstChild()
																			.getNodeValue());
														} 
													}
													else if (nodeName
															.equals("param6")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty("param6",
																	property
																			.getFirstChild()
																			.getNodeValue());
														} 
													}
													else if (nodeName
															.equals("param7")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty("param7",
																	property
																			.getFirstChild()
																			.getNodeValue());
														} 
													}
													else if (nodeName
															.equals("param8")) {
														if (property.hasChildNodes() == false) {
														
														} else {
		
															obj.addProperty("param8",
																	property
																			.getFirstChild()
																			.getNodeValue());
														} 
													}
													else if (nodeName
															.equals("mfg")) {
														if (property.hasChildNodes() == false) {
														} 
														else {
		
															obj.addProperty("mfg",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													}else if (nodeName
															.equals("mfgautovalue")) {
														if (property.hasChildNodes() == false) {
														
		
														}else {
		
															obj.addProperty("mfgautovalue",
																	property
																			.getFirstChild()
																			.getNodeValue());
													}
													}else if (nodeName
															.equals("mfgexpression")) {
														if (property.hasChildNodes() == false) {
														
		
														}else 
		
														{
		
															obj.addProperty("mfgexpression",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													}else if (nodeName
															.equals("exp")) {
														if (property.hasChildNodes() == false) {
														
		
														}
		
														else {
		
															obj.addProperty("exp", property
																	.getFirstChild()
																	.getNodeValue());
		
														}
													}else if (nodeName
															.equals("expautovalue")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty(
																	"expautovalue",
																	property.getFirstChild()
																			.getNodeValue());
														}
													}else if (nodeName
															.equals("expexpression")) {
														if (property.hasChildNodes() == false) {

														} else {
		
															obj.addProperty("expexpression",
																	property
																			.getFirstChild()
																			.getNodeValue());
													}
													}else if (nodeName
															.equals("ewd")) {
														if (property.hasChildNodes() == false) {
														
		
														} 
														else {
		
															obj.addProperty("ewd", property
																	.getFirstChild()
																	.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("ewdautovalue")) {
														if (property.hasChildNodes() == false) {
		
		
														} else {
		
															obj.addProperty(
																	"ewdautovalue",
																	property.getFirstChild()
																			.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("ewdexpression")) {
														if (property.hasChildNodes() == false) {
		
														} else {
		
		
															obj.addProperty("ewdexpression",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													}
													else if (nodeName
															.equals("stockstatus")) {
														if (property.hasChildNodes() == false) {
														} else {
		
															obj.addProperty("stockstatus",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													}
													else if (nodeName
															.equals("doneamount")) {
														if (property.hasChildNodes() == false) {
		
														} else {
															obj.addProperty("doneamount",
																	property
																			.getFirstChild()
																			.getNodeValue());
		
														}
													}
													else if (nodeName
															.equals("ispdadd")) {
														if (property.hasChildNodes() == false) {
		
														} else {
															obj.addProperty("ispdadd",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													}
													else if (nodeName
															.equals("clientid")) {
														if (property.hasChildNodes() == false) {
														} else {
		
															obj.addProperty("clientid",
																	property
																			.getFirstChild()
																			.getNodeValue());
														}
													}
													
												}
												// Every record is appended, complete or not; the
												// list is discarded only if data_null decides the
												// result below.
												objList.add(obj);
											
		}
									}
												// On code 25, obj holds the message string rather
												// than the list, so the receiver must check what
												// before casting obj.
												if(data_null==true){
													 messageres.obj = resultMessage;
												
												}else{
									
												 messageres.obj=objList;
												 }
									
									  
								
						}
						else{
							// A non-zero rc becomes code 3 with the server's rm text, which stays
							// null if the reply had no rm element.
							messageres.what = 3;
							messageres.obj = resultMessage;
						}
						
					}
					else {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while parsing becomes code 21 with the parsing-error string,
					// overwriting whatever code had been set so far. This covers malformed XML, a
					// non-numeric rc, or an rc or rm element without text.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				}
				return messageres;
			}
		});




}
}
