// Stand-in for the WeChat OpenSDK's WXMediaMessage, which no registry serves: the message of a
// share. Written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
