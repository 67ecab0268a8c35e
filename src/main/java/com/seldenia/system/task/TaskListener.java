package com.seldenia.system.task;

public interface TaskListener {
	
	/**
	 * 当任务执行完，回调 
	 * @param task
	 */
	public void onTaskResult(Task task);
}
