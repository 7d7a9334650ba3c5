/*
 * Builds XML requests for the warehouse SOAP methods and parses their XML replies. Each get*Params
 * method wraps the saved login name, password and cid in an <rt> element, sometimes with extra
 * scan codes, and stores the whole string under the single key "arg0". The request methods pass
 * that map and a method name to CommonCall, which hands both to the inherited call along with the
 * endpoint from saved settings. The pull* methods read the reply text from a Message's obj with a
 * pull parser and pick out named tags. On a parse exception they set what to 2, pass the message
 * to the inherited subscriber's onError, and return whatever was collected so far, which may be
 * null.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.ForwardCompany;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 执行与仓库交谈的类
 */
public class WarehouseServer extends RxKsoapServer {


    /**
     * 获取公共参数(!!!将数据转换为xml格式数据)
     */
    public HashMap<String,Object> getCommonParams(Context mContext){

        //组装登录信息
        final StringBuffer setcarryingParams = new StringBuffer("<rt><tid>1570957010815520</tid><uname>");
        // Name and password go through htmlEncode so that & or < in them are written as entities.
        // String.valueOf turns a null value into the text "null" instead of throwing.
        setcarryingParams.append( TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(mContext))));
        setcarryingParams.append("</uname><pwd>");
        setcarryingParams.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(mContext,"psd"))));
        setcarryingParams.append("</pwd><cid>");
        setcarryingParams.append(LoginSetInfoUtil.getCid(mContext));
        setcarryingParams.append("</cid ></rt>");

        HashMap<String,Object> params = new HashMap<>();
        // The service takes its whole input as one XML string in parameter "arg0", so every
        // builder here uses that key.
        params.put("arg0",setcarryingParams.toString());

        return params;
    }

    /**
     * 获取出库参数（!!!将数据转换为xml格式数据）
     */
    public HashMap<String,Object> getWarehouseParams(Context mContext,String sendcode,String forwardcompanyid){
        //组装登录信息
        final StringBuffer setcarryingParams = new StringBuffer("<rt><tid>1570957010815520</tid><uname>");
        // Uses the same login envelope as getCommonParams, with sendcode and forwardcompanyid
        // inserted before </rt>. Those two values are appended verbatim with no encoding.
        setcarryingParams.append( TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(mContext))));
        setcarryingParams.append("</uname><pwd>");
        setcarryingParams.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(mContext,"psd"))));
        setcarryingParams.append("</pwd><cid>");
        setcarryingParams.append(LoginSetInfoUtil.getCid(mContext));
        // The login part is closed without </rt> so the extra tags land inside the same root
        // element.
        setcarryingParams.append("</cid >");
        setcarryingParams.append("<sendcode>");
        setcarryingParams.append(sendcode);
        setcarryingParams.append("</sendcode>");
        setcarryingParams.append("<forwardcompanyid>");
        setcarryingParams.append(forwardcompanyid);
        setcarryingParams.append("</forwardcompanyid>");
        setcarryingParams.append("</rt>");

        HashMap<String,Object> params = new HashMap<>();
        params.put("arg0",setcarryingParams.toString());

        return params;
    }

    /**
     * 获取装车参数(!!!将数据转换为xml格式数据)
     */
    public HashMap<String,Object> getCarrierParams(Context mContext,String loadcode,String sendcode,String forwardcompanyid){
        //组装登录信息
        final StringBuffer setcarryingParams = new StringBuffer("<rt><tid>1570957010815520</tid><uname>");
        // Adds loadcode ahead of the outbound fields. For example, loadcode "L1", sendcode "S9"
        // and forwardcompanyid "3" end the string with
        // <loadcode>L1</loadcode><sendcode>S9</sendcode><forwardcompanyid>3</forwardcompanyid></rt>.
        setcarryingParams.append( TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(mContext))));
        setcarryingParams.append("</uname><pwd>");
        setcarryingParams.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(mContext,"psd"))));
        setcarryingParams.append("</pwd><cid>");
        setcarryingParams.append(LoginSetInfoUtil.getCid(mContext));
        setcarryingParams.append("</cid >");
        setcarryingParams.append("<loadcode>");
        setcarryingParams.append(loadcode);
        setcarryingParams.append("</loadcode>");
        setcarryingParams.append("<sendcode>");
        setcarryingParams.append(sendcode);
        setcarryingParams.append("</sendcode>");
        setcarryingParams.append("<forwardcompanyid>");
        setcarryingParams.append(forwardcompanyid);
        setcarryingParams.append("</forwardcompanyid>");
        setcarryingParams.append("</rt>");

        HashMap<String,Object> params = new HashMap<>();
        params.put("arg0",setcarryingParams.toString());

        return params;
    }

    /**
     * 访问网络数据
     */
    public void CommonCall(Context mContext,HashMap<String,Object> mparams,String mmethod){

        // Only the method name is logged, not the parameters, so the password inside arg0 is not
        // written by this line.
        Log.i("test","method:"+mmethod);
        // The namespace is the same for every warehouse method. The endpoint is the "url" value
        // saved in settings. CommonCall returns nothing, so any reply reaches the caller through
        // the inherited call's own delivery, not through this method.
        call( mparams,"http://warehouse.cxf.kcb.com/",mmethod, LoginSetInfoUtil.getSharedP(mContext,"url"));

    }

    /**
     * 获取分拨状态
     */
    public void getBendStatus(Context mContext){

        // Status queries need only the login envelope, so they reuse getCommonParams.
        CommonCall(mContext,getCommonParams(mContext),"requestBendStatus");
    }

    /**
     * 获取出库状态
     */
    public void getOutWarehouseStatus(Context mContext){

        CommonCall(mContext,getCommonParams(mContext),"requestOutWarehouseStatus");
    }

    /**
     * 获取快递公司
     */
    public void RequestForwardCompany(Context mContext){

        CommonCall(mContext,getCommonParams(mContext),"requestClientForwardCompany");
    }

    /**
     * 提交装车绑定扫描
     */
    public void RequestCarrier(Context mContext,String loadcode,String sendcode,String forwardcompanyid){

        // Binding scans also send a loadcode, so they need getCarrierParams rather than
        // getWarehouseParams.
        CommonCall(mContext,getCarrierParams(mContext,loadcode,sendcode,forwardcompanyid),
                "bindingPack_scan");
    }

    /**
     * 提交出库扫描
     */
    public void RueqstWarehouse(Context mContext,String sendcode,String forwardcompanyid){

        CommonCall(mContext,getWarehouseParams(mContext,sendcode,forwardcompanyid),
                "dealOutstockOut_scan");
    }

    /**
     * 获取装车单号
     */
    public void getLoadCode(Context mContext,String sendcode,String forwardcompanyid){

        // Sends the same sendcode and forwardcompanyid payload as the outbound scan, only under a
        // different method name.
        CommonCall(mContext,getWarehouseParams(mContext,sendcode,forwardcompanyid),
                "getLoadcode");
    }

    /**
     * 解析XML单个元素
     */
    public String pullsingleData(Message mMessage,String nexttext){
        // The reply is taken from mMessage.obj through toString, so obj must not be null.
        // getBytes() uses the platform default charset, which on Android is UTF-8 and matches the
        // encoding given to setInput.
        ByteArrayInputStream in = new ByteArrayInputStream(mMessage.obj.toString().getBytes());
        XmlPullParser parser = Xml.newPullParser();
        String data = null;

        try{
            parser.setInput(in,"UTF-8");

            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The if guards only the assignment after it. If several tags share the
                        // wanted name, each match overwrites data and the last one wins; if none
                        // matches, the method returns null.
                        if(nexttext.equals(name))//判断当前结点是否需要的结点

                        data =parser.nextText();

                        break;
                }
                // nextText leaves the parser on the matching END_TAG, so next() continues after
                // the element that was read.
                eventType = parser.next();
            }
            in.close();

        }catch (Exception e){
            // what = 2 marks a parse failure for the subscriber. The caller still receives the
            // value found before the error.
            mMessage.what=2;
            subscriber.onError(mMessage);
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析XML中两个指定标签的内容
     *@param nexttext 需要读取的标签名字
     */
    public List<String> pullsingleData(Message mMessage,String[] nexttext){

        // Only nexttext[0] and nexttext[1] are checked, so the array needs at least two entries.
        // Matches are appended in reply order, not array order: if the reply holds rm before rc,
        // the list is [rm text, rc text].
        ByteArrayInputStream in = new ByteArrayInputStream(mMessage.obj.toString().getBytes());
        XmlPullParser parser = Xml.newPullParser();
        List<String> data = null;

        try {
            parser.setInput(in,"UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event, so the list exists before any
                        // START_TAG adds to it.
                        data = new ArrayList<String>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are trimmed before they are compared.
                        String name = parser.getName();

                        //判断当前结点是否需要的结点
                        if(nexttext[0].equals(name.trim())){
                            // Both branches add to the same list, so a value's source tag can only
                            // be told by its position.
                            data.add(parser.nextText());
                        }else if(nexttext[1].equals(name.trim())){
                            data.add(parser.nextText());

                        }
                        break;
                }
                eventType = parser.next();
            }
                in.close();

        }catch (Exception e){
            mMessage.what=2;
            subscriber.onError(mMessage);
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 解析XML文件(返回结果及订单号)
     */
    public HashMap<String,String> pullData(Message mMessage){
        // Collects rc, rm and ordercode into a map under the same keys. A tag absent from the
        // reply is missing from the map, and a repeated tag keeps its last value.
        ByteArrayInputStream in = new ByteArrayInputStream(mMessage.obj.toString().getBytes());
        XmlPullParser parser = Xml.newPullParser();
        HashMap<String,String> data = null;

        try {
            parser.setInput(in,"UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        // The map is created on the first event, so later puts never see null.
                        data = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        //判断当前结点是否需要的结点
                        if("rc".equals(name.trim())){
                            data.put("rc",parser.nextText());
                        }else if("rm".equals(name.trim())){
                            data.put("rm",parser.nextText());
                        }else if("ordercode".equals(name.trim())){
                        data.put("ordercode",parser.nextText());

                        }

                        break;
                }
                eventType = parser.next();

            }
            in.close();

        }catch (Exception e){
            mMessage.what=2;
            subscriber.onError(mMessage);
            e.printStackTrace();
        }

        return data;

    }

    /**
     * 解析XML文件(获取装车单号及流程步骤)
     */
    public HashMap<String,String> pullLoadCode(Message mMessage){
        // Works like pullData, but reads rc, rm, loadcode, flowstepcode and nextflowstepcode.
        // Callers must expect any of these keys to be absent.
        ByteArrayInputStream in = new ByteArrayInputStream(mMessage.obj.toString().getBytes());
        XmlPullParser parser = Xml.newPullParser();
        HashMap<String,String> data = null;
        try{
            parser.setInput(in,"UTF-8");

            int eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        data = new HashMap<String,String>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        //判断当前结点是否需要的结点
                        if("rc".equals(name.trim())){
                            data.put("rc",parser.nextText());
                        }else if("rm".equals(name.trim())){
                            data.put("rm",parser.nextText());
                        }else if("loadcode".equals(name.trim())){
                            data.put("loadcode",parser.nextText());
                        }else if("flowstepcode".equals(name.trim())){
                            data.put("flowstepcode",parser.nextText());
                        }else if("nextflowstepcode".equals(name.trim())){
                            data.put("nextflowstepcode",parser.nextText());

                        }
                        break;
                }
                eventType = parser.next();

            }

            in.close();

        }catch (Exception e){
            mMessage.what=2;
            subscriber.onError(mMessage);
            e.printStackTrace();
        }

        return data;
    }

    /**
     *解析XML文件(获取快递公司)
     */
    public ArrayList<ForwardCompany> pullExpressCompany(Message mMessage){

        // Each forwardcompanylist element describes one company. Its start tag creates a fresh
        // ForwardCompany, the name and id tags inside fill it, and its end tag adds it to the
        // list. Two such blocks give a two-entry list in reply order.
        ByteArrayInputStream in = new ByteArrayInputStream(mMessage.obj.toString().getBytes());
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<ForwardCompany> forwardCompanylist= null;
        ForwardCompany forwardCompany =null;
        try {
            parser.setInput(in,"UTF-8");
            int eventTyep = parser.getEventType();
            while(eventTyep != XmlPullParser.END_DOCUMENT){
                switch (eventTyep){
                    case XmlPullParser.START_DOCUMENT:
                        forwardCompanylist = new ArrayList<ForwardCompany>();
                        break;

                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Tag names are compared here without trim, unlike in the other parsers.
                        if("forwardcompanylist".equals(name)) {
                            forwardCompany = new ForwardCompany();

                        }else if("forwardcompanyname".equals(name)){
                            // A name or id tag that appears before any forwardcompanylist start
                            // leaves forwardCompany null. The resulting exception is caught below
                            // and reported as what = 2.
                            forwardCompany.setForwardname(parser.nextText());

                        }else if("forwardcompanyid".equals(name)){
                            forwardCompany.setForwardcompanyid(parser.nextText());
                        }

                    break;

                    case XmlPullParser.END_TAG:
                        // Each element has one end tag, so each object is added once. The null
                        // check skips an end tag that no start tag paired with an object.
                        if("forwardcompanylist".equals(parser.getName())
                                && forwardCompany !=null ){
                            forwardCompanylist.add(forwardCompany);
                        }

                        break;

                }
                eventTyep = parser.next();
            }
            in.close();

        }catch (Exception e){
            mMessage.what=2;
            subscriber.onError(mMessage);
            e.printStackTrace();
        }
        // Returns an empty list when the reply has no companies. Returns null only if setInput
        // failed before the first event was handled.
        return forwardCompanylist;
    }
}
