/*
 * Uploads a received-goods detail to the warehouse web service through the CheckReWhitem method
 * and reports the returned itemid to a Handler. checkReWhitem assembles the request with a
 * StringBuilder, passing the login name, password and every InstockDetail field through escapeXml.
 * It then sends the request as arg0 via the inherited call with the stored url. The anonymous
 * callback starts from the message a plain CallBackForServer produces and, only when its what is
 * 0, parses the reply, keeping rc, rm and itemid. escapeXml is the single helper used for every
 * escaped field, so those values reach the server with XML special characters replaced.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.InstockDetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no state of its own; each checkReWhitem call creates its own callback, parser and stream.
 */
public class CheckReWhitemServer extends BaseServer {


    public void checkReWhitem(final Context context,
                              final Handler handle_checkReWhitem,
                              InstockDetail instd,
                              String wbarcode) {

        Map<String, Object> rawParams = new HashMap<>();
        // One buffer holds the whole chain of fields; toString is taken twice below, once for the
        // masked log line and once for arg0.
        StringBuilder argStr = new StringBuilder(); // xml字符串请求
        // The optional attributes and containerno are checked with StringUtils.isEmpty and swapped
        // for empty text, because escapeXml would otherwise write a null as the word null; for
        // example a null attribute3 is sent as <attribute3></attribute3>. The date tags do not
        // match the getter names: expirationdate goes in exp, indate goes in ewd, and produceddate
        // goes in mfg.
        argStr.append("<rt><tid>123456789</tid>").
                append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>").
                append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>").
                append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>").
                append("<warehouseid>").append(LoginSetInfoUtil.getSharedP(context, "warehouseid")).append("</warehouseid>").
                append("<instockid>").append(escapeXml(instd.getInstockid())).append("</instockid>").
                append("<gname>").append(escapeXml(instd.getGname())).append("</gname>").
                append("<goodsid>").append(escapeXml(instd.getGoodsid())).append("</goodsid>").
                append("<instockdetailid>").append(escapeXml(instd.getInstockdetailid())).append("</instockdetailid>").
                append("<attribute1>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute1()) ? "" : instd.getAttribute1())).append("</attribute1>").
                append("<attribute2>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute2()) ? "" : instd.getAttribute2())).append("</attribute2>").
                append("<attribute3>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute3()) ? "" : instd.getAttribute3())).append("</attribute3>").
                append("<attribute4>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute4()) ? "" : instd.getAttribute4())).append("</attribute4>").
                append("<attribute5>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute5()) ? "" : instd.getAttribute5())).append("</attribute5>").
                append("<attribute6>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute6()) ? "" : instd.getAttribute6())).append("</attribute6>").
                append("<attribute7>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute7()) ? "" : instd.getAttribute7())).append("</attribute7>").
                append("<attribute8>").append(escapeXml(StringUtils.isEmpty(instd.getAttribute8()) ? "" : instd.getAttribute8())).append("</attribute8>").
                append("<exp>").append(escapeXml(instd.getExpirationdate())).append("</exp>").
                append("<ewd>").append(escapeXml(instd.getIndate())).append("</ewd>").
                append("<mfg>").append(escapeXml(instd.getProduceddate())).append("</mfg>").
                append("<attrbutenum>").append(escapeXml(instd.getAttrbutenum())).append("</attrbutenum>").
                append("<amount>").append(escapeXml(instd.getAmount())).append("</amount>").
                append("<instockrule>").append(escapeXml(instd.getInstockrule())).append("</instockrule>").
                append("<stockstatus>").append(escapeXml(instd.getStockstatus())).append("</stockstatus>").
                append("<containerno>").append(escapeXml(StringUtils.isEmpty(instd.getContainerno()) ? "" : instd.getContainerno())).append("</containerno>").
                append("<wbarcode>").append(escapeXml(wbarcode)).append("</wbarcode></rt>");
        // 日志中隐藏密码
        System.out.println("上传收货信息的请求XML为：" + argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        rawParams.put("arg0", argStr.toString()); // xml作为arg0参数
        call(handle_checkReWhitem, rawParams, "http://warehouse.cxf.kcb.com/",
                "CheckReWhitem",
                LoginSetInfoUtil.getSharedP(context, "url"),
                new CallBackForServer() {

                    // Belongs to this callback instance, which is created fresh for each request,
                    // so an itemid read from one reply is never seen by another request's
                    // callback.
                    private String itemid;

                    @Override
                    public Message callback(Message message, Object result) {
                        // The base callback's what decides whether result is parsed; non-zero
                        // values pass through unchanged because there is no else branch.
                        Message messageres = new CallBackForServer().callback(message, result);
                        String resultMessage = null;
                        if (messageres.what == 0) { // 正常返回
                            // Declared outside the try so that the finally block can close it even
                            // when parsing throws.
                            InputStream is = null;
                            try {
                                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                                String str = result.toString();
                                System.out.println("返回xml" + str);
                                is = new ByteArrayInputStream(
                                        str.getBytes("UTF-8"));
                                Document doc = builder.parse(is);
                                Element rootElement = doc.getDocumentElement();
                                // Whitespace between tags appears as #text children, which match
                                // none of the names below and are skipped.
                                NodeList properties = rootElement.getChildNodes();
                                // Left at 0 when rc is missing, so such a reply counts as success.
                                int res = 0;
                                for (int j = 0; j < properties.getLength(); j++) {
                                    Node property = properties.item(j);
                                    String nodeName = property.getNodeName();
                                    if (nodeName.equals("rc")) {
                                        res = Integer.parseInt(property.getFirstChild().getNodeValue()); // 获取返回码
                                    } else if (nodeName.equals("rm")) {
                                        resultMessage = property.getFirstChild().getNodeValue();// 获取返回内容
                                    } else if (nodeName.equals("itemid")) {
                                        itemid = property.getFirstChild().getNodeValue();// 获取返回内容
                                    }
                                }
                                if (res == 0) {
                                    // Success is reported as what 19 with the itemid; for example
                                    // rc 0 and itemid 12 give what 19, obj "12".
                                    messageres.what = 19;
                                    messageres.obj = itemid;
                                } else {
                                    // A non-zero rc gives what 3 with the server's rm text, which
                                    // is then logged under the ReceiveGoodsServer tag while the
                                    // code is printed.
                                    messageres.what = 3;
                                    messageres.obj = resultMessage;
                                    Log.i("ReceiveGoodsServer", (String) messageres.obj);
                                    System.out.println(res + "返回码");
                                }
                            } catch (Exception e) {
                                // Any failure while building the parser or reading the reply, such
                                // as a non-numeric rc or an empty tag whose getFirstChild is null,
                                // is reported as what 3 with 解析失败.
                                messageres.what = 3;
                                messageres.obj = "解析失败";
                                Log.i("ReceiveGoodsServer", (String) messageres.obj);
                                e.printStackTrace();
                            }finally {
                                if (is!=null){
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return messageres;
                    }
                });
    }

    /**
     * Turns any value into XML-safe text, and String.valueOf makes a null into the text null. The
     * & is replaced first so that the entities added afterwards are not escaped a second time:
     * a<b&c becomes a&lt;b&amp;c rather than a&amp;lt;b&amp;c.
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
