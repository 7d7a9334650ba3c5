/*
 * Sends a confirm-removal request for one stock entry to the warehouse web service and turns its
 * XML reply into a Handler Message. CheckOutWhitem builds the request XML from the stored login
 * name, password and cid plus the given amount, unit and stockinfoid. It passes that XML as arg0
 * to the inherited call, together with the remote method name and the stored url. The callback
 * first lets a plain CallBackForServer fill in the message, and parses the reply body only when
 * that message's what is 0. The outcome reaches the caller's Handler as the what and obj of the
 * returned Message.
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

/**
 * @fun:确认下架库位请求类
 */
public class CheckOutWhitemServer extends BaseServer {

    /**
     * Holds the reply stream opened inside the callback so that the finally block there can close
     * it after parsing, whether parsing succeeded or threw.
     */
    InputStream is = null;

    public void CheckOutWhitem(final Context context, final Handler handler,
                               String amount, String unit, String stockinfoid) {
        Map<String, Object> rawParams = new HashMap<>();
        String argStr = new String("<rt><tid>123456789</tid><uname>"); // xml字符串请求
        // Only name and password go through htmlEncode, which rewrites characters such as & and <
        // as entities, so they cannot break the XML; for example a password a<b is sent as a&lt;b.
        argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))) + "</uname><pwd>"
                + TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))) + "</pwd><cid>"
                + LoginSetInfoUtil.getCid(context) + "</cid><amount>" + amount
                + "</amount><unit>" + unit + "</unit><stockinfoid>"
                + stockinfoid + "</stockinfoid></rt>";
        // 日志中隐藏密码
        System.out.println("确认移入库位请求XML为：" + argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        rawParams.put("arg0", argStr); // xml作为arg0参数
        call(handler, rawParams, "http://warehouse.cxf.kcb.com/", "checkOutWhitem",
                LoginSetInfoUtil.getSharedP(context, "url"),
                new CallBackForServer() {

                    private String itemid;

                    @Override
                    public Message callback(Message message, Object result) {
                        // The base callback decides the first outcome, and result is treated as an
                        // XML body only when its what is 0.
                        Message messageres = new CallBackForServer().callback(message, result);
                        try {
                            String resultMessage = null;
                            if (messageres.what == 0) { // 正常返回
                                DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                                        .newInstance();
                                DocumentBuilder builder = builderFactory
                                        .newDocumentBuilder();
                                String str=result.toString();
                                System.out.println("确认移入库位相应XML为："+str);
                                is = new ByteArrayInputStream(
                                        str.getBytes("UTF-8"));
                                Document doc = builder.parse(is);
                                Element rootElement = doc.getDocumentElement();
                                // Only direct children of the root are read; whitespace between
                                // tags appears as #text nodes, which match none of the names below
                                // and are skipped.
                                NodeList properties = rootElement.getChildNodes();
                                // Stays 0 when the reply has no rc element, and such a reply then
                                // counts as success.
                                int res = 0;
                                for (int j = 0; j < properties.getLength(); j++) {
                                    Node property = properties.item(j);
                                    String nodeName = property.getNodeName();
                                    if (nodeName.equals("rc")) {
                                        res = Integer.parseInt(property
                                                .getFirstChild().getNodeValue()); // 获取返回码
                                    } else if (nodeName.equals("warehouseid")) {
                                        // The warehouseid value is kept in itemid and becomes obj
                                        // on success; for example rc 0 and warehouseid 7 give what
                                        // 0, obj "7".
                                        itemid = property
                                                .getFirstChild().getNodeValue();// 获取返回内容
                                    } else if(nodeName.equals("rm")){
                                        resultMessage=property
                                                .getFirstChild().getNodeValue();
                                    }
                                }
                                if (res == 0) {
                                    messageres.what = 0;
                                    messageres.obj = itemid;

                                } else {
                                    messageres.what = 3;
                                    messageres.obj = resultMessage;
                                }
                            } else {
                                // A non-zero what from the base callback is replaced by what 21
                                // with the ServerError text, whatever the base had set.
                                messageres.what = 21;
                                messageres.obj = context.getResources()
                                        .getString(R.string.ServerError);
                            }
                        } catch (Exception e) {
                            // Any failure while parsing, including a non-numeric rc or an empty
                            // tag whose getFirstChild is null, ends here and is reported as what
                            // 21 with the parsingError text.
                            e.printStackTrace();
                            messageres.what = 21;
                            messageres.obj = context.getResources().getString(
                                    R.string.parsingError);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        return messageres;
                    }
                });
    }

}
