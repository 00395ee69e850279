/*
 * Mutable serializable boolean holder; the no-argument constructor starts it false, and the shared
 * TRUE and FALSE instances remain changeable through setValue.
 */
package com.fenbetix.util;

import java.io.Serializable;

public class BoolValue implements Serializable
{ 
    public static final BoolValue TRUE = new BoolValue(true);
    public static final BoolValue FALSE = new BoolValue(false);

    public BoolValue() {}
    public BoolValue(boolean value) { this.value = value; }

	public void setValue(boolean value) { this.value = value; }
	public boolean getValue() { return value; }

    private boolean value;
}
