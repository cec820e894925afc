package com.obmerel.user.http;

import com.obmerel.user.bean.WorkBean;

import java.util.List;

/**
 * Listener whose success message packs the code and the parsed WorkBean list, which is null when
 * the JSON array could not be parsed.
 */
public abstract class WorkHttpResListener extends BaseHttpResListener {
	public abstract void onSuccess(int statusCode, List<WorkBean> obj);
	public void sendSuccessMessage(int code, List<WorkBean> obj) {
		sendMessage(obtainMessage(BaseHttpClient.SUCCESS_MESSAGE, new Object[] {Integer.valueOf(code), obj}));
	}
}
