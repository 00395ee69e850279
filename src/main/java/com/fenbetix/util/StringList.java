package com.fenbetix.util;

import java.util.ArrayList;

/**
 * A growing list of strings.
 */
public class StringList
{
    private final ArrayList list = new ArrayList();

    public void add(String s)
    {
        list.add(s);
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    /**
     * Returns the strings in the order they were added.
     */
    public String[] toArray()
    {
        return (String[])list.toArray(new String[list.size()]);
    }
}
