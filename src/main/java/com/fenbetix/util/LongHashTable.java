package com.fenbetix.util;

/**
 * Maps primitive long keys through 256 fixed buckets, each a chain of entries. The table never
 * resizes, so chains grow with count. Access is synchronized in every method except size.
 */
public class LongHashTable
{ 
	public LongHashTable()
	{
		count = 0;
		buckets = new LongHashEntry[BUCKET_COUNT];
	}

	/** 
	 * Add a new entry or update an existing entry in the hashtable.
	 */
	public synchronized void put( long key, Object data )
	{
		int hashIndex = hashIndex(key);
		LongHashEntry bucketStart = buckets[hashIndex];
		if( bucketStart == null )
		{
			// A first entry in an empty bucket starts a chain of one.
			LongHashEntry newEntry = new LongHashEntry( this, key, data, null ); // no next bucket
			buckets[hashIndex] = newEntry;
			count++;
			return;
		}

		// the bucket already holds entries
		LongHashEntry targetEntry = findEntry( key, bucketStart );
		if( targetEntry == null )
		{
			// New keys are pushed onto the head of the chain.
			LongHashEntry newEntry = new LongHashEntry( this, key, data, bucketStart );
			buckets[hashIndex] = newEntry;
			count++;
		}
		else
		{
			// found the entry
			targetEntry.data = data;
		}
	}

	/** 
	 * Get the data from the entry specified by the key.
	 */
	public synchronized Object get( long key )
	{
		int hashIndex = hashIndex(key);
		LongHashEntry bucketStart = buckets[hashIndex];
		if( bucketStart == null )
		{
			// the bucket is empty
			return null;
		}
		else 
		{
			// the first entry in the bucket is the target
			if( bucketStart.key == key )
			{
				return bucketStart.data;
			}
			
			// The target is at least the second entry in the bucket. Walk through the linked list.
			LongHashEntry targetEntry = findEntry( key, bucketStart.next );
			// The head was checked above, so the search starts at its successor.
			return targetEntry == null ? null : targetEntry.data;
		}
	}

	/** 
	 * Remove the entry specified by the key from the hashtable.	
	 * Return the data in the removed entry or return null if not found.
	 */
	public synchronized Object remove( long key )
	{
		int hashIndex = hashIndex(key);
		LongHashEntry bucketStart = buckets[hashIndex];
		if( bucketStart == null )
		{
			return null; // nothing to remove
		}
		
		// the first entry is the target
		if( bucketStart.key == key )
		{
			buckets[hashIndex] = bucketStart.next;
			count--;
			return bucketStart.data;
		}
		
		// The target may be further down. Walk through the linked list.
		LongHashEntry lastEntry = new LongHashEntry( this, 0L, null, bucketStart );

		LongHashEntry targetEntry = findEntryAndPredecessor( key, bucketStart.next, lastEntry );
		if(targetEntry == null)
		{
			return null;
		}
		else
		{
			count--;
			// lastEntry.next is the target's predecessor, so linking it past the target drops the
			// target from the chain.
			lastEntry.next.next = targetEntry.next;
			return targetEntry.data;
		}
	}

	public int size()
	{
		return count;
	}

	/** 
	 * Return all available keys in the hashtable
	 */
	public synchronized long[] keys()
	{
		// The array is sized from count and filled in bucket order, then chain order. This is not
		// insertion order.
		long[] keys = new long[count];
		int i = 0;
		for (int j = 0; j < buckets.length; j++) {
		
			for (LongHashEntry bucket = buckets[j]; bucket != null; bucket = bucket.next) 
			{
				keys[i++] = bucket.key;
			}
		}

		return keys;
	}

	/** 
	 * Clear the hashtable
	 */
	public synchronized void clear()
	{
		 if (count > 0)
		 {
			 count = 0;
			 buckets = new LongHashEntry[BUCKET_COUNT];
		 }
	}

	private final static int BUCKET_COUNT = 256;
	private final static int hashIndex(long key)
	{
		// Keeps the low 8 bits, so the index is always 0..255. For example, 0x1234 maps to 0x34
		// (52), -1 maps to 255, and 0 and 256 share bucket 0.
		return (int)key & (0xFF); // % BUCKET_COUNT
	}

	private int count;
	private LongHashEntry[] buckets;
 
	private LongHashEntry findEntry( final long key, LongHashEntry entry )
	{
		while( true )
		{
			if( entry == null ) 
			{
				return null;
			}

			if( key == entry.key )
			{
				return entry;
			}

			entry = entry.next;
		}
	}

	// Walks the chain; lastEntry.next ends up on the predecessor of the returned entry
	private LongHashEntry findEntryAndPredecessor( final long key, LongHashEntry entry, LongHashEntry lastEntry )
	{
		while( true )
		{
			if( entry == null )
			{
				return null;
			}

			if( key == entry.key )
			{
				return entry;
			}

			lastEntry.next = entry;
			entry = entry.next;
		}
	}
}
