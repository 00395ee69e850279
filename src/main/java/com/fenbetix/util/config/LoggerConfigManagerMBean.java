package com.fenbetix.util.config;

public interface LoggerConfigManagerMBean
{

	/**
	 * Sets the logging level.
	 *
	 * @param level name of the new logging level
	 */
	public void setLevel(String level);

	/**
	 * Returns the name of the current logging level.
	 */
	public String getLevel();

	/**
	 * Sets the output stream of the given logging level.
	 *
	 * @param level        name of the logging level
	 * @param outputStream name of the stream to write that level to
	 */
	public void setOutputStream(String level, String outputStream);

	/**
	 * Returns the output stream of the given logging level.
	 *
	 * @param level name of the logging level
	 */
	public String getOutputStream(String level);
}
