/*
 * Runs SOAP requests for subclasses and parses their replies. commonCall wraps the caller's XML
 * fragment and the stored credentials in an <rt> element, shows a loading dialog and sends the
 * request through AbSoapUtil. On success it passes the raw reply to the caller's SoapListener; a
 * null reply or a failure only closes the dialog and shows a toast. getXML builds a fragment from
 * a map, and pullInfo pulls the rc and rm values out of a reply.
 */
package com.veltania.barandroid.common;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Xml;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapUtil;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class CommonServer {
	private Context context;
	private AbSoapUtil mSoapUtil;
	
	/**
	 * Created lazily on the first call and reused afterwards; both SOAP callbacks dismiss it, so
	 * every request has to end in one of them.
	 */
	private AlertDialog loading;
	
	public CommonServer(Context context) {
		this.context = context;
		mSoapUtil = AbSoapUtil.getInstance(context);
	}

	private boolean toggle = true;
	
	private final String RC = "rc";
	private final String RM = "rm";
	
	private final String successful = "0000";
	
	public interface SoapListener {
		public void onSuccess(String message);
	}
	
	protected void commonCall(String methodName,String params,final SoapListener listener){
		
		// The first request takes the dialog from Loading.alertDialogCenter without calling show
		// here; later requests re-show the stored one.
		if(loading == null){
			loading = Loading.alertDialogCenter(context);
		}else{
			loading.show();
		}
		StringBuilder builder = new StringBuilder();
		// For params "<a>1</a>" the text sent is
		// <rt><tid>…</tid><uname>…</uname><pwd>…</pwd><cid>…</cid><a>1</a></rt>.
		builder.append("<rt>").append(getCommonParams()).append(params).append("</rt>");
		
		Map<String, Object> soapParams = new HashMap<String, Object>();
		soapParams.put("arg0", builder.toString());
		if(toggle){
			// 日志中不输出含密码的公共参数
			StringBuilder logbuilder = new StringBuilder(50);
			logbuilder.append("参数").append(params).append("                ");
			logbuilder.append("方法名").append(methodName);
			Logger.i(logbuilder.toString());
		}
		mSoapUtil.call(LoginSetInfoUtil.getSharedP(context, "url"), "http://warehouse.cxf.service.example/", methodName, soapParams,new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String message) {
				// Dismissed before the null check, so the dialog closes whatever the reply holds.
				loading.dismiss();
				//判断message是否存在数据
				if(message == null){
					//弹出窗体提示信息请求数据异常
					ToastUtil.makeText(context, "请求数据异常");
				}else{
					listener.onSuccess(message);
					if(toggle){
						Logger.i(message);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
				Logger.i(error.getMessage());
				ToastUtil.makeText(context, "请求数据异常");
			}
		});
		
	}
	
	protected String getCommonParams(){
		StringBuffer params = new StringBuffer("<tid>1570957010815520</tid><uname>");
		// Name and password are escaped so that & < > in them cannot break the envelope; the cid
		// is appended as it is, and a null name or password becomes the text "null" through
		// StringBuffer.append.
		params.append(escapeXml(LoginSetInfoUtil.getName(context)));
		params.append("</uname>");
		params.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")));
		params.append("</pwd>");
		params.append("<cid>").append(LoginSetInfoUtil.getCid(context));
		params.append("</cid>");
		return params.toString();
	}
	
	protected String getXML(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		Set<String> keys = map.keySet();  
		String value = "";
		for (String key : keys) {  
			value = map.get(key);
			// A null value and the literal text "null" both become an empty element, so {qty=null}
			// gives <qty></qty>; elements follow the map's own key order.
			if(value ==null || "null".equals(value)){
				value = "";
			}
			// values go in as they are: callers nest getXML output as a value
			builder.append("<").append(key).append(">")
			.append(value)
			.append("</").append(key).append(">");
		}
		return builder.toString();
	}
	
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Returns null only if setInput fails before the first event is read; otherwise it returns a
	 * map holding just the rc and rm entries found, which may be empty, and after a later
	 * exception the stack trace is printed and the partial map is returned.
	 */
	protected Map<String, String> pullInfo(String str){
		Map<String, String> map = null;  
	    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
	    ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
        try {  
            parser.setInput(in, "UTF-8"); //设置输入流 并指明编码方式  
  
            int eventType = parser.getEventType();  
            while (eventType != XmlPullParser.END_DOCUMENT) {  
                switch (eventType) {  
                case XmlPullParser.START_DOCUMENT:  
                    map = new HashMap<String, String>();  
                    break;  
                case XmlPullParser.START_TAG:  
                    String name = parser.getName();  
                    // nextText reads the element's text and leaves the cursor on its end tag,
                    // which the following next() steps past; a repeated rc or rm overwrites the
                    // earlier value.
                    if (RC.equals(name)) {  
                        map.put(RC, parser.nextText());  
                    }else if(RM.equals(name)){
                    	 map.put(RM, parser.nextText()); 
                    }
                    
                    break;  
                case XmlPullParser.END_TAG:  
                    break;  
                }  
                //将当前解析器光标往下一步移  
                eventType = parser.next();  
            }
            in.close();
  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
  
        return map;
		
	}
	
}
