/*
 * Parses XML through a SAX parser from the standard library and forwards the events to an
 * XmlHandler. Both public parse methods wrap their input in an InputSource and pass it to the
 * private parse, which registers one Adapter as both content handler and lexical handler. The
 * Adapter gathers character data in a shared buffer and hands it over as one text call before the
 * next element, comment, CDATA start or document end. Inside a CDATA section the buffer is kept
 * until endCDATA passes it on as one cdata call. Handler exceptions are wrapped in SAXException to
 * get through the SAX callbacks, and parse unwraps them again.
 */
package com.fenbetix.util;

import java.io.File;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Parses an XML document with SAX and reports its events to an XmlHandler. Each element gets a
 * new mutable Map of its attributes; adjacent character data is reported as one text or cdata
 * call; comments before the root element are not reported.
 */
public class XmlParser
{
    /**
     * The class holds no state, and every entry point is static.
     */
    private XmlParser()
    {
    }

    /**
     * Parses the named file.
     */
    public static void parse(XmlHandler handler, String fileName) throws Exception
    {
        // The file path is turned into a file URI and used as the system id, so the parser opens
        // the file itself and resolves relative references, such as an external DTD, against the
        // file's location.
        parse(handler, new InputSource(new File(fileName).toURI().toString()));
    }

    /**
     * Parses the document read from the reader.
     */
    public static void parse(XmlHandler handler, Reader in) throws Exception
    {
        // The reader is used as the character stream, so an encoding declaration in the document
        // does not change how the text is decoded.
        parse(handler, new InputSource(in));
    }

    private static void parse(XmlHandler handler, InputSource source) throws Exception
    {
        // Each call makes a new factory and parser, so parses running at the same time share no
        // parser state.
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        Adapter adapter = new Adapter(handler);
        // This property makes the parser call comment, startCDATA and endCDATA; without it CDATA
        // content would arrive only through characters, and comments would be dropped.
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", adapter);
        try
        {
            // The same adapter also receives the content events, so both event streams share its
            // buffer and flags.
            parser.parse(source, adapter);
        }
        catch (SAXException e)
        {
            // An exception thrown by the handler is passed on as it was thrown.
            if (e.getException() != null)
            {
                // Only the adapter's own wrapping sets a cause; parse errors from the parser
                // itself carry none and reach the throw below.
                throw e.getException();
            }
            throw e;
        }
    }

    /**
     * Turns the SAX callbacks into XmlHandler calls.
     */
    private static class Adapter extends DefaultHandler2
    {
        private final XmlHandler handler;
        /**
         * SAX may split one run of text over several characters calls, and this buffer joins them
         * until an event flushes it.
         */
        private final StringBuffer chars = new StringBuffer();
        /**
         * While this is true, flushText leaves the buffer alone, so the section's content is kept
         * for endCDATA.
         */
        private boolean inCdata;
        /**
         * The first startElement sets this and nothing clears it, so only comments before the root
         * element are skipped.
         */
        private boolean rootStarted;

        Adapter(XmlHandler handler)
        {
            this.handler = handler;
        }

        public void startDocument() throws SAXException
        {
            try
            {
                handler.startDocument();
            }
            catch (Exception e)
            {
                // SAX callbacks may only throw SAXException, so the handler's exception is wrapped
                // here and unwrapped in parse.
                throw new SAXException(e);
            }
        }

        public void endDocument() throws SAXException
        {
            // Any text still buffered reaches the handler before endDocument.
            flushText();
            try
            {
                handler.endDocument();
            }
            catch (Exception e)
            {
                throw new SAXException(e);
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException
        {
            // Text that precedes the start tag is reported first, so the handler sees events in
            // document order.
            flushText();
            rootStarted = true;
            // LinkedHashMap keeps attributes in the order the parser reports them, and the keys
            // are qualified names with any prefix as written.
            Map attributes = new LinkedHashMap();
            for (int i = 0; i < atts.getLength(); i++)
            {
                attributes.put(atts.getQName(i), atts.getValue(i));
            }
            try
            {
                handler.startElement(qName, attributes);
            }
            catch (Exception e)
            {
                throw new SAXException(e);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            flushText();
            try
            {
                handler.endElement(qName);
            }
            catch (Exception e)
            {
                throw new SAXException(e);
            }
        }

        public void characters(char[] ch, int start, int length)
        {
            // This only buffers; the text is reported when the next event flushes it.
            chars.append(ch, start, length);
        }

        public void startCDATA() throws SAXException
        {
            // Text before the section goes out as ordinary text before inCdata blocks flushing.
            flushText();
            inCdata = true;
        }

        public void endCDATA() throws SAXException
        {
            // startCDATA emptied the buffer, so it now holds only the section's content; an empty
            // section gives cdata an empty string.
            String text = chars.toString();
            chars.setLength(0);
            inCdata = false;
            try
            {
                handler.cdata(text);
            }
            catch (Exception e)
            {
                throw new SAXException(e);
            }
        }

        public void comment(char[] ch, int start, int length) throws SAXException
        {
            // Comments in the prolog are dropped without flushing or touching the buffer.
            if (!rootStarted)
            {
                return;
            }
            flushText();
            try
            {
                handler.comment(new String(ch, start, length));
            }
            catch (Exception e)
            {
                throw new SAXException(e);
            }
        }

        /**
         * Reports the character data gathered since the last event as one text call.
         */
        private void flushText() throws SAXException
        {
            // An empty buffer produces no call, so the handler never gets an empty text event.
            if (inCdata || chars.length() == 0)
            {
                return;
            }
            String text = chars.toString();
            // The buffer is cleared before the handler runs, so text already passed on is not
            // reported again.
            chars.setLength(0);
            try
            {
                handler.text(text);
            }
            catch (Exception e)
            {
                throw new SAXException(e);
            }
        }
    }
}
