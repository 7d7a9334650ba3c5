/*
 * Asks the CheckBarocdeUnit operation for the unit that belongs to a goods id and a barcode. The
 * arg0 XML carries the escaped login name and password, device 0, cid, goodsid and cbarcode; skuId
 * and barCode are inserted unescaped. The callback applies the default CallBackForServer mapping,
 * then DOM-parses a successful reply and reads rc, rm and unit from the root's direct children. rc
 * 0 gives what 19 with the unit in obj, and any other code gives what 3 with rm.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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
 * 通过sku与条码获取商品单位
 */
public class CheckBarocdeUnit_Server extends BaseServer {

	public void checkBarocdeUnit(Context context, String skuId, String barCode, Handler handle) {
		Log.i("CheckBarocdeUnit_Server", "进来了");
		Map<String, Object> param = new HashMap<String, Object>();
		String argString = new String("<rt><tid>20140318155513002</tid><uname>");
		argString += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))) + "</uname><pwd>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd><device>0</device><cid>" + LoginSetInfoUtil.getCid(context) + "</cid><goodsid>"
				+ skuId + "</goodsid><cbarcode>"
				+ barCode + "</cbarcode></rt>";

		// Only the logged copy has the password masked.
		System.out.println("获取商品条码单位的请求XML为："
				+ argString.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		param.put("arg0", argString);
		call(handle, param, "http://warehouse.cxf.kcb.com/", "CheckBarocdeUnit", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
					@Override
					public Message callback(Message messageres, Object result) {

						CallBackForServer callBack = new CallBackForServer();
						messageres = callBack.callback(messageres, result);
						InputStream musicIS = null;
						if (messageres.what == 0) {
							try {
								String rm = null;
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								String tString = result.toString();
								System.out.println("返回默认单位:|" + tString + "|");
								musicIS = new ByteArrayInputStream(tString.getBytes("UTF-8"));
								Document dc = db.parse(musicIS);
								Element element = dc.getDocumentElement();
								NodeList rcNodeList = element.getChildNodes();
								// rc defaults to 0, so a reply with no rc child counts as success
								// and sends what 19 with whatever unit was found, which may be
								// null.
								int rc = 0;
								String unit = null;
								Node rcNode;
								for (int i = 0; i < rcNodeList.getLength(); i++) {
									rcNode = rcNodeList.item(i);
									String nodeName = rcNode.getNodeName();

									if (nodeName.equals("rc")) {
										// Only direct children of the root are read. An empty
										// element has no first child, and parseInt rejects
										// non-numeric text; both throw and end in the catch as
										// what 3.
										rc = Integer.parseInt(rcNode.getFirstChild().getNodeValue());
									} else if (nodeName.equals("rm")) {
										rm = rcNode.getFirstChild().getNodeValue();
										System.out.println("checkBarocdeUnit" + rm);
									} else if (nodeName.equals("unit")) {
										unit = rcNode.getFirstChild().getNodeValue();
									}
								}
								// For example, "<rt><rc>0</rc><unit>BOX</unit></rt>" gives what 19
								// with obj "BOX", while rc 5 with an rm text gives what 3 with
								// that text.
								if (rc == 0) {
									messageres.what = 19;
									messageres.obj = unit;
								} else {
									messageres.what = 3;
									messageres.obj = rm;
								}
							} catch (Exception e) {
								messageres.what = 3;
								messageres.obj = "解析异常";
							} finally {
								try {
									musicIS.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}
}
