package com.fenbetix.util;

/**
 * Logging contract with FATAL, ERROR, WARN, INFO and DEBUG levels. Each level takes a message,
 * with an optional Throwable whose stack trace is logged as well. The level is a plain int set
 * through setLevel and read through getLevel. Which messages a given level lets through is decided
 * by the implementing class.
 */
interface LoggerDelegate 
{
	/**
	 * Logs a message with level FATAL.
	 * @param message the message object to log.
	 */
	void fatal(Object message);
    
	/**
	 * Logs a message with level FATAL including the stack trace of the 
	 * Throwable
	 * @param message the message object to log.
	 * @param t The Throwable to log, including its stack trace.
	 */
	void fatal(Object message, Throwable t);

	/**
	 * Logs a message with level ERROR.
	 * @param message the message object to log.
	 */
	void error(Object message);
    
	/**
	 * Logs a message with level ERROR including the stack trace of the 
	 * Throwable
	 * @param message the message object to log.
	 * @param t The Throwable to log, including its stack trace.
	 */
	void error(Object message, Throwable t);

	/**
	 * Logs a Throwable with level ERROR while printing the throwable 
	 * message as an error message.
	 * @param t The Throwable.
	 */
	void error(Throwable t);


	/**
	 * Logs a message with level DEBUG.
	 * @param message the message object to log.
	 */
	void debug(Object message);
    
	/**
	 * Logs a message with level DEBUG including the stack trace of the 
	 * Throwable
	 * @param message the message object to log.
	 * @param t The Throwable to log, including its stack trace.
	 */
	void debug(Object message, Throwable t);


	
	/**
	 * Logs a message with level WARN.
	 * @param message the message object to log.
	 */
	void warn(Object message);
    
	/**
	 * Logs a message with level WARN including the stack trace of the Throwable
	 * @param message the message object to log.
	 * @param t The Throwable to log, including its stack trace.
	 */
	void warn(Object message, Throwable t);


	
	/**
	 * Logs a message with level INFO.
	 * @param message the message object to log.
	 */
	void info(Object message);
    
	/**
	 * Logs a message with level INFO including the stack trace of the Throwable
	 * @param message the message object to log.
	 * @param t The Throwable to log, including its stack trace.
	 */
	void info(Object message, Throwable t);


    /**
     * Sets the current logging level.
     * @param level the level.
     */
	void setLevel(int level);


	/**
	 *
	 * @return current logging level
	 */
	public int getLevel();
}
