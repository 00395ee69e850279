/*
 * Exposes the static Logger's level and per-level output streams as a managed bean; each setter
 * logs the request at info level and then forwards it to Logger, and each getter returns Logger's
 * current value.
 */
package com.fenbetix.util.config;

import com.fenbetix.util.Logger;

import javax.management.ObjectName;

public class LoggerConfigManager
		implements LoggerConfigManagerMBean
{

	public static final String OBJECT_NAME_STR = "fenbeTix:name=LoggerConfigManager";
	public static ObjectName OBJECT_NAME = null;

	static {

		try {

			// If the name is rejected, the exception is ignored and OBJECT_NAME stays null.
			OBJECT_NAME = new ObjectName(OBJECT_NAME_STR);
		} catch (Exception e) {
		}
	}

	/**
	 * @see LoggerConfigManagerMBean#setLevel(String)
	 */
	public void setLevel(String level)
	{

		// Logged before the change, so this message is filtered by the old level.
		Logger.info("Set new logging level: " + level);

		Logger.setLevel(level);
	}

	/**
	 * @see LoggerConfigManagerMBean#getLevel()
	 */
	public String getLevel()
	{

		return Logger.getLevel();
	}

	/**
	 * @see LoggerConfigManagerMBean#setOutputStream(String, String)
	 */
	public void setOutputStream(String level, String outputStream)
	{

		Logger.info("setOutputStream for logging level : " + level +
				", stream : " + outputStream);

		Logger.setOutputStream(level, outputStream);
	}

	/**
	 * @see LoggerConfigManagerMBean#getOutputStream(String)
	 */
	public String getOutputStream(String level)
	{

		return Logger.getOutputStream(level);
	}
}
