/*
 * Turns start, finish and failure into Messages on the Handler given by setHandler, so the
 * abstract callbacks can run on that Handler's thread instead of the one doing the request.
 * setHandler must be called before any send method, because obtainMessage and sendMessage use
 * mHandler directly.
 */
package com.obmerel.user.http;

import android.os.Handler;
import android.os.Message;

/**
 * Sends start, finish and failure to the Handler that BaseHttpClient sets, which calls the callbacks
 * on its thread.
 */
public abstract class BaseHttpResListener {

	private Handler mHandler;

	public abstract void onStart();

	public abstract void onFinish();

	public abstract void onFailure(int statusCode, String content, Throwable error);

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void sendStartMessage() {
		sendMessage(obtainMessage(BaseHttpClient.START_MESSAGE, null));
	}

	public void sendFinishMessage() {
		sendMessage(obtainMessage(BaseHttpClient.FINISH_MESSAGE, null));
	}

	public void sendFailureMessage(int statusCode, String content, Throwable error) {
		// The failure data travel as one Object[] holding the status code, the content and the
		// error, in that order.
		sendMessage(obtainMessage(BaseHttpClient.FAILURE_MESSAGE, new Object[] {Integer.valueOf(statusCode), content, error}));
	}

	protected Message obtainMessage(int what, Object obj) {
		return mHandler.obtainMessage(what, obj);
	}

	protected void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}
}
