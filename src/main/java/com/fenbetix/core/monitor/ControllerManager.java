package com.fenbetix.core.monitor;

/**
 * Owner of controllers (pool threads) watched by a SpareControllerMonitor.
 */
public interface ControllerManager {

	/**
	 * Ends the idle controllers beyond the spare limit.
	 */
	public void checkSpareControllers();
}
