package com.fenbetix.util;

import java.util.Map;

/**
 * One mapping of a ChainedHashMap. Entries of a bucket are chained through next; an EntryTable
 * also links its entries in insertion order through before and after.
 */
class MapEntry implements Map.Entry
{
    final int hash;
    final Object key;
    Object value;
    MapEntry next;
    MapEntry before;
    MapEntry after;

    MapEntry(int hash, Object key, Object value, MapEntry next)
    {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    public Object setValue(Object newValue)
    {
        Object oldValue = value;
        value = newValue;
        return oldValue;
    }

    /**
     * Equal to any Map.Entry with an equal key and an equal value.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof Map.Entry))
            return false;
        Map.Entry e = (Map.Entry)o;
        Object k = e.getKey();
        Object v = e.getValue();
        return (key == null ? k == null : key.equals(k))
            && (value == null ? v == null : value.equals(v));
    }

    public int hashCode()
    {
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }
}
