package com.veltania.barandroid.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.common.ThreadPoolUtils;
import com.veltania.barandroid.service.MyApplication;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务调用基类
 */
public class BaseServer {

	public void call(final Handler handle, final Map<String, Object> param, final String namespace,
                        final String methodName, final String weburl, final CallBackForServer callBackForServer) {

		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The message is obtained before the request so every outcome, failures included,
				// reaches the handler; result stays null whenever an exception is thrown.
				Message message = handle.obtainMessage();
				Object result = null;
				try {
					result = callServer(param, namespace, methodName, weburl);
					message.obj = result;
					message.what = 0;
				} catch (IOException e) {
					if(e!=null && e.getMessage()!=null && !e.getMessage().equals("")) {
						Log.i("servererror", e.getMessage());
					}
					e.printStackTrace();
					message.what = 1;
				} catch (XmlPullParserException e) {
					if(e!=null && e.getMessage()!=null && !e.getMessage().equals("")) {
						Log.i("servererror", e.getMessage());
					}
					e.printStackTrace();
					message.what = 2;
				}
				// The callback runs on the pool thread, not on the handler's thread, and the
				// message it returns is the one that gets sent.
				message = callBackForServer.callback(message, result);
				handle.sendMessage(message);
			}
		});
	}

	/**
	 * Null or non-numeric text gives port 0 instead of an exception.
	 */
	private int parseInt(String string) {
		int i;
		try {
			i = Integer.parseInt(string);
		} catch (Exception e) {
			e.printStackTrace();
			i = 0;
		}
		return i;
	}

	public Object callServer(Map<String, Object> param, String namespace,
                                String methodName, String weburl) throws IOException,
            XmlPullParserException {

		System.out.println("请求名称："+methodName);
		
		SoapObject request = new SoapObject(namespace, methodName);
		Iterator<?> iter = null;
		if (param != null) {
			iter = param.entrySet().iterator();
			Entry<?, ?> entry;
			while (iter.hasNext()) {
				entry = (Entry<?, ?>) iter.next();

				// Keys must be Strings, or the cast throws ClassCastException.
				request.addProperty((String) entry.getKey(), entry.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		Object result = null;
		int num = 0;
		// 无响应时最多重试一次
		while (null == result && num <= 1) {
			num++;
			try {
				if(weburl.contains("http://")){
					// 创建请求
					HttpTransportSE ht = new HttpTransportSE(weburl, 60000);
					// 发送请求
					ht.call(null, envelope);
					// 获取返回内容
					result = envelope.getResponse();
				}else{
					new MarshalBase64().register(envelope);
					envelope.dotNet = false; 
					
					envelope.setOutputSoapObject(request);
					// Splits on ":", so "host:443" gives netURL "host" and port 443; with fewer
					// than two parts, "" is returned and no request is sent.
					String[] webString = weburl.split(":");
					if (webString != null && webString.length >= 2) {
						String netURL = webString[0];
						int netPort = parseInt(webString[1].trim());
						String soapAction = "/wms/cxf/webWarehouseQYB?wsdl";

						HttpsTransportSE ht = new HttpsTransportSE(netURL, netPort, soapAction, 60000);
						HttpsServiceConnectionSE sericeConnect = (HttpsServiceConnectionSE) ht.getServiceConnection();
						sericeConnect.setSSLSocketFactory(MyApplication.socketFactory);

						ht.call("", envelope);
						result = envelope.getResponse();
					} else {
						return "";
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				if (num > 1) {
					throw e;
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				if (num > 1) {
					throw e;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null response becomes "", so a call that completes never returns null.
		if (result == null) {
			result = "";
		} else {
			result = envelope.getResponse();
		}
		return result;
	}
}
