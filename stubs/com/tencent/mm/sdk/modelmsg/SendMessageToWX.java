// Stand-in for the WeChat OpenSDK's SendMessageToWX, which no registry serves: its Req is a share
// request. Written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;
	}
}
