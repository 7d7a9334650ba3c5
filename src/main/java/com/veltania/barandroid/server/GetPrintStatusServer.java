/*
 * Asks the warehouse service for the print status of a wave and converts its JSON reply into a
 * Handler message. The message carries what 19 with the data string on success, what 3 with the
 * server's message on refusal, and what 21 on transport or parse failure.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPrintStatusServer extends BaseServer {
	public void getPrintStatusByWaveId(final Context context, Handler handle, String waveid){
		Map<String, Object> rpc = new HashMap<String, Object>();
		StringBuilder s = new StringBuilder();
		// waveid is inserted without escaping, so it must not contain quotes or backslashes if the
		// request is to stay valid JSON.
		s.append("{\"waveid\":\"")
			.append(waveid)
			.append("\"}");
		rpc.put("arg0", s.toString());
		System.out.println("request(getPrintStatusByWaveId):"+s.toString());
		call(handle, rpc, "http://warehouse.cxf.kcb.com/", "getPrintStatus", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			@Override
			public Message callback(Message message, Object at) {
				Message messageres = new CallBackForServer().callback(message, at);
				try {
					if(messageres.what == 0){
						String temp = at.toString();
						System.out.println("response(getPrintStatusByWaveId):"+temp);
						JSONObject json = new JSONObject(temp);
						// getString throws if flag, data or message is absent, and the catch turns
						// that into what 21.
						if(json.getString("flag").equals("success")){
							messageres.what = 19;
							messageres.obj = json.getString("data");
						} else {
							messageres.what = 3;
							messageres.obj = json.getString("message");
						}
					} else {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					messageres.what = 21;
					messageres.obj = "请求返回数据错误！";
					System.out.println("请求返回数据错误！");
				}
				return messageres;
			}
		});
	}
}
