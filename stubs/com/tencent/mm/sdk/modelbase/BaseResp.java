// Stand-in for the WeChat OpenSDK's BaseResp (com.tencent.mm.sdk), which no registry serves: the answer
// WeChat hands back to the app's IWXAPIEventHandler. Written from the app's calls.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** 0 when the request succeeded (a payment was made); another value when it failed or was cancelled. */
	public int errCode;
}
