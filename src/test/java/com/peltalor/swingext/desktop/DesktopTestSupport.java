package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

/**
 * Helpers shared by the desktop tests. Test bodies run on the event thread, as the program's own
 * calls do.
 */
final class DesktopTestSupport {

    interface Body {
        void run() throws Exception;
    }

    /** The program's host frame for MDI mode: its content is the controller's desktop pane. */
    private static JFrame host;

    private DesktopTestSupport() {
    }

    /** Runs the body on the event thread and rethrows what it threw. */
    static void edt(final Body body) throws Exception {
        call(new Callable<Object>() {
            public Object call() throws Exception {
                body.run();
                return null;
            }
        });
    }

    /** Runs the task on the event thread and returns its result or rethrows what it threw. */
    @SuppressWarnings("unchecked")
    static <T> T call(final Callable<T> task) throws Exception {
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = task.call();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
        return (T) result[0];
    }

    /**
     * Waits until the X server's answers to the frame changes made so far have reached the
     * frames, so their bounds read as set.
     */
    static void settle() throws Exception {
        Toolkit.getDefaultToolkit().sync();
        Thread.sleep(150);
        edt(() -> { });
    }

    static JFrame host(DesktopController c) {
        if (host == null) {
            host = new JFrame("Host");
            host.setContentPane(c.getDesktopPane());
            host.setSize(800, 600);
            host.setVisible(true);
        }
        return host;
    }

    /**
     * Closes every desktop, puts the controller into the mode and opens an active desktop "Main".
     */
    static Desktop fresh(int mode) {
        DesktopController c = DesktopController.getInstance();
        host(c);
        c.closeAllDesktops();
        c.setMode(mode);
        return c.createDesktop("Main", true);
    }

    /** A visible window with the name and size. */
    static TestWindow window(String name, int width, int height) {
        TestWindow w = new TestWindow();
        w.setWindowName(name);
        w.setWindowSize(width, height);
        w.setWindowVisible(true);
        return w;
    }

    /** The frame that hosts the window: a JFrame, or a JInternalFrame in MDI mode. */
    static Component frameOf(ManagedWindow w) {
        return (Component) SwingUtilities.getAncestorOfClass(RootPaneContainer.class, (Component) w);
    }

    static String title(Component frame) {
        return frame instanceof JFrame ? ((JFrame) frame).getTitle() : ((JInternalFrame) frame).getTitle();
    }

    /** Fires the action as a menu item would. */
    static void act(DesktopController c, String name) {
        c.getAction(name).actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, name));
    }

    /** Presses the mouse over the tree row of the path, as a left click or as a popup trigger. */
    static void press(JTree tree, TreePath path, boolean popupTrigger) {
        Rectangle row = tree.getPathBounds(path);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                row.x + 5, row.y + row.height / 2, 1, popupTrigger,
                popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /** The popup menu that is showing, or null. */
    static JPopupMenu showingPopup() {
        for (Window w : Window.getWindows()) {
            JPopupMenu popup = showingPopup(w);
            if (popup != null) {
                return popup;
            }
        }
        return null;
    }

    private static JPopupMenu showingPopup(Component comp) {
        if (comp instanceof JPopupMenu && comp.isShowing()) {
            return (JPopupMenu) comp;
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                JPopupMenu popup = showingPopup(child);
                if (popup != null) {
                    return popup;
                }
            }
        }
        return null;
    }

    /**
     * Answers the next option pane dialog that shows within three seconds: gives it the input,
     * if any, then the value.
     */
    static void answer(final Object input, final Object value) {
        final Timer timer = new Timer(50, null);
        final long end = System.currentTimeMillis() + 3000;
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (System.currentTimeMillis() > end) {
                    timer.stop();
                }
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        Container content = ((JDialog) w).getContentPane();
                        if (content.getComponentCount() > 0 && content.getComponent(0) instanceof JOptionPane) {
                            timer.stop();
                            JOptionPane pane = (JOptionPane) content.getComponent(0);
                            if (input != null) {
                                pane.setInputValue(input);
                            }
                            pane.setValue(value);
                            return;
                        }
                    }
                }
            }
        });
        timer.start();
    }
}
