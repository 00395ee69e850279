/*
 * A last-in-first-out stack of ints in an array that starts at 16 slots and doubles when full;
 * popping an empty stack throws EmptyStackException.
 */
package com.fenbetix.util;

/**
 * A stack of primitive ints.
 */
public class IntStack
{
    private int[] items = new int[16];
    private int size;

    public void push(int value)
    {
        if (size == items.length)
        {
            // The array starts at 16 slots, so size is at least 16 here and doubling always gives
            // a larger array.
            int[] bigger = new int[size * 2];
            System.arraycopy(items, 0, bigger, 0, size);
            items = bigger;
        }
        items[size++] = value;
    }

    /**
     * Removes and returns the last pushed value.
     */
    public int pop()
    {
        if (size == 0)
        {
            throw new java.util.EmptyStackException();
        }
        return items[--size];
    }

    public void clear()
    {
        // Only resets the count; the array keeps its length and later pushes overwrite the old
        // values.
        size = 0;
    }
}
