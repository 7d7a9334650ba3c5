/*
 * Requests the progress of an inbound order from the warehouse service and reports two counts from
 * its XML reply. GetProgress builds the request from the stored login settings and the order id.
 * Its callback parses the reply with a DOM parser into the instance fields, then places gnum in
 * arg1 and totalwaitamount in arg2. Because the parse results live in fields, a value from an
 * earlier call on the same instance stays until a later reply overwrites it.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetProgressServer extends BaseServer {
	//resultMessage:服务器返回参数，is：数据流；builder:DocumentBuilder；doc:Document
	private String resultMessage = null, gnum, totalwaitamount;
	private InputStream is = null;
	private DocumentBuilder builder = null;
	private Document doc = null;
	/**
	 * Set only when the root has a progressinfo child, and not cleared between calls.
	 */
	private NodeList instocksProperties = null;
	
	public void GetProgress(final Context context,Handler handler,String instockid){
		Log.i("GetProgressServer", "进来了");
		Map<String, Object> rpc = new HashMap<String, Object>();

		String sql =  new String("<rt><tid>20140318155513001</tid>"
				+ "<uname>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))+"</uname>"
						+ "<pwd>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd>"
						+ "<cid>"
				+ LoginSetInfoUtil.getCid(context)
				+ "</cid>"
						+ "<warehouseid>"
				+ LoginSetInfoUtil.getSharedP(context, "warehouseid") 
				+ "</warehouseid>"
						+ "<instockid>"
				+ instockid
				+ "</instockid>"
				+ "</rt>");
		
		// 日志中隐藏密码
		System.out.println("获取入库单中进度的请求XML为："+sql.replaceFirst("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		rpc.put("arg0", sql);
		call(handler, rpc, "http://warehouse.cxf.kcb.com/", "requestProgress", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			@Override
			public Message callback(final Message message,Object at) {
				Message messageres = new CallBackForServer().callback(message, at);
				try {
					if (messageres.what == 0) {
						// 解析ResponseXML
						// 新建documnetBuilder对象
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						builder = factory.newDocumentBuilder();
						//服务器返回xml
						String temp = at.toString();
						System.out.println("获取入库单中进度的响应XML为："+temp);
						is = new ByteArrayInputStream(temp.getBytes("UTF-8"));
						doc = builder.parse(is);
						// 获取根节点
						Element progressinfo = doc.getDocumentElement();
						// Only direct children of the root are examined, so rc, rm or progressinfo
						// elements nested deeper are not found.
						NodeList progressinfoProperties = progressinfo.getChildNodes();
						// 结果编码
						int rc = 0;
						// rc stays 0 when no rc element is present, so a reply that has
						// progressinfo but no rc is treated as success.
						for (int i = 0; i < progressinfoProperties.getLength(); i++) {
							Node rcNode = progressinfoProperties.item(i);
							String nodeName = rcNode.getNodeName();
							if (nodeName.equals("rc")) {
								// An empty rc or rm element has no first child, and the resulting
								// exception is reported as what 21.
								rc = Integer.parseInt(rcNode.getFirstChild().getNodeValue());
							} else if (nodeName.equals("rm")) {
								resultMessage = rcNode.getFirstChild().getNodeValue();
							} else if (nodeName.equals("progressinfo")) {
								instocksProperties = rcNode.getChildNodes();
							}
						}

						// Success needs both rc 0 and a progressinfo list.
						if (rc == 0&& instocksProperties != null) {
							messageres.what = 0;
							//读取instocksProperties
							for (int i = 0; i < instocksProperties.getLength(); i++) {
								Node instocksNode = instocksProperties.item(i);
								String nodeNAme = instocksNode.getNodeName();
								if (nodeNAme.equals("gnum")) {
									if ( instocksNode.getFirstChild() == null) {
										// An empty element yields "", which Integer.parseInt below
										// rejects, so an empty count ends as a parse error rather
										// than as 0.
										gnum = "";
									} else {
										gnum = instocksNode.getFirstChild().getNodeValue();
									}
								} else if (nodeNAme.equals("totalwaitamount")) {
									if ( instocksNode.getFirstChild()== null) {
										totalwaitamount = "";
									} else {
										totalwaitamount = instocksNode.getFirstChild().getNodeValue();
									}
								} 
							}
							// For example, <gnum>4</gnum><totalwaitamount>30</totalwaitamount>
							// gives arg1 4 and arg2 30. A gnum missing on the first call leaves
							// the field null, and parseInt throws.
							messageres.arg1 = Integer.parseInt(gnum);
							messageres.arg2 = Integer.parseInt(totalwaitamount);
						}else {
							//errorresult;
							messageres.what = 3;
							// resultMessage may still hold an rm from an earlier call when this
							// reply has none.
							messageres.obj = resultMessage;
						}
					} else {
						messageres.what = 3;
						messageres.obj = resultMessage;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during parsing ends as what 21 with the localized parsing
					// error text.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return messageres;
			}
		});
	}

}
