/*
 * Shared thread pool that runs Task objects: getInstance() creates it lazily on the first call,
 * and addCommand() hands each task to it.
 */
package com.seldenia.system.task;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
	// 核心线程数
	private static final int POOL_CORE_SIZE = 2;
	// 最大线程数
	private static final int POOL_MAX_SIZE = 6;

	private static TaskManager controller = null;

	private ThreadPoolExecutor exe = null;

	/**
	 * 构造方法初始化基本参数 创建线程池
	 */
	private TaskManager() {
		// Two core threads, a queue of two, and extra threads up to six that end after 30 idle
		// seconds; with six running and two queued, a ninth task is silently discarded, so its
		// run() and listener never happen.
		exe = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 30, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(POOL_CORE_SIZE),
				new ThreadPoolExecutor.DiscardPolicy());

	}

	/**
	 * 得到Controller实例的唯一方法：线程池管理
	 */
	public static TaskManager getInstance() {
		if (controller == null) {
			controller = new TaskManager();
		}
		return controller;
	}

	/**
	 * 增加操作命令
	 * 
	 * @param task
	 */
	public void addCommand(Task task) {
		executeComCmd(task);
	}

	/**
	 * 执行操作命令
	 * 
	 * @param task
	 */
	private void executeComCmd(Task task) {
		exe.execute(task);
	}

}
