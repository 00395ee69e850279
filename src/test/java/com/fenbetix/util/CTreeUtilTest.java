/*
 * Opens the MIB tree window for a parsed test MIB, then checks the tree it shows and what happens
 * when the window is closed. The new window is found by comparing the frame list before and after
 * showTree, and the JTree is reached through its scroll pane. A window-closing event is then sent
 * on the event thread, and the test checks that the frame was disposed.
 */
package com.fenbetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The MIB tree window; needs a display (CI runs it under Xvfb).
 */
public class CTreeUtilTest {

    @After
    public void unload() {
        // Empties the static MibRegistry after each test so that loaded modules do not carry over
        // into other tests.
        MibRegistry.unloadAllMibs();
    }

    @Test
    public void showTreeOpensWindowAndClosingDisposesIt() throws Exception {
        // Skips rather than fails on a headless JVM, where creating a frame throws
        // HeadlessException.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        MibTreeNode root = MibParser.loadMib("src/test/resources/mibs/FENBETIX-LAMP-MIB.txt").getRoot();
        // Snapshot of the existing frames; any frame missing from it afterwards was opened by
        // showTree.
        List before = Arrays.asList(Frame.getFrames());

        CTreeUtil.showTree(root);

        JFrame frame = null;
        Frame[] frames = Frame.getFrames();
        // If several new frames appear, the last one found is kept. If none appears, frame stays
        // null and the assert below throws NullPointerException.
        for (int i = 0; i < frames.length; i++) {
            if (!before.contains(frames[i])) {
                frame = (JFrame) frames[i];
            }
        }
        assertTrue(frame.isShowing());
        // Expects the scroll pane holding the tree to be the first component of the content pane.
        JTree tree = (JTree) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
        TreeNode top = (TreeNode) tree.getModel().getRoot();
        // The root node shows the module name, and the OID tree starts at iso as its first child.
        assertEquals("FENBETIX-LAMP-MIB", top.toString());
        assertEquals("iso", top.getChildAt(0).toString());

        final JFrame window = frame;
        // invokeAndWait returns only after the event has been handled on the event thread, so the
        // frame's close handling has run before the check below.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        });
        // A disposed frame is no longer displayable, while a frame that was only hidden would
        // still be.
        assertFalse(frame.isDisplayable());
    }
}
