package com.fenbetix.core.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A thread pool. Threads are created on demand up to maxThreads and wait for
 * new tasks when idle; a SpareControllerMonitor regularly ends the idle
 * threads beyond maxSpareThreads. The pool object is the lock of all its
 * state.
 */
public class BaseThreadPool implements ThreadPool, ControllerManager {

	/**
	 * Number of live pool threads of all pools.
	 */
	public static int threadCount = 0;

	protected int maxThreads = 10;
	protected int maxSpareThreads = 5;
	protected boolean stopThePool = false;

	/**
	 * The live PoolWorker threads, idle or busy. Changed only under the pool
	 * lock.
	 */
	protected Collection activeThreads = new ArrayList();

	private SpareControllerMonitor monitor;

	public synchronized void start() {
		stopThePool = false;
		monitor = new SpareControllerMonitor(this, this);
	}

	public synchronized void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
		// A larger limit lets a blocked runIt create a thread.
		notifyAll();
	}

	public synchronized int getActiveThreadCount() {
		int count = 0;
		for (Iterator iter = activeThreads.iterator(); iter.hasNext();) {
			if (((PoolWorker) iter.next()).task != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Hands the task to an idle thread, or to a new one while there are fewer
	 * than maxThreads. Otherwise waits until a thread is free. Returns without
	 * running the task once the pool is stopped or the caller is interrupted.
	 */
	public synchronized void runIt(ThreadPoolRunnable task) {
		while (!stopThePool) {
			for (Iterator iter = activeThreads.iterator(); iter.hasNext();) {
				PoolWorker worker = (PoolWorker) iter.next();
				if (worker.task == null) {
					worker.task = task;
					notifyAll();
					return;
				}
			}
			if (activeThreads.size() < maxThreads) {
				PoolWorker worker = new PoolWorker(this, task);
				activeThreads.add(worker);
				synchronized (BaseThreadPool.class) {
					threadCount++;
				}
				worker.start();
				return;
			}
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void checkSpareControllers() {
		int spare = 0;
		Object[] workers = activeThreads.toArray();
		for (int i = 0; i < workers.length; i++) {
			PoolWorker worker = (PoolWorker) workers[i];
			if (worker.task == null && ++spare > maxSpareThreads) {
				removeWorker(worker);
			}
		}
	}

	/**
	 * Stops the pool: idle threads end at once, busy ones after their task.
	 * Callers waiting in runIt return.
	 */
	public synchronized void shutdown() {
		if (stopThePool) {
			return;
		}
		stopThePool = true;
		Object[] workers = activeThreads.toArray();
		for (int i = 0; i < workers.length; i++) {
			PoolWorker worker = (PoolWorker) workers[i];
			if (worker.task == null) {
				removeWorker(worker);
			}
		}
		notifyAll();
		if (monitor != null) {
			monitor.terminate();
		}
	}

	/**
	 * Takes the worker out of the pool, which ends it once it is idle. Must be
	 * called under the pool lock.
	 */
	void removeWorker(PoolWorker worker) {
		if (!activeThreads.remove(worker)) {
			return;
		}
		synchronized (BaseThreadPool.class) {
			threadCount--;
		}
		// The last thread of a stopped pool wakes the monitor again, so it can
		// see that no threads are left.
		if (stopThePool && activeThreads.isEmpty() && monitor != null) {
			monitor.terminate();
		}
		notifyAll();
	}
}
