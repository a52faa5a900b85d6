/*
 * Exercises the DesktopView tree and the controller's window and options menus, with the
 * controller in mode 1, whose windows live in internal frames. Each test resets the shared
 * controller with fresh and reaches the tree through treeOf. Tree rows are driven with simulated
 * key events from ctrlKey and mouse presses from the support class. Most test bodies run whole on
 * the event thread. menusRefreshOnPopup splits its steps into separate call and edt rounds so that
 * settle can wait between them off that thread.
 */
package com.peltalor.swingext.desktop;

import static com.peltalor.swingext.desktop.DesktopTestSupport.call;
import static com.peltalor.swingext.desktop.DesktopTestSupport.edt;
import static com.peltalor.swingext.desktop.DesktopTestSupport.frameOf;
import static com.peltalor.swingext.desktop.DesktopTestSupport.fresh;
import static com.peltalor.swingext.desktop.DesktopTestSupport.host;
import static com.peltalor.swingext.desktop.DesktopTestSupport.press;
import static com.peltalor.swingext.desktop.DesktopTestSupport.settle;
import static com.peltalor.swingext.desktop.DesktopTestSupport.showingPopup;
import static com.peltalor.swingext.desktop.DesktopTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.BasicAction;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The DesktopView tree and the controller's menus, in MDI mode.
 */
public class DesktopViewTest {

    /**
     * The controller is a single shared instance, so every test depends on fresh to close earlier
     * desktops and reset the mode.
     */
    private final DesktopController c = DesktopController.getInstance();

    /**
     * Assumes the view's first child is a scroll pane whose viewport holds the tree; any other
     * layout fails with a ClassCastException. The JTrader test reuses this.
     */
    static JTree treeOf(DesktopView view) {
        return (JTree) ((JScrollPane) view.getComponent(0)).getViewport().getView();
    }

    /**
     * A shown frame gives the tree real row bounds for mouse presses and a window in which popups
     * can appear.
     */
    static JFrame show(DesktopView view) {
        JFrame frame = new JFrame("View");
        frame.setContentPane(view);
        frame.setSize(300, 400);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Builds the root-to-node path that tree selection, expansion and row bounds expect.
     */
    private static TreePath path(DefaultMutableTreeNode node) {
        return new TreePath(node.getPath());
    }

    /** Hands the tree's key listeners a released Ctrl+key, as the focused tree gets it. */
    private static void ctrlKey(JTree tree, int key) {
        // The listeners are called directly, so the tree needs no keyboard focus; only keyReleased
        // handlers see the event.
        KeyEvent evt = new KeyEvent(tree, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : tree.getKeyListeners()) {
            listener.keyReleased(evt);
        }
    }

    @Test
    public void treeNavigatesDesktopsAndWindows() throws Exception {
        // The root's children are the desktops in order of creation and each desktop's children
        // are its windows in the order they were added, so n1 is "Main" with rows A and B, and n2
        // is "Two".
        edt(() -> {
            Desktop d1 = fresh(1);
            TestWindow a = window("A", 200, 100);
            TestWindow b = window("B", 200, 100);
            d1.addWindow(a);
            d1.addWindow(b);
            Desktop d2 = c.createDesktop("Two", false);
            DesktopView view = new DesktopView(c);
            JFrame frame = show(view);
            JTree tree = treeOf(view);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            DefaultMutableTreeNode n1 = (DefaultMutableTreeNode) root.getChildAt(0);
            DefaultMutableTreeNode n2 = (DefaultMutableTreeNode) root.getChildAt(1);
            assertSame(d1, n1.getUserObject());
            assertSame(b, ((DefaultMutableTreeNode) n1.getChildAt(1)).getUserObject());

            // Selection and activation follow each other both ways: selecting n2 activates d2, and
            // activating d1 moves the selection back to n1.
            tree.setSelectionPath(path(n2));
            assertSame(d2, c.getActiveDesktop());
            c.setActiveDesktop(d1);
            assertSame(n1, tree.getSelectionPath().getLastPathComponent());

            // Ctrl+Up swaps the selected window with the next one, in the tree and on the desktop.
            tree.setSelectionPath(path((DefaultMutableTreeNode) n1.getChildAt(0)));
            // Selecting a window row also selects that window on its desktop.
            assertSame(a, d1.getSelectedWindow());
            ctrlKey(tree, KeyEvent.VK_UP);
            // Order [a, b] becomes [b, a], so a is now the second row, which the click below
            // targets.
            assertEquals(List.of(b, a), d1.getWindowsList());
            assertSame(b, ((DefaultMutableTreeNode) n1.getChildAt(0)).getUserObject());

            // A click on a window's row restores it and brings it to the front.
            a.setIconified(true);
            // The row must be visible, because getPathBounds returns null for a collapsed row and
            // press would then fail.
            tree.expandPath(path(n1));
            press(tree, path((DefaultMutableTreeNode) n1.getChildAt(1)), false);
            assertFalse(a.isIconified());
            // In mode 1 the frame is a JInternalFrame, so the cast holds; being selected shows the
            // window came to the front.
            assertTrue(((JInternalFrame) frameOf(a)).isSelected());

            // A popup-trigger press on a desktop row must show a popup; it is hidden again so it
            // cannot linger into later tests.
            press(tree, path(n1), true);
            JPopupMenu popup = showingPopup();
            assertNotNull(popup);
            popup.setVisible(false);

            d1.removeWindow(a);
            // Removing a window drops its row at once, so n1 goes from two children to one.
            assertEquals(1, n1.getChildCount());
            frame.dispose();
        });
    }

    /** Ctrl+Up with nothing selected in the tree leaves the windows in their order. */
    @Test
    public void keyWithoutSelectionIsIgnored() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow a = window("A", 200, 100);
            TestWindow b = window("B", 200, 100);
            d.addWindow(a);
            d.addWindow(b);
            JTree tree = treeOf(new DesktopView(c));
            // Clears any row the new view may have selected on its own, so the key arrives with
            // nothing selected.
            tree.clearSelection();
            ctrlKey(tree, KeyEvent.VK_UP);
            assertEquals(List.of(a, b), d.getWindowsList());
        });
    }

    /** A view without selection colours of its own paints its selected row in the look and feel's. */
    @Test
    public void selectionColoursFallBackToDefaults() throws Exception {
        edt(() -> {
            fresh(1);
            DesktopView custom = new DesktopView(c);
            custom.setSelectedForeground(Color.RED);
            custom.setSelectedBackground(Color.GREEN);
            DesktopView plain = new DesktopView(c);
            DefaultTreeCellRenderer renderer = null;
            // Both views render the same first desktop row as selected, but only the last renderer
            // is kept: the plain view's. Its look-and-feel colours show that the red and green set
            // on the custom view do not carry over to other views.
            for (DesktopView view : new DesktopView[] {custom, plain}) {
                JTree tree = treeOf(view);
                Object row = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
                renderer = (DefaultTreeCellRenderer) tree.getCellRenderer()
                        .getTreeCellRendererComponent(tree, row, true, false, false, 0, false);
            }
            assertEquals(UIManager.getColor("Tree.selectionForeground"), renderer.getForeground());
            assertEquals(UIManager.getColor("Tree.selectionBackground"), renderer.getBackgroundSelectionColor());
        });
    }

    @Test
    public void menusRefreshOnPopup() throws Exception {
        // The window and host are fetched in separate rounds because settle below must run off the
        // event thread.
        TestWindow a = call(() -> window("A", 200, 100));
        JFrame host = call(() -> host(c));
        try {
            Rectangle area = call(() -> {
                Desktop d = fresh(1);
                d.addWindow(a);
                JMenu windowMenu = c.getWindowMenu();
                JMenu optionsMenu = c.getOptionsMenu(true);
                JMenuBar bar = new JMenuBar();
                bar.add(windowMenu);
                bar.add(optionsMenu);
                host.setJMenuBar(bar);
                host.validate();
                // With one window added, the window menu holds seven items and the options menu
                // one item, which has no icon.
                assertEquals(7, windowMenu.getItemCount());
                assertEquals(1, optionsMenu.getItemCount());
                assertNull(optionsMenu.getItem(0).getIcon());

                BasicAction cascade = c.getAction(DesktopController.CASCADE_WINDOWS_ACTION);
                cascade.setEnabled(false);
                windowMenu.setPopupMenuVisible(true);
                // Opening the menu's popup leaves its first item enabled even though the cascade
                // action was just disabled.
                assertTrue(windowMenu.getItem(0).isEnabled());
                windowMenu.setPopupMenuVisible(false);
                // The action proxy runs the click from a timer.
                windowMenu.getItem(0).doClick();
                return d.getWindowAreaBounds();
            });
            // Gives the timer-driven click time to run and the frame bounds time to arrive before
            // the width is read.
            settle();
            // The width is the area width times the ratio, truncated to int, so a product of 389.6
            // expects 389.
            edt(() -> assertEquals((int) (area.width * Desktop.DEFAULT_WIDTH_RATIO), a.getWindowSize().width));
        } finally {
            // Runs even when an assertion fails, so the shared host frame goes back to having no
            // menu bar for later tests.
            edt(() -> host.setJMenuBar(null));
        }
    }
}
