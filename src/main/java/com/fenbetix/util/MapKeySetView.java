/*
 * Exposes the keys of an AbstractMapBase as a live set that holds only the map reference. Size and
 * membership questions go to the map, and iteration hands this view to a MapKeyIterator. remove
 * and clear are inherited from AbstractCollection, so they work through that iterator's remove,
 * and add is rejected.
 */
package com.fenbetix.util;

import java.util.AbstractSet;
import java.util.Iterator;

/**
The key set backed by an {@link AbstractMapBase}.
 */
class MapKeySetView extends AbstractSet
{
    /*----------------------------------------------------------------------*\
    |*							Fields									*|
    \*----------------------------------------------------------------------*/
    
    private final AbstractMapBase map;
    
    
    /*----------------------------------------------------------------------*\
    |*							Ctor									*|
    \*----------------------------------------------------------------------*/
    
    MapKeySetView(AbstractMapBase map)
    {
        this.map = map;
    }


    /*----------------------------------------------------------------------*\
    |*							Public Methods								*|
    \*----------------------------------------------------------------------*/

    public Iterator iterator()
    {
        return new MapKeyIterator(this);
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
        return map.containsKey(test);
    }


    /*----------------------------------------------------------------------*\
    |*								Package Methods							*|
    \*----------------------------------------------------------------------*/

    static AbstractMapBase getMap(MapKeySetView m)
    {
        // Static and package-level, so other classes in this package can reach a view's backing
        // map without it being part of the set's public methods.
        return m.map;
    }
}
