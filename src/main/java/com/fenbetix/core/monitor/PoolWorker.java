package com.fenbetix.core.monitor;

import com.fenbetix.util.Logger;

/**
 * One thread of a BaseThreadPool. It runs the tasks handed to it until it is
 * taken out of the pool or the pool stops.
 */
public class PoolWorker extends Thread {

	private final BaseThreadPool pool;

	/**
	 * The task being run, or null while idle. Changed only under the pool
	 * lock.
	 */
	ThreadPoolRunnable task;

	PoolWorker(BaseThreadPool pool, ThreadPoolRunnable task) {
		this.pool = pool;
		this.task = task;
		setName("PoolWorker-" + getId());
	}

	/**
	 * @return the task this thread is running, or null when it is idle.
	 */
	public ThreadPoolRunnable getThreadPoolRunnable() {
		return task;
	}

	public void run() {
		try {
			while (true) {
				ThreadPoolRunnable current;
				synchronized (pool) {
					while (task == null && !pool.stopThePool
							&& pool.activeThreads.contains(this)) {
						pool.wait();
					}
					if (task == null) {
						break;
					}
					current = task;
				}
				try {
					current.runIt(current.getInitData());
				} catch (Throwable e) {
					Logger.error(e);
				}
				synchronized (pool) {
					task = null;
					// A caller waiting in runIt may use this thread now.
					pool.notifyAll();
				}
			}
		} catch (InterruptedException e) {
			// An interrupted idle thread ends.
		} finally {
			synchronized (pool) {
				// Decrements threadCount unless the pool did when it took this
				// thread out.
				pool.removeWorker(this);
			}
		}
	}
}
