/*
 * Registers ConfigFileManager as an MBean in a private MBeanServer and reads a config file through
 * its static helpers and direct invoke calls. The tests check caching, change notification and
 * missing files or nodes. Before each test a small config file is written into
 * ConfigFileStore.CONFIG_DIR and a new manager is registered. After each test the file is removed
 * from the store and deleted from disk. ConfigFileStore is also called directly for the
 * missing-file cases.
 */
package com.fenbetix.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetix.util.FileUtil;
import com.fenbetix.util.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigFileManagerTest {

    static {
        // Logger reads the config dir once; pom.xml sets it for Maven runs
        if (System.getProperty("com.fenbetix.configDir") == null) {
            // target/test-config is relative to the working directory, and it is used only when no
            // value was supplied, so a value given by Maven takes precedence.
            System.setProperty("com.fenbetix.configDir", "target/test-config");
        }
    }

    static final String FILE = "cfgtest.xml";

    /**
     * JUnit creates a new instance per test, so each test gets a fresh server and can register the
     * manager under the same OBJECT_NAME.
     */
    MBeanServer mbs = MBeanServerFactory.newMBeanServer();
    File file = new File(ConfigFileStore.CONFIG_DIR + FILE);
    final List<String> notified = new ArrayList<String>();
    NotificationListener listener = new NotificationListener() {
        public void handleNotification(Notification n, Object handback) {
            notified.add(n.getType());
        }
    };

    /**
     * Only the first param's value varies, and getSimpleNodeValue on "param" reports that value,
     * so it reads the first matching node.
     */
    static String xml(String value) {
        return "<?xml version=\"1.0\"?>\n<config>\n<!-- test -->\n<properties a=\"1\" b=\"2\"/>\n"
                + "<param name=\"x\" value=\"" + value + "\"/>\n<param name=\"y\" value=\"w\"/>\n</config>\n";
    }

    @Before
    public void setUp() throws Exception {
        file.getParentFile().mkdirs();
        FileUtil.writeFile(file.getPath(), xml("v1"));
        mbs.registerMBean(new ConfigFileManager(), ConfigFileManager.OBJECT_NAME);
    }

    @After
    public void tearDown() {
        // Without this the store could keep this test's content cached, and the next test would
        // read it instead of the freshly written v1 file.
        ConfigFileStore.remove(FILE);
        file.delete();
        new File(ConfigFileStore.CONFIG_DIR + "created.xml").delete();
    }

    @Test
    public void managerReadsAndRewritesConfigFileThroughMBeanServer() throws Exception {
        // add returns true for an existing file and registers the listener for that file only.
        assertTrue(ConfigFileManager.add(mbs, FILE, listener));
        XmlNode[] nodes = ConfigFileManager.getNodes(mbs, FILE, "param");
        assertEquals(2, nodes.length);
        assertEquals("y", nodes[1].getValue("name"));
        assertEquals("v1", ConfigFileManager.getSimpleNodeValue(mbs, FILE, "param"));
        Properties expected = new Properties();
        expected.put("a", "1");
        expected.put("b", "2");
        // The attributes of the properties element become the Properties entries.
        assertEquals(expected, ConfigFileManager.getProperties(mbs, FILE));

        String data = xml("v2");
        // Setting the file through the MBean replaces the content read back below and fires
        // exactly one notification for FILE.
        mbs.invoke(ConfigFileManager.OBJECT_NAME, "setConfigFile", new Object[] {FILE, data},
                new String[] {"java.lang.String", "java.lang.String"});
        assertEquals("[" + FILE + "]", notified.toString());
        assertEquals(data, mbs.invoke(ConfigFileManager.OBJECT_NAME, "getConfigFile", new Object[] {FILE},
                new String[] {"java.lang.String"}));
        assertEquals("v2", ConfigFileManager.getSimpleNodeValue(mbs, FILE, "param"));

        // a listener hears only about the file it was added for
        ConfigFileManager.configFileChanged(mbs, "other.xml");
        assertEquals(1, notified.size());
    }

    @Test
    public void cachedFileIsReadAgainOnlyAfterSetFileStale() throws Exception {
        assertEquals("v1", ConfigFileManager.getSimpleNodeValue(mbs, FILE, "param"));
        FileUtil.writeFile(file.getPath(), xml("v3"));
        // The rewrite on disk is not seen while the cached copy lasts; setFileStale makes the next
        // read go back to the file.
        assertEquals("v1", ConfigFileManager.getSimpleNodeValue(mbs, FILE, "param"));
        ConfigFileManager.setFileStale(mbs, FILE);
        assertEquals("v3", ConfigFileManager.getSimpleNodeValue(mbs, FILE, "param"));
    }

    @Test
    public void missingFilesAndNodes() throws Exception {
        // add returns false for a missing file, and the store returns null for its content.
        assertFalse(ConfigFileManager.add(mbs, "missing.xml", listener));
        assertNull(ConfigFileStore.getConfigFile("missing.xml"));
        assertNull(ConfigFileStore.getSimpleNodeValue(FILE, "nosuchnode"));
        assertEquals(0, ConfigFileStore.getNodes(FILE, "nosuchnode").length);

        // created.xml did not exist before this call; tearDown deletes it from the config folder.
        ConfigFileStore.setConfigFile("created.xml", xml("v4"));
        assertEquals(xml("v4"), ConfigFileStore.getConfigFile("created.xml"));
    }
}
