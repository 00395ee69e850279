/*
 * Checks the CTreeNode tree and its sorted subclass OrderedTreeNode: building, moving, removing,
 * copying, searching and ordering. The walk helper collects names in the pre-order that traverse
 * uses, so each assertion compares a whole tree layout in a single string. Several cases move a
 * node that is still attached elsewhere and check that it leaves its old parent first, so neither
 * tree ends up with the node twice.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TreeTest
{
    /** Names in the order CTreeNode.traverse visits them. */
    private static String walk(CTreeNode tree)
    {
        // The list is final so the anonymous listener can capture it; it stays raw because it only
        // feeds toString.
        final List names = new ArrayList();
        CTreeNode.traverse(tree, new TraverseListener()
        {
            public void handleNode(CTreeNode node)
            {
                names.add(node.getName());
            }
        });
        return names.toString();
    }

    @Test
    public void cTreeNodeAppendRemoveTraverse()
    {
        CTreeNode root = new CTreeNode("root");
        CTreeNode a = root.appendChild("a");
        root.appendChild("b");
        CTreeNode c = root.appendChild("c");
        CTreeNode a1 = a.appendChild("a1");
        a1.appendChild("a11");
        assertEquals("[root, a, a1, a11, b, c]", walk(root));
        // A walk that starts below the root goes on through a's later siblings b and c, not just
        // through a's own subtree.
        assertEquals("[a, a1, a11, b, c]", walk(a));    // a child walk goes on to later siblings
        assertTrue(a.equals(new CTreeNode("a")) && !a.equals(c));   // nodes are equal by name
        assertSame(root, a1.getRoot());

        assertTrue(root.removeChild("b"));
        assertFalse(root.removeChild("b"));
        // a1 is a grandchild, so removing it through root fails and leaves the tree unchanged.
        assertFalse(root.removeChild(a1));              // not a direct child
        // a1 is unlinked from a and appended last under root with a11, which leaves a as a leaf.
        root.appendChild(a1);                           // moves within the tree, with its subtree
        assertEquals("[root, a, c, a1, a11]", walk(root));
        assertTrue(a.isLeaf());

        CTreeNode other = new CTreeNode("x");           // a node of its own tree joins this one
        other.appendChild("x1");
        // x had no parent; after insertBefore, x and its child x1 come directly before c.
        root.insertBefore(other, c);
        assertEquals("[root, a, x, x1, c, a1, a11]", walk(root));
        assertTrue(root.isInSameTree(other.getFirstChild()));
        assertSame(other.getFirstChild(), root.search("x1"));
        assertNull(root.search("zz"));

        // The copy is taken before the removals below, and its walk at 340 is unchanged, so it
        // shares no child links with root.
        CTreeNode copy = root.copy();
        // Index 0 is a; the last child at this point is a1; index 5 is out of range, so that
        // removal returns false.
        assertTrue(root.removeChild(0));
        assertTrue(root.removeChild(root.getLastChild()));
        assertFalse(root.removeChild(5));
        assertEquals("[root, x, x1, c]", walk(root));
        assertFalse(CTreeNode.removeNode(a));           // detached already
        assertEquals("[root, a, x, x1, c, a1, a11]", walk(copy));
        // getRightMost follows last children down: from copy to a1, then to a11.
        assertEquals("a11", CTreeNode.getRightMost(copy).getName());

        CTreeNode y = new CTreeNode("y");
        assertSame(y, root.replaceChild(c, y));
        assertEquals("[root, x, x1, y]", walk(root));
        assertSame(root, y.getParent());
    }

    @Test
    public void detachedSubtreeMovesWholeToAnotherTree()
    {
        CTreeNode r1 = new CTreeNode("r1"), r2 = new CTreeNode("r2");
        CTreeNode sub = r1.appendChild("sub");
        CTreeNode g = sub.appendChild("g");
        // sub keeps its child g after removal, so appending sub to r2 brings g along and makes r2
        // g's root.
        assertTrue(r1.removeChild(sub));
        r2.appendChild(sub);
        assertSame(r2, g.getRoot());
        CTreeNode other = r2.appendChild("other");
        // g leaves sub for other inside the same tree, so sub ends up childless.
        other.appendChild(g);                           // a move within r2 unlinks g from sub
        assertEquals("[r2, sub, other, g]", walk(r2));
    }

    @Test
    public void removedSubtreeIsATreeOfItsOwnAndAMoveLeavesTheOldTreeWhole()
    {
        CTreeNode r1 = new CTreeNode("r1"), r2 = new CTreeNode("r2");
        CTreeNode sub = r1.appendChild("sub");
        CTreeNode g = sub.appendChild("g");
        assertTrue(r1.removeChild(sub));
        // With no parent, sub is the root of its own tree and still contains g.
        assertTrue(sub.isRoot() && sub.isInSameTree(g));
        sub.appendChild("h");
        assertEquals("[sub, g, h]", walk(sub.copy()));
        assertSame(g, sub.search("g"));

        CTreeNode a = r1.appendChild("a"), b = r1.appendChild("b"), c = r1.appendChild("c");
        // b is appended to r2 while still a child of r1; it drops out of r1's walk.
        r2.appendChild(b);                              // still a child of r1
        assertEquals("[r1, a, c]", walk(r1));
        r2.insertBefore(a, b);
        // c is taken from r1 and b leaves r2, so r1 is left with no children.
        r2.replaceChild(b, c);
        assertEquals("[r1]", walk(r1));
        assertEquals("[r2, a, c]", walk(r2));
    }

    @Test
    public void nodesGivenAsObjectsCompareByName()
    {
        CTreeNode b = new CTreeNode("b"), a = new CTreeNode("a");
        // compareTo(Object) compares names, "b" after "a", and sorting the raw list relies on it.
        assertTrue(b.compareTo((Object) a) > 0);
        List nodes = new ArrayList(Arrays.asList(new Object[] {b, a}));
        Collections.sort(nodes);
        assertEquals("[a, b]", nodes.toString());
    }

    @Test
    public void orderedTreeNodeKeepsChildrenSorted()
    {
        // The empty name sorts before every other name, so the root comes first in any ordering.
        OrderedTreeNode root = new OrderedTreeNode("");
        // addChild places each child by name: b and a go before c, bb goes between b and c, b.1
        // before b.2.
        root.appendChild("c");
        CTreeNode b = root.addChild("b");
        root.addChild("a");
        root.appendChild(new OrderedTreeNode("d"));
        b.addChild("b.2");
        b.addChild("b.1");
        root.addChild(new OrderedTreeNode("bb"));
        assertEquals("[, a, b, b.1, b.2, bb, c, d]", walk(root));
        // The first child, a, was made by addChild with a name, so name-based adds create
        // OrderedTreeNode instances.
        assertTrue(root.getFirstChild() instanceof OrderedTreeNode);

        assertSame(b.getFirstChild(), root.search("b.1"));
        assertEquals("b.2", root.search("b.2").getName());
        assertEquals("d", root.search("d").getName());
        assertNull(root.search("b.3"));
        assertNull(root.search("e"));

        List names = new ArrayList();
        // Following getNext from the root gives the same pre-order sequence as traverse.
        for (OrderedTreeNode n = root; n != null; n = n.getNext())
            names.add(n.getName());
        assertEquals("[, a, b, b.1, b.2, bb, c, d]", names.toString());

        // b.1 leaves b and becomes a child of root between b and bb, so the walk now shows it
        // after b's remaining child b.2.
        root.addChild(b.getFirstChild());               // moved up, still in order
        assertTrue(root.removeChild("c"));
        assertEquals("[, a, b, b.2, b.1, bb, d]", walk(root));
    }
}
