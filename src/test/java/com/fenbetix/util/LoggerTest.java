/*
 * Tests the static Logger: level filtering, an output stream for each level, config read from the
 * config directory, hex dumps, control through a JMX bean, and handing messages to log4j. Logger
 * state is global, so after every test restore() puts back level ERROR, the default streams and
 * log4j off, and deletes the config file. The tests send a level's output to a file in a temporary
 * folder and read it back with FileUtil.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetix.core.jmx.MBeanHelper;
import com.fenbetix.util.config.ConfigFileManager;
import com.fenbetix.util.config.LoggerConfigManager;

import java.io.File;
import java.io.StringWriter;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {

    static {
        // Logger reads the config dir once; pom.xml sets it for Maven runs
        if (System.getProperty("com.fenbetix.configDir") == null) {
            System.setProperty("com.fenbetix.configDir", "target/test-config");
        }
    }

    /**
     * Gives each test fresh files that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The stream lines of a config file that match the defaults restore() sets back.
     */
    static final String DEFAULT_STREAMS = "info_stream=stdout\ndebug_stream=stdout\nwarn_stream=stdout\n"
            + "error_stream=stderr\nfatal_stream=stderr\n";

    @After
    public void restore() {
        Logger.setUseLog4j(false);
        Logger.setLevel(Logger.ERROR);
        Logger.setOutputStream("DEBUG", "stdout");
        Logger.setOutputStream("INFO", "stdout");
        Logger.setOutputStream("WARN", "stdout");
        Logger.setOutputStream("ERROR", "stderr");
        Logger.setOutputStream("FATAL", "stderr");
        // Deleting the config file keeps one test's settings from being read by later tests.
        new File(Logger.LOGGER_CONFIG_FILE).delete();
    }

    @Test
    public void levelFiltersMessagesAndEachLevelHasItsStream() throws Exception {
        File warn = tmp.newFile(), info = tmp.newFile();
        // Level names are accepted in any case: "warn" reads back as WARN, and "info" below names
        // the INFO stream.
        Logger.setLevel("warn");
        Logger.setOutputStream("WARN", warn.getPath());
        Logger.setOutputStream("info", info.getPath());
        // For a file, the getter reports the stream type and not the path.
        assertEquals("FileOutputStream", Logger.getOutputStream("WARN"));
        Logger.warn("w1");
        Logger.info("i1");
        assertEquals("WARN", Logger.getLevel());
        String text = FileUtil.readFile(warn.getPath());
        // WARN lines start with "[W] "; the INFO message is below WARN, so its file stays empty.
        assertTrue(text, text.startsWith("[W] ") && text.contains(" w1\n"));
        assertEquals("", FileUtil.readFile(info.getPath()));
        Logger.setOutputStream("WARN", "stderr");
        assertEquals("stderr", Logger.getOutputStream("WARN"));
    }

    @Test
    public void loggerPropInConfigDirIsReadWhenChangedThroughConfigFileManager() throws Exception {
        File info = tmp.newFile();
        new File(Logger.CONFIG_DIR).mkdirs();
        // The file first says level=error. Replacing it through ConfigFileManager must make Logger
        // read it again, so INFO and the new info stream take effect.
        FileUtil.writeFile(Logger.LOGGER_CONFIG_FILE, "level=error\n" + DEFAULT_STREAMS);
        new ConfigFileManager().setConfigFile(Logger.LOGGER_CONFIG_FILE,
                "level=info\n" + DEFAULT_STREAMS.replace("info_stream=stdout", "info_stream=" + info.getPath()));
        assertEquals("INFO", Logger.getLevel());
        assertEquals("FileOutputStream", Logger.getOutputStream("INFO"));
        Logger.info("from prop");
        assertTrue(FileUtil.readFile(info.getPath()).contains(" from prop\n"));
    }

    @Test
    public void loggerPropLackingAKeyKeepsThatSetting() throws Exception {
        new File(Logger.CONFIG_DIR).mkdirs();
        // Only the level is set, so the streams keep their defaults. The next file has no level
        // line, so INFO stays while the WARN stream changes.
        FileUtil.writeFile(Logger.LOGGER_CONFIG_FILE, "level=info\n");
        Logger.updateLoggerConfig();
        assertEquals("INFO", Logger.getLevel());
        assertEquals("stdout", Logger.getOutputStream("INFO"));
        FileUtil.writeFile(Logger.LOGGER_CONFIG_FILE, "warn_stream=stderr\n");
        Logger.updateLoggerConfig();
        assertEquals("INFO", Logger.getLevel());
        assertEquals("stderr", Logger.getOutputStream("WARN"));
    }

    @Test
    public void levelsSharingAFileKeepAllLinesAndAnUnopenableFileFallsBackToStderr() throws Exception {
        File log = tmp.newFile();
        Logger.setLevel(Logger.INFO);
        Logger.setOutputStream("INFO", log.getPath());
        // INFO and ERROR write to the same file. All three lines remain, so opening it a second
        // time does not cut off what was written through the first.
        Logger.setOutputStream("ERROR", log.getPath());
        Logger.info("i1");
        Logger.error("e1");
        Logger.info("i2");
        String text = FileUtil.readFile(log.getPath());
        assertTrue(text, text.contains(" i1\n") && text.contains(" e1\n") && text.contains(" i2\n"));

        // A path below a plain file cannot be created, so the ERROR stream falls back to stderr.
        Logger.setOutputStream("ERROR", new File(log, "x.log").getPath());     // under a plain file
        assertEquals("stderr", Logger.getOutputStream("ERROR"));
        Logger.error("to stderr");
        // An unknown level name gives null.
        assertNull(Logger.getOutputStream("NONE"));
    }

    @Test
    public void hexDumpWritesRowsToDebugStreamOnlyAtDebugLevel() throws Exception {
        File debug = tmp.newFile();
        Logger.setOutputStream("DEBUG", debug.getPath());
        // At the ERROR level that restore() sets, a hex dump writes nothing.
        Logger.hexDump(new byte[] {'A', 'B'});
        assertEquals("", FileUtil.readFile(debug.getPath()));
        Logger.setLevel(Logger.DEBUG);
        Logger.hexDump(new byte[] {'A', 'B', 0, 0});
        Logger.hexDump(new byte[] {'A', 'B', 'C'}, 1, 1);
        String text = FileUtil.readFile(debug.getPath());
        // Each row pads its hex column to 51 characters before the text: "41 42" plus 46 spaces,
        // and "42" plus 49. The zero bytes after AB appear in neither column, and the call with
        // offset 1 and length 1 dumps only B.
        assertTrue(text, Pattern.compile("41 42 {46}AB\n42 {49}B\n").matcher(text).find());
    }

    @Test
    public void loggerConfigManagerSetsLevelAndStreamsThroughJmx() throws Exception {
        // A fresh MBean server, not the platform one, so the registration leaves nothing behind.
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        mbs.registerMBean(new LoggerConfigManager(), LoggerConfigManager.OBJECT_NAME);
        mbs.setAttribute(LoggerConfigManager.OBJECT_NAME, new Attribute("Level", "FATAL"));
        assertEquals("FATAL", mbs.getAttribute(LoggerConfigManager.OBJECT_NAME, "Level"));
        File error = tmp.newFile();
        // Operations are called by name; setting a path makes the stream a FileOutputStream, as
        // with the direct setter.
        MBeanHelper.invoke(mbs, LoggerConfigManager.OBJECT_NAME, "setOutputStream", "ERROR", error.getPath());
        assertEquals("FileOutputStream",
                MBeanHelper.invoke(mbs, LoggerConfigManager.OBJECT_NAME, "getOutputStream", "ERROR"));
        // ERROR is below the FATAL level set through JMX, so the file stays empty.
        Logger.error("dropped at FATAL");
        assertEquals("", FileUtil.readFile(error.getPath()));
    }

    @Test
    public void useLog4jHandsMessagesToLog4j() throws Exception {
        // Captures what reaches the com.fenbetix log4j logger, in the form "LEVEL message".
        org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger("com.fenbetix");
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), out);
        log4j.addAppender(appender);
        try {
            Logger.setUseLog4j(true);
            Logger.setLevel("INFO");
            assertEquals("INFO", Logger.getLevel());
            Logger.info("to log4j");
            // DEBUG is below INFO, and once log4j is switched off, messages no longer reach the
            // appender.
            Logger.debug("dropped");
            Logger.setUseLog4j(false);
            Logger.info("not to log4j");
            // other threads may log meanwhile
            String text = out.toString();
            assertTrue(text, text.contains("INFO to log4j") && !text.contains("dropped") && !text.contains("not to"));
            assertFalse(Logger.getUseLog4j());
        } finally {
            log4j.removeAppender(appender);
            // Clears the level set through Logger so that this logger inherits its level again in
            // later tests.
            log4j.setLevel(null);
        }
    }

    @Test
    public void log4jLevelIsTheInheritedOneWhenNoneIsSet() {
        org.apache.log4j.Logger parent = org.apache.log4j.Logger.getLogger("com");
        org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger("com.fenbetix");
        try {
            parent.setLevel(Level.WARN);
            Logger.setUseLog4j(true);
            // With no level set on com.fenbetix, the level reported is the one inherited from com.
            assertEquals("WARN", Logger.getLevel());
            log4j.setLevel(Level.ALL);
            // log4j's ALL is reported as DEBUG.
            assertEquals("DEBUG", Logger.getLevel());
        } finally {
            // Clears both levels so that the loggers inherit again in later tests.
            parent.setLevel(null);
            log4j.setLevel(null);
        }
    }
}
