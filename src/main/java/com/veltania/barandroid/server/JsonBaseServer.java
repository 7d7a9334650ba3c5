/*
 * Posts a request body to a URL through HttpTool inside a Runnable handed to
 * ThreadPoolUtils.execute, and sends the JSON reply to a Handler after passing it through a
 * CallBackForServer.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.common.ThreadPoolUtils;

public class JsonBaseServer {
	
	public String callServer(String realBody, String url) {
		System.out.println("请求URL：" + url);
		String resjson = HttpTool.doPost(url, realBody);
		// A null reply becomes empty text, so callers of callServer never receive null.
		if (resjson == null) {
			resjson = "";
		}
		return resjson;
	}
	
	public void call(final Context context, final Handler handle, final String realBody,final String url,final CallBackForServer callback){
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				Message message = handle.obtainMessage();
				String result = null;
				
				try {
					result = callServer(realBody, url);
					// 对返回的JSON格式字符串做解析
					JSONObject jsonobject = JSONObject.parseObject(result.trim());
					// 对请求的错误信息做拦截
					if (jsonobject.containsKey("code")) {
						// Codes 0000 and 20000 count as success, giving what 0 with obj set to the
						// data field only; any other code, or no code key at all, gives what 3
						// with the whole body.
						if (jsonobject.getString("code").equals("0000")
								|| jsonobject.getString("code").equals("20000")) {
							message.what = 0;
							result = jsonobject.getString("data");
						} else {
							message.what = 3;
						}
						message.obj = result;
					} else {
						message.what = 3;
						message.obj = result;
					}
				} catch (Exception e) {
					if (e != null && e.getMessage() != null
							&& !e.getMessage().equals("")) {
						Log.i("servererror", e.getMessage());
					}
					e.printStackTrace();
					// On any failure what is 2 and obj is left unset; the result passed to the
					// callback is null if the request itself threw, otherwise the text read so
					// far.
					message.what = 2;
				}
				handle.sendMessage(callback.callback(message, result));
			}
		});
	
	}
}
