/*
 * Holds one eagerly created BaseHttpClient behind a process-wide singleton and forwards get and
 * post to it unchanged, so all callers share that client's executor and HttpContext.
 */
package com.obmerel.user.http;

import com.obmerel.user.util.ILog;

public class HttpUtil {
	
	private static HttpUtil mHttpUtil = new HttpUtil();
	private BaseHttpClient mClient = null;
	
	private HttpUtil() {
		mClient = new BaseHttpClient();
	}
	
	public static HttpUtil getInstance() {
		ILog.d("HttpUtil", "getInstance");
		return mHttpUtil;
	}
	
	public void get(String url, HttpResParams params, BaseHttpResListener listener) {
		ILog.d("HttpUtil", "get");
		if(mClient != null) {
			mClient.get(url, params, listener);
		}
	}
	
	public void post(String url, HttpResParams params, BaseHttpResListener listener) {
		ILog.d("HttpUtil", "post");
		if(mClient != null) {
			mClient.post(url, params, listener);
		}
	}
}
