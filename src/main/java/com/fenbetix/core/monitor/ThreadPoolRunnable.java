package com.fenbetix.core.monitor;

/**
 * A task run by a pool thread. The pool calls
 * <code>runIt(getInitData())</code>.
 */
public interface ThreadPoolRunnable {

	/**
	 * @return the data the task is run with.
	 */
	public Object[] getInitData();

	/**
	 * Runs the task on a pool thread.
	 * 
	 * @param initData the data returned by getInitData().
	 */
	public void runIt(Object[] initData);
}
