/*
 * Presents the keys of a ChainedHashMap as a live set. Removing a key or clearing the set removes
 * whole mappings from the map, and size reads the map's count field.
 */
package com.fenbetix.util;

import java.util.AbstractSet;
import java.util.Iterator;

class HashMapKeySetView extends AbstractSet
{
    /*----------------------------------------------------------------------*\
    |*							Fields									*|
    \*----------------------------------------------------------------------*/
    
    private final ChainedHashMap map;
    
    
    /*----------------------------------------------------------------------*\
    |*							Ctor									*|
    \*----------------------------------------------------------------------*/
    
    private HashMapKeySetView(ChainedHashMap map)
    {
        this.map = map;
    }

    HashMapKeySetView(ChainedHashMap map, ChainedHashMapAccess marker)
    {
        // The marker is never read; its type only makes this the constructor that package code
        // reaches.
        this(map);
    }


    /*----------------------------------------------------------------------*\
    |*						Set Methods							*|
    \*----------------------------------------------------------------------*/

    public Iterator iterator()
    {
        return map.newKeyIterator();
    }

    public int size()
    {
        return map.count;
    }

    public boolean contains(Object v)
    {
        return map.containsKey(v);
    }

    public boolean remove(Object v)
    {
        // A non-null result from removeEntryForKey means a mapping existed, which becomes the true
        // return.
        return map.removeEntryForKey(v) != null;
    }

    public void clear()
    {
        map.clear();
    }

}
