/*
 * Fetches one client's industry plugin status through GoodsListServer's getXiefu request and turns
 * the SOAP reply into a Handler message. Each reply path, success or failure, sends exactly one
 * message.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.common.commonPullXml;

import java.util.Map;

/**
 * 获取货主的行业插件状态（鞋服插件），结果以Handler消息返回。
 * 请求和解析沿用 GoodsListServer.getXiefu / pullXiefu。
 */
public class GetIndustryServer {

	/**
	 * 返回消息说明
	 * Message.what=0 ；成功，obj为status文本（"1"为开启）；回复中没有status时为""
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 *
	 * @param clientId 货主id
	 */
	public void getIndustry(Context context, final Handler handle, String clientId) {
		final GoodsListServer server = new GoodsListServer(context);
		server.getXiefu(clientId, new AbSoapListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.i("GetIndustryServer", "" + content);
				Message msg = handle.obtainMessage();
				// A null body is parsed as an empty string, so rc is then not "0000" and the reply
				// falls into the error branch.
				Map<String, String> info = commonPullXml.pullInfo(content == null ? "" : content);
				if ("0000".equals(info.get("rc"))) {
					String status = server.pullXiefu(content);
					msg.what = 0;
					// A null result from pullXiefu becomes "", so obj is never null when what=0.
					msg.obj = status == null ? "" : status;
				} else {
					msg.what = 3;
					msg.obj = info.get("rm");
				}
				handle.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Message msg = handle.obtainMessage();
				msg.what = 3;
				msg.obj = null;
				handle.sendMessage(msg);
			}
		});
	}
}
