/*
 * Asks a remote service to generate an inbound document for one instock id and converts its XML
 * reply into a Message. A request string rooted at <rt> is assembled from stored login values and
 * the id, then handed as arg0 to the inherited call method together with a namespace, the
 * operation name and the stored url. The anonymous callback runs the default CallBackForServer
 * handling and parses the body only when that reports what 0. It reads rc and rm and sets what to
 * 19 on rc 0 or 3 otherwise, carrying the server's rm text in obj both times. Code 21 with a
 * localized message covers parse failures and non-zero default results.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 生成入库单
 */
public class WdshGenerateInstockServer extends BaseServer {


    public WdshGenerateInstockServer() {
        super();
    }

    /**
     * 生成入库单
     */
    public void wdshGenerateInstock(Context context, Handler handle, String instockid) {
        Log.i("wdshGenerateInstock","进来了");
        Map<String, Object> params = new HashMap<>();
        // Only instockid varies per call; tid is a fixed literal, and uname, pwd and cid are read
        // through LoginSetInfoUtil from stored settings.
        String argStr = new String("<rt>");
        argStr += "<tid>20170318155513001</tid>";
        argStr += "<uname>" + escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>";
        argStr += "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>";
        argStr += "<cid>" +  escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>";
        argStr += "<instockid>" + escapeXml(instockid) + "</instockid>";
        argStr += "</rt>";
        // The printed copy hides the password with a lazy (?s) match; the string put into params
        // still carries the real password.
        System.out.println("请求XML为：" + argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        params.put("arg0", argStr);
        // The url is read from stored preferences at each call, so changing the setting affects
        // the next request without rebuilding this object.
        this.call(handle,params,"http://warehouse.cxf.vendor.example/","wdshGenerateInstock",
                LoginSetInfoUtil.getSharedP(context, "url"),new CallBackForServer(){
                    //XML解析
                    @Override
                    public Message callback(Message message,Object result) {
                        // The base callback decides whether the transport result is usable; only
                        // what 0 leads into the XML parsing below.
                        Message messageres = new CallBackForServer().callback(message, result);
                        InputStream is = null;
                        String rm = null;//描述信息
                        // Starts at -1 so a reply lacking rc counts as failure and yields code 3.
                        int res = -1;
                        try {
                            if (messageres.what  == 0){
                                //------------------------------------------下面为和服务器解析XML------------------------------------------
                                try {
                                    String xml = result.toString();
                                    System.out.println("确认返回WdshGenerateInstockServer"+ xml);
                                    is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                                    XmlPullParser parser = Xml.newPullParser();
                                    parser.setInput(is,"UTF-8");
                                    int eventType = parser.getEventType();
                                    // Every event is visited until END_DOCUMENT but only start
                                    // tags are inspected, so if rc or rm repeats, the last
                                    // occurrence wins.
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        switch (eventType) {
                                            case XmlPullParser.START_TAG:
                                                String tagName = parser.getName();
                                                if("rc".equals(tagName)){
                                                    // A blank or non-numeric rc makes parseInt throw;
                                                    // the catch below then reports 21 with the parsing
                                                    // error text.
                                                    res = Integer.parseInt(parser.nextText());
                                                }else if("rm".equals(tagName)){
                                                    rm = parser.nextText();
                                                    System.out.println("WdshGenerateInstockServer"+rm);
                                                }
                                        }
                                        eventType = parser.next();
                                    }
                                    System.out.println("res"+ res);
                                    System.out.println("messageres.what"+messageres.what);
                                    System.out.println("messageres.obj"+messageres.obj);

                                    // Unlike the quantity edit, both branches put rm into obj, so
                                    // the caller sees the server message on success and on failure
                                    // alike; rc 0 gives 19, any other rc gives 3.
                                    if (res == 0 && messageres.what != 21 ){
                                        messageres.what = 19;
                                        messageres.obj = rm;
                                    }else {

                                        messageres.what = 3;
                                        messageres.obj = rm;
                                    }
                                    //------------------------------------------上面为和服务器解析XML------------------------------------------
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A parse failure overrides any code set earlier in the try,
                                    // so a partly read reply never yields 19 or 3.
                                    messageres.what = 21;
                                    messageres.obj = context.getResources().getString(R.string.parsingError);
                                }

                            }else{
                                // A non-zero what from the default handling is replaced by 21 and
                                // a localized server error text.
                                messageres.what = 21;
                                messageres.obj = context.getResources().getString(R.string.ServerError);
                            }
                        }finally {
                            try
                            {
                                // The stream exists only if parsing started, so it is closed only
                                // when non-null; a close failure is printed and does not change
                                // the returned Message.
                                if (is != null) {
                                    is.close();
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        return messageres;
                    }
                });
    }

    /**
     * 转义XML特殊字符，null 仍按 "null" 拼接
     */
    private static String escapeXml(Object value) {
        // A null value is sent as the text "null". Anything else is HTML-encoded, so "a&b" becomes
        // "a&amp;b".
        return value == null ? "null" : TextUtils.htmlEncode(value.toString());
    }
}
