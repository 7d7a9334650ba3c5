/*
 * Builds a request for the goods details of an inbound order and sends it through the inherited
 * call method. It then turns the XML reply into a list of InstockDetail objects delivered on a
 * Message. The request is one escaped XML string made from values read through LoginSetInfoUtil
 * plus the caller's fromcode and scanned value, which goes into exactly one of three lookup
 * elements chosen by type. The callback walks the reply with a pull parser, fills one
 * InstockDetail per instockdetail element, and sets message.what and message.obj from the rc code.
 * setData normalises reply text and escapeXml encodes request values.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.InstockDetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获得入库商品详情--服务器端
 */
public class GetInstockShopMessageServer extends BaseServer {
    /**
     * Remote operation name passed to call as methodName; being an instance field, each server
     * object holds its own copy.
     */
    public final String GETINSTOCKSHOPMESSAGE = "getInstockShopMessage";

    /**
     * 获取入库商品详情方法
     *
     * @param aContext
     * @param aHandler Handler类的引用
     */
    public void getInstockShopMessage(final Context aContext, Handler aHandler, String fromcode, String Barcode, String type) {
        // 入库商品详情
        String methodName = GETINSTOCKSHOPMESSAGE;
        // 命名空间
        String namespace = "http://warehouse.cxf.kcb.com/";
        // Holds the call arguments; only the key arg0 is ever put, with the whole XML request as
        // its value.
        Map<String, Object> methodProperty = new HashMap<String, Object>();
        String urlies;
        // Login name, password, cid and warehouse id, and the url below, are read through
        // LoginSetInfoUtil each time this method runs, so a changed stored value is used on the
        // next request.
        String person = LoginSetInfoUtil.getName(aContext);
        String psd = LoginSetInfoUtil.getSharedP(aContext, "psd");//获取密码
        String cid = LoginSetInfoUtil.getCid(aContext);
        String warehouseid = LoginSetInfoUtil.getSharedP(aContext, "warehouseid");
        //outerid外部编码,cbarcode 条码,industryattr1（调用前在此设定哪个字段为真实值）
        String outerid = "";
        // The three lookup values start empty so the request always carries all three elements,
        // even when only one of them is filled.
        String cbarcode = "";
        String industryattr1 = "";
        // type must not be null, since equals is called on it. Example: type "cbarcode" with
        // Barcode "A1" gives <cbarcode>A1</cbarcode> with empty <outerid> and <industryattr1>; an
        // unmatched type leaves all three empty.
        if (type.equals("outerid")) {
            outerid = Barcode;
        } else if (type.equals("cbarcode")) {
            cbarcode = Barcode;
        } else if (type.equals("industryattr1")) {
            industryattr1 = Barcode;
        }

        // The password element is built once and kept, so that the exact same escaped text can be
        // found and masked in the log line below.
        String pwdElement = "<pwd>" + escapeXml(psd) + "</pwd>";
        // Every value passes through escapeXml, so characters such as < or & are written as
        // entities instead of being read as markup; the tid element is always sent with the same
        // fixed text.
        String param = new String("<rt><tid>123456789</tid>")
                + "<uname>" + escapeXml(person) + "</uname>"
                + pwdElement
                + "<cid>" + escapeXml(cid) + "</cid>"
                + "<warehouseid>" + escapeXml(warehouseid) + "</warehouseid>"
                + "<fromcode>" + escapeXml(fromcode) + "</fromcode>"
                + "<cbarcode>" + escapeXml(cbarcode) + "</cbarcode>"
                + "<outerid>" + escapeXml(outerid) + "</outerid>"
                + "<industryattr1>" + escapeXml(industryattr1) + "</industryattr1>"
                + "</rt>";
        // 日志中隐藏密码
        System.out.println("获取该商品详情请求参数为：" + param.replace(pwdElement, "<pwd>***</pwd>"));
        // The remote method gets the request as one string under arg0 rather than as separate
        // properties.
        methodProperty.put("arg0", param);
        // The endpoint comes from the value stored under url, not from this class.
        urlies = LoginSetInfoUtil.getSharedP(aContext, "url");

        // 调用方法
        call(aHandler, methodProperty, namespace, methodName, urlies, new CallBackForServer() {
            // The callback first lets the default CallBackForServer set the message status, then
            // replaces what and obj only when that status is 0.
            @Override
            public Message callback(Message message, Object result) {
                message = new CallBackForServer().callback(message, result);
                // 0 表示请求成功
                if (message.what == 0) {
                    // result must be non-null when the status is 0, because toString is called
                    // before the try block and a failure here is not turned into code 21.
                    final String xml = result.toString();// 获取结果转为String类型
                    System.out.println(xml);
                    ByteArrayInputStream is = null;
                    ArrayList<InstockDetail> instocks = null;
                    InstockDetail instockDetail = null;
                    String rc = null, rm = null;//返回状态码与信息
                    try {
                        is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                        XmlPullParser parser = Xml.newPullParser();
                        // The reply is turned into UTF-8 bytes and read back with the same
                        // charset, so the parser sees the same characters as the string.
                        parser.setInput(is, "UTF-8");
                        // Here type is the parser event, shadowing the method's type parameter
                        // inside this callback.
                        int type = parser.getEventType();
                        while (type != XmlPullParser.END_DOCUMENT) {
                            // getName gives the element name only for START_TAG and END_TAG; for
                            // other events it is null, and none of the string comparisons below
                            // match null.
                            String name = parser.getName();
                            switch (type) {
                                case XmlPullParser.START_DOCUMENT:
                                    // The list is created on the first event, START_DOCUMENT, so
                                    // it exists before any END_TAG adds to it; a reply without
                                    // instockdetail elements leaves it empty, not null.
                                    instocks = new ArrayList<InstockDetail>();
                                    break;
                                case XmlPullParser.START_TAG:
                                    // rc and rm are read wherever they appear in the reply; if one
                                    // occurs more than once, the last value wins.
                                    if ("rc".equals(name)) {
                                        rc = parser.nextText();
                                    } else if ("rm".equals(name)) {
                                        rm = parser.nextText();
                                    }
                                    // Each instockdetail start tag begins a new object; matching
                                    // elements met before the first one are ignored because
                                    // instockDetail is still null.
                                    if ("instockdetail".equals(name)) {
                                        instockDetail = new InstockDetail();
                                    }
                                    // nextText reads the element text and leaves the parser on
                                    // that element's END_TAG, so the following next() moves past
                                    // it and the switch never sees leaf end tags.
                                    if (instockDetail != null) {
                                        if ("outerid".equals(name)) {
                                            instockDetail.setOuterid(setData(parser.nextText()));
                                        } else if ("pres".equals(name)) {
                                            instockDetail.setPres(setData(parser.nextText()));
                                        } else if ("cbarcode".equals(name)) {
                                            instockDetail.setCbarcode(setData(parser.nextText()));
                                        } else if ("planamount".equals(name)) {
                                            instockDetail.setPlanamount(setData(parser.nextText()));
                                        } else if ("waitamount".equals(name)) {
                                            instockDetail.setWaitamount(setData(parser.nextText()));
                                        } else if ("carry".equals(name)) {
                                            // carry must be an integer: an empty, missing or
                                            // literal null value becomes "" through setData,
                                            // Integer.valueOf then throws, and the whole reply is
                                            // reported as a parse error with code 21.
                                            instockDetail.setCarry(Integer.valueOf(setData(parser.nextText())));
                                        } else if ("waittxj".equals(name)) {
                                            instockDetail.setWaittxj(setData(parser.nextText()));
                                        } else if ("gname".equals(name)) {
                                            instockDetail.setGname(setData(parser.nextText()));
                                        } else if ("isnewgoods".equals(name)) {
                                            instockDetail.setIsNewGoods(setData(parser.nextText()));
                                        } else if ("goodsid".equals(name)) {
                                            instockDetail.setGoodsid(setData(parser.nextText()));
                                        } else if ("stockstatus".equals(name)) {
                                            instockDetail.setStockstatus(setData(parser.nextText()));
                                        } else if ("inserial".equals(name)) {
                                            instockDetail.setInserial(setData(parser.nextText()));
                                        } else if ("instockid".equals(name)) {
                                            instockDetail.setInstockid(setData(parser.nextText()));
                                        } else if ("instockdetailid".equals(name)) {
                                            instockDetail.setInstockdetailid(setData(parser.nextText()));
                                        } else if ("plantxj".equals(name)) {
                                            instockDetail.setPlantxj(setData(parser.nextText()));
                                        } else if ("attrbutenum".equals(name)) {
                                            instockDetail.setAttrbutenum(setData(parser.nextText()));
                                        } else if ("instockrule".equals(name)) {
                                            instockDetail.setInstockrule(setData(parser.nextText()));
                                        } else if ("clientid".equals(name)) {//客户号
                                            instockDetail.setClientid(setData(parser.nextText()));
                                        } else if ("industryattr1".equals(name)) {//行业属性1
                                            instockDetail.setIndustryattr1(setData(parser.nextText()));
                                        } else if ("industryattr2".equals(name)) {//行业属性2
                                            instockDetail.setIndustryattr2(setData(parser.nextText()));
                                        } else if ("industryattr3".equals(name)) {//行业属性3
                                            instockDetail.setIndustryattr3(setData(parser.nextText()));
                                        } else if ("attribute1".equals(name)) {//商品属性1~8
                                            instockDetail.setAttribute1(setData(parser.nextText()));
                                        } else if ("attribute2".equals(name)) {
                                            instockDetail.setAttribute2(setData(parser.nextText()));
                                        } else if ("attribute3".equals(name)) {
                                            instockDetail.setAttribute3(setData(parser.nextText()));
                                        } else if ("attribute4".equals(name)) {
                                            instockDetail.setAttribute4(setData(parser.nextText()));
                                        } else if ("attribute5".equals(name)) {
                                            instockDetail.setAttribute5(setData(parser.nextText()));
                                        } else if ("attribute6".equals(name)) {
                                            instockDetail.setAttribute6(setData(parser.nextText()));
                                        } else if ("attribute7".equals(name)) {
                                            instockDetail.setAttribute7(setData(parser.nextText()));
                                        } else if ("attribute8".equals(name)) {
                                            instockDetail.setAttribute8(setData(parser.nextText()));
                                        } else if ("param1".equals(name)) {//商品参数1~8
                                            instockDetail.setParam1(setData(parser.nextText()));
                                        } else if ("param2".equals(name)) {
                                            instockDetail.setParam2(setData(parser.nextText()));
                                        } else if ("param3".equals(name)) {
                                            instockDetail.setParam3(setData(parser.nextText()));
                                        } else if ("param4".equals(name)) {
                                            instockDetail.setParam4(setData(parser.nextText()));
                                        } else if ("param5".equals(name)) {
                                            instockDetail.setParam5(setData(parser.nextText()));
                                        } else if ("param6".equals(name)) {
                                            instockDetail.setParam6(setData(parser.nextText()));
                                        } else if ("param7".equals(name)) {
                                            instockDetail.setParam7(setData(parser.nextText()));
                                        } else if ("param8".equals(name)) {
                                            instockDetail.setParam8(setData(parser.nextText()));
                                        } else if ("rulename".equals(name)) {//入库规则名称
                                            instockDetail.setRulename(setData(parser.nextText()));
                                        } else if ("recomedwhitem".equals(name)) {//推荐库位
                                            instockDetail.setRecomedwhitem(setData(parser.nextText()));
                                        } else if ("whitem".equals(name)) {//库位
                                            instockDetail.setWhitem(setData(parser.nextText()));
                                        } else if ("mfg".equals(name)) {//生产日期
                                            instockDetail.setProduceddate(setData(parser.nextText()));
                                        } else if ("exp".equals(name)) {//有效期日期
                                            instockDetail.setExpirationdate(setData(parser.nextText()));
                                        } else if ("ewd".equals(name)) {//入库时间
                                            instockDetail.setIndate(setData(parser.nextText()));
                                        } else if ("mfgautovalue".equals(name)) {//生产日期
                                            // These flags use Boolean.valueOf without setData, so
                                            // only the text true in any letter case gives true;
                                            // empty, null or any other text gives false.
                                            instockDetail.setProduceddateT(Boolean.valueOf(parser.nextText()));
                                        } else if ("expautovalue".equals(name)) {//有效期日期
                                            instockDetail.setExpirationdateT(Boolean.valueOf(parser.nextText()));
                                        } else if ("ewdautovalue".equals(name)) {//入库时间
                                            instockDetail.setIndateT(Boolean.valueOf(parser.nextText()));
                                        } else if ("mfgexpression".equals(name)) {//生产日期
                                            // The expression texts for the three dates go to the
                                            // setters with the _s suffix, kept apart from the date
                                            // values themselves.
                                            instockDetail.setProduceddate_s(setData(parser.nextText()));
                                        } else if ("expexpression".equals(name)) {//有效期日期
                                            instockDetail.setExpirationdate_s(setData(parser.nextText()));
                                        } else if ("ewdexpression".equals(name)) {//入库时间
                                            instockDetail.setIndate_s(setData(parser.nextText()));
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // An object is added only when its closing instockdetail tag
                                    // is reached. instockDetail is not cleared afterwards, so
                                    // matching elements later in the reply, before the next
                                    // instockdetail, still write into the object already in the
                                    // list.
                                    if (instockDetail != null && "instockdetail".equals(name)) {
                                        instocks.add(instockDetail);
                                    }
                                    break;
                            }
                            type = parser.next();
                        }
                        // Example: rc "0000" sets what to 19 with the list, even an empty one; a
                        // missing or any other rc sets what to 3 with rm, which is null if the
                        // reply had no rm.
                        if (rc != null && rc.equals("0000")) {
                            message.what = 19;
                            message.obj = instocks;
                        } else {
                            message.what = 3;
                            message.obj = rm;
                        }
                    } catch (Exception e) {
                        // Any exception during parsing, including malformed XML or a bad carry
                        // number, drops partial results and sets what to 21 with the parsingError
                        // string resource.
                        e.printStackTrace();
                        // 解析出错
                        message.what = 21;
                        message.obj = aContext.getResources().getString(R.string.parsingError);
                    } finally {
                        // is stays null only when the failure happened before it was created;
                        // otherwise it is closed here on every path, success or error.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The same Message returned by the default callback is handed back, with what and
                // obj overwritten above only on status 0.
                return message;
            }
        });
    }

    /**
     * Normalises reply text: null, empty and the literal text null all become "", so setters never
     * receive null; any other text, whitespace included, is kept unchanged.
     */
    private static String setData(String str) {
        return TextUtils.isEmpty(str) || str.equals("null") ? "" : str;
    }

    /**
     * String.valueOf turns a null setting into the text null, which is then sent as the element
     * value; TextUtils.htmlEncode then replaces <, >, &, quote and apostrophe with entities.
     */
    private static String escapeXml(String str) {
        return TextUtils.htmlEncode(String.valueOf(str));
    }
}
