/*
 * Builds an XML request from the stored login name, password and cid and sends it through the
 * inherited call method as the getClientPatram operation. It then turns the XML reply into a
 * Message for the given Handler. The callback first lets a plain CallBackForServer set up the
 * Message. Only when that Message's what is 0 does it parse the reply with DOM, reading rc, rm and
 * four flag elements. It then sets what 19 with a map of the flags on rc 0, what 3 with rm on any
 * other rc, and what 21 with a string resource when the call failed or anything threw.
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
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class getClientPatram extends BaseServer{

	
	public void getUserPatram(final Context context,final Handler handle){
		Map<String, Object> arg0 = new HashMap<String, Object>();
		// The values are escaped before they are appended, so an & or < in the name, password or
		// cid keeps the request XML well formed.
		String arg0Str=new String("<rt><tid>123456789</tid><uname>");
    	arg0Str+=escapeXml(LoginSetInfoUtil.getName(context));
		arg0Str+="</uname><pwd>";
		arg0Str+=escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"));
		arg0Str+="</pwd><device>0</device><cid>";
		arg0Str+=escapeXml(LoginSetInfoUtil.getCid(context));
		arg0Str+="</cid></rt>";
		
		arg0.put("arg0", arg0Str);
		// The (?s) flag lets the dot match line breaks, so the password is masked in the log even
		// if it spans lines; the request that is sent keeps the real value.
		Log.i("getClientPatram_get", arg0Str.replaceAll("(?s)<pwd>.*</pwd>", "<pwd>***</pwd>"));
		call( handle,
				arg0,
				"http://service.example/",
				"getClientPatram",
				LoginSetInfoUtil.getSharedP(context, "url"), 
				new CallBackForServer(){
					public Message callback(Message msg, Object result) {
						//回调处理信息
						Message callbackMsg = new CallBackForServer().callback(msg, result);	
						InputStream inStream = null;
				      	// Each flag stays the string false when the reply has no matching element,
				      	// so on success the map always carries all four keys.
				      	String rm=null,barcode="false",cbarcode="false",bqxl="false",quickjh="false";
				      	Map<String,Object> map=new HashMap<String,Object>();
				      	
						try{
							if(callbackMsg.what == 0){
								DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
								try {
									// Forbidding DOCTYPE declarations makes parse throw on a reply
									// that contains one, which lands in the catch and yields what
									// 21; a parser without this feature keeps its defaults and
									// parsing goes on.
									factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
								} catch (ParserConfigurationException e) {
									// 解析器不支持该特性时沿用默认设置
								}
								DocumentBuilder builder = factory.newDocumentBuilder();
								
								String restult = result.toString();
								Log.i("getClientPatram_back", restult);
								inStream = new ByteArrayInputStream(restult.getBytes("UTF-8"));
								Document document = builder.parse(inStream);
								Element root = document.getDocumentElement();
								
								NodeList childNodes = root.getChildNodes();
								
								// rc starts at 0, so a reply with no rc element is treated as
								// success. A non-numeric rc makes parseInt throw, and an empty
								// element makes getFirstChild return null; both end in the catch
								// below.
								int rc=0;
								// Only direct children of the root are read; elements nested
								// deeper are ignored, and a repeated element keeps its last value.
								for(int i = 0; i < childNodes.getLength(); i++){
									Node node = childNodes.item(i);
				      				String name = node.getNodeName();
				      				if(name.equals("rc")){
				      					String rcStr = node.getFirstChild().getNodeValue();
				      					rc = Integer.parseInt(rcStr);
				      				}else if(name.equals("rm")){
				      					rm=node.getFirstChild().getNodeValue();
				      				}else if(name.equals("bqxl")){
				      					bqxl=node.getFirstChild().getNodeValue();
				      				}else if(name.equals("checkbarcode")){
				      					barcode=node.getFirstChild().getNodeValue();
				      				}else if(name.equals("checkcbarcode")){
				      					cbarcode=node.getFirstChild().getNodeValue();
				      				}else if(name.equals("quickjh")){
				      					quickjh=node.getFirstChild().getNodeValue();
				      				}
								}
								if(rc==0){
									
									callbackMsg.what = 19;
									map.put("checkcbarcode", cbarcode);
									map.put("checkbarcode", barcode);
									map.put("bqxl", bqxl);
									map.put("quickjh", quickjh);
									callbackMsg.obj = map;
								}else{
				      				
									callbackMsg.what = 3;
									callbackMsg.obj = rm;
				      				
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

	/**
	 * The & is replaced first so that the & inside the &lt; and &gt; inserted afterwards is not
	 * escaped again; for example a<b&c becomes a&lt;b&amp;c. A null input comes back as null, and
	 * the caller's string concatenation then appends the text null.
	 */
	private static String escapeXml(String s){
		if(s==null){
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
