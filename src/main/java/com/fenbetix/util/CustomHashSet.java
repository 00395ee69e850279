package com.fenbetix.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements the <tt>Set</tt> interface, backed by a hash table
 * (a <tt>ChainedHashMap</tt> instance). Every element is stored as a key
 * of the backing map.<p>
 *
 * <b>Note that this implementation is not synchronized.</b>
 * If multiple threads access a set concurrently, and at least one of
 * the threads modifies the set, it <i>must</i> be synchronized
 * externally.
 *
 * @see	   Collection
 * @see	   Set
 * @see	   ChainedHashMap
 *
 */
public class CustomHashSet
    extends AbstractSet
    implements Set, Cloneable, Serializable
{

    /**
     * This constructor constructs a new, empty set backed by a
     * <tt>ChainedHashMap</tt> with its default settings.
     */
    public CustomHashSet()
    {
        map = new ChainedHashMap();
    }

    /**
     * Constructs a new set containing the elements in the specified
     * collection.  The backing map is created with an initial capacity
     * sufficient to contain the elements in the specified collection
     * at a load factor of 0.75, and at least 16.
     *
     * @param c the collection whose elements are to be placed into this set
     * @throws NullPointerException if the specified collection is null
     */
    public CustomHashSet(Collection c)
    {
        // Example: 30 elements give 30 / 0.75 + 1 = 41; 6 elements give 9, so the floor of 16
        // applies.
        map = new ChainedHashMap(Math.max((int)(c.size() / .75f) + 1, 16));
        addAll(c);
    }

    /**
     * Constructs a new, empty set; the backing map has
     * the specified initial capacity and the specified load factor.
     *
     * @param initialCapacity the initial capacity of the hash map
     * @param loadFactor      the load factor of the hash map
     */
    public CustomHashSet(int initialCapacity, float loadFactor)
    {
        map = new ChainedHashMap(initialCapacity, loadFactor);
    }

    /**
     * Constructs a new, empty set; the backing map has
     * the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the CustomHashSet
     */
    public CustomHashSet(int initialCapacity)
    {
        map = new ChainedHashMap(initialCapacity);
    }

    /**
       Specialized to create a set with a backing EntryTable
     */
    CustomHashSet(int initialCapacity, float loadFactor, boolean dummy)
    {
        // The boolean only gives a separate signature; its value is unused. This is the one path
        // that builds an EntryTable.
        map = new EntryTable(initialCapacity, loadFactor);
    }

    /**
     * Returns an iterator over the elements in this set.
     *
     * @return an iterator over the elements in this set
     */
    public Iterator iterator()
    {
        return map.keySet().iterator();
    }

    /**
     * Returns the number of elements in this set (its cardinality).
     *
     * @return the number of elements in this set (its cardinality)
     */
    public int size()
    {
        return map.size();
    }

    /**
     * Returns <tt>true</tt> if this set contains no elements.
     *
     * @return <tt>true</tt> if this set contains no elements
     */
    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified element.
     *
     * @param o element whose presence in this set is to be tested
     * @return <tt>true</tt> if this set contains the specified element
     */
    public boolean contains(Object o)
    {
        return map.containsKey(o);
    }

    /**
     * Adds the specified element to this set if it is not already present.
     *
     * @param o element to be added to this set
     * @return <tt>true</tt> if this set did not already contain the specified
     *			element
     */
    public boolean add(Object o)
    {
        // Every key maps to PRESENT, so a null result means the element was new.
        return map.put(o, PRESENT) == null;
    }

    /**
     * Removes the specified element from this set if it is present.
     *
     * @param o object to be removed from this set, if present
     * @return <tt>true</tt> if the set contained the specified element
     */
    public boolean remove(Object o)
    {
        // True only if the element was present, since every stored value is PRESENT.
        return (map.remove(o) == PRESENT);
    }

    /**
     * Removes all of the elements from this set.
     */
    public void clear()
    {
        map.clear();
    }

    /**
     * Returns a shallow copy of this <tt>CustomHashSet</tt> instance: the elements
     * themselves are not cloned.
     *
     * @return a shallow copy of this set
     */
    public Object clone()
    {
        try
        {
            CustomHashSet newSet = (CustomHashSet)super.clone();
            // The copy gets its own map, so adding to one set does not change the other.
            newSet.map = (ChainedHashMap)map.clone();	// shallow copy backing map
            return newSet;
        } catch (CloneNotSupportedException e)
        {
            // Cannot happen, because this class implements Cloneable.
            throw new InternalError();
        }
    }

    /*----------------------------------------------------------------------*\
    |*							Private Fields							*|
    \*----------------------------------------------------------------------*/

    private transient ChainedHashMap map;


    /**
     * A single shared placeholder value, so remove can compare by identity.
     */
    private static final Object PRESENT = new Object();

    /**
     * Changing this makes earlier serialized sets unreadable.
     */
    static final long serialVersionUID = -5024744406713321676L;

    /*----------------------------------------------------------------------*\
    |*							Serialization							*|
    \*----------------------------------------------------------------------*/

    /**
     * Save the state of this <tt>CustomHashSet</tt> instance to a stream (that is,
     * serialize this set).
     *
     * @serialData The capacity of the backing map (int),
     *			   the load factor (float),
     *			   the size (int),
     *			   the elements (Objects)
     */
    private synchronized void writeObject(ObjectOutputStream s)
        throws IOException
    {
        // Write out any hidden serialization magic
        s.defaultWriteObject();

        // Write out capacity, load factor, and size
        s.writeInt(map.capacity());
        // The field order here must match the reads in readObject.
        s.writeFloat(map.loadFactor());
        s.writeInt(map.size());

        // Write out all elements in the proper order.
        for (Iterator i = map.keySet().iterator(); i.hasNext();)
            s.writeObject(i.next());
    }

    /**
     * Reconstitute the <tt>CustomHashSet</tt> instance from a stream (that is,
     * deserialize it).
     */
    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        // Read in any hidden serialization magic
        s.defaultReadObject();

        // Read in capacity, load factor, and size
        int capacity = s.readInt();
        float loadFactor = s.readFloat();

        // A LinkedCustomHashSet gets an EntryTable again, matching its constructors. A subclass
        // with another backing map needs its own case here.
        this.map = this instanceof LinkedCustomHashSet ?
            new EntryTable(capacity, loadFactor) :
            new ChainedHashMap(capacity, loadFactor);

        int size = s.readInt();

        // Read in all elements in the proper order.
        for (int i = 0; i < size; i++)
        {
            Object elem = s.readObject();
            // Elements are hashed again as they are read, so bucket positions from the writing
            // side are not relied on.
            map.put(elem, PRESENT);
        }
    }
}
