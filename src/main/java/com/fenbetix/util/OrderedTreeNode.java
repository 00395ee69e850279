package com.fenbetix.util;

/**
   This class represents a node in ordered tree.
*/
public class OrderedTreeNode extends CTreeNode {
	/**
	   Constructor.
	*/
	public OrderedTreeNode(Comparable name) {
		super(name);
	}

	/**
	   Constructor.
	*/
	public OrderedTreeNode(Comparable name, CTreeNode root) {
		super(name, root);
	}

	protected CTreeNode newInstance(Comparable name, CTreeNode root) {
		return new OrderedTreeNode(name, root);
	}

	/**
	 * adds a child to current node. as the tree is ordered, the child is
	 * appended to the appropriate location.
	 * @param name used in new node
	 * @return the new node
	 */
	public CTreeNode addChild(Comparable name) {
		// newInstance passes this tree's root, so the new node shares its lock and lookups.
		CTreeNode newNode = newInstance(name, root);
		addChild(newNode);
		return newNode;
	}

	/**
	 * adds a child to current node. as the tree is ordered, the child is
	 * appended to the appropriate location.
	 */
	public CTreeNode appendChild(CTreeNode child) {
		return addChild(child);
	}

	/*
	 * Inserts the node among the children in sorted order, removing it first
	 * if it is already in this tree.
	 */
	public CTreeNode addChild(CTreeNode node) {
		// Remove this child node from parent firstly.
		if (isInSameTree(node)) {
			// Unlinking first keeps a moved node from staying attached at its old place and from
			// appearing in the sibling snapshot below.
			removeNode(node);
		}
		synchronized (root) {
			Comparable key = node.getRawName();

			if (firstChild == null) {
				return super.appendChild(node);
			} else {
				int j = 0;
				// Snapshot of the current children, sized by the child count. The binary search
				// needs them already sorted, which holds when children are only added through
				// here.
				CTreeNode[] children = new CTreeNode[getChildNodeCount()];
				CTreeNode sibling = firstChild;
				do {
					children[j++] = sibling;
					sibling = sibling.nextSibling;
				}
				while (sibling != null);

				CTreeNode resultNode = (CTreeNode) GeneralUtils.
						binarySearchNextElement(children, key);
				// Null means the new key sorts after every child, so it goes last. Otherwise it
				// goes before the returned child.
				if (resultNode == null) {
					return super.appendChild(node);
				} else {
					return insertBefore(node, resultNode);
				}
			}
		}
	}

	/**
	 * Searches for the node with the given name, starting at this node.
	 */
	public CTreeNode search(Comparable nm) {
		// Assumes OID-like ordering: a node's descendants sort after it and before its next
		// sibling. The walk moves right while the name is greater. When a node has no next
		// sibling, it descends into that node's first child. When the name is smaller, it checks
		// the rightmost node of the previous sibling's subtree and then descends into that
		// previous sibling.
		CTreeNode current = this;
		synchronized (current.getRoot()) {
			while (true) {
				int diff = compareTo(nm, current.getName());

				if (diff > 0)
					if (current.nextSibling != null) {
						current = current.nextSibling;
					} else {
						current = current.firstChild;
						if (current == null) {
							Logger.debug("First childnode is null");
							return null;
						}
					}
				else if (diff < 0) {
					if (current.prevSibling != null) {
						CTreeNode rightMost = CTreeNode.getRightMost(current.prevSibling);
						diff = compareTo(nm, rightMost.getName());
						if (diff > 0) {
							return null;
						}
						else if (diff == 0) {
							return rightMost;
						}
						current = current.prevSibling;
						current = current.firstChild;
						if (current == null) {
							Logger.debug("First childnode is null");
							return null;
						}
					}
					else {
						return null;
					}
				}
				else {
					return current;
				}
			}
		}
	}

	/**
	 * Preorder successor: the first child, else the next sibling, else the next sibling of the
	 * nearest ancestor that has one. Returns null after the last node.
	 */
	public OrderedTreeNode getNext() {
		CTreeNode node = this;
		CTreeNode parent, sibling;
		synchronized (node.getRoot()) {
			if ( (sibling = node.getFirstChild()) != null) {
				return (OrderedTreeNode) sibling;
			}
			sibling = node.getNextSibling();
			if (sibling != null) {
				return (OrderedTreeNode) sibling;
			}

			while (true) {
				parent = node.getParent();
				if (parent == null) {
					return null;
				}
				sibling = parent.getNextSibling();
				if (sibling != null) {
					return (OrderedTreeNode) sibling;
				}
				node = parent;
			}
		}
	}

	/**
	 * Compares two node names.
	 */
	protected int compareTo(Comparable nm1, Comparable nm2) {
		// The ordering used by search. nm1 must not be null.
		return nm1.compareTo(nm2);
	}
}
