/*
 * Wraps a Handler with one Message object that is reused for every send. Each call sets its what
 * and obj before sending, and the MSG_* constants are the what codes. A Bundle given to setData
 * stays on that Message for later sends, because send never clears it.
 */
package com.privenex.parent.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MsgUtils {

	public static final int MSG_SUCCESS = 0;
	public static final int MSG_FAILURE = 1;
	public static final int MSG_TOAST = 2;
	public static final int MSG_RESULT = 3;
	public static final int MSG_SHOW = 4;
	public static final int MSG_CANCEL = 5;

	private Handler handler;
	private Message message;

	public MsgUtils(Handler handler) {
		this.handler = handler;
		message = new Message();
	}

	public void send(int what, Object obj) {
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}


	public void send(int what) {
		message.what = what;
		message.obj = null;
		handler.sendMessage(message);
	}

	public void setData(Bundle bundle) {
		message.setData(bundle);
	}
}
