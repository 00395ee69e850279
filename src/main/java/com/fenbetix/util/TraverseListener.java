package com.fenbetix.util;

/**
 * Receives each node visited by CTreeNode.traverse.
 */
public interface TraverseListener
{
    public void handleNode(CTreeNode node);
}
