/*
 * A single shared handler that, once init runs, becomes the process-wide default for uncaught
 * exceptions. It logs the thread name and stack trace, then hands the exception to whichever
 * handler was installed before it.
 */
package com.obmerel.user.crashException;

import android.content.Context;
import android.util.Log;

import com.obmerel.user.util.ILog;

/**
 * 全局未捕获异常处理：记录日志后交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		// Calling init again must not make this handler its own successor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ILog.e("CrashHandler", thread.getName() + "\n" + Log.getStackTraceString(ex));
		// With no earlier handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
