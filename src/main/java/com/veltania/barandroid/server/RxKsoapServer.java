/*
 * Runs a SOAP call on a pool thread and hands the outcome back through a Handler to a Subscriber.
 * A subclass calls call(...) to queue an RxRunnable. The runnable performs callServer, packs the
 * result or a failure code into a Message and posts it to the handler. The handler then calls
 * subscriber.onNext with the value from pullData, or calls onError. The subscriber is set with
 * doEevent and the request with setRequest, which starts it at once; Onclick defers both to a
 * click on the view given to SetView.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veltania.barandroid.common.ThreadPoolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
 * 通过线程池发送 webservice 请求，并在主线程中回调结果
 */

public abstract class RxKsoapServer {

	protected Subscriber subscriber;
	/**
	 * Timeout in milliseconds, passed to HttpTransportSE for each call.
	 */
	private int timeout = 10000;// 超时时间
	/**
	 * When true, the request details and the raw result are printed, with any pwd element masked.
	 */
	private Boolean iswritelog = false;// 是否输出请求响应结果
	private View view;
	private Request request;
	private HashMap<String, String> params;// 请求参数

	public int getTimeout() {
		return timeout;
	}

	public RxKsoapServer setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public RxKsoapServer setOutLog(Boolean iswritelog) {
		this.iswritelog = iswritelog;
		return this;
	}

	/**
	 * 发送请求
	 * 
	 * @param params
	 *            请求参数kay-value对
	 * @param namespace
	 *            命名空间 web Services提供的服务url地址命名空间,
	 * @param name
	 *            请求方法名
	 * @param url
	 *            webservice
	 */
	private Object callServer(Map<String, Object> params, String namespace,
			String name, String url) throws IOException,
			XmlPullParserException {
		if (iswritelog) {
			System.out.println("namespace ："+namespace);
			System.out.println("url ："+url);
			System.out.println("请求方法名 ："+name);
			// The (?s) flag lets the mask cover a password that spans lines, and the lazy .*?
			// stops at the first closing tag.
			System.out.println("请求参数 ："+String.valueOf(params).replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		}
		// 1.指定webservice的命名空间和调用的方法名
		SoapObject request = new SoapObject(namespace, name);
		// 设置需调用WebService接口需要传入的参数
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				request.addProperty(e.getKey(), e.getValue());
			}
		}

		// 3.生成调用webservice方法的soap请求消息
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = request;

		// 4.创建HttpTransportSE
		HttpTransportSE httpTranSE = new HttpTransportSE(url, timeout);

		// 5.调用webservice
		httpTranSE.call(null, envelope);

		// 6.webservice服务返回的数据
		return (Object) envelope.getResponse();
	}

	/**
	 * 发送请求
	 * 
	 * @param params
	 *            请求参数kay-value对
	 * @param namespace
	 *            命名空间 web Services提供的服务url地址命名空间,
	 * @param name
	 *            请求方法名
	 * @param url
	 *            webservice
	 */
	protected RxKsoapServer call(Map<String, Object> params, String namespace,
			String name, String url) {
		// Returns at once after handing the work to ThreadPoolUtils; the result comes back only
		// through handler.
		ThreadPoolUtils.execute(new RxRunnable(params, namespace, name, url));
		return this;
	}

	private class RxRunnable implements Runnable {
		private Map<String, Object> params;
		private String namespace;
		private String name;
		private String url;

		public RxRunnable(Map<String, Object> params, String namespace,
				String name, String url) {
			this.params = params;
			this.namespace = namespace;
			this.name = name;
			this.url = url;
		}

		@Override
		public void run() {
			// Obtained from handler so that the message is delivered on the handler's thread.
			Message message = handler.obtainMessage();
			Object result = null;
			try {
				result = callServer(params, namespace, name, url);
			} catch (IOException e1) {
				message.what = 1;
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				message.what = 2;
				e1.printStackTrace();
			}
			// Either exception leaves result null, so codes 1 and 2 are overwritten with 3 here.
			// The subscriber therefore sees 3 both for exceptions and for an empty response, and
			// sees 0 only with a non-null result.
			if (result == null) {
				message.what = 3;
			} else {
				message.obj = result;
				message.what = 0;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the instance,
	 * and that thread must have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:// 成功回调
					if(iswritelog){
				          System.out.print("结果："+msg.obj.toString());
				      }
					// subscriber must already be set through doEevent when a message arrives;
					// pullData runs first and its return value is passed to onNext.
					subscriber.onNext(msg, subscriber.pullData(msg));
					break;
				default:
					subscriber.onError(msg);
					break;
				}

			}
		}
	};

	public void doEevent(Subscriber subscriber) {
		this.subscriber = subscriber;
	}

	public RxKsoapServer SetView(View view) {
		this.view = view;
		return this;
	}

	/**
	 * SetView must be called first. Each click sets and starts the request, then sets the
	 * subscriber.
	 */
	public RxKsoapServer Onclick(final Request request,
			final Subscriber subscriber) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequest(request).doEevent(subscriber);
			}
		});
		return this;
	}

	public RxKsoapServer setParams(HashMap<String, String> params) {
		this.params = params;
		return this;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/**
	 * Stores the request and immediately runs requestCall on it.
	 */
	public RxKsoapServer setRequest(Request request) {
		this.request = request;
		request.requestCall();
		return this;
	}

	/**
	 * 判断WiFi是否已连接
	 */
	public boolean isWifiConnected(Context context) {
		// Returns true only when the Wi-Fi network info reports CONNECTED; a null context, missing
		// Wi-Fi info or any other state, such as CONNECTING, gives false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				Boolean connecting = mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTING;
				return mWiFiNetworkInfo.getState() != NetworkInfo.State.CONNECTED ? false : true;
			}
		}
		return false;
	}

	/**
	 * Called on the handler's thread: pullData turns a successful message into a value and onNext
	 * receives both, while onError receives every message whose what is not 0.
	 */
	public interface Subscriber {
		public void onNext(Message msg, Object result);

		public void onError(Message caller);

		public Object pullData(Message msg);
	}

	public interface Request {

		public void requestCall();
	}
}
