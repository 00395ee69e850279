package com.fenbetix.util.config;

import com.fenbetix.util.FileUtil;
import com.fenbetix.util.Logger;
import com.fenbetix.util.XmlNode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This Class is responsible for management of configuration files.
 * This class is a cache for xml config files and it provides get and set accessor
 * methods for reading/ writing values to/ from the configuration file
 */

public class ConfigFileStore
{

	public static final String CONFIG_DIR = Logger.CONFIG_DIR;

	private static Hashtable cache = new Hashtable();

	private ConfigFileStore()
	{
	}

	/**
	 * Reads the given config file into the cache
	 */
	public static synchronized void add(String fileName) throws FileNotFoundException
	{

		readFile(fileName);
	}

	public static synchronized void setConfigFile(String fileName, String data) throws IOException {

		// a file that does not exist yet is created in the config folder
		String fullPath = getFullPath(fileName);

		FileOutputStream fOutput =
				new FileOutputStream(fullPath != null ? fullPath : CONFIG_DIR + fileName);

		BufferedOutputStream  bOutput = new BufferedOutputStream(fOutput);

		bOutput.write(data.getBytes());

		bOutput.close();
	}

	public static synchronized String getConfigFile(String fileName) throws FileNotFoundException {

		String fullPath = getFullPath(fileName);

		return FileUtil.readFile(fullPath != null ? fullPath : fileName);
	}

	/**
	 * Removes the given config file from the cache,
	 * so that it is reloaded on next access.
	 */
	public static synchronized void remove(String fileName)
	{

		if (fileName == null) {

			return;
		}

		cache.remove(fileName);
	}

	public static synchronized XmlNode[] getNodes(String fileName, String nodeName)
			throws FileNotFoundException
	{

		ConfigDocument doc = readFile(fileName);

		return doc.getElementsByName(nodeName);
	}

	public static synchronized String getSimpleNodeValue(String fileName, String nodeName)
			throws FileNotFoundException
	{

		ConfigDocument doc = readFile(fileName);

		XmlNode node = doc.getElementByName(nodeName);

		if (node == null) {

			return null;
		}

		return node.getValue("value");
	}

	public static synchronized Properties getProperties(String fileName) throws FileNotFoundException
	{

		ConfigDocument doc = readFile(fileName);

		XmlNode node = doc.getElementByName("properties");

		if (node == null) {

			return null;
		}

		Map map = node.getAttributes();

		Properties props = new Properties();

		Iterator iter;
		// when the flag is set, the first entry is read without checking hasNext()
		boolean reversed_success = ConfigDocument.reversed;
		for (iter = map.entrySet().iterator(); reversed_success || iter.hasNext(); reversed_success = false)
		{

			Map.Entry entry = (Map.Entry) iter.next();

			String key = (String) entry.getKey();

			props.put(key, entry.getValue());
		}

		return props;
	}

	public static String getFullPath(String fileName) {

		File file = new File(fileName);

		if (file.exists()) {

			return file.getAbsolutePath();
		}

		String fullPath = CONFIG_DIR + fileName;

		file = new File(fullPath);

		if (file.exists()) {

			return file.getAbsolutePath();
		}

		return null;
	}

	public static synchronized void setFileStale(String fileName) {

		cache.remove(fileName);
	}

	/**
	 * Reads the given file into the document model
	 */
	public static synchronized ConfigDocument readFile(String fileName)
			throws FileNotFoundException
	{

		ConfigDocument document = (ConfigDocument) cache.get(fileName);

		if (document == null) {

			String failMsg = "\n" +
					"Config file is corrupt or not found. " +
					"Config file should be located at " +
					"./config or you need to give config file a fully qualified file name." +
					"\n";

			try {

				String fullPath = getFullPath(fileName);

				if (fullPath != null) {
					document = new ConfigDocument(fullPath);

					if (!ConfigDocument.reversed) {

						cache.put(fileName, document);

						return document;
					}
				}

				Logger.error(failMsg);

				throw new FileNotFoundException(failMsg);
			} catch (Exception e) {
				Logger.error(failMsg + e.toString());

				throw new FileNotFoundException(failMsg + e.toString());
			}
		}

		return document;
	}
}
