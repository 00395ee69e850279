package com.fenbetix.util;

import org.apache.log4j.Level;

final class Log4jImpl implements LoggerDelegate
{
    /**
     * One shared instance, built when the class loads. The constructor is private, so there is no
     * other.
     */
    static LoggerDelegate instance = new Log4jImpl();

    org.apache.log4j.Logger logger;

    private Log4jImpl()
    {
        // All output goes to the log4j category "com.fenbetix", so configuration for that name
        // or its ancestors applies.
        logger = org.apache.log4j.Logger.getLogger("com.fenbetix");
    }

    public static LoggerDelegate getLogger()
    {
        return instance;
    }

    public void fatal(Object o)
    {
        logger.fatal(o);
    }

    public void fatal(Object o, Throwable throwable)
    {
        logger.fatal(o, throwable);
    }

    public void error(Object o)
    {
        logger.error(o);
    }

    public void error(Object o, Throwable throwable)
    {
        logger.error(o, throwable);
    }

    public void error(Throwable throwable)
    {
        logger.error(throwable);
    }

    public void debug(Object o)
    {
        logger.debug(o);
    }

    public void debug(Object o, Throwable throwable)
    {
        logger.debug(o, throwable);
    }

    public void warn(Object o)
    {
        logger.warn(o);
    }

    public void warn(Object o, Throwable throwable)
    {
        logger.warn(o, throwable);
    }

    public void info(Object o)
    {
        logger.info(o);
    }

    public void info(Object o, Throwable throwable)
    {
        logger.info(o, throwable);
    }


    // level codes: 0 debug, 1 info, 2 warn, 3 error, 4 fatal, 5 off
    public int getLevel()
    {
        // The effective level, inherited from the nearest ancestor when none was set on this
        // logger itself.
        Level level = logger.getEffectiveLevel();
        if (level == null) return 5;
        else if (level == Level.DEBUG) return 0;
        else if (level == Level.INFO) return 1;
        else if (level == Level.WARN) return 2;
        else if (level == Level.ERROR) return 3;
        else if (level == Level.FATAL) return 4;
        else if (level == Level.OFF) return 5;
        // Levels below debug, such as TRACE and ALL, let debug output through, so they are
        // reported as 0; other unmapped levels as 5.
        else if (!level.isGreaterOrEqual(Level.DEBUG)) return 0;
        return 5;
    }

    public void setLevel(int level)
    {
        // Codes outside 0 to 5 leave the level unchanged.
        if (level == 0) logger.setLevel(Level.DEBUG);
        if (level == 1) logger.setLevel(Level.INFO);
        if (level == 2) logger.setLevel(Level.WARN);
        if (level == 3) logger.setLevel(Level.ERROR);
        if (level == 4) logger.setLevel(Level.FATAL);
        if (level == 5) logger.setLevel(Level.OFF);
    }
}
