package com.fenbetix.core.monitor;

/**
 * A pool of threads running ThreadPoolRunnable tasks.
 */
public interface ThreadPool {

	/**
	 * Starts the pool.
	 */
	public void start();

	/**
	 * Sets the largest number of pool threads.
	 */
	public void setMaxThreads(int maxThreads);

	/**
	 * Stops the pool. Idle threads end; busy threads end after their task.
	 */
	public void shutdown();

	/**
	 * @return the number of threads running a task.
	 */
	public int getActiveThreadCount();

	/**
	 * Runs the task on a pool thread. Blocks while all threads are busy and
	 * no more may be created.
	 */
	public void runIt(ThreadPoolRunnable task);
}
