package com.fenbetix.util.config;

import com.fenbetix.util.XmlNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.management.NotificationListener;

public interface ConfigFileManagerMBean
{

	/**
	 * This method is used to register for change in the
	 * given file. Whenever there is a change in the given
	 * config file, a notification is sent to
	 * the given listener.
	 *
	 * @param fileName Name of the config file
	 * @param listener Reference to the Notification Listener
	 *                 which will be notified when config file changes
	 */
	public void add(String fileName, NotificationListener listener) throws FileNotFoundException;

	/**
	 * Sets the given raw xml data as content of config file specified
	 *
	 * @param fileName Name of the config file
	 * @param data     xml data to be set as of config file
	 */
	public void setConfigFile(String fileName, String data) throws IOException;

	/**
	 * Returns the content of the config file.
	 *
	 * @param fileName Name of the config file
	 */
	public String getConfigFile(String fileName) throws FileNotFoundException;

	/**
	 * This method is used notify the config files change.
	 * It forces the given config files to reload on next access.
	 *
	 * @param fileName Name of the config file
	 */
	public void configFileChanged(String fileName);

	/**
	 * Util method to return the "value" attribute of the first
	 * node with the given name, or null if there is no such node.
	 * fileName argument should be a fully qualified file name
	 * if file is not present in ./config folder
	 *
	 * @param fileName Name of the config file
	 * @param nodeName Name of the node
	 */
	public String getSimpleNodeValue(String fileName, String nodeName) throws FileNotFoundException;

	/**
	 * Util method to return all xml nodes with the
	 * given name. If there are no nodes with the specified name,
	 * then this method will return a zero length array
	 * fileName argument should be a fully qualified file name
	 * if file is not present in ./config folder
	 *
	 * @param fileName Name of the config file
	 * @param nodeName Name of the node
	 */
	public XmlNode[] getNodes(String fileName, String nodeName) throws FileNotFoundException;

	/**
	 * Returns Properties for the given property file.
	 * If the node does not exist in the config file, then
	 * this method returns null
	 * fileName argument should be a fully qualified file name
	 * if file is not present in ./config folder
	 *
	 * @param fileName Name of the config file
	 */
	public Properties getProperties(String fileName) throws FileNotFoundException;

	/**
	 * This method marks the given config file as stale.
	 * It does not reload the file. The next call to getProperties(), getNodes()
	 * etc will actually read the document from disk. Notice that
	 * the  document will not be read from the disk unless some upper layer asks for it.
	 *
	 * @param fileName name of the config file
	 */
	public void setFileStale(String fileName) throws FileNotFoundException;
}
