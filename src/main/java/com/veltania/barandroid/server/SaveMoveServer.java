/*
 * Sends a saveMove request built from the given stock move fields plus the stored login details,
 * then reads rc and rm from the direct children of the reply's root element with a DOM parser. The
 * caller's Handler receives what 0 with the stockinfoid on success. A non-zero rc gives what 3
 * with the server message and rc in arg1. A failed call or parse gives what 21 with a localized
 * error string.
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
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SaveMoveServer extends BaseServer {
	/**
	 * Keeps the reply stream so the finally block in the callback can close it.
	 */
	InputStream is = null;

	private static String escapeXml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
		/**
		 * 移库完成接口
		 * */
		public void SaveMove(final Context context, final Handler handler, String amount,String unit ,final String stockinfoid,String wibarcode ,String status,String goodsid){
			//参数
			Map<String, Object> params = new HashMap<String, Object>();
			// All arguments are entity-encoded, so a null argument is sent as the text "null";
			// stockinfoid is final because the callback hands it back on success.
			String request_xml =
					"<rt><tid>123456789</tid>"+
			      	  "<uname>"+escapeXml(LoginSetInfoUtil.getName(context))+"</uname>"+
				      "<pwd>"+escapeXml(LoginSetInfoUtil.getSharedP(context,"psd"))+"</pwd>"+
				      "<cid>"+escapeXml(LoginSetInfoUtil.getCid(context))+"</cid>"+
				      "<amount>"+escapeXml(amount)+"</amount>"+
				      "<unit>"+escapeXml(unit)+"</unit>"+
				      "<stockstatus>"+escapeXml(status)+"</stockstatus>"+
				      "<stockinfoid>"+escapeXml(stockinfoid)+"</stockinfoid>"+
				      "<wibarcode>"+escapeXml(wibarcode)+"</wibarcode>"+
				      "<goodsid>"+escapeXml(goodsid)+"</goodsid>"+
					"</rt>";
			// 日志中隐藏密码
			System.out.println("移库完成的请求XML为："+request_xml.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
			params.put("arg0", request_xml);
			call(handler, params, "http://warehouse.cxf.kcb.com/", "saveMove", LoginSetInfoUtil.getSharedP(context,"url"), new CallBackForServer() {
							@Override
							public Message callback(Message msg, Object result) {
								// Parsing happens only when the base callback leaves what at 0;
								// any other value is reported as ServerError.
								Message messageres = new CallBackForServer().callback(msg, result);
								String pmsg = null;
								try {
									if (messageres.what == 0) {
										DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
										String str = result.toString();
										System.out.println("移库完成的响应XML为："+str);
										is = new ByteArrayInputStream(str.getBytes("UTF-8"));
										Document dom = builder.parse(is);
										Element root = dom.getDocumentElement();
										NodeList items = root.getChildNodes();
										// rc defaults to 0 here, so a reply without an rc element
										// is reported as success.
										int rc = 0;
										// Only the root's direct children are scanned, and text
										// nodes never match the names; an empty rc or rm element
										// has no first child, and the resulting exception is
										// reported as parsingError.
										for (int i = 0; i < items.getLength(); i++) {
											Node subNode = items.item(i);
											String subName = subNode.getNodeName();
											if (subName.equals("rc"))
												rc = Integer.parseInt(subNode.getFirstChild().getNodeValue());
											else if (subName.equals("rm"))
												pmsg = subNode.getFirstChild().getNodeValue();
										}
										if (rc == 0) {
											messageres.what = 0;
											messageres.obj = stockinfoid;
										} else{
											messageres.what = 3;
											messageres.obj = pmsg;
											// arg1 carries the numeric rc so the handler can tell
											// failure codes apart, while obj holds the rm text.
											messageres.arg1=rc;
										}
									} else {
										messageres.what = 21;
										messageres.obj = context.getResources().getString(R.string.ServerError);
									}
								} catch (Exception e) {
									e.printStackTrace();
									messageres.what = 21;
									messageres.obj = context.getResources().getString(R.string.parsingError);
								} finally {
									// The stream is closed whether parsing succeeded or threw.
									if (is != null)
										try {
											is.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
								}
								return messageres;
							}
						});
		}

	}
