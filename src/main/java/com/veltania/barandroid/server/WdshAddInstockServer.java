/*
 * Submits a shop-stocking inbound entry to the warehouse service and turns the reply into a
 * Message code for the caller's Handler. wdshAddInstock builds an escaped <rt> envelope from saved
 * login data and the selected client id, then sends it as "arg0" to the inherited call with a
 * callback. The callback first applies the default CallBackForServer handling. If that leaves what
 * at 0, it parses rc, rm, fromcode and instockid. On success it saves fromcode and instockid to
 * settings and sets what to 19. A nonzero rc gives 3, and parse or server failures give 21 with a
 * localized message.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 网店上货，入库提交
 * 
 */
public class WdshAddInstockServer extends BaseServer {
	
	/**
	 * Reads name, password, cid, url and the client id saved under
	 * "NoInstockReceiveSelectUserActivity/clientId". Any missing value appears as the text "null"
	 * in the XML, because escapeXml returns null and concatenation prints it.
	 */
	public void wdshAddInstock(Context context,Handler handler){
	    
		Log.i("WdshAddInstockServer","进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		String str = new String("<rt><tid>20170318155513001</tid><uname>");
		str += (escapeXml(LoginSetInfoUtil.getName(context))+"</uname><pwd>"+escapeXml(LoginSetInfoUtil.getSharedP(context,"psd"))+
		     "</pwd><cid>"+escapeXml(LoginSetInfoUtil.getCid(context))+
		     "</cid><clientid>"+escapeXml(LoginSetInfoUtil.getSharedP(context,"NoInstockReceiveSelectUserActivity/clientId"))+
		     "</clientid></rt>");
		// 打印时隐藏密码
		System.out.println("请求XML为："+str.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", str);
		// The callback replaces the Message the Handler receives, so its what and obj codes are
		// what callers see.
		call(handler, params, "http://warehouse.cxf.kcb.com/", "wdshAddInstock",LoginSetInfoUtil.getSharedP(context,"url"),new CallBackForServer() {
			
			@Override
			public Message callback(Message messageres,Object result) {
				// The default handling decides whether the transport succeeded, and only what == 0
				// leads on to parsing.
				messageres = new CallBackForServer().callback(messageres,result);
				// 返回为成功的情况下
				InputStream inputStream = null;
				String rm = null;
				if (messageres.what == 0) {
					String fromcode = null;
					String instockid = null;
					try {
						// res starts at -1 so that a reply without an rc tag counts as failure.
						int res = -1;
						String resultStr = result.toString();
						System.out.println("确认返回WdshAddInstockServer" + resultStr);
						inputStream = new ByteArrayInputStream(resultStr.getBytes("UTF-8"));
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(inputStream,"UTF-8");
						int eventType = parser.getEventType(); 
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
								case XmlPullParser.START_TAG:
									String nodeName = parser.getName();
									if ("rc".equals(nodeName)) {
										// parseInt throws on a non-numeric rc, which sends control
										// to the catch and yields 21.
										res = Integer.parseInt(parser.nextText());
									} else if ("rm".equals(nodeName)) {
										rm = parser.nextText();
										System.out.println("WdshEditNumServer"+rm);
									} else if ("fromcode".equals(nodeName)) {

										fromcode = parser.nextText();
									} else if("instockid".equals(nodeName)){
										instockid = parser.nextText();
									} 
									
									break;
							}
							eventType = parser.next();
						}
						System.out.println("res"+res);
						System.out.println("messageres.what"+messageres.what);
						System.out.println("messageres.obj"+messageres.obj);
						if (res == 0 && messageres.what != 21) {
							messageres.what = 19;
							messageres.obj = rm;
							// fromcode and instockid are stored under the "NoInstockReceive/..."
							// keys for code that reads those settings. If a tag was absent, null
							// is stored.
							LoginSetInfoUtil.saveUserInfo(context, fromcode, "NoInstockReceive/fromcode");
							LoginSetInfoUtil.saveUserInfo(context, instockid, "NoInstockReceive/instockid");
						} else {//返回的res值不为0的情况
							messageres.what = 3;
							messageres.obj = rm;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception during parsing gives what 21 with the parsingError text,
						// replacing rm.
						messageres.what = 21;
						messageres.obj = context.getResources().getString(
								R.string.parsingError);
					}finally{
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// A nonzero result from the default handling is replaced by 21 with the
					// ServerError text, discarding what the default had set.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.ServerError);
				}
				return messageres;
			}
		});
	}

	/**
	 * & is replaced first so that the entities made by the later replacements are not escaped
	 * again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null input returns null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
