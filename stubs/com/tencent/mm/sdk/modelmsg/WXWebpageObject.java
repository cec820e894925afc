// Stand-in for the WeChat OpenSDK's WXWebpageObject, which no registry serves: a web page to share.
// Written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
