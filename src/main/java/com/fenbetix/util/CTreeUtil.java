/*
 * Converts a CTreeNode tree into Swing DefaultMutableTreeNode objects, each labelled with its
 * node's name as a string, and can show the result in a JTree window. The conversion recurses down
 * first-child links and across sibling links, so the Swing tree keeps the child order.
 */
package com.fenbetix.util;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class CTreeUtil
{

    public static DefaultMutableTreeNode convertCTreeNodeToJTreeNode(CTreeNode tree)
    {
        return convertNode(tree, null);
    }

    /**
     * With jNode null it creates the top wrapper; otherwise it fills the given one. Only the node
     * and its descendants are converted, never its siblings, and a null node gives null.
     */
    private static DefaultMutableTreeNode convertNode(CTreeNode node, DefaultMutableTreeNode jNode)
    {
        if (node == null)
            return null;

        if (jNode == null)
            jNode = new DefaultMutableTreeNode(node.getName().toString());

        CTreeNode child = node.getFirstChild();
        while (child != null)
        {
            DefaultMutableTreeNode jChild = new DefaultMutableTreeNode(child.getName().toString());
            jNode.add(jChild);
            convertNode(child, jChild);
            child = child.getNextSibling();
        }

        return jNode;
    }

    public static void showTree(CTreeNode tree)
    {
        // Builds a 790 by 590 frame around a scrolling JTree of the converted tree; the frame is
        // made visible before the close listener is added.
        JFrame frame = new JFrame();
        JTree jTree = new JTree(convertCTreeNodeToJTreeNode(tree));
        JScrollPane pane = new JScrollPane(jTree);
        frame.getContentPane().add(pane);
        frame.setSize(790, 590);
        frame.setVisible(true);
        frame.addWindowListener(new FrameCloseListener());

    }

}
