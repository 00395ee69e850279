/*
 * Parses XML into DOM documents with a Xerces DOMParser that is configured freshly for each call.
 * The static load methods build a new parser per input and return its document. The instance load
 * methods pass the stored validating flag, which defaults to true, and keep the result so
 * getDocument and getRoot can return it later.
 */
package com.fenbetix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XmlDocumentLoader {
	private Document document = null;
	private boolean validating = true;
    public static final boolean _USE_GENERIC_FACTORY = false;


	public XmlDocumentLoader() {
	}

	public XmlDocumentLoader(boolean validating) {
		this.validating = validating;
	}

	public Document getDocument() {
		return this.document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}
	public boolean isValidating() {
		return validating;
	}

	/**
	 * Throws NullPointerException if no document has been loaded or set yet.
	 */
	public Element getRoot() throws NullPointerException {
		return document.getDocumentElement();
	}

	private static DOMParser createParser(boolean validating) throws SAXException{
        DOMParser parser = new DOMParser();
		// Deferred node expansion lets the parser create DOM nodes lazily, as they are first
		// visited.
		parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion",true);
		parser.setFeature("http://xml.org/sax/features/validation",validating);
        parser.setFeature("http://xml.org/sax/features/namespaces", true);
        // Namespace processing and schema validation are switched on whatever the validating
        // argument says.
        parser.setFeature("http://apache.org/xml/features/validation/schema", true);
		// Without validation the external DTD is not loaded. (Xerces 1.4.4 cannot switch off
		// external entities: setting those features to false throws SAXNotSupportedException.)
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}

	public static Document load(InputStream is, boolean validating) throws IOException,ParserConfigurationException,SAXException {
		DOMParser parser = createParser(validating);
		parser.parse(new InputSource(is));
		return parser.getDocument();
	}

	public static Document load(Reader reader, boolean validating) throws IOException,ParserConfigurationException,SAXException{
		DOMParser parser = createParser(validating);
		parser.parse(new InputSource(reader));
		return parser.getDocument();
	}

	public static Document load(String xml, boolean validating) throws IOException,ParserConfigurationException,SAXException{
		DOMParser parser = createParser(validating);
		// DOMParser.parse(String) takes its argument as a system identifier, so xml must name
		// where the document is, not contain its text.
		parser.parse(xml);
		return parser.getDocument();
	}



	public Document load(Reader reader) throws IOException,ParserConfigurationException,SAXException{
		// Storing the result replaces any earlier document, so getRoot then refers to this parse.
		document = load(reader,validating);
		return document;
	}
	public Document load(InputStream is) throws IOException,ParserConfigurationException,SAXException{
		document = load(is,validating);
		return document;
	}



}
