/*
 * Orders MIB tree nodes through MibParser helpers: n1 sorts after n2 when ancestorNamed matches n1
 * against n2's name, and before n2 on the reverse match.
 */
package com.fenbetix.util;

import java.util.Comparator;

class MibNodeComparator implements Comparator
{
	public int compare( Object o1, Object o2 )
	{
		MibTreeNode n1 = (MibTreeNode)o1;
		MibTreeNode n2 = (MibTreeNode)o2;
		Comparable n1Label = n1.getName();
		Comparable n2Label = n2.getName();

		if( MibParser.ancestorNamed(tree,n1,n2Label) ) 
		{
			return 1;
		}
		else if( MibParser.ancestorNamed(tree,n2,n1Label) )
		{
			return -1;
		}
		else 
		{
			// Otherwise the shallower node sorts first; depths 2 and 5 give -3.
			return MibParser.ancestorDepth(tree,n1) - MibParser.ancestorDepth(tree,n2);
		}
	}

	public boolean equals( Object o )
	{		
		return true;
	}

	private final MibParser tree;

	MibNodeComparator( MibParser tree )
	{
		this.tree = tree;
	}
}
