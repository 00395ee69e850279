package com.fenbetix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the entries of an EntryTable in insertion order; subclasses choose what next returns.
 */
abstract class BaseIterator implements Iterator
{
    private final EntryTable table;
    private MapEntry nextEntry;
    private MapEntry lastReturned;

    BaseIterator(EntryTable table)
    {
        this.table = table;
        nextEntry = table.header.after;
    }

    public boolean hasNext()
    {
        return nextEntry != table.header;
    }

    /**
     * Returns the next entry in insertion order.
     */
    MapEntry nextEntry()
    {
        if (nextEntry == table.header)
            throw new NoSuchElementException();
        lastReturned = nextEntry;
        nextEntry = nextEntry.after;
        return lastReturned;
    }

    public void remove()
    {
        if (lastReturned == null)
            throw new IllegalStateException();
        table.removeEntryForKey(lastReturned.key);
        lastReturned = null;
    }
}
