/*
 * Queries the warehouse web service for every storage-location record of one product barcode, and
 * hands the parsed result back through an Android Handler. getBarcodeInfo builds an XML request
 * from the stored login details and the barcode, then passes it under the key arg0 to the
 * inherited call method together with an anonymous callback that parses the response. The callback
 * first applies the default CallBackForServer handling. Only when that leaves what at 0 does it
 * read rc, rm and goodsinfos from the response root and build one Taskdetail per goods element.
 * The returned Message carries what 0 with a List<Taskdetail>, 3 with the server text, or 21 with
 * a parse-error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *根据商品条码查询此商品的全部库位接口的服务类
 */
public class RequestBarcodebyCbarcodeServer extends BaseServer {
	
	/**
	 * 根据商品条码获取此商品全部库位信息的方法
	 * @param context 上下文
	 * @param handler 连接结果回传handler
	 * @param file  需要传递的商品条形码值
	 */
	public void getBarcodeInfo(Context context, final Handler handler , String file){
		// Holds the web service arguments; the request XML is its only entry, under the key arg0.
		Map<String, Object> map = new HashMap<String, Object>();
		// Placeholder only; the full request string assembled below replaces it.
		String cmd = new String();
		// The barcode is concatenated into the request as raw text, so the value of file becomes
		// part of the XML sent to the server.
		cmd = "<rt><tid>123456789</tid>" +
				 "<uname>"+TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))+"</uname>" +
				 "<pwd>"+TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))+"</pwd>" + 
				 "<cid>"+ LoginSetInfoUtil.getCid(context) +"</cid>" + 
				 "<cbarcode>"+ file +"</cbarcode>" +
				"</rt>";
		//输出日志时隐藏密码
		System.out.println("获取该商品全部库位的请求参数为："+cmd.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		//以键值对的形式将参数放入map中
		map.put("arg0", cmd);
		//调用此方法传递回传连接结果的handler、参数map、命名空间、需要调用的方法名称、WebService服务地址，最后为解析结果的回调
		call(handler, map, "http://warehouse.cxf.kcb.com/","requestBarcodebyCbarcode",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			// Runs with the raw service result in obj; the Message it returns carries the outcome
			// codes set further down.
			@Override
			public Message callback(Message msg, Object obj) {
				// The default callback runs first and sets msg.what; if it sets a nonzero value,
				// all parsing is skipped and the message is returned as it stands.
				msg = new CallBackForServer().callback(msg, obj);
				// Declared outside the try so the finally block can close the stream whether
				// parsing succeeds or throws.
				InputStream is = null;
				//这个内部接口主要是获取到当前操作的上下文，和成功的返回值，所以可以在这里进行解析
				try {
					if(msg.what==0){
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// Entity references stay as reference nodes in the tree instead of being
						// replaced with their text.
						dbf.setExpandEntityReferences(false);
						DocumentBuilder builder = dbf.newDocumentBuilder();     
						// The response text is re-encoded as UTF-8 bytes, so the parser reads the
						// same characters that toString produced.
						String text = obj.toString();
						System.out.println("获取此库位上全部商品的响应参数为："+text);
						is = new ByteArrayInputStream((text).getBytes("UTF-8"));
						Document doc = builder.parse(is);
						Element root = doc.getDocumentElement();
						NodeList root_Nodes = root.getChildNodes();
						String msg_information = null;
						NodeList node_Nodes = null;
						// Defaults to 0, so a response with no rc element but with a goodsinfos
						// element is still treated as success.
						int code = 0;
						// Only direct children of the root are scanned; a later duplicate of rc,
						// rm or goodsinfos overwrites the earlier one.
						for(int i = 0; i < root_Nodes.getLength(); i++){
							Node node = root_Nodes.item(i);
							String node_title = node.getNodeName();
							if(node_title.equals("rc")){
								// An rc element with no text has no first child, so this throws
								// and the catch turns the result into code 21; non-numeric text
								// does the same through parseInt.
								code = Integer.parseInt(node.getFirstChild().getNodeValue());
								//这个是解析后台xml返回报文的结构，由于返回的报文都一样，所以不再细说
							}else if(node_title.equals("rm")){
								msg_information = node.getFirstChild().getNodeValue();
								
							}else if(node_title.equals("taskname")){
								
							}else if(node_title.equals("taskid")){
								
							}else if(node_title.equals("worknum")){
								
							}else if(node_title.equals("totalnum")){
								
							}else if(node_title.equals("goodsinfos")){
								// Keeps the goods list for the second pass, which runs only after
								// the whole root has been scanned and rc is known.
								node_Nodes = node.getChildNodes();
							}
						}
						Taskdetail obj_1 = null;
						// Success needs both rc 0 and a goodsinfos element. For example, rc 2 with
						// rm text gives what 3 and that text, while rc 0 without goodsinfos gives
						// what 3 with rm, which is null if rm was absent.
						if(code==0 && node_Nodes != null){
							msg.what=0;
							 // An empty goodsinfos element still yields what 0, with an empty
							 // list.
							 List<Taskdetail> objList = new ArrayList<Taskdetail>();
							for(int j=0; j<node_Nodes.getLength(); j++){
								// Skips whitespace text and other non-element nodes between goods
								// entries, so the Element cast below never sees them.
								if (node_Nodes.item(j).getNodeType() != Node.ELEMENT_NODE) {
									continue;
								}
								Element personElement = (Element) node_Nodes.item(j);
								NodeList personChilds = personElement.getChildNodes();
								// A fresh object per goods element; fields whose tags are absent
								// keep Taskdetail's own defaults, and unknown tags are ignored.
								obj_1 = new Taskdetail();
								for(int k=0;k<personChilds.getLength();k++){
									Node node = personChilds.item(k);
									String node_title = node.getNodeName();
									if (node_title.equals("barcode")) {
										// An empty tag has no child node, so it is stored as an
										// empty string rather than null; every string field below
										// follows the same pattern.
										if(node.getFirstChild()==null){
											obj_1.setBarcode("");
										}else{
											obj_1.setBarcode(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("cbarcode")) {
										if(node.getFirstChild()==null){
											obj_1.setCbarcode("");
										}else{
											obj_1.setCbarcode(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("stockinfoid")) {
										if(node.getFirstChild()==null){
											obj_1.setStockinfoid("");
										}else{
											obj_1.setStockinfoid(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("outerid")) {
										if(node.getFirstChild()==null){
											obj_1.setOuterid("");
										}else{
											obj_1.setOuterid(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("clientname")) {
										if(node.getFirstChild()==null){
											obj_1.setClientname("");
										}else{
											obj_1.setClientname(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("goodsname")) {
										if(node.getFirstChild()==null){
											obj_1.setGoodsname("");
										}else{
											obj_1.setGoodsname(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("goodsid")) {
										if(node.getFirstChild()==null){
											obj_1.setGoodsid("");
										}else{
											obj_1.setGoodsid(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("unit")) {
										if(node.getFirstChild()==null){
											obj_1.setUnit("");
										}else{
											obj_1.setUnit(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("amount")) {
										if(node.getFirstChild()==null){
											obj_1.setAmount("");
										}else{
											obj_1.setAmount(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("carry")) {
										if(node.getFirstChild()==null){
											// An empty carry tag defaults to 1, unlike the string
											// fields, which default to an empty string.
											obj_1.setCarry(1);
										}else{
											// Non-numeric carry text throws here, which ends the
											// whole parse with code 21 and no partial list.
											obj_1.setCarry(Integer.valueOf(node.getFirstChild().getNodeValue()));
										}
									}else if (node_title.equals("stockstatus")) {
										if(node.getFirstChild()==null){
											obj_1.setStockstatus("");
										}else{
											obj_1.setStockstatus(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("propname")) {
										if(node.getFirstChild()==null){
											obj_1.setPropname("");
										}else{
											obj_1.setPropname(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param1")) {
										// The param1 to param8 tags fill attr1 to attr8, one to
										// one by number.
										if(node.getFirstChild()==null){
											obj_1.setAttr1("");
										}else{
											obj_1.setAttr1(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param2")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr2("");
										}else{
											obj_1.setAttr2(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param3")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr3("");
										}else{
											obj_1.setAttr3(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param4")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr4("");
										}else{
											obj_1.setAttr4(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param5")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr5("");
										}else{
											obj_1.setAttr5(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param6")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr6("");
										}else{
											obj_1.setAttr6(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param7")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr7("");
										}else{
											obj_1.setAttr7(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("param8")) {
										if(node.getFirstChild()==null){
											obj_1.setAttr8("");
										}else{
											obj_1.setAttr8(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("clientid")) {
										if(node.getFirstChild()==null){
											obj_1.setClientid("");
										}else{
											obj_1.setClientid(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("mfg")) {
										if(node.getFirstChild()==null){
											// The mfg, exp and ewd tags feed the produced-date,
											// expiration-date and indate fields, each with a
											// matching autovalue and expression variant.
											obj_1.setProduceddate("");
										}else{
											obj_1.setProduceddate(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("mfgautovalue")) {
										if(node.getFirstChild()==null){
											obj_1.setProduceddateValue("");
										}else{
											obj_1.setProduceddateValue(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("mfgexpression")) {
										if(node.getFirstChild()==null){
											obj_1.setProduceddateExpression("");
										}else{
											obj_1.setProduceddateExpression(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("exp")) {
										if(node.getFirstChild()==null){
											obj_1.setExpirationdate("");
										}else{
											obj_1.setExpirationdate(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("expautovalue")) {
										if(node.getFirstChild()==null){
											obj_1.setExpirationdateValue("");
										}else{
											obj_1.setExpirationdateValue(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("expexpression")) {
										if(node.getFirstChild()==null){
											obj_1.setExpirationdateExpression("");
										}else{
											obj_1.setExpirationdateExpression(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("ewd")) {
										if(node.getFirstChild()==null){
											obj_1.setIndate("");
										}else{
											obj_1.setIndate(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("ewdautovalue")) {
										if(node.getFirstChild()==null){
											obj_1.setIndateValue("");
										}else{
											obj_1.setIndateValue(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("ewdexpression")) {
										if(node.getFirstChild()==null){
											obj_1.setIndateExpression("");
										}else{
											obj_1.setIndateExpression(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue1")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue1("");
										}else{
											obj_1.setAutovalue1(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue2")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue2("");
										}else{
											obj_1.setAutovalue2(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue3")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue3("");
										}else{
											obj_1.setAutovalue3(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue4")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue4("");
										}else{
											obj_1.setAutovalue4(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue5")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue5("");
										}else{
											obj_1.setAutovalue5(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue6")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue6("");
										}else{
											obj_1.setAutovalue6(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue7")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue7("");
										}else{
											obj_1.setAutovalue7(node.getFirstChild().getNodeValue());
										}
									}else if (node_title.equals("autovalue8")) {
										if(node.getFirstChild()==null){
											obj_1.setAutovalue8("");
										}else{
											obj_1.setAutovalue8(node.getFirstChild().getNodeValue());
										}
									}
								}
							
								// Added only after all its child tags are read, so the list keeps
								// the order of the goods elements in the response.
								objList.add(obj_1);
							}
							msg.obj=objList;
						}else{
							msg.what = 3;
							// The server's rm text is passed on unchanged as the message object
							// for the handler.
							msg.obj = msg_information;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while building the parser or reading the response, including
					// malformed XML or a bad number, replaces the result with code 21 and the
					// localized parsingError text.
					msg.what = 21;
					msg.obj = context.getResources().getString(R.string.parsingError);
				}finally {
					if(is != null) {
						try {
							// A failure to close is only printed and does not change msg.
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Returns msg with what and obj as set above; when the default callback left what
				// nonzero, this is that message untouched.
				return msg;
			}
			
		});
	}
}
