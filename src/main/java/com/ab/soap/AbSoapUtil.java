package com.ab.soap;

import android.content.Context;

import java.util.Map;

/**
 * 异步Soap通信工具类
 */
public class AbSoapUtil {

    /**
     * Lazily created singleton with no locking; the context from the first getInstance call is the
     * one kept.
     */
    private static AbSoapUtil mAbSoapUtil = null;
    // 客户端
    private AbSoapClient mClient = null;

    /**
     * 构造方法.
     *
     * @param context 上下文
     */
    private AbSoapUtil(final Context context) {
        mClient = new AbSoapClient(context);
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static AbSoapUtil getInstance(final Context context) {
        if (mAbSoapUtil == null) {
            mAbSoapUtil = new AbSoapUtil(context);
        }
        return mAbSoapUtil;
    }

    /**
     * Helper function.
     *
     * @param url          地址
     * @param nameSpace    命名空间
     * @param methodName   方法名
     * @param params       请求参数
     * @param SoapListener 远程调用处理接口
     */
    public void call(final String url, final String nameSpace,
                     final String methodName, Map<String, Object> params,
                     final AbSoapListener SoapListener) {
        mClient.call(url, nameSpace, methodName, params, SoapListener);
    }

    /**
     * 设置请求超时时间.
     *
     * @param timeout 超时毫秒
     */
    public void setTimeout(int timeout) {
        this.mClient.setTimeout(timeout);
    }

    public void setDotNet(boolean dotNet) {
        this.mClient.setDotNet(dotNet);
    }

}
