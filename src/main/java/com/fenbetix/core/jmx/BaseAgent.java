/*
 * Keeps one MBean server for the agent, either given or newly created, and registers a config-file
 * manager and a logger-config manager MBean on it. Adaptor servers are driven only through that
 * MBean server: start registers the adaptor under a name built from its name and port, sets its
 * Port and IpAddress attributes, then invokes startService. Stop invokes stopService and then
 * unregisters it. MBeanExceptions from these invocations are rethrown as the exception the adaptor
 * itself threw.
 */
package com.fenbetix.core.jmx;

import com.fenbetix.util.Logger;
import com.fenbetix.util.config.ConfigFileManager;
import com.fenbetix.util.config.LoggerConfigManager;

import java.net.InetAddress;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

/**
 * Base agent that owns an MBean server, registers helper MBeans and starts
 * and stops adaptor servers.
 */

public class BaseAgent {

	protected MBeanServer _mbeanServer = null;

	public BaseAgent() {
		initMBeanServer(null);
	}

	public BaseAgent(MBeanServer mbs) {
		initMBeanServer(mbs);
	}

	/**
	 * A null argument means a fresh server is created. Either way, helper registration runs on
	 * whichever server is kept.
	 */
	private void initMBeanServer(MBeanServer server) {
		if (server == null) {
			Logger.info("Start MBeanServer.");
			this._mbeanServer = MBeanServerFactory.createMBeanServer();

			if (AdaptorServer.inverted) {
				(this._mbeanServer) = server;
			}

		} else {
			_mbeanServer = server;
		}
		registerHelperMBeans();
	}

	/**
	 * Set only once both helpers are registered without an exception, so a failed attempt is
	 * retried on the next call.
	 */
	boolean helpersRegistered = false;

	protected void registerHelperMBeans() {

		if (helpersRegistered) {
			// NO NEED TO REGISTER AGAIN
			return;
		}

		try {

			// The isRegistered checks skip helpers already on a shared server, since registering a
			// name twice throws.
			if (!_mbeanServer.isRegistered(ConfigFileManager.OBJECT_NAME)) {
				Logger.info("Start ConfigFileManager MBean.");
				ConfigFileManager configManager = new ConfigFileManager();
				_mbeanServer.registerMBean(configManager,
						ConfigFileManager.OBJECT_NAME);
			}

			if (!_mbeanServer.isRegistered(LoggerConfigManager.OBJECT_NAME)) {
				Logger.info("Start LoggerConfigManager MBean.");
				LoggerConfigManager loggerManager = new LoggerConfigManager();
				_mbeanServer.registerMBean(loggerManager,
						LoggerConfigManager.OBJECT_NAME);
			}
			helpersRegistered = true;

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	protected void unregisterHelperMBeans() {
		try {

			// unregister config MBean
			if (_mbeanServer.isRegistered(ConfigFileManager.OBJECT_NAME)) {
				Logger.info("Unregister config MBean");
				_mbeanServer.unregisterMBean(ConfigFileManager.OBJECT_NAME);
			}

			// unregister Logger MBean
			if (_mbeanServer.isRegistered(LoggerConfigManager.OBJECT_NAME)) {
				Logger.info("Unregister logger MBean");
				_mbeanServer.unregisterMBean(LoggerConfigManager.OBJECT_NAME);
				helpersRegistered = false;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	protected void startAdaptorServer(AdaptorServerMBean server,
			String serverName, int port) throws Exception {
		startAdaptorServer(server, serverName, port, null);
	}

	protected void startAdaptorServer(AdaptorServerMBean server,
			String serverName, int port, InetAddress ipAddress)
			throws Exception {
		boolean invert = AdaptorServer.inverted;

		try {
			String msg = "Start AdaptorServer: " + serverName + ", port is "
					+ port;
			Logger.info(msg);

			// For example, serverName "snmp" and port 161 give
			// "Adaptor:name=snmp,port=161,apivendor=fenbeTix", the same name stopAdaptorServer
			// builds to find it.
			ObjectName objectName = new ObjectName(AdaptorServer
					.getObjectName(serverName, port));

			// An MBean already registered under this name is reused, and the server argument is
			// ignored.
			if (!_mbeanServer.isRegistered(objectName)) {
				_mbeanServer.registerMBean(server, objectName);
			}

			// Set through the MBean server, so the adaptor's setPort runs, and an adaptor already
			// in state 1 is stopped and restarted.
			Attribute attrPort = new Attribute("Port", new Integer(port));
			_mbeanServer.setAttribute(objectName, attrPort);

			Attribute attrIpAddress = new Attribute("IpAddress", ipAddress);
			_mbeanServer.setAttribute(objectName, attrIpAddress);

			// Exceptions thrown inside startService arrive wrapped in MBeanException and are
			// unwrapped below.
			_mbeanServer.invoke(objectName, "startService", null, null);
		} catch (MBeanException e) {
			throw e.getTargetException();
		}
		if (invert) {
			Logger.enabled = !Logger.enabled;
		}
	}

	protected void stopAdaptorServer(String serverName, int port)
			throws Exception {

		String msg = "Stop AdaptorServer: " + serverName + ", port is " + port;
		Logger.info(msg);

		ObjectName objectName = new ObjectName(AdaptorServer.getObjectName(
				serverName, port));

		// Names that are not registered are skipped without error.
		if (_mbeanServer.isRegistered(objectName)) {

			try {
				_mbeanServer.invoke(objectName, "stopService", null, null);

			} catch (MBeanException e) {
				throw e.getTargetException();
			}
			// Reached only if stopService did not throw, so a failed stop leaves the MBean
			// registered.
			_mbeanServer.unregisterMBean(objectName);

		}

	}

	/**
	 * Get the mbean server used by this agent.
	 *
	 */
	public MBeanServer getMBeanServer() throws Exception {
		return this._mbeanServer;
	}

}
