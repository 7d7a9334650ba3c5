/*
 * Asks the server for the industry plugin setting of a client and extracts a status value from the
 * reply. getXiefu builds an <rt> body from the inherited getcommonParams text, the client id and a
 * fixed plugin name, and sends it as the getIndustry operation through BaseRequest. pullXiefu
 * takes the reply's XML text and returns the content of the first status element, or null.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.common.BaseCallRequest;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 调用链接
 * 1.初始化获取鞋服插件
 *
 */
public class GoodsListServer extends BaseCallRequest {
    public final String GETXIEFU = "getIndustry";
    public final String STATUS = "status";

    public GoodsListServer(Context context) {
        super(context);
    }

    /**
     * 获取鞋服插件
     *
     * @param clientid
     * @param listener
     */
    public void getXiefu(String clientid, AbSoapListener listener) {
        StringBuilder common = new StringBuilder();
        common.append("<rt>");
        common.append(getcommonParams());
        common.append("<clientid>").append(clientid).append("</clientid>");
        // The plugin name is a fixed literal, so this request only ever asks about that one
        // plugin; clientid is appended unescaped.
        common.append("<name>").append("鞋服插件").append("</name>");
        common.append("</rt>");
        BaseRequest(GETXIEFU, common.toString(), listener);
    }

    /**
     * 解析返回结果中的status
     *
     * @param info
     * @return
     */
    public String pullXiefu(String info) {
        // This runs before the try block, so a null info throws NullPointerException to the caller
        // instead of returning null.
        ByteArrayInputStream in = new ByteArrayInputStream(info.getBytes());
        try {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(in, "utf-8");               //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            // Events are scanned in document order, and the first start tag named status at any
            // depth wins. Example: <rt><status>1</status></rt> returns 1.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (STATUS.equals(name)) {
                            return parser.nextText();
                        }
                        break;
                }
                eventType = parser.next();
            }
            in.close();
        } catch (Exception e) {
            Log.i("test", "Exception: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }


}
