package com.fenbetix.core.jmx;

/**
 * Names of the life cycle states of a service. A state value is the index of
 * its name: 0 starting, 1 running, 2 stopping, 3 stopped.
 */
public interface State {

	/**
	 * State names, indexed by state value.
	 */
	String[] STATES = { "starting", "running", "stopping", "stopped" };
}
