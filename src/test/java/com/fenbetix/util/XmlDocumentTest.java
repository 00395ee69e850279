/*
 * Covers three XML helpers. XmlDocumentBuilder grows a tree of elements from a current position
 * that goDown and goUp move. XmlDocumentHelper's static methods find elements, text and attributes
 * in a DOM and convert between strings and documents. XmlDocumentLoader parses streams and files.
 * The shared XML constant mixes elements, a comment and trailing text, so each helper has to skip
 * nodes that are not elements.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenbetix.protocol.snmp.NameValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlDocumentTest
{
    /**
     * a has five child nodes: b, the comment, the second b, c and the text "tail"; three of them
     * are elements.
     */
    private static final String XML =
        "<a><b id='1'>one</b><!-- note --><b id='2'/><c><d>deep</d></c>tail</a>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void builderBuildsAndSerializes() throws Exception
    {
        XmlDocumentBuilder b = new XmlDocumentBuilder();
        // This gives <config version="1">; goDown makes the node just added the current one, so
        // the next adds nest inside it.
        b.addChildNode("config", "version", "1");
        b.goDown();
        b.addChildNode("item", "hello");
        ArrayList attrs = new ArrayList();
        attrs.add(new NameValue("k", "v"));
        attrs.add(new NameValue("n", "m"));
        b.addChildNode("entry", attrs, "text");
        b.goDown();
        // The CDATA section goes inside entry after its text, so x<y is kept unescaped.
        b.addChildCDataNode("x<y");
        // Going up past the top leaves no current node, so the next add creates a second top-level
        // element.
        b.goUp(5);                                      // past the top: back at the top level
        assertNull(b.getCurrentNode());
        b.addChildNode("second");

        String first = "<config version=\"1\"><item>hello</item>"
            + "<entry k=\"v\" n=\"m\">text<![CDATA[x<y]]></entry></config>";
        // toString emits both top-level elements and no XML declaration.
        assertEquals(first + "<second/>", b.toString());
        Document doc = b.getDocument();                 // only the first top node is the root
        assertEquals(first, XmlDocumentHelper.convertElementToString(doc.getDocumentElement(), true));
        assertEquals("m", XmlDocumentHelper.getAttributeValueByName("n",
            XmlDocumentHelper.getElementByName("entry", doc)));

        File f = new File(tmp.getRoot(), "out.xml");
        // The file gets exactly the toString text, both top-level elements included.
        b.writeToFile(f.getPath());
        assertEquals(first + "<second/>", FileUtil.readFile(f.getPath()));

        // up from a root that getDocument has attached
        b = new XmlDocumentBuilder();
        b.addChildNode("root");
        b.goDown();
        // getDocument attaches the root to a Document; goUp from the root must still end at no
        // current node rather than at the Document itself.
        b.getDocument();
        b.goUp();
        assertNull(b.getCurrentNode());
    }

    @Test
    public void helperNavigatesDocument() throws Exception
    {
        XmlDocumentHelper h = new XmlDocumentHelper(XML);
        Element root = h.getRoot();
        assertEquals("a", root.getTagName());
        // The comment and the "tail" text are not counted.
        assertEquals(3, XmlDocumentHelper.getChildElements(root).size());

        Element b1 = XmlDocumentHelper.getFirstChildElement(root);
        Element b2 = XmlDocumentHelper.getNextSiblingElement(b1);   // past the comment
        assertEquals("2", XmlDocumentHelper.getAttributeValueByName("id", b2));
        assertSame(b2, XmlDocumentHelper.getLastChildElement("b", root));
        assertSame(b1, XmlDocumentHelper.getFirstChildElement(root, "b"));
        assertEquals("c", XmlDocumentHelper.getLastChildElement(root).getTagName());
        assertSame(b2, XmlDocumentHelper.getNextSiblingElement("b", b1));
        // The only sibling after b2 is c, so a search for another b finds nothing.
        assertNull(XmlDocumentHelper.getNextSiblingElement("b", b2));
        assertEquals(2, XmlDocumentHelper.getElementsByName("b", root).getLength());

        assertEquals("deep", XmlDocumentHelper.getTextNode("d", root));
        // Without a name, the text comes from a's first child element, b, not from a's own
        // trailing text.
        assertEquals("one", XmlDocumentHelper.getTextNode(root));
        // A missing element gives an empty string, while a missing attribute on the next line
        // gives null.
        assertEquals("", XmlDocumentHelper.getTextNode("none", root));
        assertNull(XmlDocumentHelper.getAttributeValueByName("id", root));
        // Index 4 counts every child node, so the comment occupies index 1.
        assertEquals("tail", XmlDocumentHelper.getChildNodeByIndex(root, 4).getNodeValue());

        // a node of another document replaces a placeholder in this one
        Document other = XmlDocumentHelper.convertStringToDocument("<x><y>new</y></x>");
        Element y = XmlDocumentHelper.getElementByName("y", other);
        // y is owned by the other document, yet it takes b2's place here while the comment and the
        // other siblings stay as they were.
        XmlDocumentHelper.replaceNode(y, b2);
        assertEquals("<a><b id=\"1\">one</b><!-- note --><y>new</y><c><d>deep</d></c>tail</a>",
            XmlDocumentHelper.convertElementToString(h.getRoot(), true));
        assertEquals("<x/>", XmlDocumentHelper.convertElementToString(
            XmlDocumentHelper.getRoot(XmlDocumentHelper.convertStringToDocument("<x/>")), true));

        h.setXmlString("<z>1</z>");
        assertEquals("z", h.getRoot().getTagName());
        // toString may start with a declaration, so the comparison starts at <z>.
        assertEquals("<z>1</z>", h.toString().substring(h.toString().indexOf("<z>")));
    }

    @Test
    public void loaderReadsStreamsAndFiles() throws Exception
    {
        XmlDocumentLoader loader = new XmlDocumentLoader(false);
        loader.load(new ByteArrayInputStream(XML.getBytes("UTF-8")));
        assertEquals("a", loader.getRoot().getTagName());

        File f = tmp.newFile("in.xml");
        FileUtil.writeFile(f.getPath(), XML);
        // getTextNode also accepts a whole Document as its starting point.
        Document doc = XmlDocumentLoader.load(f.getPath(), false);     // a system identifier
        assertEquals("deep", XmlDocumentHelper.getTextNode("d", doc));
        try
        {
            // The mismatched end tag must make load throw SAXException rather than return a
            // partial tree.
            loader.load(new ByteArrayInputStream("<a><b></a>".getBytes("UTF-8")));
            throw new AssertionError("malformed XML parsed");
        }
        catch (SAXException expected)
        {
        }
    }
}
