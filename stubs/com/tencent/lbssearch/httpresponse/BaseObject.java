// Stand-in for the Tencent place search SDK's BaseObject, which no registry serves: the base of
// every search reply; status 0 is OK. Written from the app's calls.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {

	public int status;

	public boolean isStatusOk() {
		return status == 0;
	}
}
