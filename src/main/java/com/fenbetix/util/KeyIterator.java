/*
 * Iterates an EntryTable, returning only each entry's key from nextEntry.
 */
package com.fenbetix.util;

class KeyIterator extends BaseIterator
{
	KeyIterator(EntryTable map) {
		super(map);
		this.map = map;
	}

	public Object next() {
		return nextEntry().getKey();
	}

    private final EntryTable map;
}
