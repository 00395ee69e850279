/*
 * Iterates an EntryTable, returning only each entry's value field from nextEntry.
 */
package com.fenbetix.util;

class ValueIterator extends BaseIterator
{
	ValueIterator(EntryTable map) {
		super(map);
		this.map = map;
	}

	public Object next() {
		return nextEntry().value;
	}

    private final EntryTable map;
}
