/*
 * Handler that passes each message to the abstract Message method, then drops every message and
 * callback still queued on this handler.
 */
package com.veltania.barandroid.common;

import android.os.Handler;
import android.os.Message;

public abstract class MyHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Message(msg);
		removeCallbacksAndMessages(null);
	}

	public abstract void Message(Message msg);
}
