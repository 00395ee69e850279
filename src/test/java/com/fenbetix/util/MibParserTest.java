/*
 * Exercises the MIB loader in three ways. It runs the parser's command-line entry point in a child
 * JVM over a folder of MIB files, loads single MIB files written into a temporary folder, and
 * drives the tokenizer on in-memory text. MIB text is built from the object helper, which emits
 * one minimal OBJECT-TYPE definition. The After hook unloads every MIB from the registry, so
 * modules loaded by one test are gone before the next one starts.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MibParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unload() {
        // MibRegistry holds loaded modules statically, so without this a module loaded here would
        // still resolve names in later tests.
        MibRegistry.unloadAllMibs();
    }

    private File write(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        // Only ASCII text is written, so the platform default encoding used by FileWriter does not
        // change the file's bytes.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * The parent argument is the text inside the braces, e.g. "octetObjects 1" yields "::= {
     * octetObjects 1 }".
     */
    private static String object(String name, String syntax, String parent) {
        return name + " OBJECT-TYPE\n    SYNTAX " + syntax + "\n    MAX-ACCESS read-only\n"
                + "    STATUS current\n    ::= { " + parent + " }\n";
    }

    @Test
    public void commandParsesFolderAndReportsErrors() throws Exception {
        // The path is relative to the working directory; if the folder is missing, listFiles
        // returns null and the loop fails.
        File[] good = new File("src/test/resources/mibs").listFiles();
        for (int i = 0; i < good.length; i++) {
            Files.copy(good[i].toPath(), new File(tmp.getRoot(), good[i].getName()).toPath());
        }
        // No file defines the parent name nowhere, so this module is reported as an error while
        // the copied modules still load.
        write("BAD-MIB.txt", "BAD-MIB DEFINITIONS ::= BEGIN\n"
                + object("badValue", "Integer32", "nowhere 1") + "END\n");

        // the command as a user runs it: java -cp <the project's classes> ...
        File classes = new File(MibParser.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The child gets its own empty config folder through the system property and only the
        // compiled classes on its classpath; stderr is merged into stdout so one read captures
        // every message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dcom.fenbetix.configDir=" + tmp.newFolder("config"), "-cp", classes.getPath(),
                "com.fenbetix.util.MibParser", tmp.getRoot().getPath()).redirectErrorStream(true).start();
        // The output is drained before waitFor so the child cannot block on a full pipe.
        String out = read(p.getInputStream());
        // Exit status 0 means a bad file is reported but is not fatal; the second assertion
        // requires that no message names the copied FENBETIX modules.
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("BAD-MIB.txt contains unknown mib imports: nowhere"));
        assertFalse(out, out.contains("FENBETIX"));
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; each chunk is decoded with the
        // default charset.
        for (int n; (n = in.read(buf)) > 0;) {
            sb.append(new String(buf, 0, n));
        }
        return sb.toString();
    }

    @Test
    public void wordAfterLoneOctetIsKept() throws Exception {
        File f = write("OCTET-MIB.txt", "OCTET-MIB DEFINITIONS ::= BEGIN\n"
                + "octetObjects OBJECT IDENTIFIER ::= { enterprises 99998 }\n"
                + object("rawValue", "OCTET", "octetObjects 1") + "END\n");
        // If OCTET without STRING swallowed the following MAX-ACCESS keyword, the access would not
        // read back as read-only.
        MibTreeNode root = MibParser.loadMib(f.getPath()).getRoot();
        assertEquals("read-only", root.searchIgnoreCase("rawValue").getAccess());
    }

    @Test
    public void v1TrapBesideLateNotificationAndDeepTableLeaf() throws Exception {
        // newTrap's parent is defined below it, so it is resolved after parsing
        File f = write("TRAP-MIB.txt", "TRAP-MIB DEFINITIONS ::= BEGIN\n"
                + "oldTrap TRAP-TYPE\n    ENTERPRISE enterprises\n    ::= 1\n"
                + "newTrap NOTIFICATION-TYPE\n    STATUS current\n    ::= { trapObjects 9 }\n"
                + "trapObjects OBJECT IDENTIFIER ::= { enterprises 99997 }\nEND\n");
        // One SMIv1 TRAP-TYPE and one NOTIFICATION-TYPE whose parent is declared later must both
        // be counted.
        assertEquals(2, MibParser.loadMib(f.getPath()).getTraps().size());

        MibTreeNode root = MibParser.loadMib("src/test/resources/mibs/FENBETIX-LAMP-MIB.txt").getRoot();
        assertTrue(root.searchIgnoreCase("lampState").isTableLeafNode());
    }

    private static MibTokenizer tokenizer(String text) {
        // -- starts a comment that runs to the end of the line, and each of { } ; becomes a token
        // of its own.
        MibTokenizer t = new MibTokenizer(new BufferedReader(new StringReader(text)));
        t.setLineCommentString("--");
        t.setTokenChars("{};");
        return t;
    }

    @Test(timeout = 20000)
    public void tokenizerSectionsCommentsAndDelimiters() throws Exception {
        // The comment holds a non-ASCII character, so this checks that the whole comment line is
        // skipped.
        MibTokenizer t = tokenizer("-- caf\u00e9\na{b c}{d");
        assertEquals("a", t.getNextToken());
        // the '{' that ended "a" is still pending
        assertEquals("{b c}", t.getSection('{', '}'));
        // The second section has no closing brace, so null comes back rather than a partial
        // section; the timeout catches a loop at end of input.
        assertNull(t.getSection('{', '}'));

        t = tokenizer("x;y");
        // Once the default token characters are restored, ';' no longer splits, so the whole text
        // is one token.
        t.restoreTokenChars();
        assertEquals("x;y", t.getNextToken());
    }
}
