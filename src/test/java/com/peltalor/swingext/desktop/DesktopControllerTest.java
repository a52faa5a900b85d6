/*
 * Exercises the desktop framework from the event thread, mostly once per mode in MODES. Each test
 * builds a desktop through fresh, adds TestWindow instances and checks the frames that host them,
 * window names, closing, tiling and cascading, state saved in Preferences, and the controller's
 * actions. Every test shares the controller c, and closeAll closes every desktop after each test
 * so the next one starts empty. Checks on bounds are split over several edt or call blocks with
 * settle called between them. Actions that open a dialog get their reply through answer, called
 * before act runs the action.
 */
package com.peltalor.swingext.desktop;

import static com.peltalor.swingext.desktop.DesktopTestSupport.act;
import static com.peltalor.swingext.desktop.DesktopTestSupport.answer;
import static com.peltalor.swingext.desktop.DesktopTestSupport.call;
import static com.peltalor.swingext.desktop.DesktopTestSupport.edt;
import static com.peltalor.swingext.desktop.DesktopTestSupport.frameOf;
import static com.peltalor.swingext.desktop.DesktopTestSupport.fresh;
import static com.peltalor.swingext.desktop.DesktopTestSupport.settle;
import static com.peltalor.swingext.desktop.DesktopTestSupport.title;
import static com.peltalor.swingext.desktop.DesktopTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DynamicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.IconPanel;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import org.junit.After;
import org.junit.Test;

/**
 * The desktop framework's jobs, through DesktopController, DualDesktop and a WindowPane subclass,
 * in screen mode (0) and MDI mode (1).
 */
public class DesktopControllerTest {

    /**
     * Mode 0 hosts each window in its own JFrame and mode 1 in a JInternalFrame on the shared
     * desktop pane, as the instanceof checks in showsManagedWindow and switchesModes assert.
     */
    private static final int[] MODES = {0, 1};

    /**
     * Fetched through getInstance, so every test works on the same controller object and relies on
     * closeAll to reset it.
     */
    private final DesktopController c = DesktopController.getInstance();
    /**
     * The same bundle the framework reads its texts from, so expected window names are built from
     * the patterns the framework itself formats.
     */
    private final ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");

    /**
     * JUnit runs this after each test, failed ones included, so windows and desktops of one test
     * do not leak into the next.
     */
    @After
    public void closeAll() throws Exception {
        edt(() -> c.closeAllDesktops());
    }

    /**
     * The key is completed with LtoR or RtoL to match the component orientation; base fills
     * argument 0 and n argument 1. For example, in a left-to-right locale
     * format("NewWindowString", "Window", 2) formats the NewWindowStringLtoR pattern.
     */
    private String format(String key, Object base, int n) {
        String suffix = GuiUtils.isLeftToRight() ? "LtoR" : "RtoL";
        return MessageFormat.format(bundle.getString(key + suffix), base, n);
    }

    /**
     * An internal frame reports closing itself through isClosed; a top-level frame counts as
     * closed once dispose has made it non-displayable.
     */
    private static boolean isClosed(Component frame) {
        return frame instanceof JInternalFrame ? ((JInternalFrame) frame).isClosed() : !frame.isDisplayable();
    }

    /**
     * In screen mode the window's own flag decides; in MDI the hosting JInternalFrame must be
     * iconified as well, so a flag set without iconifying the frame fails here.
     */
    private static boolean isIcon(ManagedWindow w, int mode) {
        return w.isIconified() && (mode == 0 || ((JInternalFrame) frameOf(w)).isIcon());
    }

    @Test
    public void showsManagedWindow() throws Exception {
        for (int mode : MODES) {
            // The window is built and added inside call so it comes back to the test thread;
            // settle runs before the frame's size is read.
            TestWindow p = call(() -> {
                TestWindow w = window("Hello", 300, 200);
                fresh(mode).addWindow(w);
                return w;
            });
            settle();
            edt(() -> {
                Component frame = frameOf(p);
                assertTrue(mode == 1 ? frame instanceof JInternalFrame : frame instanceof JFrame);
                assertEquals("Hello", title(frame));
                // The requested 300 by 200 size becomes the size of the whole frame.
                assertEquals(new Dimension(300, 200), frame.getSize());
                assertTrue(p.isShowing());
            });
        }
    }

    /** In MDI a new window opens in front of the windows already on the pane. */
    @Test
    public void newWindowOpensInFront() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            d.addWindow(window("A", 200, 100));
            TestWindow b = window("B", 200, 100);
            d.addWindow(b);
            // Position 0 is the front of its layer in the desktop pane, so B, added last, must sit
            // in front of A.
            assertEquals(0, c.getDesktopPane().getPosition(frameOf(b)));
        });
    }

    @Test
    public void switchesDesktops() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d1 = fresh(mode);
                TestWindow a = window("A", 200, 100);
                d1.addWindow(a);
                // With false as the second argument, b stays hidden until d2 is made active, as
                // the next two asserts check.
                Desktop d2 = c.createDesktop("Two", false);
                TestWindow b = window("B", 200, 100);
                d2.addWindow(b);
                assertTrue(a.isShowing());
                assertFalse(b.isShowing());

                c.setActiveDesktop(d2);
                assertSame(d2, c.getActiveDesktop());
                assertFalse(d1.isActive());
                assertFalse(a.isShowing());
                assertTrue(b.isShowing());

                // An iconified window stays an icon (in MDI its desktop icon) across switches.
                c.setActiveDesktop(d1);
                a.setIconified(true);
                c.setActiveDesktop(d2);
                // In MDI the desktop icon of a window on an inactive desktop must leave the pane
                // too; screen mode has no desktop icon, so the check passes there.
                assertTrue(mode == 0 || !((JInternalFrame) frameOf(a)).getDesktopIcon().isShowing());
                c.setActiveDesktop(d1);
                assertTrue(isIcon(a, mode));
                assertTrue(mode == 0 || ((JInternalFrame) frameOf(a)).getDesktopIcon().isShowing());
            });
        }
    }

    @Test
    public void arrangesWindows() throws Exception {
        for (int mode : MODES) {
            // Filled inside the call lambda and read in the later blocks; an array lets the
            // lambdas share the windows.
            TestWindow[] w = new TestWindow[4];
            Desktop d = call(() -> {
                Desktop desktop = fresh(mode);
                for (int i = 0; i < w.length; i++) {
                    w[i] = window("W" + i, 100, 100);
                    desktop.addWindow(w[i]);
                }
                // Four windows in a 600 by 400 area give a 2 by 2 grid of 300 by 200 cells filled
                // column by column: window i lands in column i/2 and row i%2, so W1 is at (0,200)
                // and W2 at (300,0).
                desktop.verticalTile(new Rectangle(0, 0, 600, 400));
                return desktop;
            });
            settle();
            Rectangle area = call(() -> {
                for (int i = 0; i < w.length; i++) {
                    assertEquals(new Rectangle((i / 2) * 300, (i % 2) * 200, 300, 200), w[i].getWindowBounds());
                }
                // With code 4 and w[0] as the reference, the next block expects w[1] at (300,0),
                // just right of w[0]'s 300-wide cell at the origin.
                d.placeWindow(w[1], w[0], 4);
                // Read after tiling; the later expected positions and cascade sizes are derived
                // from this area.
                return d.getWindowAreaBounds();
            });
            settle();
            edt(() -> {
                assertEquals(new Point(300, 0), w[1].getWindowLocation());
                // A point far outside the area is pulled back so the 300 by 200 window ends at the
                // area's bottom right corner, i.e. at (area.width - 300, area.height - 200).
                d.placeWindowAtPoint(w[2], new Point(5000, 5000));
                w[3].setWindowLocation(new Point(-50, -40));
                // The window starts partly off the area at negative coordinates; ensureVisible
                // must move it back to the origin.
                w[3].ensureVisible();
            });
            settle();
            edt(() -> {
                assertEquals(new Point(area.width - 300, area.height - 200), w[2].getWindowLocation());
                assertEquals(new Point(0, 0), w[3].getWindowLocation());
                // The next block expects each window stepped 32 pixels right and down from the
                // previous, with the area size scaled by the default ratios and truncated to int.
                d.cascadeWindows();
            });
            settle();
            edt(() -> {
                for (int i = 0; i < w.length; i++) {
                    assertEquals(new Rectangle(i * 32, i * 32, (int) (area.width * Desktop.DEFAULT_WIDTH_RATIO),
                            (int) (area.height * Desktop.DEFAULT_HEIGHT_RATIO)), w[i].getWindowBounds());
                }

                // In MDI the internal frames themselves are iconified.
                d.iconifyAll();
                for (TestWindow t : w) {
                    assertTrue(isIcon(t, mode));
                }
                d.restoreAll();
                for (TestWindow t : w) {
                    assertFalse(t.isIconified());
                    assertTrue(mode == 0 || !((JInternalFrame) frameOf(t)).isIcon());
                }
            });
        }
    }

    /** In MDI a window the user iconifies or restores through its frame knows it. */
    @Test
    public void followsIconifyingByTheUser() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow a = window("A", 200, 100);
            d.addWindow(a);
            JInternalFrame frame = (JInternalFrame) frameOf(a);
            // Iconifying through the JInternalFrame itself, not through the ManagedWindow, must
            // still update the window's own flag, in both directions.
            frame.setIcon(true);
            assertTrue(a.isIconified());
            frame.setIcon(false);
            assertFalse(a.isIconified());
        });
    }

    @Test
    public void namesRenamesAndFindsWindows() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            // Windows without a name get one from the NewWindowString pattern, numbered 1 and 2 in
            // the order they are added.
            TestWindow a = window(null, 200, 100);
            TestWindow b = window(null, 200, 100);
            TestWindow b2 = window(null, 200, 100);
            d.addWindow(a);
            d.addWindow(b);
            String first = format("NewWindowString", bundle.getString("Window"), 1);
            assertEquals(first, a.getWindowName());
            assertEquals(format("NewWindowString", bundle.getString("Window"), 2), b.getWindowName());
            // b2 is given A's generated name before it is added, so adding it must produce a copy
            // name from CopyWindowString, with that name as base and 1 as count, rather than a
            // duplicate.
            b2.setWindowName(first);
            d.addWindow(b2);
            assertEquals(format("CopyWindowString", first, 1), b2.getWindowName());

            // Renaming succeeds for a free name and returns false when another window holds it;
            // afterwards the lookup knows only the new name.
            assertTrue(d.renameWindow(a, "Quotes"));
            assertFalse(d.renameWindow(b, "Quotes"));
            assertSame(a, d.getWindowByName("Quotes"));
            assertNull(d.getWindowByName(first));

            d.setSelectedWindow(b);
            // The reply for the rename dialog the action opens for the selected window b: the text
            // Orders confirmed with OK.
            answer("Orders", JOptionPane.OK_OPTION);
            act(c, DesktopController.RENAME_WINDOW_ACTION);
            assertEquals("Orders", b.getWindowName());
            assertSame(b, d.getWindowByName("Orders"));
        });
    }

    /** Windows are found by the name they were added under, and not after they leave. */
    @Test
    public void lookupFollowsAddAndRemove() throws Exception {
        edt(() -> {
            // Screen mode; the lookup is checked right after adding and again after removeWindow.
            Desktop d = fresh(0);
            TestWindow a = window("Alpha", 200, 100);
            d.addWindow(a);
            assertSame(a, d.getWindowByName("Alpha"));
            d.removeWindow(a);
            assertNull(d.getWindowByName("Alpha"));
        });
    }

    /**
     * Records that dispose was called, so a test can check that closing a window disposes the
     * Disposable components inside it.
     */
    private static class DisposableLabel extends JLabel implements Disposable {
        boolean disposed;

        public void dispose() {
            disposed = true;
        }
    }

    @Test
    public void closesWindows() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d = fresh(mode);
                TestWindow p = window("Closing", 200, 100);
                DisposableLabel label = new DisposableLabel();
                p.add(label);
                TestWindow q = window("Button", 200, 100);
                d.addWindow(p);
                d.addWindow(q);
                Component pFrame = frameOf(p);
                Component qFrame = frameOf(q);

                // close(true) reports success; the frame must then be closed and the label nested
                // in the window disposed.
                assertTrue(p.close(true));
                assertTrue(isClosed(pFrame));
                assertTrue(label.disposed);

                // The frame's own close button
                if (mode == 0) {
                    // A JFrame receives WINDOW_CLOSING from its close button; in MDI the internal
                    // frame's default close action plays that part.
                    qFrame.dispatchEvent(new WindowEvent((JFrame) qFrame, WindowEvent.WINDOW_CLOSING));
                } else {
                    ((JInternalFrame) qFrame).doDefaultCloseAction();
                }
                assertTrue(isClosed(qFrame));
                // After both closes the desktop is empty, the closed window knows no desktop, and
                // the host stays showing.
                assertEquals(0, d.getWindowCount());
                assertNull(p.getDesktop());
                assertTrue(DesktopTestSupport.host(c).isShowing());
            });
        }
    }

    /** A Disposable inside a scroll pane is disposed once when its window closes. */
    @Test
    public void disposesScrolledContentOnce() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow p = window("Scrolled", 200, 100);
            int[] disposals = new int[1];
            // The Disposable sits inside the scroll pane's viewport, below the window's direct
            // children, and a counter rather than a flag catches a second disposal.
            p.add(new JScrollPane(new DisposableLabel() {
                public void dispose() {
                    disposals[0]++;
                }
            }));
            d.addWindow(p);
            assertTrue(p.close(true));
            assertEquals(1, disposals[0]);
        });
    }

    @Test
    public void closeAsksForConfirmation() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d = fresh(mode);
                TestWindow p = window("Ask", 200, 100);
                d.addWindow(p);
                Component frame = frameOf(p);
                // Screen mode asks through the static query-on-close setting and MDI through the
                // controller's window alert, so each mode covers one path; both are reset in
                // finally because they outlive the test.
                AbstractManagedWindow.setQueryOnCloseRequired(mode == 0);
                c.setWindowAlert(mode == 1);
                try {
                    // NO must keep the window (count 1) and YES must close it (count 0); NO comes
                    // first so the window is still there for the YES round.
                    for (int value : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
                        answer(null, value);
                        if (mode == 0) {
                            frame.dispatchEvent(new WindowEvent((JFrame) frame, WindowEvent.WINDOW_CLOSING));
                        } else {
                            ((JInternalFrame) frame).doDefaultCloseAction();
                        }
                        assertEquals(value == JOptionPane.NO_OPTION ? 1 : 0, d.getWindowCount());
                    }
                } finally {
                    AbstractManagedWindow.setQueryOnCloseRequired(false);
                    c.setWindowAlert(false);
                }
            });
        }
    }

    /**
     * Frame.getFrames also lists frames that were disposed, so only displayable ones are counted
     * to spot a frame left open.
     */
    private static int displayableFrames() {
        int n = 0;
        for (Frame frame : Frame.getFrames()) {
            n += frame.isDisplayable() ? 1 : 0;
        }
        return n;
    }

    /** The close alert in MDI leaves no owner frame behind. */
    @Test
    public void closeAlertLeavesNoFrame() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow p = window("Ask", 200, 100);
            d.addWindow(p);
            // Counted before the alert, so an owner frame created for the dialog and left
            // undisposed would raise the count checked at the end.
            int frames = displayableFrames();
            c.setWindowAlert(true);
            try {
                answer(null, JOptionPane.YES_OPTION);
                ((JInternalFrame) frameOf(p)).doDefaultCloseAction();
            } finally {
                c.setWindowAlert(false);
            }
            assertEquals(0, d.getWindowCount());
            assertEquals(frames, displayableFrames());
        });
    }

    /** A kept window leaves its own desktop even when another desktop is active. */
    @Test
    public void closeRemovesFromOwnDesktop() throws Exception {
        edt(() -> {
            fresh(0);
            Desktop d2 = c.createDesktop("Two", false);
            TestWindow s = window("Single", 200, 100);
            // The singleton window lives on d2 while the desktop from fresh stays active; closing
            // it must still remove it from d2.
            s.setSingleton(true);
            d2.addWindow(s);
            assertTrue(s.close(true));
            assertEquals(0, d2.getWindowCount());
            assertNull(s.getDesktop());
        });
    }

    @Test
    public void runsDesktopActions() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d = fresh(mode);
                d.addWindow(window("A", 200, 100));
                // Fetched once so its enabled state can be followed: the asserts expect it enabled
                // with two desktops and disabled with one.
                BasicAction close = c.getAction(DesktopController.CLOSE_DESKTOP_ACTION);

                act(c, DesktopController.NEW_SCREEN_DESKTOP_ACTION);
                assertEquals(2, c.getDesktopCount());
                assertNotSame(d, c.getActiveDesktop());
                assertTrue(close.isEnabled());
                act(c, DesktopController.CLOSE_DESKTOP_ACTION);
                assertEquals(1, c.getDesktopCount());
                assertSame(d, c.getActiveDesktop());
                assertFalse(close.isEnabled());

                answer("Renamed", JOptionPane.OK_OPTION);
                act(c, DesktopController.RENAME_DESKTOP_ACTION);
                assertSame(d, c.getDesktopByName("Renamed"));

                // The copy becomes the active desktop and holds its own shown window named A.
                act(c, DesktopController.COPY_DESKTOP_ACTION);
                Desktop copy = c.getActiveDesktop();
                assertNotSame(d, copy);
                ManagedWindow copied = copy.getWindowArray()[0];
                assertEquals("A", copied.getWindowName());
                assertTrue(((Component) copied).isShowing());

                act(c, DesktopController.ICONIFY_DESKTOP_ACTION);
                assertTrue(copy.isIconified());
                assertTrue(isIcon(copied, mode));

                // Closing the copied desktop asks first: NO leaves it open, YES closes it and the
                // desktop count falls back to one.
                answer(null, JOptionPane.NO_OPTION);
                copy.close(true);
                assertFalse(copy.isClosed());
                answer(null, JOptionPane.YES_OPTION);
                copy.close(true);
                assertTrue(copy.isClosed());
                assertEquals(1, c.getDesktopCount());
            });
        }
    }

    /** The iconify actions give Swing their mnemonics as key codes, for iconify and for restore. */
    @Test
    public void iconifyActionsGiveKeyCodeMnemonics() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow a = window("A", 200, 100);
            d.addWindow(a);
            d.setSelectedWindow(a);
            // For each iconified state of the desktop both iconify actions are refreshed with
            // update; a JMenuItem built from each must show VK_M while not iconified and VK_R
            // while iconified.
            for (boolean iconified : new boolean[] {false, true}) {
                d.setIconified(iconified);
                for (String name : new String[] {DesktopController.ICONIFY_DESKTOP_ACTION,
                        DesktopController.ICONIFY_WINDOW_ACTION}) {
                    DynamicAction action = (DynamicAction) c.getAction(name);
                    action.update();
                    assertEquals(iconified ? KeyEvent.VK_R : KeyEvent.VK_M, new JMenuItem(action).getMnemonic());
                }
            }
        });
    }

    @Test
    public void copiesAndMovesWindows() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d1 = fresh(mode);
                TestWindow a = window("A", 200, 100);
                d1.addWindow(a);
                Desktop d2 = c.createDesktop("Two", false);

                // copyWindow adds a new TestWindow to d2 and leaves a on d1; moveWindow then takes
                // a itself off d1.
                c.copyWindow(a, d2);
                assertEquals(1, d2.getWindowCount());
                assertNotSame(a, d2.getWindowArray()[0]);
                assertTrue(d2.getWindowArray()[0] instanceof TestWindow);

                c.moveWindow(a, d2);
                assertEquals(0, d1.getWindowCount());
                assertSame(d2, a.getDesktop());
                c.setActiveDesktop(d2);
                assertTrue(a.isShowing());
                // Screen mode ends here; the dialog-driven actions below run only in MDI.
                if (mode == 0) {
                    return;
                }

                // The actions ask for the target desktop in a list.
                d2.setSelectedWindow(a);
                // The reply is the target desktop d1; after the copy d1 holds one window, and
                // after the move it holds a as well, two in all.
                answer(d1, JOptionPane.OK_OPTION);
                act(c, DesktopController.COPY_WINDOW_ACTION);
                assertEquals(1, d1.getWindowCount());
                answer(d1, JOptionPane.OK_OPTION);
                act(c, DesktopController.MOVE_WINDOW_ACTION);
                assertSame(d1, a.getDesktop());
                assertEquals(2, d1.getWindowCount());
            });
        }
    }

    /**
     * A copy is a new window of the same class with the original's state, so closing it leaves the
     * original whole; a class without a public no-argument constructor is not copied.
     */
    @Test
    public void copyIsAWindowOfItsOwn() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow a = window("A", 200, 100);
            // Set before adding so the copy's bounds can be compared with the original's: (30,40)
            // and 200 by 100.
            a.setWindowLocation(new Point(30, 40));
            JLabel label = new JLabel("Content");
            a.add(label);
            d.addWindow(a);
            c.copyWindow(a, d);
            ManagedWindow copy = d.getWindowArray()[1];
            assertEquals(format("CopyWindowString", "A", 1), copy.getWindowName());
            assertEquals(new Rectangle(30, 40, 200, 100), copy.getWindowBounds());
            // Closing the copy must leave the label with the original and showing, so the copy
            // holds components of its own.
            copy.close(true);
            assertSame(a, label.getParent());
            assertTrue(label.isShowing());
            // An anonymous subclass lacks a public no-argument constructor, so copyWindow must
            // give null for it.
            assertNull(new TestWindow() { }.copyWindow());
        });
    }

    @Test
    public void savesAndRestoresLayout() throws Exception {
        // A user node of its own, removed in finally whatever the outcome, so saved state does not
        // carry over between runs.
        final Preferences node = Preferences.userRoot().node("swingext-desktop-test");
        try {
            for (int mode : MODES) {
                edt(() -> {
                    TestWindow a = window("A", 220, 120);
                    a.setWindowLocation(new Point(40, 50));
                    fresh(mode).addWindow(a);
                    Desktop d2 = c.createDesktop("Two", false);
                    d2.addWindow(window("B", 200, 100));
                    // Two desktops with the second one active, so loading must bring back the
                    // active choice along with each window's bounds and visibility.
                    c.setActiveDesktop(d2);
                });
                settle();
                edt(() -> {
                    // Save, close all and load run in one event-thread block, with nothing queued
                    // between them.
                    c.saveState(node);
                    c.closeAllDesktops();
                    c.loadState(node);
                });
                settle();
                edt(() -> {
                    // The mode is restored too, and the first desktop is found again under the
                    // name Main with A at its saved bounds.
                    assertEquals(mode, c.getMode());
                    assertEquals(2, c.getDesktopCount());
                    assertSame(c.getDesktopByName("Two"), c.getActiveDesktop());
                    ManagedWindow a = c.getDesktopByName("Main").getWindowByName("A");
                    assertTrue(a instanceof TestWindow);
                    assertEquals(new Rectangle(40, 50, 220, 120), a.getWindowBounds());
                    assertTrue(c.getDesktopByName("Two").getWindowByName("B").isWindowVisible());
                });
            }
        } finally {
            node.removeNode();
        }
    }

    /** A window that was saved once and is no longer restorable is not brought back. */
    @Test
    public void savingDropsWindowsSavedBefore() throws Exception {
        final Preferences node = Preferences.userRoot().node("swingext-desktop-stale-test");
        try {
            edt(() -> {
                Desktop d = fresh(1);
                d.addWindow(window("A", 200, 100));
                TestWindow b = window("B", 200, 100);
                d.addWindow(b);
                // The first save writes B; the second, made after B became non-restorable, must
                // drop that earlier entry so loading finds only A.
                d.saveState(node);
                b.setRestorable(false);
                d.saveState(node);
                d.loadState(node);
                assertEquals(1, d.getWindowCount());
                assertNull(d.getWindowByName("B"));
            });
        } finally {
            node.removeNode();
        }
    }

    /** The window selected at saving is selected again when a non-restorable window preceded it. */
    @Test
    public void restoresSelectedWindow() throws Exception {
        final Preferences node = Preferences.userRoot().node("swingext-desktop-selected-test");
        try {
            edt(() -> {
                Desktop d = fresh(1);
                TestWindow n = window("N", 200, 100);
                // N is skipped on saving and precedes B, so a selection kept by position among all
                // windows would land on another window after loading; B must come back selected.
                n.setRestorable(false);
                d.addWindow(n);
                d.addWindow(window("A", 200, 100));
                TestWindow b = window("B", 200, 100);
                d.addWindow(b);
                d.addWindow(window("C", 200, 100));
                d.setSelectedWindow(b);
                d.saveState(node);
                d.loadState(node);
                assertEquals("B", d.getSelectedWindow().getWindowName());
            });
        } finally {
            node.removeNode();
        }
    }

    @Test
    public void addsDefinedWindows() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d1 = fresh(mode);
                // Maps the names passed to addDefinedWindow to class names.
                Hashtable<String, String> defined = new Hashtable<String, String>();
                defined.put("plain", TestWindow.class.getName());
                defined.put("single", TestWindow.Single.class.getName());
                c.setDefinedWindows(defined);

                ManagedWindow plain = d1.addDefinedWindow("plain");
                assertTrue(plain instanceof TestWindow);
                assertTrue(((Component) plain).isShowing());
                // The single definition yields one shared instance: asking for it on d2 returns
                // the same window and moves it there, leaving d1 with only the plain one.
                ManagedWindow single = d1.addDefinedWindow("single");
                Desktop d2 = c.createDesktop("Two", true);
                assertSame(single, d2.addDefinedWindow("single"));
                assertSame(d2, single.getDesktop());
                assertEquals(1, d1.getWindowCount());
                try {
                    // A name without a definition must throw DesktopException; reaching fail means
                    // it did not.
                    d1.addDefinedWindow("unknown");
                    fail();
                } catch (DesktopException expected) {
                }
            });
        }
    }

    /** Switching modes re-hosts the windows; the look and feel reaches an always-on-top frame. */
    @Test
    public void switchesModes() throws Exception {
        edt(() -> {
            Desktop d = fresh(0);
            TestWindow p = window("P", 200, 100);
            d.addWindow(p);
            TestWindow top = window("Top", 100, 50);
            // The always-on-top window must keep the same frame through both switches, while P
            // moves between a JInternalFrame and a JFrame.
            top.setWindowAlwaysOnTop(true);
            d.addWindow(top);
            Component topFrame = frameOf(top);
            for (int mode : new int[] {1, 0}) {
                c.setMode(mode);
                assertTrue(mode == 1 ? frameOf(p) instanceof JInternalFrame : frameOf(p) instanceof JFrame);
                assertTrue(p.isShowing());
                assertSame(topFrame, frameOf(top));
                // Run after each switch so the look and feel reaches every frame, the
                // always-on-top one included.
                c.updateCompionentTree();
            }
        });
    }

    /** The frames that windows leave on a mode switch are disposed. */
    @Test
    public void switchingModesDisposesOldFrames() throws Exception {
        edt(() -> {
            Desktop d = fresh(0);
            TestWindow p = window("P", 200, 100);
            d.addWindow(p);
            Component old = frameOf(p);
            c.setMode(1);
            // The JFrame P had in screen mode must be disposed after the switch to MDI, not just
            // hidden.
            assertFalse(old.isDisplayable());
        });
    }

    /** ResetAOT in MDI passes over internal frames. */
    @Test
    public void keepsAlwaysOnTopWindows() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d = fresh(mode);
                TestWindow top = window("Top", 100, 50);
                top.setWindowAlwaysOnTop(true);
                d.addWindow(top);
                TestWindow p = window("P", 200, 100);
                d.addWindow(p);
                // Cast to JFrame in both modes: an always-on-top window keeps a top-level frame
                // even in MDI.
                JFrame topFrame = (JFrame) frameOf(top);
                assertTrue(topFrame.isAlwaysOnTop());
                assertTrue(topFrame.isShowing());

                // After the reset the always-on-top frame keeps its flag; in screen mode P's frame
                // must not have it, while in MDI P has no JFrame and the check is skipped.
                act(c, DesktopController.RESET_ALWAYS_ON_TOP_ACTION);
                assertTrue(topFrame.isAlwaysOnTop());
                assertTrue(mode == 1 || !((JFrame) frameOf(p)).isAlwaysOnTop());
            });
        }
    }

    /** In MDI an always-on-top window keeps its own frame, out of the pane, across desktop switches. */
    @Test
    public void switchesDesktopsWithAlwaysOnTopWindow() throws Exception {
        edt(() -> {
            Desktop d = fresh(1);
            TestWindow top = window("Top", 100, 50);
            top.setWindowAlwaysOnTop(true);
            d.addWindow(top);
            Desktop two = c.createDesktop("Two", false);
            c.setActiveDesktop(two);
            // Hidden with its inactive desktop and shown again on return, still in a JFrame rather
            // than moved into the pane.
            assertFalse(top.isShowing());
            c.setActiveDesktop(d);
            assertTrue(top.isShowing());
            assertTrue(frameOf(top) instanceof JFrame);
        });
    }

    /** In MDI an always-visible window added to an inactive desktop shows on the pane. */
    @Test
    public void showsAlwaysVisibleWindowOfInactiveDesktop() throws Exception {
        edt(() -> {
            fresh(1);
            Desktop two = c.createDesktop("Two", false);
            TestWindow p = window("P", 200, 100);
            p.setWindowAlwaysVisible(true);
            // Although its desktop is inactive, the always-visible window must be showing.
            two.addWindow(p);
            assertTrue(p.isShowing());
        });
    }

    @Test
    public void floatingChildFollowsParent() throws Exception {
        final Preferences node = Preferences.userRoot().node("swingext-floating-test");
        try {
            edt(() -> {
                Desktop d = fresh(1);
                TestWindow parent = window("Parent", 300, 200);
                TestWindow child = window("Child", 100, 80);
                // The child is tied to its parent before the parent is added; adding the parent
                // must bring the child onto the same desktop with a black line border.
                child.setFloatingParent(parent);
                d.addWindow(parent);
                assertSame(d, child.getDesktop());
                assertEquals(Color.BLACK, ((LineBorder) child.getBorder()).getLineColor());

                // Iconifying the parent must iconify the child as well.
                parent.setIconified(true);
                assertTrue(child.isIconified());
                parent.setIconified(false);

                // Saving the parent records its floating children; a fresh TestWindow loading the
                // node must find one child under key -1.
                parent.saveState(node);
                TestWindow restored = new TestWindow();
                restored.loadState(node);
                assertEquals(1, restored.getFloatingChildren().get(-1).size());

                ((JInternalFrame) frameOf(parent)).doDefaultCloseAction();
                // Closing the parent's frame must take the child with it, leaving the desktop
                // empty.
                assertEquals(0, d.getWindowCount());
            });
        } finally {
            node.removeNode();
        }
    }

    @Test
    public void activationReachesTimerPanels() throws Exception {
        edt(() -> {
            Desktop d1 = fresh(0);
            Desktop d2 = c.createDesktop("Two", false);
            TestWindow p = window("Timer", 200, 100);
            TimerPanel panel = new TimerPanel();
            p.add(panel);
            d2.addWindow(p);
            // The TimerPanel inside a window on d2 must become active when d2 does and inactive
            // once d1 is active again.
            c.setActiveDesktop(d2);
            assertTrue(panel.isActive());
            c.setActiveDesktop(d1);
            assertFalse(panel.isActive());
        });
    }

    @Test
    public void replacesWindow() throws Exception {
        for (int mode : MODES) {
            edt(() -> {
                Desktop d = fresh(mode);
                TestWindow old = window("Old", 200, 100);
                d.addWindow(old);
                Component frame = frameOf(old);
                TestWindow replacement = window("New", 200, 100);
                // The replacement must take over the old window's frame; the old window keeps
                // none, the count stays one and lookup finds the new name.
                d.replaceWindow(old, replacement);
                assertSame(frame, frameOf(replacement));
                assertNull(frameOf(old));
                assertEquals(1, d.getWindowCount());
                assertSame(replacement, d.getWindowByName("New"));
                assertTrue(replacement.isShowing());
            });
        }
    }

    /** The image on the desktop pane, or null. */
    private IconPanel paneImage() {
        // Scans only the pane's direct children and returns the first IconPanel, so null means no
        // background image is shown.
        for (Component comp : c.getDesktopPane().getComponents()) {
            if (comp instanceof IconPanel) {
                return (IconPanel) comp;
            }
        }
        return null;
    }

    /**
     * The desktop pane, which all desktops share, shows the active desktop's background image
     * or none, and a new desktop starts with the default image.
     */
    @Test
    public void showsBackgroundImage() throws Exception {
        // Two icons of the same size, told apart by identity through assertSame, not by their
        // pixels.
        Icon red = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        Icon blue = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        try {
            edt(() -> {
                Desktop d = fresh(1);
                d.setBackgroundImage(red, IconPanel.CENTERED);
                Desktop two = c.createDesktop("Two", false);
                two.setBackgroundImage(blue, IconPanel.CENTERED);
                assertSame(red, paneImage().getIcon());
                assertEquals(IconPanel.CENTERED, paneImage().getStyle());
                c.setActiveDesktop(two);
                assertSame(blue, paneImage().getIcon());
                c.setActiveDesktop(d);
                assertSame(red, paneImage().getIcon());
                // A desktop created with no default set shows no image; once
                // setDefaultBackgroundImage is called, a new desktop starts with that image.
                c.setActiveDesktop(c.createDesktop("Three", false));
                assertNull(paneImage());
                Desktop.setDefaultBackgroundImage(blue, IconPanel.CENTERED);
                c.setActiveDesktop(c.createDesktop("Four", false));
                assertSame(blue, paneImage().getIcon());
            });
        } finally {
            // Clears the static default so later tests start with no background image.
            Desktop.setDefaultBackgroundImage(null, 0);
        }
    }
}
