/*
 * Builds a general tree from linked nodes: each node has a parent link, a first-child link, a
 * doubly linked chain of siblings, and a shared reference to its tree's root that also serves as
 * the lock for changes and walks. Appending, inserting and replacing first unlink a node from any
 * old parent, splice it into the sibling chain, then re-point its whole subtree at this tree's
 * root. Removing a child makes it the root of a tree of its own. Equality, ordering and hashing
 * use only the node's name.
 */
package com.fenbetix.util;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This is a generic tree node that can be used for building a general tree.
 * Each node has a name and an arbitrary number of child nodes.
 */
public class CTreeNode implements Serializable, Comparable
{
    /**
     * Every node in one tree holds the same root reference; most structural methods lock on it.
     */
    CTreeNode root;
    CTreeNode parent;

    /**
     * Siblings under one parent form a doubly linked chain; the first child's prevSibling is null.
     */
    CTreeNode nextSibling;
    CTreeNode prevSibling;
    /**
     * The only downward link, so indexing, counting and finding the last child are linear in the
     * number of children.
     */
    CTreeNode firstChild;
    /**
     * The name alone decides equals, compareTo, hashCode and search matches.
     */
    Comparable name;


    public CTreeNode(Comparable name)
    {
        // With no root given, the new node is the root of a one-node tree.
        this(name, null);
    }

    public CTreeNode(Comparable name, CTreeNode root)
    {
        this.name = name;

        if (root == null)
        {
            this.root = this;
        }
        else
        {
            this.root = root;
        }
    }

    /**
     * The copy is a new tree rooted at a copy of this node, even when this node is not a root; the
     * name objects are shared, not cloned.
     */
    public CTreeNode copy()
    {
        synchronized (root)
        {
            CTreeNode rootCopy = newInstance(getName(), null);
            copyChildren(this, rootCopy);
            return rootCopy;
        }
    }

    /**
     * Depth first, appending each child in turn, so sibling order is kept at every level.
     */
    private static void copyChildren(CTreeNode fromNode, CTreeNode toNode)
    {
        CTreeNode fromChild = fromNode.firstChild;
        while (fromChild != null)
        {
            CTreeNode toChild = toNode.appendChild(fromChild.getName());
            copyChildren(fromChild, toChild);
            fromChild = fromChild.nextSibling;
        }
    }

    /**
     * Factory hook: a subclass override makes copy and appendChild(name) build nodes of the
     * subclass.
     */
    CTreeNode newInstance(Comparable name, CTreeNode root)
    {
        return new CTreeNode(name, root);
    }

    public boolean isRoot()
    {
        // Only a tree's root points to itself, as does a node detached by removeChild.
        return root == this;
    }

    public CTreeNode getRoot()
    {
        return root;
    }

    public void setRoot(CTreeNode root)
    {
        this.root = root;
    }

    public Comparable getName()
    {
        return name;
    }

    public void setName(Comparable name)
    {
        this.name = name;
    }


    public boolean isLeaf()
    {
        return firstChild == null;
    }

    public String toString()
    {
        return getName().toString();
    }

    /**
     * Zero-based: for children a, b, c, n = 2 gives c; a negative or too-large n gives null.
     */
    public CTreeNode getChildNode(int n)
    {
        CTreeNode child = firstChild;
        int i = 0;
        while (child != null)
        {
            if (i++ == n)
                return child;
            child = child.nextSibling;
        }
        return null;
    }

    /**
     * Matches by identity, not equals; -1 when the node is not a direct child.
     */
    public int getChildNodeIndex(CTreeNode node)
    {
        CTreeNode child = firstChild;
        int i = 0;
        while (child != null)
        {
            if (child == node)
                return i;
            child = child.nextSibling;
            i++;
        }
        return -1;
    }

    /**
     * Returns a new list, so later changes to the tree do not alter it.
     */
    public ArrayList getChildNodes()
    {
        ArrayList nodes = new ArrayList();
        synchronized (root)
        {
            CTreeNode child = firstChild;
            while (child != null)
            {
                nodes.add(child);
                child = child.nextSibling;
            }
            return nodes;
        }
    }

    public int getChildNodeCount()
    {
        int count = 0;
        CTreeNode child = firstChild;
        while (child != null)
        {
            child = child.nextSibling;
            count++;
        }
        return count;
    }

    public CTreeNode getParent()
    {
        return parent;
    }

    public void setParent(CTreeNode parent)
    {
        this.parent = parent;
    }

    public CTreeNode getNextSibling()
    {
        return nextSibling;
    }

    public CTreeNode getPrevSibling()
    {
        return prevSibling;
    }

    public CTreeNode getFirstChild()
    {
        return firstChild;
    }

    /**
     * Null for a leaf.
     */
    public CTreeNode getLastChild()
    {
        CTreeNode child = firstChild;
        CTreeNode lastChild = child;
        while (child != null)
        {
            lastChild = child;
            child = child.nextSibling;
        }
        return lastChild;
    }

    /**
     * Creates a new node with the specified name and appends it as the last child.
     */
    public CTreeNode appendChild(Comparable name)
    {
        // The node is created with this tree's root, so updateRoot in appendChild(node) has
        // nothing to change.
        CTreeNode node = newInstance(name, root);
        appendChild(node);
        return node;
    }

    public CTreeNode appendChild(CTreeNode child)
    {
        // A node that still has a parent, in this tree or another, is unlinked from its old
        // position first, so it never sits in two places.
        if (child.parent != null)
            removeNode(child);

        synchronized (root)
        {
            if (firstChild == null)
            {
                firstChild = child;
                child.prevSibling = null;
            }
            else
            {
                // Walks to the end of the sibling chain, so each append costs time linear in the
                // number of children.
                CTreeNode tmpChild = firstChild;
                while (tmpChild.nextSibling != null)
                {
                    tmpChild = tmpChild.nextSibling;
                }
                tmpChild.nextSibling = child;
                child.prevSibling = tmpChild;
            }

            child.nextSibling = null;
            // The subtree's root is re-pointed before the parent link is set.
            updateRoot(child);
            child.parent = this;
        }

        return child;
    }


    /**
     * A null refChild appends. If refChild is not a direct child, null is returned, but by then
     * newChild has already left any old parent.
     */
    public CTreeNode insertBefore(CTreeNode newChild, CTreeNode refChild)
    {
        if (newChild.parent != null)
            removeNode(newChild);
        if (refChild == null)
            return appendChild(newChild);
        synchronized (root)
        {
            if (!isChildNode(refChild))
                return null;
            // Splice example: for children a, c, inserting b before c sets a.next = b, c.prev = b,
            // b.prev = a and b.next = c, giving a, b, c.
            CTreeNode prevChild = refChild.prevSibling;
            if (prevChild != null)
            {
                prevChild.nextSibling = newChild;
            }
            else
            {
                firstChild = newChild;
            }
            refChild.prevSibling = newChild;
            newChild.prevSibling = prevChild;
            newChild.nextSibling = refChild;
            updateRoot(newChild);
            newChild.parent = this;
        }
        return newChild;
    }

    /**
     * Checks if the specified node is a direct child node, NOT including indirect subsidiary node.
     */
    public boolean isChildNode(CTreeNode node)
    {
        synchronized (root)
        {
            CTreeNode child = firstChild;

            while (child != null)
            {
                if (child == node)
                    return true;
                child = child.nextSibling;
            }
            return false;
        }
    }


    /**
     * return true if the specified child node has been detached from this node.
     */
    public boolean removeChild(Comparable nodeName)
    {
        CTreeNode child = firstChild;
        while (child != null)
        {
            // Only the first child whose name compares equal is removed.
            if (child.getName().compareTo(nodeName) == 0)
                return removeChild(child);
            child = child.nextSibling;
        }
        return false;
    }

    public boolean removeChild(int n)
    {
        // An out-of-range index yields a null child, so the result is false.
        return removeChild(getChildNode(n));
    }

    public boolean removeChild(CTreeNode child)
    {
        if (child == null)
            return false;

        synchronized (root)
        {
            if (!isChildNode(child))
                return false;

            if (child == firstChild)      // remove the first child
            {
                firstChild = child.nextSibling;
                if (firstChild != null)     // otherwise the node now has no children
                    firstChild.prevSibling = null;
            }
            else if (child.nextSibling != null)
            {
                child.prevSibling.nextSibling = child.nextSibling;
                child.nextSibling.prevSibling = child.prevSibling;
            }
            else
            {
                // The last child: the previous child becomes the new end of the chain.
                child.prevSibling.nextSibling = null;
            }


            clearLinks(child);
        }

        return true;
    }


    /**
     * Remove the specified node from the tree.
     */
    public static boolean removeNode(CTreeNode node)
    {
        if (node.root == null)      // CTreeNode is not on a tree
            return false;

        CTreeNode parent = node.getParent();
        // A node without a parent is a root or has been detached, so there is nothing to remove it
        // from.
        if (parent == null)         // node is root
            return false;

        return parent.removeChild(node);
    }

    /**
     * newNode takes oldNode's place, parent and neighbours. For children a, b, c, replacing b with
     * x sets a.next = x and c.prev = x.
     */
    public CTreeNode replaceChild(CTreeNode oldNode, CTreeNode newNode)
    {
        if (!isChildNode(oldNode))
            return null;

        if (newNode.parent != null)
            removeNode(newNode);

        synchronized (root)
        {
            newNode.prevSibling = oldNode.prevSibling;
            newNode.nextSibling = oldNode.nextSibling;
            newNode.parent = oldNode.parent;
            updateRoot(newNode);

            if (oldNode.nextSibling != null)
                oldNode.nextSibling.prevSibling = newNode;

            if (oldNode.prevSibling != null)
                oldNode.prevSibling.nextSibling = newNode;

            if (firstChild == oldNode)
                firstChild = newNode;
        }

        return newNode;

    }


    /**
     * Compares this node's name with a bare name value.
     */
    public int compareTo(Comparable other)
    {
        return getName().compareTo(other);
    }

    public int compareTo(CTreeNode other)
    {
        return getName().compareTo(other.getName());
    }

    public int compareTo(Object other)
    {
        if (other instanceof CTreeNode)
            return compareTo((CTreeNode) other);
        // Anything that is not a node is cast to Comparable and treated as a name; a
        // non-Comparable argument throws ClassCastException.
        return compareTo((Comparable) other);
    }

    /**
     * Compares nodename. Override the method if you have special requirement.
     */
    public boolean equals(Object other)
    {
        if (other == this)
            return true;

        if (other == null || !(other instanceof CTreeNode))
            return false;

        // Two nodes with equal names are equal whatever their position or children.
        return compareTo((CTreeNode) other) == 0;
    }

    public int hashCode()
    {
        return getName().hashCode();
    }


    //==================  not supported methods ====================//

    public CTreeNode addChild(Comparable name)
    {
        // Always throws; appendChild is the supported way to add children.
        throw new UnsupportedOperationException("Not supported in CTreeNode class");
    }

    public CTreeNode addChild(CTreeNode node)
    {
        throw new UnsupportedOperationException("Not supported in CTreeNode class");
    }

    //=============================================================//

    //=============================================================//
    //
    //                      Helper Methods
    //
    //=============================================================//
    public static CTreeNode getRightMost(CTreeNode tree)
    {
        // Follows last-child links down to the deepest last descendant; a leaf returns itself and
        // null returns null.
        CTreeNode lastChild = tree;
        while (lastChild != null)
        {
            if (lastChild.getLastChild() != null)
                lastChild = lastChild.getLastChild();
            else
                return lastChild;
        }
        return lastChild;
    }

    public static CTreeNode getLeftMost(CTreeNode tree)
    {
        // The same walk along first-child links, reaching the deepest first descendant.
        CTreeNode firstChild = tree;
        while (firstChild != null)
        {
            if (firstChild.firstChild != null)
                firstChild = firstChild.firstChild;
            else
                return firstChild;
        }
        return firstChild;
    }

    /**
     * Pre-order: the node, then its descendants, then its following siblings and their subtrees,
     * so it covers more than the given node's own subtree. The root lock is re-entrant, so nested
     * calls do not block.
     */
    public static void traverse(CTreeNode tree, TraverseListener handler)
    {
        synchronized (tree.getRoot())
        {
            handler.handleNode(tree);
            if (tree.firstChild != null)
                traverse(tree.firstChild, handler);
            if (tree.nextSibling != null)
                traverse(tree.nextSibling, handler);
        }
    }

    public boolean isInSameTree(CTreeNode node)
    {
        // Trees are told apart only by their shared root reference.
        return node.root == root;
    }


    public DefaultMutableTreeNode toJTreeNode()
    {
        return CTreeUtil.convertCTreeNodeToJTreeNode(this);
    }

    /**
     * From this node search for the node with the specified name.
     */
    public CTreeNode search(Comparable name)
    {
        return searchSubtree(this, name);
    }

    /**
     * Checks in the same pre-order as traverse, including later siblings of the start node, and
     * returns the first match.
     */
    CTreeNode searchSubtree(CTreeNode subtree, Comparable nodeName)
    {
        synchronized (subtree.getRoot())
        {
            if (subtree.getName().compareTo(nodeName) == 0)
                return subtree;
            CTreeNode node = null;
            if (subtree.firstChild != null)
            {
                node = searchSubtree(subtree.firstChild, nodeName);
                if (node != null)
                    return node;
            }
            if (subtree.nextSibling != null)
            {
                node = searchSubtree(subtree.nextSibling, nodeName);
                if (node != null)
                    return node;
            }

        }

        return null;

    }

    private void updateRoot(CTreeNode child)
    {
        if (child == null)
            return;

        // Returns at once when the roots already match, which also ends the recursion for that
        // subtree.
        if (child.root == root)
            return;
        // Locks the old tree, or this one for a node without a root, while the whole subtree is
        // re-pointed, so every node ends up sharing the new root.
        synchronized (child.root == null ? root : child.root)
        {
            child.root = root;

            CTreeNode node = child.firstChild;

            while (node != null)
            {
                updateRoot(node);
                node = node.nextSibling;
            }
        }

    }

    private void clearLinks(CTreeNode node)
    {
        // The removed subtree becomes a tree of its own, rooted at the removed node.
        node.root = node;
        // The root is reset before this loop, so updateRoot re-points every descendant to the
        // removed node; the child links stay, so the subtree is kept whole.
        for (CTreeNode child = node.firstChild; child != null; child = child.nextSibling)
            node.updateRoot(child);
        node.parent = null;
        node.prevSibling = null;
        node.nextSibling = null;
    }

    /**
     * Being final, it returns the stored field even when a subclass overrides getName.
     */
    public final Comparable getRawName()
    {   // not synchronized
        return name;
    }
}
