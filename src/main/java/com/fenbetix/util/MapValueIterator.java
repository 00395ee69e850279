package com.fenbetix.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterates the values of a MapValuesView through the entry set of its map.
 */
class MapValueIterator implements Iterator
{
    private final Iterator entries;

    MapValueIterator(MapValuesView view)
    {
        entries = MapValuesView.getMap(view).entrySet().iterator();
    }

    public boolean hasNext()
    {
        return entries.hasNext();
    }

    public Object next()
    {
        return ((Map.Entry)entries.next()).getValue();
    }

    public void remove()
    {
        entries.remove();
    }
}
