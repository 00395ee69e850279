package com.fenbetix.util;

import java.util.Iterator;

/**
 * A ChainedHashMap that keeps its entries in a doubly linked list in insertion order and
 * iterates in that order. Putting an existing key again keeps its place.
 */
class EntryTable extends ChainedHashMap
{
    /**
     * Head of the insertion-order list; header.after is the oldest entry, header.before the
     * newest. Set by init, which the super constructor calls.
     */
    MapEntry header;

    EntryTable(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }

    void init()
    {
        header = new MapEntry(-1, null, null, null);
        header.before = header;
        header.after = header;
    }

    void linkEntry(MapEntry e)
    {
        e.after = header;
        e.before = header.before;
        header.before.after = e;
        header.before = e;
    }

    void unlinkEntry(MapEntry e)
    {
        e.before.after = e.after;
        e.after.before = e.before;
    }

    public void clear()
    {
        super.clear();
        header.before = header;
        header.after = header;
    }

    Iterator newKeyIterator()
    {
        return new KeyIterator(this);
    }

    Iterator newValueIterator()
    {
        return new ValueIterator(this);
    }

    Iterator newEntryIterator()
    {
        return new EntryIterator(this);
    }
}
