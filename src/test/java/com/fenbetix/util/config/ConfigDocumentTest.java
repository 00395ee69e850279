/*
 * Checks ConfigDocument, which loads an XML config file, lets callers find, edit, add and remove
 * named elements, and saves it back. The expected text pins the saved format. It has a UTF-8
 * declaration, keeps comments inside the root, drops the comment before the root, and puts each
 * attribute on its own tab-indented line. A document read from a Reader has no file, so save
 * returns false.
 */
package com.fenbetix.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetix.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigDocumentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String XML = "<?xml version=\"1.0\"?>\n<!-- before root -->\n<config>\n  <!-- first -->\n"
            + "  <trapd port=\"162\" host=\"a\"/>\n  <trapd port=\"1162\"/>\n  <empty/>\n</config>\n";

    /**
     * The output is decoded with the default charset, which matches the PrintStream's encoding.
     */
    static String print(ConfigDocument doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.print(new PrintStream(out));
        return out.toString();
    }

    @Test
    public void loadEditSaveKeepsCommentsAndOrder() throws Exception {
        File file = tmp.newFile("c.xml");
        FileUtil.writeFile(file.getPath(), XML);
        ConfigDocument doc = new ConfigDocument(file.getPath());
        // getElementByName returns the first match; getElementsByName returns all matches in
        // document order.
        assertEquals("162", doc.getElementByName("trapd").getValue("port"));
        assertEquals("1162", doc.getElementsByName("trapd")[1].getValue("port"));
        assertNull(doc.getElementByName("none"));
        assertEquals(0, doc.getElementsByName("none").length);
        // Only the first trapd changes; the second keeps 1162 in the expected text.
        assertTrue(doc.setAttributeValue("trapd", "port", "2162"));
        assertFalse(doc.setAttributeValue("none", "port", "1"));
        // The new element is appended after the existing children.
        doc.addElement("added", Collections.singletonMap("k", "v"));
        assertTrue(doc.save());

        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n<!-- first -->\n"
                + "<trapd\n\tport=\"2162\"\n\thost=\"a\"\n/>\n<trapd\n\tport=\"1162\"\n/>\n<empty/>\n"
                + "<added\n\tk=\"v\"\n/>\n</config>\n";
        assertEquals(expected, FileUtil.readFile(file.getPath()));
        // Printing a reloaded document gives the file's text exactly, so a save followed by a load
        // leaves the format unchanged.
        assertEquals(expected, print(new ConfigDocument(file.getPath())));
        assertFalse(new ConfigDocument(new StringReader(XML)).save());
    }

    @Test
    public void removedNameIsGoneAndSavedValuesReadBack() throws Exception {
        File file = tmp.newFile("r.xml");
        FileUtil.writeFile(file.getPath(), XML);
        ConfigDocument doc = new ConfigDocument(file.getPath());
        assertTrue(doc.removeElement("empty", Collections.emptyMap()));
        assertNull(doc.getElementByName("empty"));
        assertFalse(doc.setAttributeValue("empty", "k", "v"));
        doc.addElement("added", Collections.singletonMap("k", "a\"b<c>&d"));
        assertTrue(doc.save());
        assertEquals("a\"b<c>&d", new ConfigDocument(file.getPath()).getAttributeValue("added", "k"));
    }

    @Test
    public void mainPrintsTheFileWithAnAddedElement() throws Exception {
        File file = tmp.newFile("m.xml");
        FileUtil.writeFile(file.getPath(), XML);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            // main is given only the file path; the captured output shows the loaded document with
            // an element added.
            ConfigDocument.main(new String[] {file.getPath()});
        } finally {
            System.setOut(stdout);
        }
        String text = out.toString();
        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n<!-- first -->\n"));
        // trapdNew is appended last, after empty, with its attributes in the order 3, 2, 1.
        assertTrue(text, text.endsWith("<empty/>\n<trapdNew\n\t3=\"c\"\n\t2=\"b\"\n\t1=\"a\"\n/>\n</config>\n"));
    }
}
