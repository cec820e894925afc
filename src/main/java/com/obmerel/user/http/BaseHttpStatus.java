package com.obmerel.user.http;

public class BaseHttpStatus {

	/**
	 * Used when the request throws before a status code is known.
	 */
	public static final int UNTREATED_CODE = 900;
	
	public static final int SUCCESS_CODE = 200;
	/**connect fail*/
	public static final int CONNECT_FAILURE_CODE = 600;
	/**http request error*/
	public static final int CONNECT_TIMEOUT_CODE = CONNECT_FAILURE_CODE + 1;
	/**http get response error*/
	public static final int RESPONSE_TIMEOUT_CODE = CONNECT_FAILURE_CODE + 2;
}
