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
        // Orders by value with explicit comparisons, since the difference of two far-apart values
        // can overflow and change sign. A non-MutableInt argument throws ClassCastException.
        return value < n.value ? -1 : (value == n.value) ? 0 : 1;
    }
}
