/*
 * Sends a quantity change for one inbound detail line to a remote service and turns the XML reply
 * into a Message. It builds an <rt> request from stored login values plus the detail id and
 * amount, and passes it as parameter arg0 to the inherited call method. The anonymous callback
 * first runs the default CallBackForServer handling, and pull-parses the reply for rc and rm only
 * when that yields what 0. The result is written back into the same Message: 19 with the requested
 * amount on rc 0, 3 with the rm text otherwise, and 21 with a localized string on a parse failure
 * or a non-zero default result.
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
 * 点货修改数量报词
 */
public class WdshEditNumServer extends BaseServer {


    public WdshEditNumServer() {
        super();
    }

    /**
     * 点货修改数量报词
     */
    public void wdshEditNum(Context context, Handler handle, String instockdetailid, String amount) {
        Log.i("WdshEditNumServer","进来了");
        Map<String, Object> params = new HashMap<>();
        // Element order is tid, uname, pwd, cid, instockdetailid, amount; only the last two come
        // from the arguments, the rest are fixed or read through LoginSetInfoUtil.
        String argStr = new String("<rt>");
        argStr += "<tid>20170318155513001</tid>";
        argStr += "<uname>" + escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>";
        argStr += "<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>";
        argStr += "<cid>" +  escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>";
        argStr += "<instockdetailid>" + escapeXml(instockdetailid) + "</instockdetailid>";
        argStr += "<amount>" + escapeXml(amount) + "</amount>";
        argStr += "</rt>";
        // The lazy (?s) pattern swaps only the password text for *** in the printed copy; argStr
        // itself, which is what gets sent, keeps the real value.
        System.out.println("请求XML为：" + argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
        params.put("arg0", argStr);
        this.call(handle,params,"http://warehouse.cxf.vendor.example/","wdshEditNum",
                LoginSetInfoUtil.getSharedP(context, "url"),new CallBackForServer(){
            //XML解析
            @Override
            public Message callback(Message message,Object result) {
                // The default handling classifies the raw result first, and its what value decides
                // whether the body is parsed at all.
                Message messageres = new CallBackForServer().callback(message, result);
                InputStream is = null;
                String rm = null;//描述信息
                // Stays -1 when the reply has no rc element, which routes the outcome to the
                // failure branch with code 3.
                int res = -1;
                try {
                    if (messageres.what  == 0){
                        //------------------------------------------下面为和服务器解析XML------------------------------------------
                        try {
                            String xml = result.toString();
                            System.out.println("确认返回WdshEditNumServer"+ xml);
                            is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                            XmlPullParser parser = Xml.newPullParser();
                            parser.setInput(is,"UTF-8");
                            int eventType = parser.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        String tagName = parser.getName();
                                        if("rc".equals(tagName)){
                                            // nextText returns the element's text; a non-numeric
                                            // rc such as "OK" throws NumberFormatException, which
                                            // the catch below turns into code 21.
                                            res = Integer.parseInt(parser.nextText());
                                        }else if("rm".equals(tagName)){
                                            rm = parser.nextText();
                                            System.out.println("WdshEditNumServer"+rm);
                                        }
                                }
                                eventType = parser.next();
                            }
                            System.out.println("res"+ res);
                            System.out.println("messageres.what"+messageres.what);
                            System.out.println("messageres.obj"+messageres.obj);

                            // Example: rc 0 gives what 19 with obj set to the amount argument
                            // rather than anything read from the reply; rc 5 with rm "x" gives
                            // what 3 and obj "x".
                            if (res == 0 && messageres.what != 21 ){
                                messageres.what = 19;
                                messageres.obj = amount;
                            }else {

                                messageres.what = 3;
                                messageres.obj = rm;
                            }
                            //------------------------------------------上面为和服务器解析XML------------------------------------------
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageres.what = 21;
                            messageres.obj = context.getResources().getString(R.string.parsingError);
                        }

                    }else{
                        // Any non-zero what from the default handling is replaced by 21 and a
                        // localized server error text, discarding whatever obj it had set.
                        messageres.what = 21;
                        messageres.obj = context.getResources().getString(R.string.ServerError);
                    }
                }finally {
                    try
                    {
                        // is is still null when the default handling failed or getBytes threw, so
                        // the close has to be guarded.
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
        // Null becomes the literal text "null" rather than an empty element. Other values are
        // escaped with TextUtils.htmlEncode, so "a<b" is sent as "a&lt;b".
        return value == null ? "null" : TextUtils.htmlEncode(value.toString());
    }
}
