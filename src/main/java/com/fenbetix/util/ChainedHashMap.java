package com.fenbetix.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A hash map whose buckets are chains of MapEntry. Null keys and values are allowed. The table
 * doubles when count reaches capacity * load factor. Its views are the HashMap*View classes;
 * iteration follows the buckets.
 *
 * <b>Note that this implementation is not synchronized.</b>
 */
class ChainedHashMap extends AbstractMapBase implements Cloneable
{
    /*----------------------------------------------------------------------*\
    |*							Fields									*|
    \*----------------------------------------------------------------------*/

    static final int DEFAULT_CAPACITY = 16;
    static final float DEFAULT_LOAD_FACTOR = 0.75f;

    transient MapEntry[] table;

    /**
     * The number of mappings; the views read it directly.
     */
    transient int count;

    private int threshold;
    private final float loadFactor;


    /*----------------------------------------------------------------------*\
    |*							Ctor									*|
    \*----------------------------------------------------------------------*/

    ChainedHashMap()
    {
        this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    ChainedHashMap(int initialCapacity)
    {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    ChainedHashMap(int initialCapacity, float loadFactor)
    {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
        if (!(loadFactor > 0))
            throw new IllegalArgumentException("Illegal load factor: " + loadFactor);
        this.loadFactor = loadFactor;
        // A capacity of 0 still gets one bucket, so the index computation never divides by 0.
        table = new MapEntry[Math.max(initialCapacity, 1)];
        threshold = (int)(table.length * loadFactor);
        init();
    }


    /*----------------------------------------------------------------------*\
    |*							Map Methods								*|
    \*----------------------------------------------------------------------*/

    public int size()
    {
        return count;
    }

    public boolean isEmpty()
    {
        return count == 0;
    }

    public boolean containsKey(Object key)
    {
        return getEntry(key) != null;
    }

    public boolean containsValue(Object value)
    {
        for (int i = 0; i < table.length; i++)
            for (MapEntry e = table[i]; e != null; e = e.next)
                if (value == null ? e.value == null : value.equals(e.value))
                    return true;
        return false;
    }

    public Object get(Object key)
    {
        MapEntry e = getEntry(key);
        return e == null ? null : e.value;
    }

    /**
     * Maps the key to the value; returns the previous value, or null if the key was new.
     */
    public Object put(Object key, Object value)
    {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        for (MapEntry e = table[i]; e != null; e = e.next)
        {
            if (e.hash == hash && eq(key, e.key))
                return e.setValue(value);
        }
        MapEntry e = new MapEntry(hash, key, value, table[i]);
        table[i] = e;
        linkEntry(e);
        if (++count >= threshold)
            resize(2 * table.length);
        return null;
    }

    public Object remove(Object key)
    {
        MapEntry e = removeEntryForKey(key);
        return e == null ? null : e.value;
    }

    public void clear()
    {
        for (int i = 0; i < table.length; i++)
            table[i] = null;
        count = 0;
    }

    /**
     * Returns a shallow copy: the keys and values themselves are not cloned.
     */
    public Object clone()
    {
        ChainedHashMap result;
        try
        {
            result = (ChainedHashMap)super.clone();
        } catch (CloneNotSupportedException e)
        {
            // Cannot happen, because this class implements Cloneable.
            throw new InternalError();
        }
        result.table = new MapEntry[table.length];
        result.count = 0;
        result.init();
        // Copied in this map's iteration order, so an EntryTable copy keeps insertion order.
        for (Iterator i = newEntryIterator(); i.hasNext();)
        {
            MapEntry e = (MapEntry)i.next();
            result.put(e.key, e.value);
        }
        return result;
    }

    public Set keySet()
    {
        return new HashMapKeySetView(this, null);
    }

    public Collection values()
    {
        return new HashMapValuesView(this, null);
    }

    public Set entrySet()
    {
        return new HashMapEntrySetView(this, null);
    }


    /*----------------------------------------------------------------------*\
    |*							Package Methods							*|
    \*----------------------------------------------------------------------*/

    int capacity()
    {
        return table.length;
    }

    float loadFactor()
    {
        return loadFactor;
    }

    /**
     * Returns the entry of the key, or null if the key is not mapped.
     */
    MapEntry getEntry(Object key)
    {
        int hash = hash(key);
        for (MapEntry e = table[indexFor(hash, table.length)]; e != null; e = e.next)
        {
            if (e.hash == hash && eq(key, e.key))
                return e;
        }
        return null;
    }

    /**
     * Removes and returns the entry of the key, or returns null if the key is not mapped.
     */
    MapEntry removeEntryForKey(Object key)
    {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        MapEntry prev = null;
        for (MapEntry e = table[i]; e != null; prev = e, e = e.next)
        {
            if (e.hash == hash && eq(key, e.key))
            {
                if (prev == null)
                    table[i] = e.next;
                else
                    prev.next = e.next;
                count--;
                unlinkEntry(e);
                return e;
            }
        }
        return null;
    }

    /**
     * Removes the mapping equal to the given Map.Entry (same key and value); returns the removed
     * entry, or null if there was none.
     */
    MapEntry removeMapping(Object o)
    {
        if (!(o instanceof Map.Entry))
            return null;
        MapEntry e = getEntry(((Map.Entry)o).getKey());
        if (e == null || !e.equals(o))
            return null;
        return removeEntryForKey(e.key);
    }

    Iterator newKeyIterator()
    {
        return new HashIterator(KEYS);
    }

    Iterator newValueIterator()
    {
        return new HashIterator(VALUES);
    }

    Iterator newEntryIterator()
    {
        return new HashIterator(ENTRIES);
    }

    /**
     * Called by the constructor and by clone once the table is set; a subclass sets up its own
     * state here.
     */
    void init()
    {
    }

    /**
     * Called when a new entry has been put in the table.
     */
    void linkEntry(MapEntry e)
    {
    }

    /**
     * Called when an entry has been taken out of the table.
     */
    void unlinkEntry(MapEntry e)
    {
    }


    /*----------------------------------------------------------------------*\
    |*							Private Methods							*|
    \*----------------------------------------------------------------------*/

    private static int hash(Object key)
    {
        int h = key == null ? 0 : key.hashCode();
        return h ^ (h >>> 16);
    }

    private static int indexFor(int hash, int length)
    {
        return (hash & 0x7FFFFFFF) % length;
    }

    private static boolean eq(Object a, Object b)
    {
        return a == b || (a != null && a.equals(b));
    }

    private void resize(int newCapacity)
    {
        MapEntry[] newTable = new MapEntry[newCapacity];
        for (int i = 0; i < table.length; i++)
        {
            MapEntry e = table[i];
            while (e != null)
            {
                MapEntry next = e.next;
                int j = indexFor(e.hash, newCapacity);
                e.next = newTable[j];
                newTable[j] = e;
                e = next;
            }
        }
        table = newTable;
        threshold = (int)(newCapacity * loadFactor);
    }

    private static final int KEYS = 0;
    private static final int VALUES = 1;
    private static final int ENTRIES = 2;

    /**
     * Walks the buckets in index order and each chain from its head.
     */
    private class HashIterator implements Iterator
    {
        private final int type;
        private MapEntry next;
        private int index;
        private MapEntry lastReturned;

        HashIterator(int type)
        {
            this.type = type;
            advance();
        }

        public boolean hasNext()
        {
            return next != null;
        }

        public Object next()
        {
            if (next == null)
                throw new NoSuchElementException();
            lastReturned = next;
            next = next.next;
            if (next == null)
                advance();
            return type == KEYS ? lastReturned.key
                : type == VALUES ? lastReturned.value : lastReturned;
        }

        public void remove()
        {
            if (lastReturned == null)
                throw new IllegalStateException();
            removeEntryForKey(lastReturned.key);
            lastReturned = null;
        }

        // Moves next to the head of the next non-empty bucket, or to null at the end.
        private void advance()
        {
            while (next == null && index < table.length)
                next = table[index++];
        }
    }
}
