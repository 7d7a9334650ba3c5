/*
 * Builds an XML request for a product lookup, sends it as the single SOAP argument through the
 * inherited call method, and turns the XML response into a list of SoapObject records on the
 * returned Message. getWdshGoodsInfo puts stored login values and the lookup keys into the
 * request, passing every text value through escapeXml first. The anonymous callback lets a default
 * CallBackForServer set msg.what, and it parses the response only when that code is 0. After
 * parsing, msg.what 0 carries the goods list in msg.obj, and msg.what 3 carries an error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 无单收货时获取商品信息
 */
public class GetWdshGoodsInfoServer extends BaseServer {

    /**
     * The request holds one lookup key. A non-null cbarcode always wins, and industryattr1 is sent
     * only when cbarcode is null. The outcome goes to handler as a Message through call and the
     * callback, not as a return value. If both keys are null, the industryattr1 element holds the
     * literal text null.
     */
    public void getWdshGoodsInfo(Context context, Handler handler, String clientId, String cbarcode, String industryattr1) {
        Map<String, Object> properties = new HashMap<String, Object>();
        String xml = "";
        xml += new String("<rt><tid>123456789</tid><uname>"); //tid 固定值
        // User name, password and company id come from the stored login settings on context. Each
        // one is escaped so that a value containing & or < cannot break the request document.
        xml += escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>";
        xml += "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>";
        xml += "<cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>";
        xml += "<clientid>" + escapeXml(clientId) + "</clientid>";
        //有条码时传入cbarcode，否则传入industryattr1
        if (cbarcode != null) {
            // Both key elements are always written, and the one not used is left empty. An empty
            // but non-null cbarcode still takes this branch: cbarcode "" gives two empty elements,
            // and industryattr1 is ignored.
            xml += "<cbarcode>" + escapeXml(cbarcode) + "</cbarcode><industryattr1></industryattr1></rt>";
        } else {
            xml += "<cbarcode></cbarcode><industryattr1>" + escapeXml(industryattr1) + "</industryattr1></rt>";
        }
        // The non-greedy pattern masks the password before logging. Because escapeXml has already
        // turned any < in the password into &lt;, the first </pwd> it finds is the real closing
        // tag.
        System.out.println("获取无单收货商品信息的请求XML为：" + xml.replaceFirst("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        // The whole request document travels as one string under the property name arg0.
        properties.put("arg0", xml);
        // The namespace and operation name are fixed here, and the endpoint URL is read from the
        // stored setting url on every call.
        call(handler, properties, "http://warehouse.cxf.kcb.com/", "getwdshGoodsInfo", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
            @Override
            public Message callback(Message msg, Object object) {
                // The default callback decides msg.what first. Any code other than 0 skips parsing
                // and returns msg unchanged with what that callback set.
                msg = new CallBackForServer().callback(msg, object);
                InputStream xmlInputStream = null;
                if (msg.what == 0) {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();

                        // The raw SOAP result is taken as text through toString and parsed as a
                        // complete XML document.
                        String xml = object.toString();
                        System.out.println("获取无单收货商品信息的响应XML为:" + xml);

                        // The response string is encoded as UTF-8 bytes so the DOM parser can read
                        // it from a stream.
                        xmlInputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                        Document doc = db.parse(xmlInputStream);
                        Element rootElement = doc.getDocumentElement();

                        // returnCode starts at 0. A response without an rc element is therefore
                        // treated as success, as long as a goodsdetails element is present.
                        int returnCode = 0;
                        String returnMessage = null;
                        //定义节点对象
                        Node node = null;
                        // Only direct children of the root are scanned. If rc, rm or goodsdetails
                        // appears more than once, the last one wins. An empty rc element has no
                        // first child, and text that is not a number fails in parseInt. Both cases
                        // end in the generic error below.
                        NodeList nlist = rootElement.getChildNodes();
                        NodeList nodeList = null;
                        for (int i = 0; i < nlist.getLength(); i++) {
                            //需要获取的每个节点
                            node = nlist.item(i);
                            String name = node.getNodeName();
                            if (name.equals("rc")) {
                                returnCode = Integer.parseInt(node.getFirstChild().getNodeValue());
                            } else if (name.equals("rm")) {
                                returnMessage = node.getFirstChild().getNodeValue();
                            } else if (name.equals("goodsdetails")) {
                                nodeList = node.getChildNodes();
                            }
                        }
                        // Success needs both rc equal to 0 and a goodsdetails element. For
                        // example, rc 0 without goodsdetails goes to the else branch with
                        // returnMessage, which is null if rm is also absent.
                        if (returnCode == 0 && nodeList != null) {
                            msg.what = 0;
                            List<SoapObject> goodsSbList = new ArrayList<SoapObject>();
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                // Text nodes, such as whitespace between goods entries, are
                                // skipped. Every element child of goodsdetails becomes one record,
                                // whatever its tag name.
                                if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
                                    continue;
                                }
                                Element gdEle = (Element) nodeList.item(i);
                                NodeList childGoodsPassLineElements = gdEle.getChildNodes();
                                // Each record has no namespace or name and is filled only with the
                                // recognised fields. Unknown tags are ignored. A field whose tag
                                // is missing is left out of the record and does not become an
                                // empty string.
                                SoapObject so = new SoapObject();
                                for (int j = 0; j < childGoodsPassLineElements.getLength(); j++) {
                                    node = childGoodsPassLineElements.item(j);
                                    String name = node.getNodeName();
                                    // This pattern repeats for every field. An empty element
                                    // stores "", and otherwise the value of its first child node
                                    // is stored. For example, <goodsname>Tea</goodsname> stores
                                    // Tea, and <goodsname/> stores "".
                                    if (name.equals("goodsname")) {
                                        if (node.getFirstChild() == null) so.addProperty("goodsname", "");
                                        else
                                            so.addProperty("goodsname", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("goodsid")) {
                                        if (node.getFirstChild() == null) so.addProperty("goodsid", "");
                                        else
                                            so.addProperty("goodsid", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("outerid")) {
                                        if (node.getFirstChild() == null) so.addProperty("outerid", "");
                                        else
                                            so.addProperty("outerid", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("cbarcode")) {
                                        if (node.getFirstChild() == null) so.addProperty("cbarcode", "");
                                        else
                                            so.addProperty("cbarcode", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("industryattr1")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("industryattr1", "");
                                        else
                                            so.addProperty("industryattr1", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("industryattr2")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("industryattr2", "");
                                        else
                                            so.addProperty("industryattr2", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("industryattr3")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("industryattr3", "");
                                        else
                                            so.addProperty("industryattr3", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("pres")) {
                                        if (node.getFirstChild() == null) so.addProperty("pres", "");
                                        else
                                            so.addProperty("pres", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("instockrule")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("instockrule", "");
                                        else
                                            so.addProperty("instockrule", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("inserial")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("inserial", "");
                                        else
                                            so.addProperty("inserial", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param1")) {
                                        if (node.getFirstChild() == null) so.addProperty("param1", "");
                                        else
                                            so.addProperty("param1", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param2")) {
                                        if (node.getFirstChild() == null) so.addProperty("param2", "");
                                        else
                                            so.addProperty("param2", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param3")) {
                                        if (node.getFirstChild() == null) so.addProperty("param3", "");
                                        else
                                            so.addProperty("param3", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param4")) {
                                        if (node.getFirstChild() == null) so.addProperty("param4", "");
                                        else
                                            so.addProperty("param4", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param5")) {
                                        if (node.getFirstChild() == null) so.addProperty("param5", "");
                                        else
                                            so.addProperty("param5", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param6")) {
                                        if (node.getFirstChild() == null) so.addProperty("param6", "");
                                        else
                                            so.addProperty("param6", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param7")) {
                                        if (node.getFirstChild() == null) so.addProperty("param7", "");
                                        else
                                            so.addProperty("param7", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("param8")) {
                                        if (node.getFirstChild() == null) so.addProperty("param8", "");
                                        else
                                            so.addProperty("param8", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("mfg")) {
                                        if (node.getFirstChild() == null) so.addProperty("mfg", "");
                                        else
                                            so.addProperty("mfg", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("mfgautovalue")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("mfgautovalue", "");
                                        else
                                            so.addProperty("mfgautovalue", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("mfgexpression")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("mfgexpression", "");
                                        else
                                            so.addProperty("mfgexpression", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("exp")) {
                                        if (node.getFirstChild() == null) so.addProperty("exp", "");
                                        else
                                            so.addProperty("exp", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("expautovalue")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("expautovalue", "");
                                        else
                                            so.addProperty("expautovalue", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("expexpression")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("expexpression", "");
                                        else
                                            so.addProperty("expexpression", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("ewd")) {
                                        if (node.getFirstChild() == null) so.addProperty("ewd", "");
                                        else
                                            so.addProperty("ewd", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("ewdautovalue")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("ewdautovalue", "");
                                        else
                                            so.addProperty("ewdautovalue", node.getFirstChild().getNodeValue());
                                    } else if (name.equals("ewdexpression")) {
                                        if (node.getFirstChild() == null)
                                            so.addProperty("ewdexpression", "");
                                        else
                                            so.addProperty("ewdexpression", node.getFirstChild().getNodeValue());
                                    }
                                }
                                // A record is added even if none of its children matched a known
                                // field, so the list size always equals the number of element
                                // entries under goodsdetails.
                                goodsSbList.add(so);
                            }
                            // On success, msg.obj is a List<SoapObject> in the same order as the
                            // entries in the response.
                            msg.obj = goodsSbList;
                        } else {
                            // A non-zero rc, or a missing goodsdetails, reports code 3 with the
                            // server's rm text as the message.
                            msg.what = 3;
                            msg.obj = (returnMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while building the parser, parsing, converting rc or reading
                        // a missing child is reported as code 3 with a fixed message, which
                        // replaces any rm text read so far.
                        msg.what = 3;
                        msg.obj = "获取无单收货商品信息失败";
                    } finally {
                        // The stream is null if an exception occurred before it was created, so it
                        // is closed only when it exists. This runs on both the success path and
                        // the failure path.
                        if (xmlInputStream != null) {
                            try {
                                xmlInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The same Message the default callback produced is returned, with what and obj
                // possibly overwritten by the parsing above.
                return msg;
            }
        });
    }

    // 转义请求XML中的文本内容，null 仍按 "null" 拼接
    private static String escapeXml(Object value) {
        // The & character must be replaced first. Otherwise the & added by later replacements
        // would be escaped again: a<b becomes a&lt;b, not a&amp;lt;b. Quotes are left as they are,
        // which is enough because values are only placed in element text, never in attributes.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
