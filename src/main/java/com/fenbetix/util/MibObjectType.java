package com.fenbetix.util;

import java.io.Serializable;

/*
 A MibObjectType represents an MIB object type found in an MIB.
 */
public class MibObjectType implements Serializable
{

    protected String _name;
    protected String _type;
    protected Syntax _syntax;
    protected String _status;
    protected String _description;
    protected String _displayHint;

    public String toString()
    {
        // Status, description and display hint are left out.
        return "syntax=" + _syntax + "; name=" + _name + "; type=" + _type;
    }
}
