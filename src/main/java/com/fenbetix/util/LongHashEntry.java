/*
 * Bucket-chain node for LongHashTable holding a long key, its data and the next node.
 */
package com.fenbetix.util;

class LongHashEntry 
{ 
	public long key; 
	public Object data; 
	public LongHashEntry next;

	LongHashEntry( LongHashTable table, long key, Object data, LongHashEntry next ) 
	{
		this.table = table;
		this.key = key;
		this.data = data;
		this.next = next;
	}
	
	private final LongHashTable table;
}
