/*
 * Presents the mappings of a ChainedHashMap as a live set of entries that holds only the map
 * reference, so every call reads or changes the map itself. Iteration, lookup, removal, size and
 * clearing delegate to the map, and add falls back to AbstractSet, which rejects it.
 */
package com.fenbetix.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

class HashMapEntrySetView extends AbstractSet
{
    /*----------------------------------------------------------------------*\
    |*							Fields									*|
    \*----------------------------------------------------------------------*/
    
    private final ChainedHashMap map;
    
    
    /*----------------------------------------------------------------------*\
    |*							Ctor									*|
    \*----------------------------------------------------------------------*/
    
    private HashMapEntrySetView(ChainedHashMap map)
    {
        this.map = map;
    }

    /**
     * The marker argument is never read; its type only selects this constructor, and the work is
     * done by the private one.
     */
    HashMapEntrySetView(ChainedHashMap map, ChainedHashMapAccess marker)
    {
        this(map);
    }


    /*----------------------------------------------------------------------*\
    |*						Set Methods							*|
    \*----------------------------------------------------------------------*/

    public Iterator iterator()
    {
        return map.newEntryIterator();
    }

    public boolean contains(Object v)
    {
        if (!(v instanceof Map.Entry))
            return false;
        
        Map.Entry entry = (Map.Entry)v;
        // The entry is found by key and then compared whole, so a pair with a matching key but a
        // different value is not contained.
        MapEntry me = map.getEntry(entry.getKey());
        return (me != null) && me.equals(entry);
    }

    public boolean remove(Object o)
    {
        return map.removeMapping(o) != null;
    }

    public int size()
    {
        // Reads the map's count field directly instead of calling size().
        return map.count;
    }

    public void clear()
    {
        map.clear();
    }
}
