// Stand-in for the Alipay SDK's PayTask (billing is an outside service; no registry serves the
// SDK). pay always answers unpaid: result status 6001, the user cancelled. Written from the app's calls.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
