/*
 * Checks the JTrader flavour of the controller: it reports a JTrader toolbar, the popup for a
 * window row names that window in quotes, its window menu holds a single item, and a window action
 * added to a view before any popup shows first in that popup. Both tests build a desktop with one
 * window through fresh in mode 1. They show the view with DesktopViewTest.show, expand the first
 * desktop row and press its first window row as a popup trigger.
 */
package com.peltalor.swingext.desktop;

import static com.peltalor.swingext.desktop.DesktopTestSupport.edt;
import static com.peltalor.swingext.desktop.DesktopTestSupport.fresh;
import static com.peltalor.swingext.desktop.DesktopTestSupport.press;
import static com.peltalor.swingext.desktop.DesktopTestSupport.showingPopup;
import static com.peltalor.swingext.desktop.DesktopTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.BasicAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The JTrader flavour of the controller, which must be the first one asked for in its JVM.
 */
public class JTraderDesktopViewTest {

    /**
     * fresh works on getInstance, so these tests rely on it handing back this same controller once
     * the JTrader one exists; otherwise the view would not show the window fresh added.
     */
    private final DesktopController c = DesktopController.getJTInstance();

    @Test
    public void jTraderInstanceGivesViewAndMenu() throws Exception {
        edt(() -> {
            assertTrue(c.isJTraderToolBar());
            fresh(1).addWindow(window("Orders", 200, 100));
            DesktopView view = new DesktopView(c);
            JFrame frame = DesktopViewTest.show(view);
            JTree tree = DesktopViewTest.treeOf(view);
            DefaultMutableTreeNode desktop = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
            tree.expandPath(new TreePath(desktop.getPath()));
            press(tree, new TreePath(((DefaultMutableTreeNode) desktop.getChildAt(0)).getPath()), true);
            JPopupMenu popup = showingPopup();
            boolean named = false;
            for (java.awt.Component item : popup.getComponents()) {
                // Any item whose text ends in the quoted window name sets named, whatever its
                // position; components that are not menu items, such as separators, are skipped.
                named |= item instanceof JMenuItem && ((JMenuItem) item).getText().endsWith("\"Orders\"");
            }
            assertTrue(named);
            popup.setVisible(false);
            frame.dispose();

            JMenu windowMenu = c.getWindowMenu();
            // The plain controller's window menu holds seven items with one window, but this
            // flavour's holds only one.
            assertEquals(1, windowMenu.getItemCount());
        });
    }

    /** A window action added before any window row is right-clicked shows in the window popup. */
    @Test
    public void windowActionAddedBeforeFirstPopup() throws Exception {
        edt(() -> {
            fresh(1).addWindow(window("Orders", 200, 100));
            DesktopView view = new DesktopView(c);
            JFrame frame = DesktopViewTest.show(view);
            // The action is added after the view shows but before any window popup opens, and it
            // must still come out as the popup's first component.
            view.addWindowAction(new BasicAction("Extra") {
                public void actionPerformed(ActionEvent evt) {
                }
            });
            JTree tree = DesktopViewTest.treeOf(view);
            DefaultMutableTreeNode desktop = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
            tree.expandPath(new TreePath(desktop.getPath()));
            press(tree, new TreePath(((DefaultMutableTreeNode) desktop.getChildAt(0)).getPath()), true);
            JPopupMenu popup = showingPopup();
            assertEquals("Extra", ((JMenuItem) popup.getComponent(0)).getText());
            popup.setVisible(false);
            frame.dispose();
        });
    }
}
