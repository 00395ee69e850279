/*
 * Iterates an EntryTable, returning each whole entry from nextEntry.
 */
package com.fenbetix.util;

class EntryIterator extends BaseIterator
{
	EntryIterator(EntryTable map) {
		super(map);
		this.map = map;
	}

	public Object next() {
		return nextEntry();
	}

    private final EntryTable map;
}
