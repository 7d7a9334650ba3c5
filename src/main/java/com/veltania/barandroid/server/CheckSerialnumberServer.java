/*
 * Asks the warehouse web service to check a serial number via checkSerialnumber and hands the
 * answer to a Handler. checkSerialnumber builds the request from the stored login name, password,
 * cid and warehouseid, plus the outer id, serial number, goods id and client id. It sends the
 * request as arg0 through the inherited call with the stored url. The callback starts from a plain
 * CallBackForServer message, parses the reply when its what is 0, and maps the result to what 19,
 * 3 or 21. Every path, including a thrown exception, ends with the stream closed in finally and
 * the message returned.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
 * @fun:上传验证序列号信息请求类
 */
public class CheckSerialnumberServer extends BaseServer {

    public void checkSerialnumber(final Context context,
                                  final Handler handle, String outerid, String serialno, String goodsid, String clientid) {
        Map<String, Object> rawParams = new HashMap<>();
        String argStr = new String("<rt><tid>123456789</tid><uname>"); // xml字符串请求
        // Only name and password pass through htmlEncode, which rewrites &, <, > and quotes as
        // entities; for example a password x&y is sent as x&amp;y.
        argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))
                + "</uname><pwd>"
                + TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
                + "</pwd><cid>"
                + LoginSetInfoUtil.getCid(context)
                + "</cid><outerid>"
                + outerid
                + "</outerid><serialno>"
                + serialno
                + "</serialno><warehouseid>"
                + LoginSetInfoUtil.getSharedP(context, "warehouseid")
                + "</warehouseid><goodsid>"
                + goodsid
                + "</goodsid><clientid>"
                + clientid
                + "</clientid></rt>";
        // 日志中隐藏密码
        System.out.println("上传验证序列号信息的请求XML为：" + argStr.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        rawParams.put("arg0", argStr);
        call(handle, rawParams, "http://warehouse.cxf.kcb.com/",
                "checkSerialnumber",
                LoginSetInfoUtil.getSharedP(context, "url"),
                new CallBackForServer() {
                    @Override
                    public Message callback(Message message, Object result) {
                        // The base callback's what decides the path: 0 means result is parsed,
                        // while anything else is replaced with what 21 and the ServerError text.
                        Message messageres = new CallBackForServer().callback(message, result);
                        // Declared before the try so that the finally block can close it whichever
                        // branch runs.
                        InputStream is = null;
                        String resultMessage = null;
                        try {
                            if (messageres.what == 0) { // 正常返回
                                DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                                        .newInstance();
                                DocumentBuilder builder = builderFactory
                                        .newDocumentBuilder();
                                String str = result.toString();
                                System.out.println("验证" + str);
                                is = new ByteArrayInputStream(
                                        str.getBytes("UTF-8"));
                                Document doc = builder.parse(is);
                                Element rootElement = doc.getDocumentElement();
                                NodeList properties = rootElement
                                        .getChildNodes();
                                // Stays 0 when the reply has no rc, and such a reply counts as
                                // success.
                                int res = 0;
                                // Receives the reply's tid value, which becomes obj on success and
                                // stays null if tid is absent.
                                String number = null;
                                // Whitespace between tags shows up as #text children, which match
                                // none of the names and are skipped.
                                for (int j = 0; j < properties.getLength(); j++) {
                                    Node property = properties.item(j);
                                    String nodeName = property.getNodeName();
                                    if (nodeName.equals("tid")) {
                                        number = property.getFirstChild()
                                                .getNodeValue();
                                    } else if (nodeName.equals("rc")) {
                                        res = Integer
                                                .parseInt(property
                                                        .getFirstChild()
                                                        .getNodeValue());
                                    } else if (nodeName.equals("rm")) {
                                        resultMessage = property
                                                .getFirstChild().getNodeValue();
                                    }
                                }
                                if (res == 0) {
                                    // For example a reply with rc 0 and tid 42 gives what 19, obj
                                    // "42".
                                    messageres.what = 19;
                                    messageres.obj = number;
                                } else {
                                    // A non-zero rc forwards the server's rm text with what 3.
                                    messageres.what = 3;
                                    messageres.obj = resultMessage;
                                }
                            } else {
                                messageres.what = 21;
                                messageres.obj = context.getResources()
                                        .getString(R.string.ServerError);
                            }
                        } catch (Exception e) {
                            // Parse errors, a non-numeric rc or an empty tag whose getFirstChild
                            // is null all end here as what 21 with a fixed message, and the stack
                            // trace is not printed.
                            messageres.what = 21;
                            messageres.obj = "请求返回数据错误！";
                            System.out.println("请求返回数据错误！");
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        return messageres;
                    }
                });
    }

}
