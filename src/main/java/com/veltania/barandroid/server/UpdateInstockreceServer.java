/*
 * Asks the warehouse SOAP service to update the location rule and item of one shelving record, and
 * reports the outcome through a Handler Message. GetUpdateInstockrece builds the request XML from
 * stored login values and its four arguments, then passes a callback to the inherited call method.
 * The callback parses the reply with DOM, wrapping each parse step in its own try block. On
 * success it returns the sent item and rule ids in a map.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateInstockreceServer extends BaseServer {

	/**
	 * 更新上架明细指定库位信息（拼接机构）
	 */
	@SuppressWarnings("unchecked")
	public void GetUpdateInstockrece(final Context context, Handler handle,
			String instockreceid, String whitemid, String ruleid,
			String stockstatus) {
		Map<String, Object> arg = new HashMap<String, Object>();
		// Only uname and pwd are escaped. The values instockreceid, ruleid, whitemid and
		// stockstatus go in verbatim, and whitemid is sent under the element name itemid.
		String argStr = new String(
				"<rt><tid>20140318155513001</tid><uname>");
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)));
		argStr += "</uname><pwd>";
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil
				.getSharedP(context, "psd")));
		argStr += "</pwd><cid>";
		argStr += LoginSetInfoUtil.getCid(context);
		argStr += "</cid><instockreceid>";
		argStr += instockreceid;
		argStr += "</instockreceid><ruleid>";
		argStr += ruleid;
		argStr += "</ruleid><itemid>";
		argStr += whitemid;
		argStr += "</itemid><stockstatus>";
		argStr += stockstatus;
		argStr += "</stockstatus></rt>";
		// 日志中隐藏密码
		System.out.println("拼接后更新上架规则跟指定库位信息XML为："+argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		arg.put("arg0", argStr);
		// The anonymous callback reads whitemid and ruleid, so those parameters must not be
		// reassigned inside the method.
		CallBackForServer callBack=new CallBackForServer(){
			
			
			@Override
			public Message callback(Message msg, Object result) {
				// Only what 0 from the base callback leads to parsing; any other code is left as
				// the base set it.
				Message resMsg = super.callback(msg, result);
				if (resMsg.what == 0) {// 操作成功
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
					// If no builder can be created, builder stays null, parsing is skipped and doc
					// stays null.
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					String str = result.toString();
					System.out.println("拼接后更新上架规则跟指定库位信息的响应XML为："+str);
					InputStream in = null;
					try {
						in = new ByteArrayInputStream(str.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e3) {
						e3.printStackTrace();
					}
					Document doc = null;
					String resultMessage=null;
					try {
						if (builder != null) {
							doc = builder.parse(in);
						}
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}finally{
						if(in!=null){
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Any failure to build, encode or parse ends here as what 3. resultMessage is
					// still null at this point, so no server text goes with it.
					if (doc == null) {
						resMsg.what = 3;
						resMsg.obj = resultMessage;
						return msg;
					}
					Element rootElement = doc.getDocumentElement();
					NodeList rootPropertys = rootElement.getChildNodes();
					// rc defaults to 0, so a well-formed reply with no rc element counts as
					// success.
					int rc = 0;
					for (int j = 0; j < rootPropertys.getLength(); j++) {
						Node orderProperty = rootPropertys.item(j);
						String orderNodeName = orderProperty.getNodeName();
						if (orderNodeName.equals("rc")) {
							rc = Integer.parseInt(orderProperty
									.getFirstChild().getNodeValue());
						} else if (orderNodeName.equals("rm")) {
							resultMessage = orderProperty
									.getFirstChild().getNodeValue();
						}
					}
					if (rc == 0) {
						resMsg.what = 0;
						Map<String, Object> map = new HashMap<String, Object>();
						// Null and empty ids are both returned as an empty string. For example, a
						// null whitemid gives "" while "A12" stays "A12".
						map.put("whitemid", whitemid!=null&&!whitemid.equals("")?whitemid:"");
						map.put("ruleid", ruleid!=null&&!ruleid.equals("")?ruleid:"");
						resMsg.obj = map;
					} else {
						// A non-zero rc carries the server's rm text, or null if the reply had
						// none.
						resMsg.what = 3;
						resMsg.obj = resultMessage;
					}
				}
			return msg;
			}
		};
		// The operation updateInstockrece is called on the fixed namespace at the endpoint from
		// the stored url setting.
		this.call(handle,arg,"http://warehouse.cxf.kcb.com/","updateInstockrece",LoginSetInfoUtil.getSharedP(context,"url"),callBack);
				
			
	}
	
	
}
