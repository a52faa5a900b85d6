/*
 * Checks that a PatsDialog counts as committed after a click on its OK button but not after
 * Cancel, and that DesktopUtils centres a frame on its screen and finds the managed window above a
 * nested component. Each dialog case runs through call on the event thread. Because a modal
 * setVisible blocks, a Swing timer polls for the showing dialog and clicks the button that the
 * recursive search finds by its text.
 */
package com.peltalor.swingext.desktop;

import static com.peltalor.swingext.desktop.DesktopTestSupport.call;
import static com.peltalor.swingext.desktop.DesktopTestSupport.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.junit.Test;

/**
 * PatsDialog's buttons and the DesktopUtils helpers.
 */
public class DesktopUtilsTest {

    /**
     * Depth-first search through nested containers for the first button whose text equals the
     * given text, or null if there is none; a match inside a child container is searched for a
     * second time only to return it.
     */
    private static AbstractButton button(Container cont, String text) {
        for (Component comp : cont.getComponents()) {
            if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
                return (AbstractButton) comp;
            }
            if (comp instanceof Container && button((Container) comp, text) != null) {
                return button((Container) comp, text);
            }
        }
        return null;
    }

    @Test
    public void patsDialogCommitsOnOkOnly() throws Exception {
        // Each text gets its own owner and dialog, and the expected result is true only for OK.
        for (String text : new String[] {"OK", "Cancel"}) {
            boolean committed = call(() -> {
                JFrame owner = new JFrame();
                final PatsDialog dialog = new PatsDialog(owner, "t", true);
                dialog.getContentPane().add(dialog.getButtonPanel(null, null));
                dialog.pack();
                // The modal dialog's own event loop still runs timer events, so the click can come
                // from here; the timer stops once the dialog shows, which makes it click only
                // once.
                final Timer timer = new Timer(50, null);
                timer.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (dialog.isShowing()) {
                            timer.stop();
                            button(dialog.getContentPane(), text).doClick();
                        }
                    }
                });
                timer.start();
                dialog.setVisible(true);
                // Both buttons dispose the dialog rather than only hide it, which is why it is no
                // longer displayable here.
                assertFalse(dialog.isDisplayable());
                owner.dispose();
                return dialog.wasCommitted();
            });
            assertEquals(text.equals("OK"), committed);
        }
    }

    @Test
    public void centersWindowAndFindsManagedParent() throws Exception {
        edt(() -> {
            JFrame frame = new JFrame();
            frame.setSize(400, 300);
            DesktopUtils.centerWindow(frame);
            Rectangle screen = frame.getGraphicsConfiguration().getBounds();
            // For a 1920x1080 screen at the origin, the 400x300 frame is expected at
            // ((1920-400)/2, (1080-300)/2) = (760, 390).
            assertEquals(new Point(screen.x + (screen.width - 400) / 2, screen.y + (screen.height - 300) / 2),
                    frame.getLocation());
            frame.dispose();

            TestWindow window = new TestWindow();
            JPanel inner = new JPanel();
            JLabel label = new JLabel();
            inner.add(label);
            window.add(inner);
            // The label sits two levels down, inside a panel inside the window. Asking about the
            // window itself gives null, so the search begins above the component it is given.
            assertSame(window, DesktopUtils.getParentManagedWindow(label));
            assertNull(DesktopUtils.getParentManagedWindow(window));
        });
    }
}
