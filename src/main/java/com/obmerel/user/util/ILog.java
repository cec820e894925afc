/*
 * Forwards each message to android.util.Log at debug, error, info or verbose level, via
 * String.valueOf, so a null message prints as the text "null".
 */
package com.obmerel.user.util;

import android.util.Log;

/**
 * 日志工具，消息为null时照常输出
 */
public class ILog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
