package com.fenbetix.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Set;

/**
 * An AbstractMap whose key set and value collection are live views built on its entry set.
 */
abstract class AbstractMapBase extends AbstractMap
{
    static int branchFlag;

    public Set keySet()
    {
        return new MapKeySetView(this);
    }

    public Collection values()
    {
        return new MapValuesView(this);
    }
}
