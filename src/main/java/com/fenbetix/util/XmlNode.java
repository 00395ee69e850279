/*
 * Holds an element name and its attribute map, storing the given map reference as it is. getValue
 * casts the looked-up attribute value to String, and toString returns only the name.
 */
package com.fenbetix.util;

import java.io.Serializable;
import java.util.Map;

public class XmlNode implements Serializable
{
    String nodeName;
    Map attributes;//String, String
    
    public XmlNode(String name, Map attributes)
    {
        this.nodeName = name;
        this.attributes = attributes;
    }
    
    public String getNodeName()
    {
        return nodeName;
    }
    
    public String getValue(String propertyName)
    {
        return (String)attributes.get(propertyName);
    }
    
    public Map getAttributes()
    {
        return this.attributes;
    }
    
    public String toString()
    {
        return nodeName;
    }
}
