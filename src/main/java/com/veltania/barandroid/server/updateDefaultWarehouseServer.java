/*
 * Asks the updateDefaultWarehouse operation to make a warehouse the default, taking the staff id
 * and warehouse id from the list entry at index, and maps the XML reply to a Message for the
 * Handler. The request also carries the stored cid, login name and password. The callback starts
 * from a plain CallBackForServer Message and, only when its what is 0, parses the reply with DOM,
 * reading rc and rm from the root's direct children. rc 0 gives what 17 with rm, any other rc
 * gives 3 with rm, and a failed call or any exception gives 21 with a string resource.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Warehouseinfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class updateDefaultWarehouseServer extends BaseServer{

	/**
	 * index must be a valid position in list; if it is not, list.get throws to the caller before
	 * any request is sent.
	 */
	public void updateDefaultWarehouse(final Context context,final Handler handle,final List<Warehouseinfo> list,int index){
		Map<String, Object> arg0 = new HashMap<String, Object>();
		String arg0Str=new String("<rt><tid>123456789</tid><cid>");
		// The cid, staff id and warehouse id are appended without escaping, while the name and
		// password pass through htmlEncode after String.valueOf turns a null into the text null.
		arg0Str+=LoginSetInfoUtil.getCid(context);
    	arg0Str+="</cid><uname>";
    	arg0Str+=TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)));
		arg0Str+="</uname><pwd>";
		arg0Str+=TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")));
		arg0Str+="</pwd><staffid>";
		arg0Str+= list.get(index).getStaffid();
		arg0Str+="</staffid><warehouseid>";
		arg0Str+=list.get(index).getWarehouseid();
		arg0Str+="</warehouseid></rt>";
		
		arg0.put("arg0", arg0Str);
		// The (?s) flag lets the dot match line breaks, so the password is masked in the log even
		// across lines.
		System.out.println("修改默认分仓"+list.get(index).getWhname()+"的请求参数为："+arg0Str.replaceAll("(?s)<pwd>.*</pwd>", "<pwd>***</pwd>"));
		call( handle,
				arg0,
				"http://service.example/",
				"updateDefaultWarehouse",
				LoginSetInfoUtil.getSharedP(context, "url"), 
				new CallBackForServer(){
					public Message callback(Message msg, Object result) {
						//回调处理信息
						Message callbackMsg = new CallBackForServer().callback(msg, result);	
						InputStream inStream = null;
				      	String rm=null;
						try{
							if(callbackMsg.what == 0){
								DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
								try {
									// Forbidding DOCTYPE declarations makes parse throw on a reply
									// that contains one, which ends in the catch with what 21; a
									// parser without this feature keeps its defaults.
									factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
								} catch (ParserConfigurationException e) {
									// 解析器不支持该特性时沿用默认设置
								}
								DocumentBuilder builder = factory.newDocumentBuilder();
								
								String restult = result.toString();
								System.out.println("修改默认分仓的请求参数为："+restult);
								inStream = new ByteArrayInputStream(restult.getBytes("UTF-8"));
								Document document = builder.parse(inStream);
								Element root = document.getDocumentElement();
								
								NodeList childNodes = root.getChildNodes();
								
								// rc starts at 0, so a reply without an rc element counts as
								// success and yields what 17. A non-numeric rc, or an empty rc or
								// rm element, throws and ends in the catch.
								int rc=0;
								List<String> smsCount=new ArrayList<String>();
								for(int i = 0; i < childNodes.getLength(); i++){
									Node node = childNodes.item(i);
				      				String name = node.getNodeName();
				      				if(name.equals("rc")){
				      					String rcStr = node.getFirstChild().getNodeValue();
				      					rc = Integer.parseInt(rcStr);
				      				}else if(name.equals("rm")){
				      					rm=node.getFirstChild().getNodeValue();
				      				}
								}
								// rm is passed on in both branches and is null when the reply has
								// no rm element.
								if(rc==0){
									callbackMsg.what = 17;
					      			callbackMsg.obj  = rm;
								}else{
				      				callbackMsg.what = 3;
				      				callbackMsg.obj  = rm;
				      			}
							}else{
								callbackMsg.what = 21;
								callbackMsg.obj = context.getResources().getString(R.string.ServerError);
							}
						}catch (Exception e) {
							e.printStackTrace();
							callbackMsg.what = 21;
							callbackMsg.obj = context.getResources().getString(R.string.parsingError);
						}finally{
							if(inStream!=null){
								try {
									inStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return callbackMsg;
					}
		});
	}
}
