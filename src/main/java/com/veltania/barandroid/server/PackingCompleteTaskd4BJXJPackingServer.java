/*
 * Reports a batch of finished picking tasks. It builds an rt request with the stored user name,
 * password and cid, device 0, and one task element per entry of the packingOrder4, then sends it
 * as the "completeTaskd" operation. The reply is DOM-parsed for rc and rm. rc 14 gives what 20, rc
 * 13 gives 19, and any other value gives 3. Transport failures and parse exceptions give 21. Every
 * inserted value goes through escapeXml, which accepts any object.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Tasks4BJXJPacking;
import com.veltania.barandroid.model.packingOrder4;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 拣货完成传输数据
 * 
 */
public class PackingCompleteTaskd4BJXJPackingServer extends BaseServer {

	/**
	 * 拣货相关信息
	 * 
	 * @param handle
	 *            接收结果消息的Handler
	 * @param tasks
	 *            任务列表对象
	 */
	public void completeTesks(Context context, Handler handle,
			packingOrder4 tasks) {
		Log.i("CompleteTaskd4BJXJ", "进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = new String("<rt><tid>20140318155513001</tid><uname>");// 用户名
		// The name is read from stored login data and is not passed in by the caller.
		argStr += escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>";

		// 设置密码
		argStr += "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))
				+ "</pwd>";

		// The device element is fixed at 0, which matches the login and logout requests.
		argStr += "<device>0</device>";
		// 设置 cid
		argStr += "<cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>";

		argStr += "<tasks>";
		// Each task adds one element holding a taskdid and a taskid pair; an empty task collection
		// sends an empty tasks element.
		for (Tasks4BJXJPacking task : tasks.getTasks()) {
			argStr += "<task><taskdid>" + escapeXml(task.getTaskdid()) + "</taskdid><taskid>"
					+ escapeXml(task.getTaskid()) + "</taskid></task>";
		}
		argStr += "</tasks>";
		argStr += "</rt>";
		// 打印时隐藏密码
		System.out.println("完成拣货列表的请求XML为："+argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr);
		/** 调用接口及参数设置 */
		call(handle, params, "http://warehouse.cxf.example/", "completeTaskd",
				LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					public Message callback(Message message, Object result) {
						Message messageres = new CallBackForServer().callback(message, result);
						InputStream inStream = null;
						String rm = null;
						try {
							
							// A nonzero status from the base callback means the call failed, so
							// the reply is not parsed and code 21 is returned at once.
							if (0 != messageres.what) {
								messageres.what = 21;
								messageres.obj = context.getResources().getString(R.string.ServerError);
								return messageres;
							}
							/** 响应参数转换为xml，并进行解析 */
							DocumentBuilder db = DocumentBuilderFactory
									.newInstance().newDocumentBuilder();
							String xml = result.toString();
							System.out.println("确认拣货返回xmlCOMPLETETASKD"+xml);							
							inStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
							Element rootElement = db.parse(inStream).getDocumentElement();
							// 获得所有子节点
							NodeList properties = rootElement.getChildNodes();
							// rc starts at 0, which matches neither 13 nor 14, so a reply without
							// rc ends as what 3.
							int rc = 0;
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String nodeName = property.getNodeName();
								// 获取返回码
								if (nodeName.equals("rc")){
									// An empty rc element leaves getFirstChild null, and
									// non-numeric text fails parseInt; both reach the catch block.
									rc = Integer.parseInt(property
											.getFirstChild().getNodeValue());
								}
								else if (nodeName.equals("rm")){											
								    rm = property.getFirstChild().getNodeValue();
								    System.out.println("rm__completeTaskd" + rm);
								}
							}
							// The codes are mapped in this order: rc 14 gives 20, rc 13 gives 19,
							// and for example rc 0 or 15 gives 3.
							if (rc == 14) {
								messageres.what = 20;
								messageres.obj = rm;
							} else if (rc == 13) {
								messageres.what = 19;
								messageres.obj = rm;
								
							}else {
								messageres.what = 3;
								messageres.obj = rm;
							}
						} catch (Exception e) {
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							// The stream is closed in finally so that the early return and the
							// exception paths also release it.
							if (null != inStream) {
								try {
									inStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});

	}

	/**
	 * Unlike the String-only versions, this one takes any object and never returns null:
	 * String.valueOf turns null into "null", and a number such as 42 becomes "42".
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
