/*
 * Fetches the detail lines of an inventory task from a SOAP service and turns the reply into a
 * list of Taskdetail objects. getInventoryTaskDetail builds an XML request from stored login
 * values plus the task and barcode arguments, then passes it with a callback to the inherited
 * call. The callback parses the XML reply with DOM and copies each taskdetail element's fields
 * into a SoapObject. It stamps the task-level values onto every line, then hands the list to
 * setDatas, which converts each item through parseData and moves unfinished lines to the front.
 * The outcome reaches the caller as a Message whose what code separates success, a failure
 * reported by the server, and a transport or parsing failure.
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

public class RequestInventoryTaskDetailServer extends BaseServer {
	/**
	 * Holds the stream over the current reply so the callback's finally block can close it whether
	 * parsing succeeded or threw.
	 */
	InputStream is = null;
	/**
	 * Builds the request and starts the call; the result arrives later through handler. select
	 * chooses the request shape: 1 sends only taskname and barcode, while any other value also
	 * sends taskid and cbarcode.
	 */
	public void getInventoryTaskDetail(final Context context,Handler handler,String barcode,String taskid,String taskname,String cbarcode,int select){
		final Map<String, Object> map = new HashMap<String, Object>();
		String mss = new String("<rt><tid>123456789</tid><uname>");
		if(select==1){
			// Every inserted value goes through escapeXml so markup characters are sent as
			// entities. escapeXml(null) returns null, and string concatenation then writes the
			// text "null" into that element.
			mss+= escapeXml(LoginSetInfoUtil.getName(context))+"</uname><pwd>"+escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))+"</pwd><cid>"+escapeXml(LoginSetInfoUtil.getCid(context))+"</cid><taskname>"+escapeXml(taskname)+"</taskname><barcode>"+escapeXml(barcode)+"</barcode></rt>";
		}else{
			mss+=escapeXml(LoginSetInfoUtil.getName(context))+"</uname><pwd>"+escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))+"</pwd><cid>"+escapeXml(LoginSetInfoUtil.getCid(context))+"</cid><taskname>"+escapeXml(taskname)+"</taskname><taskid>"+escapeXml(taskid)+"</taskid><barcode>"+escapeXml(barcode)+"</barcode><cbarcode>"+escapeXml(cbarcode)+"</cbarcode></rt>";
		}
		// the password is masked before logging
		System.out.println("requestInventoryTaskDetail获取盘点任务明细的请求参数为："+mss.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The service receives the whole request document as its single argument, named arg0.
		map.put("arg0",mss);
		CallBackForServer callBackForServer = new CallBackForServer(){
			@Override
			public Message callback(Message message, Object param) {
				List<SoapObject> objlb=new ArrayList<>();
				// The base callback fills in the message first. Its what value decides the branch
				// below: only 0 leads to parsing param as XML, and anything else is reported as
				// code 21 with the ServerError text.
				message = new CallBackForServer().callback(message, param);
				try {
					if(message.what==0){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						String tempstr=param.toString();
						System.out.println("获取盘点任务明细的响应参数为："+tempstr);
						is = new ByteArrayInputStream(tempstr.getBytes("UTF-8"));            
						Document document = builder.parse(is);  
						Element root = document.getDocumentElement();
						// Only direct children of the root are scanned. rc becomes the numeric
						// return code, rm the message, and task supplies the nodes read below. If
						// rc is absent, returnCode stays 0 and the reply is treated as success.
						NodeList properties = root.getChildNodes();  
						NodeList results=null;
						String returnMsg=null;
						int returnCode=0;
						for (int i = 0; i <properties.getLength(); i++) {  
							Node node1 = properties.item(i);  
							String nodeName1 = node1.getNodeName();  
							//判断是否是rc  
							if (nodeName1.equals("rc")){
								// A non-numeric rc makes parseInt throw, which the catch below
								// turns into a parsing error.
								returnCode=Integer.parseInt(node1.getFirstChild().getNodeValue());
							}else if(nodeName1.equals("rm")){   
								returnMsg=node1.getFirstChild().getNodeValue();  
							}else if(nodeName1.equals("task")){   
								results=node1.getChildNodes();  
							}
						}
						// With code 0 but no task element, results stays null and the getLength
						// call below throws, so that reply also ends as a parsing error.
						if(returnCode==0){
							String taskid="";
							String taskname="";
							String Ismutligoods="";
							String Ismultiattr="";
							// Task-level values and detail lines are read in one pass, so each
							// taskdetail gets only the task values that appeared before it in
							// document order. If taskid follows the details, those earlier lines
							// keep the empty default.
							for(int j=0;j<results.getLength();j++){
								Node node = results.item(j);
								String nodeName = node.getNodeName();
								// Elements with no text child are skipped, leaving the
								// empty-string default in place.
								if(nodeName.equals("taskid")&&node.hasChildNodes()){
									taskid=node.getFirstChild().getNodeValue();
								}if(nodeName.equals("taskname")&&node.hasChildNodes()){
									taskname=node.getFirstChild().getNodeValue();
								}if(nodeName.equals("Ismutligoods")&&node.hasChildNodes()){
									Ismutligoods=node.getFirstChild().getNodeValue();
								}if(nodeName.equals("Ismultiattr")&&node.hasChildNodes()){
									Ismultiattr=node.getFirstChild().getNodeValue();
								}
								if(nodeName.equals("taskdetail")){
									// Each taskdetail element gets its own SoapObject, used here
									// as a property bag. A child that is empty or has an unlisted
									// name adds no property, and getSoapObjectValue later turns
									// that into an empty string.
									SoapObject lb = new SoapObject();
									NodeList instockdetailsProperties=node.getChildNodes();
									for (int k = 0; k < instockdetailsProperties.getLength(); k++) {
										Node detailNode = instockdetailsProperties.item(k);
										String detailnodeName = detailNode.getNodeName();
										if(detailnodeName.equals("taskdid")) {
											if(detailNode.hasChildNodes()){
												// getFirstChild().getNodeValue() reads the element's
												// leading text node. The same pattern repeats for
												// every field below.
												lb.addProperty("taskdid", detailNode.getFirstChild().getNodeValue());	
											}
										}else if(detailnodeName.equals("barcode")) {
											if(detailNode.hasChildNodes()){
												lb.addProperty("barcode", detailNode.getFirstChild().getNodeValue());	
											}
										}else if(detailnodeName.equals("cbarcode")) {
											if(detailNode.hasChildNodes()){
												lb.addProperty("cbarcode", detailNode.getFirstChild().getNodeValue());	
											}
										}else if(detailnodeName.equals("outerid")) {
											if(detailNode.hasChildNodes()){
												lb.addProperty("outerid", detailNode.getFirstChild().getNodeValue());	
											}
										}else if(detailnodeName.equals("clientname")) {//客户名称
											if(detailNode.hasChildNodes()){
												lb.addProperty("clientname", detailNode.getFirstChild().getNodeValue());	
											}
										}else if(detailnodeName.equals("goodsname")) {//货品名
											if(detailNode.hasChildNodes()){
												lb.addProperty("goodsname", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("goodsid")) {//货品id
											if(detailNode.hasChildNodes()){
												lb.addProperty("goodsid", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param1")) {//参数1
											if(detailNode.hasChildNodes()){
												lb.addProperty("param1", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param2")) {//参数2
											if(detailNode.hasChildNodes()){
												lb.addProperty("param2", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param3")) {//参数3
											if(detailNode.hasChildNodes()){
												lb.addProperty("param3", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param4")) {//参数4
											if(detailNode.hasChildNodes()){
												lb.addProperty("param4", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param5")) {//参数5
											if(detailNode.hasChildNodes()){
												lb.addProperty("param5", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param6")) {//参数6
											if(detailNode.hasChildNodes()){
												lb.addProperty("param6", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param7")) {//参数7
											if(detailNode.hasChildNodes()){
												lb.addProperty("param7", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("param8")) {//参数8
											if(detailNode.hasChildNodes()){
												lb.addProperty("param8", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr1")) {//属性1
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr1", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr2")) {//属性2
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr2", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr3")) {//属性3
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr3", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr4")) {//属性4
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr4", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr5")) {//属性5
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr5", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr6")) {//属性6
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr6", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr7")) {//属性7
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr7", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("attr8")) {//属性8
											if(detailNode.hasChildNodes()){
												lb.addProperty("attr8", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("unit")) {//单位
											if(detailNode.hasChildNodes()){
												lb.addProperty("unit", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("amount")) {//货品数量
											if(detailNode.hasChildNodes()){
												lb.addProperty("amount", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("stockstatus")) {//库存状态
											if(detailNode.hasChildNodes()){
												lb.addProperty("stockstatus", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("propname")) {//库位
											if(detailNode.hasChildNodes()){
												lb.addProperty("propname", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("stockinfoid")) {//库存id
											if(detailNode.hasChildNodes()){
												lb.addProperty("stockinfoid", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("ispdadd")) {//盘点新增
											if(detailNode.hasChildNodes()){
												lb.addProperty("ispdadd", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("doneamount")) {//已完成数量
											if(detailNode.hasChildNodes()){
												lb.addProperty("doneamount", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("carry")) {//进位
											if(detailNode.hasChildNodes()){
												lb.addProperty("carry", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("clientid")) {//客户id
											if(detailNode.hasChildNodes()){
												lb.addProperty("clientid", detailNode.getFirstChild().getNodeValue());
											}
										}else if(detailnodeName.equals("produceddate")){//生产日期
											if (detailNode.hasChildNodes()) {
												lb.addProperty("produceddate", detailNode.getFirstChild().getNodeValue());
											}
										}
										else if(detailnodeName.equals("expirationdate")){//过期日期
											if (detailNode.hasChildNodes()) {
												lb.addProperty("expirationdate", detailNode.getFirstChild().getNodeValue());
											}
										}
										else if(detailnodeName.equals("indate")){
											if (detailNode.hasChildNodes()) {
												lb.addProperty("indate", detailNode.getFirstChild().getNodeValue());
											}
										}
									}
									// Task-level values are copied onto every line. The keys
									// isMutliGoods and isMultiAttr differ in case from the XML
									// element names; they match the names parseData reads back.
									lb.addProperty("taskname",taskname);
									lb.addProperty("taskid",taskid);
									lb.addProperty("isMutliGoods",Ismutligoods);
									lb.addProperty("isMultiAttr",Ismultiattr);
									objlb.add(lb);
								}
							}
							// Code 19 carries the converted list. A task with no taskdetail
							// elements still gives 19, with an empty list.
							message.what = 19;
							message.obj = setDatas(objlb);
						}else{
							// Code 3 passes the server's rc in arg1 and its rm text in obj. obj is
							// null if the reply had no rm element.
							message.what=3;
							message.arg1=returnCode;
							message.obj=returnMsg;
						}
					}else{
						message.what = 21;
						message.obj = context.getResources().getString(R.string.ServerError);
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = 21;
					message.obj = context.getResources().getString(R.string.parsingError);
				}finally{
					// The stream is closed on every path once it has been opened. A close failure
					// is only printed and does not change the message.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Returns the Message produced by the base callback, with what, obj and possibly
				// arg1 overwritten above.
				return message;
			}
		};
		// The callback is passed to the inherited call together with the service namespace, the
		// operation name and the endpoint stored under the url preference.
		call(handler, map ,"http://warehouse.cxf.kcb.com/","requestInventoryTaskDetail",LoginSetInfoUtil.getSharedP(context,"url"),callBackForServer);
	}
	/**
	 * Converts the parsed SoapObjects into Taskdetail items and returns null for null input. Each
	 * item is numbered by its position in the reply before any reordering.
	 */
	public ArrayList<Taskdetail> setDatas(Object obj){
		if (obj == null) return null;
		ArrayList<Taskdetail> taskdetail = new ArrayList<Taskdetail>();
		List<Map<String, Object>> lb = new ArrayList<Map<String,Object>>();
		// The argument must be the List<SoapObject> built in the callback; anything else throws
		// ClassCastException.
		List<SoapObject> objList = (List<SoapObject>)obj;
		System.out.println("objList+大小------" + objList.size());
		for(int i=0;i<objList.size();i++){
			Taskdetail in=parseData(objList.get(i));
			// The id keeps the reply order even though the list position may change below.
			in.setId(i);
			// unfinished entries go to the front of the list
			if(in.getDoneamount().equals("")||in.getDoneamount()==null||in.getDoneamount().equals("null")){
				in.setFinish(false);
				// Both a missing doneamount and the literal text "null" are normalized to an empty
				// string.
				in.setDoneamount("");
				taskdetail.add(0, in);
			}else{
				in.setFinish(true);
				taskdetail.add(in);
			}

		}
		return taskdetail;
	}

	/**
	 * Escapes the five XML special characters. & is replaced first so the ampersands of entities
	 * added later are not escaped again. For example, "a<b" becomes "a&lt;b"; with & replaced
	 * last, it would become "a&amp;lt;b".
	 */
	private static String escapeXml(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Returns an empty string and logs the name when the property is missing, so a missing key
	 * never yields null.
	 */
	private String getSoapObjectValue(SoapObject so,
									  String propName) {
		if (so.hasProperty(propName)) {
			return so.getPropertyAsString(propName);
		} else {
			System.out.println("没有" + propName);
			return "";
		}
	}

	/**
	 * Maps every property onto a new Taskdetail. The key names must match those added in the
	 * callback, including isMutliGoods and isMultiAttr; a mismatch silently produces an empty
	 * string.
	 */
	public Taskdetail parseData(SoapObject obj){
		Taskdetail ins=new Taskdetail();
		ins.setTaskid(getSoapObjectValue(obj,"taskid"));
		ins.setTaskname(getSoapObjectValue(obj, "taskname"));
		ins.setIsMutliGoods(getSoapObjectValue(obj, "isMutliGoods"));
		ins.setIsMultiAttr(getSoapObjectValue(obj, "isMultiAttr"));
		ins.setTaskdid(getSoapObjectValue(obj, "taskdid"));
		ins.setGoodsid(getSoapObjectValue(obj, "goodsid"));
		ins.setOuterid(getSoapObjectValue(obj, "outerid"));
		ins.setCbarcode(getSoapObjectValue(obj, "cbarcode"));
		ins.setPropname(getSoapObjectValue(obj, "propname"));
		ins.setAttr1(getSoapObjectValue(obj, "attr1"));
		ins.setAttr2(getSoapObjectValue(obj, "attr2"));
		ins.setAttr3(getSoapObjectValue(obj, "attr3"));
		ins.setAttr4(getSoapObjectValue(obj, "attr4"));
		ins.setAttr5(getSoapObjectValue(obj, "attr5"));
		ins.setAttr6(getSoapObjectValue(obj, "attr6"));
		ins.setAttr7(getSoapObjectValue(obj, "attr7"));
		ins.setAttr8(getSoapObjectValue(obj, "attr8"));
		ins.setParam1(getSoapObjectValue(obj, "param1"));
		ins.setParam2(getSoapObjectValue(obj, "param2"));
		ins.setParam3(getSoapObjectValue(obj, "param3"));
		ins.setParam4(getSoapObjectValue(obj, "param4"));
		ins.setParam5(getSoapObjectValue(obj, "param5"));
		ins.setParam6(getSoapObjectValue(obj, "param6"));
		ins.setParam7(getSoapObjectValue(obj, "param7"));
		ins.setParam8(getSoapObjectValue(obj, "param8"));
		ins.setProduceddate(getSoapObjectValue(obj, "produceddate"));
		ins.setExpirationdate(getSoapObjectValue(obj, "expirationdate"));
		ins.setIndate(getSoapObjectValue(obj, "indate"));
		ins.setGoodsname(getSoapObjectValue(obj, "goodsname"));
		ins.setClientname(getSoapObjectValue(obj, "clientname"));
		ins.setBarcode(getSoapObjectValue(obj, "barcode"));
		ins.setAmount(getSoapObjectValue(obj, "amount"));
		ins.setUnit(getSoapObjectValue(obj, "unit"));
		ins.setStockstatus(getSoapObjectValue(obj, "stockstatus"));
		ins.setStockinfoid(getSoapObjectValue(obj, "stockinfoid"));
		ins.setIspdadd(getSoapObjectValue(obj, "ispdadd"));
		// A missing doneamount becomes "", which setDatas treats as unfinished.
		ins.setDoneamount(getSoapObjectValue(obj, "doneamount"));
		// carry is converted only when present; if it is absent, the Taskdetail's carry is never
		// set. A non-numeric value makes Integer.valueOf throw NumberFormatException, which
		// propagates out through setDatas.
		String carry = getSoapObjectValue(obj, "carry");
		if (!carry.equals("")) {
			ins.setCarry(Integer.valueOf(carry));
		}
		ins.setClientid(getSoapObjectValue(obj, "clientid"));
		return ins;

	}
}
