/*
 * Wraps a DOM Document that is parsed from a stream or string or supplied directly, and adds
 * static helpers to serialize, search and edit DOM trees. Parsing goes through XmlDocumentLoader,
 * which the instance keeps alongside the resulting document so that getRoot can ask it for the
 * root element. The static methods keep no state. The serializers write through Xerces
 * XMLSerializer, and the search helpers walk children, siblings or descendants and return the
 * first matching element or text node, or null.
 */
package com.fenbetix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeImpl;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XmlDocumentHelper
{
   /**
    * Set together with loader by every public constructor and by setXmlString; write dereferences
    * it without a null check.
    */
   private Document document = null;
   private XmlDocumentLoader loader = null;

   private XmlDocumentHelper()
   {

   }

   public XmlDocumentHelper(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException
   {
      loadStream(inputStream);
   }

   public XmlDocumentHelper(String stringDoc) throws IOException, ParserConfigurationException, SAXException
   {
      loadReader(new StringReader(stringDoc));
   }

   /**
    * Wraps an existing document without parsing, and gives the loader the same document so that
    * getRoot still has a source.
    */
   public XmlDocumentHelper(Document doc)
   {
      document = doc;
      loader = new XmlDocumentLoader();
      loader.setDocument(doc);
   }

   private void loadStream(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException
   {
      // A fresh loader is created on each load, replacing any earlier one, so the document and the
      // loader come from the same parse.
      loader = new XmlDocumentLoader(true);
      document = loader.load(inputStream);
   }

   private void loadReader(Reader reader) throws IOException, ParserConfigurationException, SAXException
   {
      loader = new XmlDocumentLoader(true);
      document = loader.load(reader);
   }

   public Document getDocument()
   {
      return document;
   }

   public String toString()
   {
      return convertDocumentToString(document);
   }

   /**
    * Null yields an empty string, as does an IOException from the writer. Only the document
    * element is serialized, so top-level comments or processing instructions outside it are left
    * out.
    */
   public static String convertDocumentToString(Document d)
   {
      if (d == null)
      {
         return "";
      }

      StringWriter w = new StringWriter();
      BaseMarkupSerializer serializer = new XMLSerializer(w, null);
      try
      {
         serializer.serialize(d.getDocumentElement());
         return w.toString();
      }
      catch (IOException e)
      {
         return "";
      }
   }

   /**
    * Reparses the helper from a string, replacing the document and loader that getDocument and
    * getRoot return.
    */
   public void setXmlString(String xmlStr) throws IOException, ParserConfigurationException, SAXException
   {
      StringReader sr = null;
      sr = new StringReader(xmlStr);
      loader = null;
      loadReader(sr);
   }

   public void write(OutputStream outs) throws IOException
   {
      BaseMarkupSerializer serializer = new XMLSerializer(outs, null);
      serializer.serialize(document.getDocumentElement());
   }

   /**
    * Delegates to the loader rather than reading the document field; both were set by the same
    * parse or constructor.
    */
   public Element getRoot()
   {
      return loader.getRoot();
   }

   public static Document newDocumentInstance()
   {
      return new DocumentImpl();
   }

   public static void write(Document doc, OutputStream outs) throws IOException
   {

      BaseMarkupSerializer serializer = new XMLSerializer(outs, null);
      serializer.serialize(doc.getDocumentElement());
   }

   public static boolean isXMLName(String name)
   {
      return CoreDocumentImpl.isXMLName(name);
   }

   public static Element getRoot(Document doc)
   {
      if (doc == null)
      {
         return null;
      }
      return doc.getDocumentElement();
   }

   /**
    * Unlike convertDocumentToString, this serializes any element subtree with an explicit format
    * whose only setting decides whether the XML declaration is written. Null or an IOException
    * gives an empty string.
    */
   public static String convertElementToString(Element rootElement, boolean omitXmlDeclaration)
   {
      if (rootElement == null)
      {
         return "";
      }

      OutputFormat of = new OutputFormat();
      StringWriter w = new StringWriter();
      of.setOmitXMLDeclaration(omitXmlDeclaration);
      try
      {
         BaseMarkupSerializer serializer = new XMLSerializer(w, of);
         serializer.serialize(rootElement);
         return w.toString();
      }
      catch (IOException e)
      {
         return "";
      }
   }

   /**
    * A null string returns null instead of throwing, while parse errors propagate as the declared
    * exceptions.
    */
   public static Document convertStringToDocument(String xmlStr) throws IOException,
           ParserConfigurationException, SAXException
   {
      if (xmlStr == null)
      {
         return null;
      }

      return XmlDocumentLoader.load(new StringReader(xmlStr), true);
   }

   /**
    * Searches pre-order and depth-first: the node itself is tested before its children, and each
    * element child's whole subtree is searched before the next child. So for
    * <a><b><c/></b><c/></a> the c inside b is returned. Only element names are compared, exactly
    * and case-sensitively.
    */
   public static Element getElementByName(String elementName, Node node)
   {
      if (null == node)
         return null;
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
         String name = node.getNodeName();
         if (name.equals(elementName))
            return (Element) node;
      }

      NodeList list = node.getChildNodes();
      int childNodes = list.getLength();

	  // both branches walk the children the same way
	  if (AbstractMapBase.branchFlag == 0)
		for (int i = 0; i < childNodes; i++)
		{
	      Node n = list.item(i);
	      if (n != null)
	      {
	         if (n.getNodeType() == Node.ELEMENT_NODE)
	         {
	            // Recursion only enters element children, since text and comment nodes cannot
	            // contain elements.
	            Element eRet = getElementByName(elementName, n);
	            if (eRet != null)
	               return eRet;
	         }
	      }
	   }
	   else
		   for (int i = 0; i < childNodes; i++)
	   {
		      Node n = list.item(i);
		      if (n == null || n.getNodeType() != Node.ELEMENT_NODE)
		    	  continue;
		      Element eRet = getElementByName(elementName, n);
		      if (eRet != null)
		         return eRet;
	   }

      return null;
   }

   /**
    * Returns all descendants with the tag name in document order, excluding the element itself; a
    * null element gives null, not an empty list.
    */
   public static NodeList getElementsByName(String tagName, Element element)
   {
      if (null == element)
         return null;
      return element.getElementsByTagName(tagName);
   }

   /**
    * Collects only direct children that are Elements, in document order, into a raw ArrayList.
    * Unlike the search helpers, a null parent is not checked and throws NullPointerException.
    */
   public static ArrayList getChildElements(Node parent)
   {
      ArrayList ret = new ArrayList();
      NodeList list = parent.getChildNodes();

      int nodes = list.getLength();
      if (AbstractMapBase.branchFlag == 0)
         for (int i = 0; i < nodes; i++)
		 {
	         Node n = list.item(i);
	         if (n == null)
	            continue;
	         if (n instanceof Element)
	            ret.add(n);
		 }
	   else
		   for (int i = 0; i < nodes; i++)
		 {
		    Node n = list.item(i);
		    if (n == null || !(n instanceof Element))
		    	continue;
		    ret.add(n);
		  }
      return ret;
   }

   /**
    * Any failure gives null. This covers a null node, a node without an attribute map such as a
    * text node, and a missing attribute, where getNamedItem returns null and the dereference
    * throws.
    */
   public static String getAttributeValueByName(String attrName, Node node)
   {
      try
      {
         return node.getAttributes().getNamedItem(attrName).getNodeValue();
      }
      catch (Exception e)
      {
         return null;
      }
   }

   /**
    * Searches the node and its descendants depth-first for the first text node.
    *
    * @param node
    * @return Text node.
    */
   public static Text getFirstTextNode(Node node)
   {
      if (null == node)
         return null;
      // CDATA sections also match here, since CDATASection extends Text in DOM.
      if (node instanceof Text)
         return (Text) node;

      Node n = node.getFirstChild();

      if (AbstractMapBase.branchFlag == 0)
         while (n != null)
		 {
	         Text t = getFirstTextNode(n);
	         if (t != null)
	            return t;
	         n = n.getNextSibling();
		 }
	   else
		   while (n != null)
		 {
		 Text t = getFirstTextNode(n);
		 if (t != null)
		  return t;
		  n = n.getNextSibling();
		  }
      return null;
   }

   /**
    * An empty string is returned when the node is null or nothing below it is text. Only the first
    * text node is read, so for <a>x<b/>y</a> the result is x.
    */
   public static String getTextNode(Node node)
   {
      Node n = getFirstTextNode(node);
      return null == n ? "" : n.getNodeValue();
   }

   /**
    * Get first text node value of the first element with the specified name.
    * If the element has no direct text node, a sub-element's text node value is returned.
    *
    * @param elementName
    * @param node
    * @return the text value of specified element
    */
   public static String getTextNode(String elementName, Node node)
   {
      // If no element matches, getElementByName returns null, which getTextNode turns into an
      // empty string.
      return getTextNode(getElementByName(elementName, node));
   }

   /**
    * Scans only direct children from the first one, skipping text, comment and other non-element
    * nodes; n must not be null.
    */
   public static Element getFirstChildElement(Node n)
   {
      Node t = n.getFirstChild();

      if (AbstractMapBase.branchFlag == 0)
         while (t != null)
		 {
	         if (t.getNodeType() == Node.ELEMENT_NODE)
	            return (Element) t;
	         t = t.getNextSibling();
		 }
	   else
		   while (t != null)
		 {
		  if (t.getNodeType() == Node.ELEMENT_NODE)
		    return (Element) t;
		    t = t.getNextSibling();
		 }
      return null;
   }

   /**
    * When there is only one child element in a Node, this method will return the first element,
    * but not null.
    *
    * @param node
    * @return the last child element of the node. Null is returned when no child element exists.
    * @see <code>getFirstChildElement</code>
    */
   public static Element getLastChildElement(Node node)
   {
      // Walks backward from the last child, so for <p>text<a/><b/>text</p> it returns b.
      Node n = node.getLastChild();

      if (AbstractMapBase.branchFlag == 0)
		  while (n != null)
		{
	         if (n.getNodeType() == Node.ELEMENT_NODE)
	            return (Element) n;
	         n = n.getPreviousSibling();
		}
	   else
		while (n != null)
		{
		if (n.getNodeType() == Node.ELEMENT_NODE)
		return (Element) n;
		n = n.getPreviousSibling();
		}
      return null;
   }

   /**
    * Looks only forward among later siblings and skips non-element nodes; the starting node itself
    * is never returned.
    */
   public static Element getNextSiblingElement(Node n)
   {
      Node t = n.getNextSibling();

      if (AbstractMapBase.branchFlag == 0)
		 while (t != null)
		 {
			if (t.getNodeType() == Node.ELEMENT_NODE)
			return (Element) t;
			t = t.getNextSibling();
		 }
	  else
		 while (t != null)
		 {
			if (t.getNodeType() == Node.ELEMENT_NODE)
			return (Element) t;
			t = t.getNextSibling();
		 }
      return null;
   }

   /**
    * Matches direct children only, by exact getNodeName, which for elements is the qualified name
    * including any prefix. Unlike getElementByName, deeper descendants are not searched.
    */
   public static Element getFirstChildElement(Node node, String elementName)
   {

      Node n = node.getFirstChild();

      if (AbstractMapBase.branchFlag == 0)
	  {
         while (n != null)
		 {
			if (n.getNodeType() == Node.ELEMENT_NODE)
			if (n.getNodeName().equals(elementName))
				return (Element) n;
			n = n.getNextSibling();
		 }
	 }
	 else
	 {
			while (n != null)
			{
			  if (n.getNodeType() == Node.ELEMENT_NODE)
			   if (n.getNodeName().equals(elementName))
			    return (Element) n;
			  n = n.getNextSibling();
			}
	 }
      return null;
   }

   public static Element getFirstChildElement(String elementName, Node node)
   {
      return getFirstChildElement(node, elementName);
   }

   /**
    * When there is only one child element in a Node, this method will return
    * the first element, but not null.
    *
    * @param node
    * @return the last child element of the node. Null is returned when no child element exist.
    * @see <code>getFirstChildElement</code>
    */
   public static Element getLastChildElement(String elementName, Node node)
   {
      // Mirrors getFirstChildElement(node, elementName) but walks backward from the last child, so
      // among several same-named children the last one is returned.
      Node n = node.getLastChild();

      if (AbstractMapBase.branchFlag == 0)
	  {
		 while (n != null)
		 {
			if (n.getNodeType() == Node.ELEMENT_NODE)
			if (n.getNodeName().equals(elementName))
				return (Element) n;
			n = n.getPreviousSibling();
		 }
	 }
	 else
	   while (n != null)
	   {
	    if (n.getNodeType() == Node.ELEMENT_NODE)
	   if (n.getNodeName().equals(elementName))
	   return (Element) n;
	   n = n.getPreviousSibling();
	   }
      return null;
   }

   /**
    * Returns the nearest following sibling element with the given name, passing over differently
    * named elements as well as non-element nodes.
    */
   public static Element getNextSiblingElement(String elementName, Node n)
   {
      Node t = n.getNextSibling();
      if (AbstractMapBase.branchFlag == 0)
	  {
         while (t != null)
		 {
			if (t.getNodeType() == Node.ELEMENT_NODE)
			if (t.getNodeName().equals(elementName))
				return (Element) t;
			t = t.getNextSibling();
		}
      }
      else
      {
			while (t != null)
			{
			 if (t.getNodeType() == Node.ELEMENT_NODE)
			 if (t.getNodeName().equals(elementName))
			  return (Element) t;
			 t = t.getNextSibling();
			}
      }
      return null;
   }

   /**
    * Return a node by specified index, the first node is given index as 0. Not consider node type.
    *
    * @param element The element.
    * @param index   The child node index.
    * @return the child node at the index
    */
   public static Node getChildNodeByIndex(Node element, int index)
   {
      // The cast requires a Xerces NodeImpl, which is itself a NodeList over its children, so
      // other DOM implementations throw ClassCastException. An index past the end gives null, as
      // NodeList specifies.
      return ( (NodeImpl) element).item(index);
   }

   /**
    * Deep-copies node into the placeholder's document and, if the placeholder is attached, swaps
    * the copy into its place. The original node stays where it was, and the copy is returned even
    * when the placeholder had no parent and nothing was replaced.
    */
   public static Node replaceNode(Node node, Node placeholder)
   {
      Node newNode = placeholder.getOwnerDocument().importNode(node, true);
      Node parent = placeholder.getParentNode();
      if (parent != null)
         parent.replaceChild(newNode, placeholder);
      return newNode;
   }
}
