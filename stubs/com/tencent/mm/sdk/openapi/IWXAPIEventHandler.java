// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler, which no registry serves: the screen that
// IWXAPI.handleIntent hands WeChat's answer to. Written from the app's calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
