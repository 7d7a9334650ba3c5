/*
 * Sends an add-print-task request for one wave and one document to the server and reports the
 * outcome through a Message. The request is an XML string built from login settings read through
 * LoginSetInfoUtil plus the two ids, passed as parameter arg0 to the inherited call method. A
 * callback first runs the base CallBackForServer handling, then keeps what as 0 on success or sets
 * it to 21 on an exception.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: AddAutoPrintTaskServer
 * @Description: 添加打印任务
 */
public class AddAutoPrintTaskServer extends BaseServer {

    private String resultMessage = "";
    private ByteArrayInputStream in = null;
    private String whitemid = "";

    /**
     * 添加打印任务
     *
     * @param context 上下文
     * @param handler 处理器
     * @param waveid  波次号
     * @param orderid 单据id
     */
    public void addAutoPrintTask(final Context context, Handler handler, String waveid,
                                 String orderid) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        StringBuilder xmlString = new StringBuilder();
        // Password and user name go through TextUtils.htmlEncode so characters such as < or & do
        // not break the XML; String.valueOf turns a null setting into the text "null".
        xmlString.append("<rt>")
                .append("<tid>2025202520252025</tid>")
                .append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>")
                .append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>")
                .append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
                .append("<warehouseid>").append(LoginSetInfoUtil.getSharedP(context, "warehouseid"))
                .append("</warehouseid>")
                .append("<waveid>").append(waveid).append("</waveid>")//波次
                .append("<referid>").append(orderid).append("</referid>");

        xmlString.append("</rt>");

        System.out.println("添加打印任务请求，波次：" + waveid + "，单据：" + orderid);
        // The whole XML document travels as a single string under the parameter name arg0.
        paramMap.put("arg0", xmlString.toString());

        // The namespace string and the operation name addAutoPrintTask are passed with the
        // endpoint address, which is read from the saved "url" setting, so the target server
        // changes with that setting.
        call(handler, paramMap, "http://warehouse.cxf.sample.example/", "addAutoPrintTask", LoginSetInfoUtil.getSharedP
                (context, "url"), new CallBackForServer() {
            @Override
            public Message callback(Message message, Object result) {

                // Base handling fills in what and obj from the raw result; only when it reports 0
                // is the result read again here.
                Message messageres = new CallBackForServer().callback(message, result);

                try {
                    //成功
                    if (messageres.what == 0) {

                        messageres.what = 0;

                        String responseXml = result.toString();

                        System.out.println("添加打印任务响应XML为：" + responseXml);
                        messageres.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Code 21, with the localized parsing-error text in obj, tells the handler
                    // that reading the response failed rather than the call itself.
                    messageres.what = 21;
                    messageres.obj = context.getResources().getString(R.string.parsingError);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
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
