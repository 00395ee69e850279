/*
 * Tests MBeanHelper against a Calc MBean registered in a new MBean server. Calc has join overloads
 * that differ only in argument types and order. The invoke checks therefore show that the
 * operation is chosen by the runtime classes of the arguments, and that a failed call yields null.
 * The second test sends DEBUG output to a temporary file and checks the text printMBeanInfo writes
 * there.
 */
package com.fenbetix.core.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetix.util.FileUtil;
import com.fenbetix.util.Logger;

import java.io.File;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class MBeanHelperTest {

    /**
     * The interface name is the class name plus MBean, which is what lets registerMBean accept
     * Calc as a standard MBean.
     */
    public interface CalcMBean {
        String ping();

        Integer twice(Integer i);

        String echo(String s);

        String join(String a, String b);

        String join(String a, Integer b);

        String join(Integer a, String b);

        Integer add(Integer a, Integer b);
    }

    public static class Calc implements CalcMBean {
        public String ping() {
            return "pong";
        }

        public Integer twice(Integer i) {
            return i * 2;
        }

        public String echo(String s) {
            return s;
        }

        public String join(String a, String b) {
            return a + "+" + b;
        }

        public String join(String a, Integer b) {
            return a + "/" + b;
        }

        public String join(Integer a, String b) {
            return a + "\\" + b;
        }

        public Integer add(Integer a, Integer b) {
            return a + b;
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and register
     * never meets an existing name.
     */
    MBeanServer mbs = MBeanServerFactory.newMBeanServer();

    ObjectName register() throws Exception {
        ObjectName name = new ObjectName("test:name=Calc");
        mbs.registerMBean(new Calc(), name);
        return name;
    }

    @Test
    public void invokeFormsPickTheOperationBySignature() throws Exception {
        ObjectName name = register();
        assertEquals("pong", MBeanHelper.invoke(mbs, name, "ping"));
        // The literal 6 is boxed to Integer, so it equals the Integer that invoke returns.
        assertEquals(6, MBeanHelper.invoke(mbs, name, "twice", 3));
        assertEquals("s", MBeanHelper.invoke(mbs, name, "echo", "s"));
        assertEquals("a+b", MBeanHelper.invoke(mbs, name, "join", "a", "b"));
        assertEquals("a/2", MBeanHelper.invoke(mbs, name, "join", "a", 2));
        // Integer then String selects the third join, so argument order is part of the signature
        // that is matched.
        assertEquals("1\\b", MBeanHelper.invoke(mbs, name, "join", 1, "b"));
        assertEquals(5, MBeanHelper.invoke(mbs, name, "add", 2, 3));
        // a failed call is logged and gives null
        assertNull(MBeanHelper.invoke(mbs, name, "add", "a", "b"));
        // An unregistered name also yields null instead of an exception.
        assertNull(MBeanHelper.invoke(mbs, new ObjectName("test:name=None"), "ping"));
    }

    @Test
    public void printMBeanInfoWritesTheInfoToTheDebugLog() throws Exception {
        File log = File.createTempFile("mbeaninfo", ".log");
        log.deleteOnExit();
        // printMBeanInfo writes at DEBUG, so the output reaches the file only with DEBUG routed
        // there and the level raised. The finally block resets both so later tests do not write to
        // this file.
        Logger.setOutputStream("DEBUG", log.getPath());
        Logger.setLevel(Logger.DEBUG);
        try {
            MBeanHelper.printMBeanInfo(mbs, register());
        } finally {
            Logger.setLevel(Logger.ERROR);
            Logger.setOutputStream("DEBUG", "stdout");
        }
        String text = FileUtil.readFile(log.getPath());
        assertTrue(text, text.contains("CLASSNAME: \t" + Calc.class.getName()));
        assertTrue(text, text.contains(" ** No attributes **"));
        assertTrue(text, text.contains(" ** NAME: \tadd"));
        // add takes two parameters, and its parameter count appears in this form.
        assertTrue(text, text.contains("PARAM: \t2 parameter(s)"));
        assertTrue(text, text.contains(" ** No notifications **"));
    }
}
