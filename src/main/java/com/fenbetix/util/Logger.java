package com.fenbetix.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class is used to log trace information to a steram.
 * <p>
 * You can control the global level of logging and turn logging on/off.
 * The default location of the logger config file is "./config/Logger.prop".
 * Logging can optionally be delegated to a log4j based implementation
 * via {@link #setUseLog4j(boolean)}.
 */
public final class Logger {

    // could be overrided by system property
    private static String configDir = System.getProperty("com.fenbetix.configDir");

    static  {

        // Static initializers run in textual order, so this block must stay between the configDir
        // field and CONFIG_DIR. Backslashes become slashes, so a directory such as "C:\cfg"
        // becomes "C:/cfg/" and the config file becomes "C:/cfg/Logger.prop".
        if (configDir != null) {
            configDir = configDir.replace('\\', '/');
            // make sure it ends with a "/"
            if (!configDir.endsWith("/")) {
                // Guarantees that CONFIG_DIR + "Logger.prop" forms a path inside the directory.
                configDir += "/";
            }
        }
    }

    /**
     * Directory for config files
     */
    public final static String CONFIG_DIR = (configDir == null) ? "./config/" : configDir;

    /**
     * Path to the logger config file
     */
    public final static String LOGGER_CONFIG_FILE = CONFIG_DIR + "Logger.prop";

    /**
     * Output streams used for each level
     */
    private static PrintStream fatalStream = System.err;
    private static PrintStream errorStream = System.err;
    private static PrintStream warnStream = System.out;
    private static PrintStream debugStream = System.out;
    private static PrintStream infoStream = System.out;

    private static boolean useLog4j = false;
    public static boolean enabled;
    static LoggerDelegate delegate;

    public final static int DEBUG = 0;
    public final static int INFO = 1;
    public final static int WARN = 2;
    public final static int ERROR = 3;
    public final static int FATAL = 4;
    public final static int NONE = 5;

    /**
     * A message is printed when its level is at least this value. With WARN (2), warn, error and
     * fatal messages pass and debug and info are dropped. NONE (5) drops everything.
     */
    private static int level = ERROR;

    // This Strings must correspond to constant intField values above 
    private final static String[] levelNames = {
        "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "NONE"
    };
    /**
     * Has five entries indexed by level. levelPrefix is only called with DEBUG through FATAL.
     */
    private final static String[] shortLevelNames = {
        "D", "I", "W", "E", "F"
    };

    /**
     * Maps upper-case level names to their constants as decimal strings. parseLevel converts the
     * strings back to int.
     */
    private final static HashMap levelValues = new HashMap();

    // static initializer
    static {
        levelValues.put("DEBUG", "" + DEBUG);
        levelValues.put("INFO", "" + INFO);
        levelValues.put("WARN", "" + WARN);
        levelValues.put("ERROR", "" + ERROR);
        levelValues.put("FATAL", "" + FATAL);
        levelValues.put("NONE", "" + NONE);
        // This runs after the stream fields and arrays are set, so settings in the config file
        // replace the defaults above. If the file is missing, the defaults are kept.
        updateLoggerConfig();
    }

    /**
     * Not instantiable. All members are static.
     */
    private Logger() {}

    /**
     * Turns on/off the log4j based delegate
     */
    public static void setUseLog4j(boolean newValue) {
        useLog4j = newValue;
        if (newValue == true) {
            try {
                // Loaded by name, so this class holds no compile-time reference to Log4jImpl.
                // getLogger is called as a static, no-argument method. Any failure is printed to
                // stdout and not rethrown, and log4j stays off.
                delegate = (LoggerDelegate) Class.forName("com.fenbetix.util.Log4jImpl")
                        .getMethod("getLogger", null).invoke(null, null);
            } catch (Exception ex) {
                System.out.println(ex);
                useLog4j = false;
            }
        }
        // Turning log4j off drops the delegate. Later calls then write to the local streams.
        if (!newValue) {
            delegate = null;
        }
    }

    /**
     * Retrieves what logging facility is used
     */
    public static boolean getUseLog4j() {
        return useLog4j;
    }

    /**
     * Sets new level of logging. 
     * If the log4j delegate is used, sets its level of logging too
     */
    public synchronized static void setLevel(int aLevel) {
        // The field is stored even when the delegate is used, because every log method filters on
        // it.
        level = aLevel;
        if (useLog4j == true) {
            delegate.setLevel(aLevel);
        }
    }

    /**
     * Sets new level of logging. 
     * If the log4j delegate is used, sets its level of logging too
     */
    public synchronized static void setLevel(String aLevel) {
        setLevel(parseLevel(aLevel));
    }

    /**
     * Get logging level.
     * If the log4j delegate is used, gets its level of logging
     */
    public static synchronized String getLevel() {
        // Maps the int level back to its name, e.g. 2 gives "WARN".
        return levelNames[getLevelInt()];
    }
    
    /**
     * Get the current logging level.
     * If the log4j delegate is used, gets its level of logging
     */
    public static synchronized int getLevelInt() {
        // With log4j on, the level reported is the delegate's, not the local field.
        if (useLog4j == true) {
            return delegate.getLevel();
        } else {
            return level;
        }
    }

    /**
     * Logs a fatal event
     *
     * @param message the message to print
     */
    public synchronized static void fatal(Object message) {
        // The threshold check uses this class's own level before anything is handed to the
        // delegate. With log4j on, a message must pass both filters.
        if (level > FATAL) {
            return;
        }
        if (useLog4j == true) {
            delegate.fatal(message);
            return;
        }
        fatalStream.println(levelPrefix(FATAL) + message);
    }

    /**
     * Logs a fatal event
     *
     * @param message the message to print
     * @param t the throwable to print
     */
    public synchronized static void fatal(Object message, Throwable t) {
        if (level > FATAL) {
            return;
        }
        if (useLog4j == true) {
            delegate.fatal(message, t);
            return;
        }
        // A null message or throwable is skipped, so both null prints nothing.
        if (message != null) {
            fatalStream.println(levelPrefix(FATAL) + message);
        }
        if (t != null) {
            fatalStream.println(levelPrefix(FATAL) + t);
            t.printStackTrace(fatalStream);
        }
    }

    /**
     * Logs an error event
     *
     * @param message the message to print
     */
    public synchronized static void error(Object message) {
        if (level > ERROR) {
            return;
        }
        if (useLog4j == true) {
            delegate.error(message);
            return;
        }
        if (message != null) {
            errorStream.println(levelPrefix(ERROR) + message);
        }
    }

    /**
     * Logs an error event
     *
     * @param t the throwable to print
     */
    public synchronized static void error(Throwable t) {
        // Passes a null message, so only the throwable and its stack trace are printed.
        error(t, null);
    }

    /**
     * Logs an error event
     *
     * @param message the message to print
     * @param t the throwable to print
     */
    public synchronized static void error(String message, Throwable t) {
        // Swaps the arguments to reach the (Throwable, String) overload, which does the work.
        error(t, message);
    }

    /**
     * Logs an error event
     *
     * @param t the throwable to print (may be null)
     * @param message the message to print (may be null) 
     */
    public synchronized static void error(Throwable t, String message) {

        if (level > ERROR) {
            return;
        }
        if (useLog4j == true) {
            delegate.error(message, t);
            return;
        }
        // Prints the message first, then the throwable's toString and its stack trace, all to
        // errorStream. Either part may be null and is then skipped.
        if (message != null) {
            errorStream.println(levelPrefix(ERROR) + message);
        }
        if (t != null) {
            errorStream.println(levelPrefix(ERROR) + t);
            t.printStackTrace(errorStream);
        }
    }

    /**
     * Logs content of a byte buffer in a debug event
     *
     * @param buf buffer to log
     */
    public synchronized static void hexDump(byte[] buf) {

        // A null buffer is silently ignored. The dump is produced only at DEBUG level.
        if (level > DEBUG || buf == null) {
            return;
        }
        if (useLog4j == true) {
            HexDump.hexDump(buf, debugStream, delegate);
            return;
        }
        HexDump.hexDump(buf, debugStream);
    }

    /**
     * Logs content of a byte buffer in a debug event
     *
     * @param buf buffer to log
     * @param off offset in the buffer
     * @param len number of bytes to log
     */
    public synchronized static void hexDump(byte[] buf, int off, int len) {

        if (level > DEBUG || buf == null) {
            return;
        }
        // With log4j on, the delegate is also passed to HexDump.
        if (useLog4j == true) {
            HexDump.hexDump(buf, off, len, debugStream, delegate);
            return;
        }
        HexDump.hexDump(buf, off, len, debugStream);
    }

    /**
     * Logs a debug event
     *
     * @param message the message to print
     */
    public synchronized static void debug(Object message) {
        if (level > DEBUG) {
            return;
        }
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(String name, String value) {
        if (level > DEBUG) {
            return;
        }
        // Name and value are wrapped in angle brackets, so debug("port", 161) logs "<port> =
        // <161>".
        String message = "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(String name, int value) {
        if (level > DEBUG) {
            return;
        }
        String message = "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(String name, boolean value) {
        if (level > DEBUG) {
            return;
        }
        String message = "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(String name, double value) {
        if (level > DEBUG) {
            return;
        }
        String message = "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a message prefixed with the class name of obj.
     */
    public synchronized static void debug(Object obj, String message) {
        if (level > DEBUG) {
            return;
        }
        // obj must not be null, because getClass() would throw. A String obj gives the prefix
        // "(java.lang.String) ".
        message = "(" + obj.getClass().getName() + ") " + message;
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(Object obj, String name, Object value) {
        if (level > DEBUG) {
            return;
        }
        // obj must not be null. The class name prefix comes before the name-value pair.
        String message = "(" + obj.getClass().getName() + ") " + "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(Object obj, String name, int value) {
        if (level > DEBUG) {
            return;
        }
        String message = "(" + obj.getClass().getName() + ") " + "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(Object obj, String name, boolean value) {
        if (level > DEBUG) {
            return;
        }
        String message = "(" + obj.getClass().getName() + ") " + "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Convenience debug function for outputing a name-value pair.
     */
    public synchronized static void debug(Object obj, String name, double value) {
        if (level > DEBUG) {
            return;
        }
        String message = "(" + obj.getClass().getName() + ") " + "<" + name + ">" + " = <" + value + ">";
        if (useLog4j == true) {
            delegate.debug(message);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
    }

    /**
     * Logs a debug event 
     *
     * @param t the throwable to print
     */
    public synchronized static void debug(Throwable t) {
        if (level > DEBUG) {
            return;
        }
        if (useLog4j == true) {
            // The delegate receives a null message together with the throwable.
            delegate.debug(null, t);
            return;
        }
        if (t != null) {
            debugStream.println(levelPrefix(DEBUG) + t);
            t.printStackTrace(debugStream);
        }
    }

    /**
     * Logs a debug event   
     *
     * @param message the message to print
     * @param t the throwable to print
     */
    public synchronized static void debug(Object message, Throwable t) {
        if (level > DEBUG) {
            return;
        }
        if (useLog4j == true) {
            delegate.debug(message, t);
            return;
        }
        if (message != null) {
            debugStream.println(levelPrefix(DEBUG) + message);
        }
        if (t != null) {
            debugStream.println(levelPrefix(DEBUG) + t);
            t.printStackTrace(debugStream);
        }
    }


    /**
     * Logs a warning event
     *
     * @param message the message to print
     * @param t the thowable to print
     */
    public synchronized static void warn(String message, Throwable t) {
        if (level > WARN) {
            return;
        }
        if (useLog4j == true) {
            delegate.warn(message, t);
            return;
        }
        if (message != null) {
            warnStream.println(levelPrefix(WARN) + message);
        }
        if (t != null) {
            warnStream.println(levelPrefix(WARN) + t);
            t.printStackTrace(warnStream);
        }
    }

    /**
     * Logs a warning event
     *
     * @param t the thowable to print
     */
    public synchronized static void warn(Throwable t) {
        if (level > WARN) {
            return;
        }
        if (useLog4j == true) {
            delegate.warn(null, t);
            return;
        }
        if (t != null) {
            warnStream.println(levelPrefix(WARN) + t);
            t.printStackTrace(warnStream);
        }
    }

    /**
     * Logs a warning event
     *
     * @param message the message to print
     */
    public synchronized static void warn(Object message) {
        if (level > WARN) {
            return;
        }
        if (useLog4j == true) {
            delegate.warn(message);
            return;
        }
        if (message != null) {
            warnStream.println(levelPrefix(WARN) + message);
        }
    }

    /**
     * Logs a info event
     *
     * @param message the message to print
     */
    public synchronized static void info(Object message) {
        if (level > INFO) {
            return;
        }
        if (useLog4j == true) {
            delegate.info(message);
            return;
        }
        if (message != null) {
            infoStream.println(levelPrefix(INFO) + message);
        }
    }

    /**
     * Logs a info event
     *
     * @param message the message to print
     * @param t the thowable to print
     */
    public synchronized static void info(Object message, Throwable t) {
        if (level > INFO) {
            return;
        }
        if (useLog4j == true) {
            delegate.info(message, t);
            return;
        }
        if (message != null) {
            infoStream.println(levelPrefix(INFO) + message);
        }
        if (t != null) {
            infoStream.println(levelPrefix(INFO) + t);
            t.printStackTrace(infoStream);
        }
    }

    /**
     * Sets the output stream for the specified level. 
     *
     * @param levelName the level to set the stream for; one of DEBUG, INFO,
     * WARN, ERROR, FATAL or NONE (case-insensitive)
     * @param streamName the strem to set for the specified level; one of
     * STDOUT, STDERR or FileName (case-insensitive)
     */
    public synchronized static void setOutputStream(String levelName, String streamName) {

        // Level names are matched case-insensitively. NONE is accepted and changes nothing. An
        // unknown name is logged as a warning, which shows only if the level is WARN or lower, and
        // then rejected.
        if (levelName.equalsIgnoreCase("INFO")) {
            infoStream = openStream(infoStream, streamName);
        } else if (levelName.equalsIgnoreCase("DEBUG")) {
            debugStream = openStream(debugStream, streamName);
        } else if (levelName.equalsIgnoreCase("WARN")) {
            warnStream = openStream(warnStream, streamName);
        } else if (levelName.equalsIgnoreCase("ERROR")) {
            errorStream = openStream(errorStream, streamName);
        } else if (levelName.equalsIgnoreCase("FATAL")) {
            fatalStream = openStream(fatalStream, streamName);
        } else if (levelName.equalsIgnoreCase("NONE")) {
            // no stream belongs to NONE
        } else {
            warn("Unknown logging level.");
            throw new IllegalArgumentException("Unknown logging level.");
        }
    }

    /**
     * Gets the output stream for the specified level.
     *
     * @param levelName the level to get the stream for; one of DEBUG, INFO,
     * WARN, ERROR, or FATAL (case-insensitive); NONE, which has no stream, gives null
     */
    public synchronized static String getOutputStream(String levelName) {
        // An unknown level name throws IllegalArgumentException from parseLevel.
        int level = parseLevel(levelName);
        if (level == NONE) {
            return null;
        }
        // The streams as they are now, indexed by the level constants.
        PrintStream stream = new PrintStream[] {
            debugStream, infoStream, warnStream, errorStream, fatalStream
        }[level];
        if (stream == System.out) {
            return "stdout";
        }
        if (stream == System.err) {
            return "stderr";
        }
        // Any stream other than System.out or System.err is reported as a file stream.
        return "FileOutputStream";
    }

    /**
     * Reloads the level and the output streams from the logger config file.
     */
    public synchronized static void updateLoggerConfig() {

        try {
            // A missing file throws FileNotFoundException, an IOException, which is caught below.
            // Level and streams then stay as they were.
            FileInputStream fis = new FileInputStream(LOGGER_CONFIG_FILE);
            BufferedInputStream bis = new BufferedInputStream(fis);
            Properties props = new Properties();
            props.load(bis);

            String levelStr = props.getProperty("level", "");

            // A missing or unrecognised level value leaves the current level unchanged.
            if (levelStr.equalsIgnoreCase("info")) {
                level = INFO;
            } else if (levelStr.equalsIgnoreCase("debug")) {
                level = DEBUG;
            } else if (levelStr.equalsIgnoreCase("warn")) {
                level = WARN;
            } else if (levelStr.equalsIgnoreCase("error")) {
                level = ERROR;
            } else if (levelStr.equalsIgnoreCase("fatal")) {
                level = FATAL;
            } else if (levelStr.equalsIgnoreCase("none")) {
                level = NONE;
            }

            // Streams are reopened in the order info, debug, warn, error, fatal. Each call closes
            // that level's previous stream unless it is stdout or stderr; a missing key keeps it.
            String infoStreamStr = props.getProperty("info_stream");
            infoStream = openStream(infoStream, infoStreamStr);

            String debugStreamStr = props.getProperty("debug_stream");
            debugStream = openStream(debugStream, debugStreamStr);

            String warnStreamStr = props.getProperty("warn_stream");
            warnStream = openStream(warnStream, warnStreamStr);

            String errorStreamStr = props.getProperty("error_stream");
            errorStream = openStream(errorStream, errorStreamStr);

            String fatalStreamStr = props.getProperty("fatal_stream");
            fatalStream = openStream(fatalStream, fatalStreamStr);
        } catch (IOException ex) {
            // Do nothing, keep old settings
        }
    }

    /**
     * Parses a level string (case-insensitive) into a level integer
     */
    private static int parseLevel(String levelStr) {
        // levelStr must not be null. "warn" becomes "WARN", maps to "2", and returns 2.
        String upperCase = levelStr.toUpperCase();
        String num = (String) levelValues.get(upperCase);
        if (num == null) {
            throw new IllegalArgumentException("Unknown logging level: "
                    + upperCase);
        }
        return Integer.parseInt(num);
    }

    /**
     * Create a level prefix for stream output according to the current
     * timestamp and level.
     */
    private static String levelPrefix(int level) {
        // For WARN this yields "[W] " followed by the current epoch milliseconds and a space.
        return ("[" + shortLevelNames[level] + "] "
                + System.currentTimeMillis() + " ");
    }

    /**
     * Closes the old stream and opens the specified one. If the file could
     * not be opened, stderr is returned. A null name keeps the old stream.
     */
    private static PrintStream openStream(PrintStream oldstream, String streamName) {
        // The old stream is closed before the new one is opened, even if opening then fails. Any
        // name other than stdout or stderr is a file path, opened for appending, so levels that
        // share a file add to it instead of overwriting each other.
        if (streamName == null) {
            return oldstream;
        }
        closeStream(oldstream);
        if (streamName.equalsIgnoreCase("stdout")) {
            return System.out;
        }
        if (streamName.equalsIgnoreCase("stderr")) {
            return System.err;
        }
        try {
            FileOutputStream fos = new FileOutputStream(streamName, true);
            return new PrintStream(fos);
        } catch (IOException ex) {
            System.err.println("The Log file specified in Logger.xml is not valid.");
            return System.err;
        }
    }

    /**
     * Closes the specified stream unless it is stdout or stderr
     */
    private static void closeStream(PrintStream stream) {
        // System.out and System.err are shared with the rest of the process, so they are never
        // closed here.
        if (stream == null || stream == System.out || stream == System.err) {
            return;
        }
        stream.close();
    }
}
