package com.fenbetix.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes the window when the user closes it (the tree window of CTreeUtil.showTree).
 */
class FrameCloseListener extends WindowAdapter
{
    public void windowClosing(WindowEvent e)
    {
        e.getWindow().dispose();
    }
}
