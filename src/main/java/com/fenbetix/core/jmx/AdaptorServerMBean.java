package com.fenbetix.core.jmx;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Management interface of an adaptor server, as seen through the MBean
 * server.
 */
public interface AdaptorServerMBean {

	/**
	 * Sets the port to listen to. A running service is restarted.
	 */
	public void setPort(int port);

	public int getPort();

	/**
	 * Sets the local address to listen to; null listens to all of them. A
	 * running service is restarted.
	 */
	public void setIpAddress(InetAddress ipAddress);

	/**
	 * Sets the maximum number of connections of the running service.
	 */
	public void setMaxConnections(int newMax);

	public String getHost() throws UnknownHostException;

	/**
	 * Opens the socket server and starts the service thread.
	 */
	public void startService() throws Exception;

	/**
	 * Closes the socket server and stops the service thread.
	 */
	public void stopService();

	/**
	 * @return the state value, an index into <code>State.STATES</code>.
	 */
	public int getState();

	public String getStateString();

	public String getName();

	public String getProtocol();

	/**
	 * @return milliseconds since the last start.
	 */
	public long getUptime();

	public int getActiveClientCount();
}
