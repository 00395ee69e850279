package com.fenbetix.util;

import java.io.Serializable;

/**
 * MutableInt represents a mutable integer value.
 */
public class MutableInt implements Serializable,Comparable
{
    int value;
    
    /**
     * Creates a new MutableInt object with value 0.
     */
    public MutableInt()
    {
        this.value=0;
    }
    
    /**
     * Creates a new MutableInt object with the specified integer value.
     */
    public MutableInt(int value)
    {
        this.value=value;
    }
    
    /**
     * Sets the value to the specified one.
     */
    public void setValue(int value)
    {
        this.value=value;
    }
    
    /**
     * Returns the value.
     */
    public int getValue()
    {
        return value;
    }

    public int compareTo(Object obj)
    {
        MutableInt n=((MutableInt)obj);
        // Orders by value through the sign of the difference, e.g. 3 against 5 gives -2. A
        // non-MutableInt argument throws ClassCastException.
        return value-n.value;
    }
}
