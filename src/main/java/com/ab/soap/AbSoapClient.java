/*
 * Runs SOAP 1.1 web-service calls off the caller's thread and reports the outcome through an
 * AbSoapListener. call checks connectivity, signals start and hands the work to a shared executor.
 * On that executor, doCall builds the request from the parameter map, sends it over HTTP and turns
 * the response into a success or failure message. The context and executor are static, so every
 * new instance replaces them for all instances.
 */
package com.ab.soap;

import android.content.Context;

import com.ab.global.AbAppConfig;
import com.ab.global.AbAppException;
import com.ab.task.AbThreadFactory;
import com.ab.util.AbAppUtil;

import java.util.Map;
import java.util.concurrent.Executor;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 异步Soap通信
 */
public class AbSoapClient {

    /**
     * 超时设置
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
    /**
     * 线程池
     */
    public static Executor mExecutorService = null;
    private static Context mContext;
    private boolean mDotNet = true;
    private Map<String, Object> mParams = null;
    // 访问超时设置
    private int mTimeout = DEFAULT_SOCKET_TIMEOUT;

    /**
     * Takes the pooled executor from AbThreadFactory and stores the context in the static field
     * that call uses for its network check.
     */
    public AbSoapClient(Context context) {
        super();
        mContext = context;
        mExecutorService = AbThreadFactory.getExecutorService();
    }

    /**
     * Helper function.
     *
     * @param url        地址
     * @param nameSpace  命名空间
     * @param methodName 方法名
     * @param Params     请求参数
     * @param listener   远程调用处理接口
     */
    public void call(final String url, final String nameSpace,
                     final String methodName, final Map<String, Object> Params,
                     final AbSoapListener listener) {
        // Stored on the instance; the Runnable sends the params captured for this call.
        this.mParams = Params;
        // Without a network, the failure (code 600) is sent synchronously on the calling thread,
        // and no start message or request follows.
        if (!AbAppUtil.isNetworkAvailable(mContext)) {
            listener.sendFailureMessage(600,
                    AbAppConfig.CONNECT_EXCEPTION, new AbAppException(
                            AbAppConfig.CONNECT_EXCEPTION));
            return;
        }
        // Start is signalled before the work is queued, so the listener sees it ahead of any
        // success or failure from doCall.
        listener.sendStartMessage();
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    // 发送请求并且处理返回结果
                    doCall(url, nameSpace, methodName, Params, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理webservice.
     *
     * @param url 地址
     */
    public void doCall(String url, String nameSpace, String methodName,
                       Map<String, Object> params, AbSoapListener listener) {
        try {
            // Each map entry becomes one request property, in the map's iteration order; a null
            // map sends the method with no arguments.
            SoapObject request = new SoapObject(nameSpace, methodName);
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    request.addProperty(e.getKey(), e.getValue());
                }
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            HttpTransportSE ht = new HttpTransportSE(url);
            ht.call(null, envelope);
            String resultsRequestSOAP = envelope.getResponse().toString();
            if (resultsRequestSOAP != null) {
                listener.sendSuccessMessage(200, resultsRequestSOAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception from building, sending or reading the response becomes code 900 with
            // a generic message; the original exception is only printed.
            listener.sendFailureMessage(900, AbAppConfig.UNTREATED_EXCEPTION, new AbAppException(AbAppConfig.UNTREATED_EXCEPTION));
        }
    }

    /**
     * 设置请求超时时间.
     *
     * @param timeout 超时毫秒
     */
    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public boolean isDotNet() {
        return mDotNet;
    }

    public void setDotNet(boolean mDotNet) {
        this.mDotNet = mDotNet;
    }
}
