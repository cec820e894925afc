/*
 * Lazily creates one cached thread pool and returns that same instance to every caller; being
 * synchronized, concurrent first calls cannot create two pools.
 */
package com.obmerel.user.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的线程池
 */
public class ThreadFactoryUtil {

	private static ExecutorService mExecutorService;

	public static synchronized ExecutorService getExecutorService() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newCachedThreadPool();
		}
		return mExecutorService;
	}
}
