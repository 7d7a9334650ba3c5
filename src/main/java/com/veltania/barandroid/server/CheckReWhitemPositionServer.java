/*
 * Uploads a placement record for received goods to the warehouse web service through the
 * CheckReWhitem method and reports the returned itemid through a Handler. checkReWhitem builds one
 * XML document from several sources: the stored login name, password, cid and warehouseid, the
 * fields of the GetPositionInfo, a fixed attribute count of 8, the inbound rule and the scanned
 * barcode. It hands that document as arg0 to the inherited call with the stored url. The callback
 * reuses the message a plain CallBackForServer produces and parses the reply only when its what is
 * 0; otherwise that message is returned untouched. Parser creation, stream creation and parsing
 * each sit in their own try, and a missing Document becomes a what 3 failure before any node is
 * read.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetPositionInfo;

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

/**
 * @fun:上传定位信息请求类
 */
public class CheckReWhitemPositionServer extends BaseServer {

    /**
     * Lives on the server object rather than in the callback, so every request sent through one
     * instance writes to this same field, and success reports whatever it last holds.
     */
    private String itemid;

    public void checkReWhitem(final Context context,
                              final Handler checkHandler, GetPositionInfo pinfo,
                              String wbarcode, String Instockrule) {
        Map<String, Object> rawParams = new HashMap<>();
        String argStr = new String("<rt><tid>123456789</tid><uname>"); // xml字符串请求
        // Only name and password pass through htmlEncode, which rewrites characters such as & and
        // < as entities; for example a name a&b is sent as a&amp;b.
        argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))
                + "</uname><pwd>"
                + TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
                + "</pwd><cid>"
                + LoginSetInfoUtil.getCid(context)
                + "</cid><warehouseid>"
                + LoginSetInfoUtil.getSharedP(context, "warehouseid")
                + "</warehouseid><instockid>"
                + pinfo.getInstockid()
                + "</instockid><gname>"
                + pinfo.getShortname()
                + "</gname><goodsid>"
                + pinfo.getGoodsid()
                + "</goodsid><instockdetailid>"
                + pinfo.getInstockdetailid()
                + "</instockdetailid><attribute1>"
                + pinfo.getAttribute1()
                + "</attribute1><attribute2>"
                + pinfo.getAttribute2()
                + "</attribute2><attribute3>"
                + pinfo.getAttribute3()
                + "</attribute3><attribute4>"
                + pinfo.getAttribute4()
                + "</attribute4><attribute5>"
                + pinfo.getAttribute5()
                + "</attribute5><attribute6>"
                + pinfo.getAttribute6()
                + "</attribute6><attribute7>"
                + pinfo.getAttribute7()
                + "</attribute7><attribute8>"
                + pinfo.getAttribute8()
                + "</attribute8><attrbutenum>8</attrbutenum><amount>"
                + pinfo.getAmount()
                + "</amount><instockrule>"
                + Instockrule
                + "</instockrule><stockstatus>"
                + pinfo.getStockstatus()
                + "</stockstatus><containerno>"
                + pinfo.getContainerno()
                + "</containerno><wbarcode>"
                + wbarcode
                + "</wbarcode></rt>";
        // 日志中隐藏密码
        System.out.println("上传定位信息的请求XML为：" + argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        rawParams.put("arg0", argStr); // xml作为arg0参数
        // The remote method name CheckReWhitem is the same one CheckReWhitemServer calls, but with
        // this class's set of request fields.
        call(checkHandler, rawParams, "http://warehouse.cxf.kcb.com/",
                "CheckReWhitem",
                LoginSetInfoUtil.getSharedP(context, "url"),
                new CallBackForServer() {
                    @Override
                    public Message callback(Message message, Object result) {
                        // A what of 0 from the base callback means result holds a reply body; any
                        // other value goes back to the handler exactly as the base set it, since
                        // there is no else branch.
                        Message messageres = new CallBackForServer().callback(message, result);
                        String resultMessage = null;
                        if (messageres.what == 0) { // 正常返回
                            DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                                    .newInstance();
                            DocumentBuilder builder = null;
                            try {
                                builder = builderFactory.newDocumentBuilder();
                            } catch (ParserConfigurationException e1) {
                                e1.printStackTrace();
                            }
                            // The stream is created in its own try so that a failure there leaves
                            // it null, and the finally after parsing closes it whichever way parse
                            // ends.
                            InputStream is = null;
                            try {
                                is = new ByteArrayInputStream(result.toString()
                                        .getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e2) {
                                e2.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stays null when parse throws a SAX or IO error; those errors are
                            // only printed, and the check below turns the null into the reply.
                            Document doc = null;
                            try {
                                doc = builder.parse(is);
                            } catch (SAXException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // A null Document means the reply could not be read; returning what 3
                            // with 解析失败 at this point keeps the loop below from using it.
                            if (doc == null) {
                                messageres.what = 3;
                                messageres.obj = "解析失败";
                                return messageres;
                            }
                            Element rootElement = doc.getDocumentElement();
                            // Direct children of the root include whitespace #text nodes, which
                            // match none of the names and are skipped.
                            NodeList properties = rootElement.getChildNodes();
                            // Defaults to 0, so a reply without an rc element is treated as
                            // success.
                            int res = 0;
                            for (int j = 0; j < properties.getLength(); j++) {
                                Node property = properties.item(j);
                                String nodeName = property.getNodeName();
                                if (nodeName.equals("rc")) {
                                    res = Integer.parseInt(property
                                            .getFirstChild().getNodeValue()); // 获取返回码
                                } else if (nodeName.equals("rm")) {
                                    resultMessage = property.getFirstChild()
                                            .getNodeValue();// 获取返回内容
                                } else if (nodeName.equals("itemid")) {
                                    itemid = property.getFirstChild()
                                            .getNodeValue();// 获取返回内容
                                }
                            }
                            if (res == 0) {
                                // Success is sent as what 19 carrying itemid; for example a reply
                                // with rc 0 and itemid 55 gives what 19, obj "55".
                                messageres.what = 19;
                                messageres.obj = itemid;
                            } else {
                                // A non-zero rc sends what 3 with the rm text, which is also
                                // logged under the ReceiveGoodsServer tag along with the printed
                                // code.
                                messageres.what = 3;
                                messageres.obj = resultMessage;
                                Log.i("ReceiveGoodsServer",
                                        (String) messageres.obj);
                                System.out.println(res + "返回码");
                            }
                        }
                        return messageres;
                    }
                });
    }
}
