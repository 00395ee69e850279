package com.fenbetix.util;

/**
 * A LongHashTable used with int keys: put, get and remove take an int key, which widens to the
 * long key of the table.
 */
public class IntHashMap extends LongHashTable
{
}
