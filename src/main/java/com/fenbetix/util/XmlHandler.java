/*
 * A callback interface for XML parse events: document start and end, element start and end with
 * attributes, text, CDATA and comments. Every method may throw any Exception.
 */
package com.fenbetix.util;

import java.util.Map;

public interface XmlHandler
{
    public void startElement(String name, Map attributes) throws Exception;
    public void endElement(String name) throws Exception;
    
    public void startDocument() throws Exception;
    public void endDocument() throws Exception;
    
    public void text(String text) throws Exception;
    public void cdata(String text) throws Exception;
    public void comment(String text) throws Exception;
}
