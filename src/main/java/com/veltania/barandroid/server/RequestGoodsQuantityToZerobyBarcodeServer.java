/*
 * Asks the server to set a goods count to zero by barcode within a stock-count task. toZeroTesks
 * sends the task id, task name and barcode together with the stored login credentials to
 * requestGoodsQuantityToZerobyBarcode. The callback parses the XML reply. For rc 0 the returned
 * Message has what 19 and carries the taskstatus text; any other rc gives what 3 with the rm text.
 * Server failures and parse failures both give what 21 with a string resource.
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

/**
 * 盘点任务商品数为零接口
 *
 */
public class RequestGoodsQuantityToZerobyBarcodeServer extends BaseServer {

	/**
	 * taskid, taskname and barcode are inserted into the XML unescaped; only the name and password
	 * go through htmlEncode.
	 */
	public void toZeroTesks(final Context context, Handler handle,
			final String taskid, final String taskname, final String barcode) {

		Log.i("RequestGoodsQuantityToZerobyBarcodeServer", "进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = new String("<rt><tid>20140318155513001</tid><uname>");
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))) + "</uname><pwd>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd><cid>" + LoginSetInfoUtil.getCid(context)
				+ "</cid><taskid>" + taskid + "</taskid><taskname>" + taskname
				+ "</taskname><barcode>" + barcode + "</barcode></rt>";

		// 日志中隐藏密码
		System.out.println("盘0的请求XML为："
				+ argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));

		// The whole request is one XML string sent as the single parameter arg0.
		params.put("arg0", argStr);
		call(handle, params, "http://warehouse.cxf.kcb.com/",
				"requestGoodsQuantityToZerobyBarcode", LoginSetInfoUtil
						.getSharedP(context, "url"),
				new CallBackForServer() {

					@Override
					public Message callback(Message message, Object result) {
						// A what other than 0 from the base callback is reported as ServerError
						// with code 21 before any parsing.
						Message messageres = new CallBackForServer().callback(message, result);
						InputStream inStream = null;
						String resultMessage = null;
						String resultMessage_rm = null;
						try {
							if (messageres.what != 0) {
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
								return messageres;
							}
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							String str = result.toString();

							System.out
									.println("盘0返回RequestGoodsQuantityToZerobyBarcodeServer"
											+ str);

							inStream = new ByteArrayInputStream(
									str.getBytes("UTF-8"));

							Document doc = builder.parse(inStream);
							Element root = doc.getDocumentElement();
							NodeList properties = root.getChildNodes();
							// With no rc element, res stays 0 and the reply counts as success.
							int res = 0;
							// rc, rm and taskstatus are read from the root's direct children. An
							// element among them with no text makes getFirstChild return null; the
							// resulting exception is caught as parsingError.
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String nodeName = property.getNodeName();
								if (nodeName.equals("rc")) {
									res = Integer.parseInt(property
											.getFirstChild().getNodeValue());
								} else if (nodeName.equals("rm")) {
									resultMessage_rm = property.getFirstChild()
											.getNodeValue();
									System.out
											.println("RequestGoodsQuantityToZerobyBarcodeServer"
													+ resultMessage);
								} else if (nodeName.equals("taskstatus")) {
									resultMessage = property.getFirstChild()
											.getNodeValue();
									System.out
											.println("任务状态" + resultMessage);
								}
							}
							// For example, rc 0 with taskstatus 2 gives what 19 and obj "2". rc 1
							// with rm text gives what 3 and obj set to that text.
							if (res == 0) {
								messageres.what = 19;
								messageres.obj = resultMessage;
							} else {
								messageres.what = 3;
								messageres.obj = resultMessage_rm;
							}

							return messageres;

						} catch (Exception e) {
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(
									R.string.parsingError);
							return messageres;
						} finally {

							// The byte stream is closed on every path out of the try block.
							try {
								if (inStream != null) {
									inStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();

							}
						}

					}
				});
	}

}
