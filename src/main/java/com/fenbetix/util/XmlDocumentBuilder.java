package com.fenbetix.util;

import com.fenbetix.protocol.snmp.NameValue;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
* The purpose of this class is to encapsulate methods for building and formatting XML.
*/
public class XmlDocumentBuilder
    implements Serializable
{

    /**
     * Each builder starts with its own empty document; the Document constructor replaces it. Every
     * element is created from this document.
     */
    private Document document = newDocumentInstance();
    /**
     * Nodes added while there is no current node collect here. They are not in the document until
     * getDocument attaches the first one.
     */
    private ArrayList topNodes = new ArrayList();

    /**
     * Null means the position is the top level, so new nodes go to topNodes.
     */
    private Element currentNode = null;

    public XmlDocumentBuilder(Document doc)
    {
        this.document = doc;
    }

    public XmlDocumentBuilder()
    {
    }

    /**
     * Only the first top node is attached, because a document holds a single root element.
     */
    public Document getDocument()
    {
        // Attaches the first top node if the document has no children yet.
        if (!document.hasChildNodes() && topNodes.size() > 0)
            document.appendChild((Node)topNodes.get(0));

        return document;
    }

    public void setDocument(Document d)
    {
        document = d;
    }

    public ArrayList getTopNodes()
    {
        return topNodes;
    }

    public Element getCurrentNode()
    {
        return currentNode;
    }

    public void setCurrentNode(Element node)
    {
        currentNode = node;
    }

    /**
     * A count of zero or less does nothing. Going past the top leaves the position at the top
     * level.
     */
    public void goUp(int levels)
    {
        for (int i = 0; i < levels; i++) {
            goUp();
        }
    }

    public void goUp()
    {
        if (null == currentNode) return;

        // A top node has no parent, or the document once getDocument has attached it, so going up
        // from it returns to the top level.
        Node parent = currentNode.getParentNode();
        if (!(parent instanceof Element)) {
            currentNode = null;
            return;
        }
        currentNode = (Element)parent;
    }

    /**
     * From the top level this enters the most recently added top node, otherwise the last child of
     * the current node. With no child the position stays.
     */
    public void goDown()
    {
        if (null == currentNode) {
            int size = topNodes.size();
            if (size < 1) {
                System.out.println("Can't go down! There might be something wrong.");
                return;
            }
            currentNode = (Element)topNodes.get(size - 1);
            return;
        }
        Element lastChild = (Element)currentNode.getLastChild();
        if (null == lastChild) return;
        currentNode = lastChild;
    }

    /**
     * Appending never moves the position; callers use goDown to enter the node just added.
     */
    private void appendNode(Node child)
    {
        if (currentNode == null) {
            topNodes.add(child);
            return;
        }

        currentNode.appendChild(child);
    }

    /**
     * Appends the given element at the current position.
     * @param child
     */
    public void addChildNode(Element child)
    {
        appendNode(child);
    }

    /**
     * Appends a new element with the given attribute names and values.
     * @param tag Name of the tag.
     * @param name Attribute names.
     * @param value Attribute values, matching the names by index.
     */
    public Element addChildNode(String tag, String[] name, String[] value)
    {
        Element element = document.createElement(tag);

        for (int i = 0; i < name.length; i++)
            element.setAttribute(name[i], value[i]);
        appendNode(element);
        return element;
    }

    public Element addChildNode(String tag, String name, String value)
    {
        return addChildNode(tag, name, value, true);
    }

    public Element addChildNode(String tag, String nodeName, String nodeValue, boolean isAttr)
    {
        Element e = null;
        //@return A newly created Element node with the specified name (tag name) and value.
        if (isAttr || nodeValue != null) {
            e = createElement(document, tag, nodeName, nodeValue);
        } else {
            //For tag name only.
            e = createElement(document, tag);
        }

        appendNode(e);
        return e;
    }

    public Element addChildNode(String tag, String nodeName, String nodeValue, String text)
    {
        Element e = createElement(document, tag, nodeName, nodeValue, text);
        appendNode(e);
        return e;
    }

    public Element addChildNode(String tag, ArrayList list)
    {
        return addChildNode(tag, list, null);
    }

    /**
     * Add a new node with given ArrayList
     * @param tag Name of the tag.
     * @param list The ArrayList encapsulates the attrs name and value.
     * @param text Text inside the element.
     * @return Newly created element.
     */
    public Element addChildNode(String tag, ArrayList list, String text)
    {
        Element e = createElement(document, tag, list, text);
        appendNode(e);
        return e;
    }

    /**
     * Appends a new empty element.
     * @param tag String
     * @return Element
     */
    public Element addChildNode(String tag)
    {
        Element e = createElement(document, tag);
        appendNode(e);
        return e;
    }


    /**
     * Appends a new element containing the given text.
     * @param tag String
     * @param text String
     * @return Element
     */
    public Element addChildNode(String tag, String text)
    {
        Element e = null;

        e = createElement(document, tag, text);
        appendNode(e);
        return e;
    }

    /**
     * Appends the other builder's top nodes at the current position; the other builder's list
     * still holds them.
     */
    public void addChildNode(XmlDocumentBuilder builder)
    {
        if (builder == null) return;

        ArrayList list = builder.getTopNodes();
        if (list.isEmpty()) return;

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            // When a current node exists, the nodes must come from this builder's document, since
            // DOM appendChild rejects nodes from another document.
            appendNode((Element)it.next());
        }
    }

    public Node addChildCDataNode(String text)
    {
        Node e = document.createCDATASection(text);

        appendNode(e);
        return e;
    }

    /**
     * Looks only at topNodes; nodes already attached to the document are not counted.
     */
    public boolean isEmpty()
    {
        return topNodes.isEmpty();
    }

    /**
     * Nodes already attached to the document stay there.
     */
    public void clear()
    {
        topNodes.clear();
        currentNode = null;
    }

    public String toString()
    {
        return toString(true);
    }

    /**
     * Each top node is serialized separately. With withoutHeader false, every top node gets its
     * own XML declaration.
     */
    public String toString(boolean withoutHeader)
    {
        StringBuffer xmlBuffer = new StringBuffer();
        for (Iterator it = topNodes.iterator(); it.hasNext(); ) {
            xmlBuffer.append(convertElementToString((Element)it.next(), withoutHeader));
        }
        return xmlBuffer.toString();
    }

    /**
     * Convert an element of XML to String format.
     * @param element
     * @return The String format of an element.
     */
    public static String convertElementToString(Element element, boolean withoutHeader)
    {
        if (element == null)
            return "";

        OutputFormat format = new OutputFormat();
        StringWriter strWrite = new StringWriter();
        format.setOmitXMLDeclaration(withoutHeader);
        format.setPreserveSpace(true);
        XMLSerializer serializer = new XMLSerializer(strWrite, format);
        // A write failure gives the same empty string as a null element.
        try {serializer.serialize(element);}
        catch (IOException e) {return "";}

        return strWrite.toString();
    }

    public static Element createElement(Document doc, String tag)
    {
        return createElement(doc, tag, null);
    }

    public static Element createElement(Document document, String tag, String content)
    {
        Element element = document.createElement(tag);

        if (content == null) return element;

        element.appendChild(
            document.createTextNode(content));

        return element;
    }

    /**
     * Each list item must be a NameValue, or the cast throws. A repeated name overwrites the
     * earlier value.
     */
    public static Element createElement(Document document, String tag, ArrayList list, String text)
    {
        Element element = document.createElement(tag);

        if (list != null) {
            Object nv = null;
            String value = null;

            for (int i = 0; i < list.size(); i++) {
                nv = list.get(i);
                value = ((NameValue)nv).getValue();

                element.setAttribute(((NameValue)nv).getName(), value);
            }

        }


        if (text != null)
            element.appendChild(document.createTextNode(text));

        return element;
    }

    public static Element createElement(Document doc, String tag, String nodeName,
                                        String nodeValue, String text)
    {
        Element element = doc.createElement(tag);
        element.setAttribute(nodeName, nodeValue);

        if (text == null) return element;
        element.appendChild(
            doc.createTextNode(text));

        return element;
    }


    public static Element createElement(Document doc, String tag, String nodeName, String nodeValue)
    {
        return createElement(doc, tag, nodeName, nodeValue, null);
    }

    /**
     * Serializes only the document element. The declaration is not suppressed here, unlike
     * toString().
     */
    public static String convertDocToString(Document doc)
    {
        if (doc == null)
            return "";
        StringWriter strWrite = new StringWriter();
        OutputFormat formatter = new OutputFormat();
        formatter.setPreserveSpace(true);
        XMLSerializer serializer = new XMLSerializer(
            strWrite, formatter);
        try {serializer.serialize(doc.getDocumentElement());}
        catch (IOException e) {return "";}

        return strWrite.toString();

    }

    public static Document newDocumentInstance()
    {
        return new DocumentImpl();
    }

    public void writeToFile(String filename) throws IOException
    {
        // Writes toString(), so the file has no XML declaration.
        FileUtil.writeFile(filename, this.toString());
    }

}
