/*
 * During a tree traversal, resolves syntax codes for scalar and column nodes and copies augments
 * or index settings from other nodes onto their parent.
 */
package com.fenbetix.util;

class SyntaxResolver implements TraverseListener
{
	MibParseException parseError;

	SyntaxResolver( MibParser tree )
	{
		this.tree = tree;
	}

	public void handleNode(CTreeNode cnode)
	{
		MibTreeNode node = (MibTreeNode)cnode;

		if(node.isScalarNode() || node.isTableColumnNode())
		{
			if(!MibParser.realSyntax)
			{
				return;
			}

			try
			{
				node.realSyntaxType = tree.toSyntaxCode(node.getSyntaxType());
			}
			catch(MibParseException e)
			{
				// The error is kept here for the caller, because this handleNode declares no
				// checked exceptions and must escape with a RuntimeException.
				this.parseError = e;
				throw new RuntimeException("MibParseException occurs");
			}
			return;
		}

		// Augments take precedence, so a node with augments never has its indices copied.
		if(node.getAugments() != null)
		{
			((MibTreeNode)node.getParent()).setAugmentsTable(node.getAugments());
			return;
		}

		if( node.getIndice() != null )
		{
			MibTreeNode row = (MibTreeNode)node.getParent();
			row.setTableIndice( node.getIndice() );
			row.setImplied(node.isImplied());
		}
	}

	private final MibParser tree;
}
