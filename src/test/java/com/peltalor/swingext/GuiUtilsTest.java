/*
 * Checks the window and icon helpers: date parsing, placing a window or popup next to a component,
 * the busy glass pane, and the icon loader with its cache and disabled copies. The window checks
 * run on the event thread against a shown frame.
 */
package com.peltalor.swingext;

import static com.peltalor.swingext.SlidingRangePanelTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import org.junit.Test;

public class GuiUtilsTest
{
   @Test
   public void parsesDates()
   {
      // With an English default locale, "15/03/2005" is read day-first as 15 March. Text that is
      // no date gives null instead of an exception.
      Locale.setDefault(Locale.ENGLISH);
      assertEquals(new GregorianCalendar(2005, Calendar.MARCH, 15).getTime(), GuiUtils.getDateValue("15/03/2005"));
      assertNull(GuiUtils.getDateValue("no date"));
   }

   @Test
   public void placesWindowsAndMarksThemBusy() throws Exception
   {
      JFrame frame = new JFrame();
      JButton button = new JButton("b");
      frame.add(button);
      DialogDriver.showAt(frame, 100, 100);
      edt(() -> {
         JWindow window = new JWindow(frame);
         window.setSize(80, 40);
         Point at = button.getLocationOnScreen();
         // BOTTOM puts the window's top-left corner at the button's bottom-left corner: for a
         // button at (x, y) on screen with height h, the window goes to (x, y + h).
         GuiUtils.placeWindow(window, button, SwingConstants.BOTTOM);
         assertEquals(new Point(at.x, at.y + button.getHeight()), window.getLocation());

         // A window wider than the screen is kept at the screen's left edge.
         Rectangle screen = GuiUtils.getScreenBoundsForComponent(button);
         window.setSize(screen.width + 100, 40);
         GuiUtils.placeWindow(window, button, SwingConstants.RIGHT);
         assertEquals(screen.x, window.getX());

         // Busy marks nest: after two true calls, one false leaves the glass pane showing, and
         // only the second false hides it.
         GuiUtils.setWindowBusy(button, true);
         GuiUtils.setWindowBusy(button, true);
         GuiUtils.setWindowBusy(button, false);
         assertTrue(frame.getGlassPane().isVisible());
         GuiUtils.setWindowBusy(button, false);
         assertFalse(frame.getGlassPane().isVisible());
         window.dispose();
         frame.dispose();
      });
   }

   @Test
   public void placesPopupsBelowTheirBounds() throws Exception
   {
      JFrame frame = new JFrame();
      JButton button = new JButton("b");
      frame.add(button);
      DialogDriver.showAt(frame, 100, 100);
      edt(() -> {
         JButton popup = new JButton("p");
         popup.setPreferredSize(new Dimension(50, 70));
         // For bounds (10, 10, 40, 20) and BOTTOM, the popup goes to (10, 10 + 20) = (10, 30), in
         // the same coordinates as the bounds. The popup's own 50×70 size does not move it here.
         assertEquals(new Point(10, 30), GuiUtils.getPopupLocation(button, popup, new Rectangle(10, 10, 40, 20), null, SwingConstants.BOTTOM));
         frame.dispose();
      });
   }

   @Test
   public void loadsCachesAndGreysIcons()
   {
      Icon ok = ImageManager.getImageIcon(null, "/com/peltalor/swingext/images/ok.gif");
      assertEquals(16, ok.getIconWidth());
      // Loading the same path twice returns the same instance, and so does a path that differs
      // only in case. A missing resource gives null.
      assertSame(ok, ImageManager.getImageIcon(null, "/com/peltalor/swingext/images/ok.gif"));
      assertSame(ok, ImageManager.getImageIcon(null, "/com/peltalor/swingext/images/OK.gif"));
      assertNull(ImageManager.getImageIcon(null, "/com/peltalor/swingext/images/none.gif"));
      assertSame(ok, ImageManager.getLocalizedOKIcon());

      // The disabled copy is a new icon of the same size, and it is cached, so asking again for
      // the same source returns the same copy.
      Icon grey = ImageManager.createDisabledIcon(ok);
      assertNotSame(ok, grey);
      assertEquals(16, grey.getIconHeight());
      assertSame(grey, ImageManager.createDisabledIcon(ok));
   }

   @Test
   public void closesAStreamThatFailsToRead()
   {
      // A one-element array holds the flag, so the anonymous stream can set it and the test can
      // read it.
      boolean[] closed = new boolean[1];
      InputStream broken = new InputStream() {
         public int read() throws IOException
         {
            throw new IOException("broken");
         }

         public void close()
         {
            closed[0] = true;
         }
      };
      // When the read fails, getImageIcon returns null instead of throwing, and it still closes
      // the stream.
      assertNull(ImageManager.getImageIcon(broken));
      assertTrue(closed[0]);
   }
}
