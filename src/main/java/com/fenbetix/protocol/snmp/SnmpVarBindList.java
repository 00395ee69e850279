package com.fenbetix.protocol.snmp;

import java.io.Serializable;

/**
 * Array-backed list of variable bindings. capacity always equals bindings.length and size counts
 * the slots in use; all access but equals and hashCode is synchronized on the list.
 */
public class SnmpVarBindList implements Serializable
{ 
	SnmpVarBind[] bindings = null;
	int size = 0;
	int capacity = 3;
	int initialCapacity = capacity;
	float growthFactor = 1.5f;
	
    /**
     * Constructs an empty list.
     */
    public SnmpVarBindList() {
	this(3);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     * A capacity of 0 is replaced by 3.
     *
     * @param   initialCapacity   the initial capacity of the list.
     */
    public SnmpVarBindList(int initialCapacity) {
	// Zero is replaced by 3; a negative value makes the array allocation throw
	// NegativeArraySizeException.
	if (initialCapacity == 0)
		initialCapacity = 3;
	this.capacity = initialCapacity;
	this.initialCapacity = initialCapacity;
	this.bindings = new SnmpVarBind[initialCapacity];
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param vb element to be appended to this list.
     */
    public synchronized void add(SnmpVarBind vb) {
		// Grows by a factor of 1.5 with truncation, and by at least one: 3 becomes 4, then 6, then 9.
		if (size==capacity) grow(Math.max(capacity+1, (int)(capacity*growthFactor)));
		bindings[size++] = vb;
		return;
    }
    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     *
     * @throws    IndexOutOfBoundsException if the index is out of range (index
     * 		  &lt; 0 || index &gt;= size()).
     */
    public synchronized SnmpVarBind get(int index) {
    	checkIndex(index);
		return bindings[index];
    }
    /**
     * Replaces the element at the specified position in this list with
     * the specified element.
     *
     * @param index index of element to replace.
     * @param vb element to be stored at the specified position.
     *
     * @throws    IndexOutOfBoundsException if the index is out of range (index
     *		  &lt; 0 || index &gt;= size()).
     */
    public synchronized void set(int index, SnmpVarBind vb) {
    	checkIndex(index);
		bindings[index] = vb;
    }
    
    public synchronized void add(SnmpVarBind[] vbs){
		for (int i=0;i<vbs.length; i++){
	    	add(vbs[i]);
		}
		return;
    }
    /**
     * Increases the capacity of this <tt>SnmpVarBindList</tt> instance, if
     * necessary, to ensure  that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     *
     * @param   minCapacity   the desired minimum capacity.
     */
    public synchronized void ensureCapacity(int minCapacity) {
		if (capacity < minCapacity) {
		    // Grows by half plus one, or straight to minCapacity if that is larger: capacity 3
		    // with minimum 4 becomes 5, with minimum 10 becomes 10.
		    capacity = (capacity * 3)/2 + 1;
		    
		    if (capacity < minCapacity)
		    	capacity = minCapacity;
		
		  	SnmpVarBind[] oldBindings = bindings;
		  	bindings = new SnmpVarBind[capacity];
		    System.arraycopy(oldBindings, 0, bindings, 0, size);
		}
    }

    public synchronized void add(SnmpVarBindList list) {
  	if (list==null) return;
    	// toArray takes a snapshot first, so adding a list to itself doubles it once instead of
    	// looping.
    	add(list.toArray());
	return;
	}


    /**
     * Removes all of the elements from this list.
     */
    public synchronized void clear() {
	// Drops any grown array and returns to the capacity the list was built with.
	capacity = initialCapacity;
  	bindings = new SnmpVarBind[capacity];
	size=0;
    }

    /**
     * Removes all of the elements from this list between index newSize
     * and the end of list.
     */
    public synchronized void clear(int newSize) {
  	// newSize must be an existing index, so at least one element is removed (0 removes them all)
  	// and the current size is refused.
  	checkIndex(newSize);
  	for ( int i = newSize; i < size; i++ )
    	bindings[i] = null;
    	size = newSize;
	return;
    }

    /**
     * Removes the element at the specified position in this list.
     *
     * @return the element that was removed from the list.
     *
     * @throws    IndexOutOfBoundsException if the index is out of range (index
     *		  &lt; 0 || index &gt;= size()).
     */
    public synchronized SnmpVarBind remove(int index) {
		checkIndex(index);

		SnmpVarBind oldValue = bindings[index];
		if(index == size -1 ){
				bindings[index] =null;
				size --;
				return oldValue;
		}
	    // Later elements are shifted one slot left to keep the list contiguous.
	    for ( int i = index; i < size - 1; i++ )
	    	bindings[i] = bindings[i+1];
	    size--;
		return oldValue;
    }
    
    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public synchronized int size() {
	return size;
    }

    /**
     * Tests if this list has no elements.  Returns <tt>true</tt> if this list
     * has no elements.
     *
     * @return  <tt>true</tt> if this list has no elements.
     */
    public synchronized boolean isEmpty() {
	return size == 0;
    }


    public synchronized SnmpVarBind[] toArray() {
		// Returns a new array of exactly size elements; changes to it do not affect the list.
		SnmpVarBind[] vb = new SnmpVarBind[size];
		for (int i=0; i<size; i++)
	    	vb[i]= bindings[i];
			return vb;
    }
    synchronized void grow(int newCapacity) {
		SnmpVarBind[] b = new SnmpVarBind[newCapacity];
		for (int i=0;i<bindings.length;i++){
			b[i]=bindings[i];
		}
		bindings = b;
		capacity = newCapacity;
    }
    

    public boolean equals(Object c){
                if (c==this) return true;
                    if (c == null || !(c instanceof SnmpVarBindList))
                        return false;
                SnmpVarBindList other = (SnmpVarBindList)c;
                if (size != other.size) return false;
        	for (int i=0; i<size; i++){
			if (!bindings[i].equals(other.bindings[i])) return false;
		}
	return true;
    }
    
    public int hashCode(){
	    int hashCode = 1;
	    // Covers the slots in use, as equals does.
	    for (int i=0; i<size; i++) {
			SnmpVarBind e = bindings[i];
			hashCode = 31*hashCode + (e==null ? 0 : e.hashCode());
	    }
	    return hashCode;
		}

	/**
		 * Checks if the given index is in range (0 &lt;= index &lt; size()).
		 * If not, throws an IndexOutOfBoundsException.
		 */
		private void checkIndex(int index) {
		    if (index >= size() || index < 0)
			throw new IndexOutOfBoundsException(
			    "Index: "+index+", Size: "+size());
		}
}
