// Stand-in for the WeChat OpenSDK's BaseReq (com.tencent.mm.sdk), which no registry serves: the
// common type of the requests the app hands to IWXAPI.sendReq. Written from the app's calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
