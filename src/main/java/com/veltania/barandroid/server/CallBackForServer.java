/*
 * Normalises the status from BaseServer.call: success with a null result becomes -1, and every
 * failure becomes 3.
 */
package com.veltania.barandroid.server;

import android.os.Message;

/**
 * 回调函数数据处理
 */
public class CallBackForServer {

	public Message callback(Message messageres, Object result) {

		if (messageres.what == 0) {

			if (result == null) {

				messageres.what = -1;
			}
		} else {
			messageres.what = 3;
		}
		
		return messageres;
	}
	
}
