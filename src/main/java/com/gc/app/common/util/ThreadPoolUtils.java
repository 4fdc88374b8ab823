package com.gc.app.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共线程池: 请求、登录、设备连接等后台任务都在这里执行
 */
public class ThreadPoolUtils {

	/**
	 * One pool is shared by the whole app. A cached pool has no thread limit and reuses threads
	 * that are idle.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	protected ThreadPoolUtils() {
	}

	/**
	 * 在线程池中执行任务 (传入 Thread 时只执行它的 run 方法)
	 */
	public static void execute(Runnable r) {
		pool.execute(r);
	}
}
