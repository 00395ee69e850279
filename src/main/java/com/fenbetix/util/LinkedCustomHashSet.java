package com.fenbetix.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * <p>A <tt>CustomHashSet</tt> whose backing map is an <tt>EntryTable</tt>
 * instead of a plain <tt>ChainedHashMap</tt>.
 *
 * <p><strong>Note that this implementation is not synchronized.</strong>
 * If multiple threads access the set concurrently, and at least
 * one of the threads modifies the set, it <em>must</em> be synchronized
 * externally.
 *
 */

public class LinkedCustomHashSet extends CustomHashSet
    implements Set, Cloneable, Serializable
{


    /**
     * Constructs a new, empty set with the specified
     * initial capacity and the specified load factor.
     *
     * @param initialCapacity the initial capacity of the set
     * @param loadFactor	  the load factor of the set
     */
    public LinkedCustomHashSet(int initialCapacity, float loadFactor)
    {
        // Every constructor must use the three-argument super constructor, because it is what
        // installs the EntryTable.
        super(initialCapacity, loadFactor, true);
    }

    /**
     * Constructs a new, empty set with the specified
     * initial capacity and the default load factor (0.75).
     *
     * @param initialCapacity the initial capacity of the LinkedCustomHashSet
     */
    public LinkedCustomHashSet(int initialCapacity)
    {
        // Example: new LinkedCustomHashSet(64) gives an EntryTable of capacity 64 and load factor
        // 0.75.
        super(initialCapacity, 0.75f, true);
    }

    /**
     * Constructs a new, empty set with the default initial
     * capacity (16) and load factor (0.75).
     */
    public LinkedCustomHashSet()
    {
        super(16, 0.75f, true);
    }

    /**
     * Constructs a new set with the same elements as the
     * specified collection.  The set is created with an initial
     * capacity of twice the collection's size (at least 11)
     * and the default load factor (0.75).
     *
     * @param c the collection whose elements are to be placed into
     *		   this set
     * @throws NullPointerException if the specified collection is null
     */
    public LinkedCustomHashSet(Collection c)
    {
        // Example: 3 elements give max(6, 11) = 11 and 20 give 40. This sizing differs from
        // CustomHashSet(Collection).
        super(Math.max(2 * c.size(), 11), .75f, true);
        addAll(c);
    }
}
