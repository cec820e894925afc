package com.obmerel.user.http;

import android.graphics.Bitmap;

/**
 * Image listener whose success message packs the code, decoded Bitmap and request URL, the
 * three-element array ResponderHandler passes to onSuccessImage.
 */
public abstract class ImageHttpResListener extends BaseHttpResListener {

	public abstract void onSuccessImage(int code, Bitmap bitmap, String url);
	public abstract void onSuccess(int code, String content);
	
	public void sendSuccessMessage(int code, Bitmap bitmap, String url) {
		sendMessage(obtainMessage(BaseHttpClient.SUCCESS_MESSAGE, new Object[] {Integer.valueOf(code), bitmap, url}));
	}
}
