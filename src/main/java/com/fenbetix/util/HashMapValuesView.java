/*
 * Presents the values of a ChainedHashMap as a live collection. contains scans values through
 * containsValue, and clear empties the whole map. There is no remove override, so
 * AbstractCollection removes through the value iterator.
 */
package com.fenbetix.util;

import java.util.AbstractCollection;
import java.util.Iterator;

class HashMapValuesView extends AbstractCollection
{
    /*----------------------------------------------------------------------*\
    |*							Fields									*|
    \*----------------------------------------------------------------------*/
    
    private final ChainedHashMap map;
    
    
    /*----------------------------------------------------------------------*\
    |*							Ctor									*|
    \*----------------------------------------------------------------------*/
    
    private HashMapValuesView(ChainedHashMap map)
    {
        this.map = map;
    }

    HashMapValuesView(ChainedHashMap map, ChainedHashMapAccess marker)
    {
        // The marker is never read; its type only makes this the constructor that package code
        // reaches.
        this(map);
    }


    /*----------------------------------------------------------------------*\
    |*						Collection Methods							*|
    \*----------------------------------------------------------------------*/

    public Iterator iterator()
    {
        return map.newValueIterator();
    }

    public int size()
    {
        return map.count;
    }

    public boolean contains(Object v)
    {
        return map.containsValue(v);
    }

    public void clear()
    {
        map.clear();
    }
}
