package com.fenbetix.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterates the keys of a MapKeySetView through the entry set of its map.
 */
class MapKeyIterator implements Iterator
{
    private final Iterator entries;

    MapKeyIterator(MapKeySetView view)
    {
        entries = MapKeySetView.getMap(view).entrySet().iterator();
    }

    public boolean hasNext()
    {
        return entries.hasNext();
    }

    public Object next()
    {
        return ((Map.Entry)entries.next()).getKey();
    }

    public void remove()
    {
        entries.remove();
    }
}
