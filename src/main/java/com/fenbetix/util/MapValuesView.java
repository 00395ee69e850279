/*
 * Exposes the values of an AbstractMapBase as a live collection that holds only the map reference.
 * Size and containsValue questions go to the map, and iteration hands this view to a
 * MapValueIterator. remove and clear are inherited from AbstractCollection, so they work through
 * that iterator's remove, and add is rejected.
 */
package com.fenbetix.util;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * The value collection backed by an {@link AbstractMapBase}.
 */
class MapValuesView extends AbstractCollection
{
    /*----------------------------------------------------------------------*\
    |*							Fields									*|
    \*----------------------------------------------------------------------*/

    private final AbstractMapBase map;


    /*----------------------------------------------------------------------*\
    |*							Ctor									*|
    \*----------------------------------------------------------------------*/

    MapValuesView(AbstractMapBase map)
    {
        this.map = map;
    }


    /*----------------------------------------------------------------------*\
    |*							Public Methods							*|
    \*----------------------------------------------------------------------*/
    
    public Iterator iterator()
    {
        return new MapValueIterator(this);
    }

    /*
     * @see java.util.Collection#size
     */
    public int size()
    {
        return map.size();
    }

    /*
     * @see java.util.Collection#contains(java.lang.Object)
     */
    public boolean contains(Object test)
    {
        return map.containsValue(test);
    }


    /*----------------------------------------------------------------------*\
    |*						Package-level Methods						*|
    \*----------------------------------------------------------------------*/

    static AbstractMapBase getMap(MapValuesView m)
    {
        // Static and package-level, so other classes in this package can reach a view's backing
        // map without exposing it publicly.
        return m.map;
    }
}
