// Stand-in for the Tencent place search SDK's HttpResponseListener (com.tencent.lbssearch), which
// no registry serves. Written from the app's implementations.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener {

	void onSuccess(int statusCode, BaseObject object);

	void onFailure(int statusCode, String responseString, Throwable throwable);
}
