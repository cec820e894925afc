package com.obmerel.user.http;

/**
 * Text listener whose success message packs the code and decoded body into the two-element array
 * read by ResponderHandler.
 */
public abstract class StringHttpResListener extends BaseHttpResListener {
	
	public abstract void onSuccess(int code, String content);

	public void sendSuccessMessage(int code, String content) {
		sendMessage(obtainMessage(BaseHttpClient.SUCCESS_MESSAGE, new Object[] {Integer.valueOf(code), content}));
	}
}
