package com.fenbetix.util.config;

import com.fenbetix.core.jmx.MBeanHelper;
import com.fenbetix.util.Logger;
import com.fenbetix.util.XmlNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * This Class is responsible for management of configuration files.
 * It provides a MBean interface
 */

public class ConfigFileManager
		extends NotificationBroadcasterSupport
		implements ConfigFileManagerMBean
{

	public static final String OBJECT_NAME_STR = "fenbeTix:name=ConfigFileManager";
	public static ObjectName OBJECT_NAME = null;
	public static final String CONFIG_DIR = ConfigFileStore.CONFIG_DIR;

	static {

		try {

			OBJECT_NAME = new ObjectName(OBJECT_NAME_STR);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the given config file and registers the listener for its change notifications
	 */
	public void add(String fileName, NotificationListener listener) throws FileNotFoundException
	{

		ConfigFileStore.add(fileName);

		if (listener != null) {

			NotificationFilterSupport filter = new NotificationFilterSupport();
			filter.enableType(fileName);

			addNotificationListener(listener, filter, null);
		}
	}

	public void setConfigFile(String fileName, String data) throws IOException {

		Logger.info("setConfigFile, file name : " + fileName);

		ConfigFileStore.setConfigFile(fileName, data);

		configFileChanged(fileName);
	}

	public String getConfigFile(String fileName) throws FileNotFoundException {

		return ConfigFileStore.getConfigFile(fileName);
	}

	public void configFileChanged(String fileName)
	{

		Logger.info("configFileChanged : " + fileName);

		// Remove the given fileName from cache
		ConfigFileStore.remove(fileName);

		// If Logger config file is modified, we should let the Logger be aware of it;
		// no notification is sent for it
		if (fileName.equalsIgnoreCase(Logger.LOGGER_CONFIG_FILE)) {

			Logger.updateLoggerConfig();

			if (!ConfigDocument.reversed) {
				return;
			}
		}

		sendNotification(new Notification(fileName, this, 0));
	}

	public MBeanNotificationInfo[] getNotificationInfo()
	{

		return new MBeanNotificationInfo[]{

				new MBeanNotificationInfo(new String[]{"Notification.ConfigFileChangeNotification"},
						"javax.management.Notification",
						"Notifications sent by the ConfigFileManager")
		};
	}

	/**
	 * @see ConfigFileManagerMBean#getNodes(String, String)
	 */
	public XmlNode[] getNodes(String fileName, String nodeName) throws FileNotFoundException
	{

		return ConfigFileStore.getNodes(fileName, nodeName);
	}

	/**
	 * @see ConfigFileManagerMBean#getSimpleNodeValue(String, String)
	 */
	public String getSimpleNodeValue(String fileName, String nodeName) throws FileNotFoundException
	{

		return ConfigFileStore.getSimpleNodeValue(fileName, nodeName);
	}

	/**
	 * @see ConfigFileManagerMBean#getProperties(String)
	 */
	public Properties getProperties(String fileName) throws FileNotFoundException
	{

		return ConfigFileStore.getProperties(fileName);
	}

	public void setFileStale(String fileName) throws FileNotFoundException
	{

		ConfigFileStore.setFileStale(fileName);
	}

	/**
	 * Util method to invoke add method remotely.
	 */
	public static boolean add(MBeanServer mBeanServer,
			String fileName, NotificationListener listener)
	{

		try {

			mBeanServer.invoke(OBJECT_NAME, "add",
					new Object[]{fileName, listener},
					new String[]{
							"java.lang.String",
							"javax.management.NotificationListener"});

			return true;
		} catch (Exception e) {
			Logger.error(e);
		}

		return false;
	}

	/**
	 * Util method to invoke configFileChanged method remotely.
	 */
	public static void configFileChanged(MBeanServer mBeanServer, String fileName)
	{

		MBeanHelper.invoke(mBeanServer, OBJECT_NAME, "configFileChanged", fileName);
	}

	/**
	 * Util method to invoke getProperties method remotely.
	 */
	public static Properties getProperties(MBeanServer mBeanServer, String fileName)
	{

		return (Properties) MBeanHelper.invoke(mBeanServer, OBJECT_NAME,
				"getProperties", fileName);
	}

	/**
	 * Util method to invoke getNodes method remotely.
	 */
	public static XmlNode[] getNodes(MBeanServer mBeanServer, String fileName, String nodeName)
	{

		return (XmlNode[]) MBeanHelper.invoke(mBeanServer, OBJECT_NAME,
				"getNodes", fileName, nodeName);
	}

	/**
	 * Util method to invoke getSimpleNodeValue method remotely.
	 */
	public static String getSimpleNodeValue(MBeanServer mBeanServer, String fileName, String nodeName)
	{

		return (String) MBeanHelper.invoke(mBeanServer, OBJECT_NAME,
				"getSimpleNodeValue", fileName, nodeName);
	}

	/**
	 * Util method to invoke setFileStale method remotely.
	 */
	public static void setFileStale(MBeanServer mBeanServer, String fileName)
	{

		// setFileStale(String) is the setter of the write-only attribute FileStale, not an operation
		try {
			mBeanServer.setAttribute(OBJECT_NAME, new Attribute("FileStale", fileName));
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
