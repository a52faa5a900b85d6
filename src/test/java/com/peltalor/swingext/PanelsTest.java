package com.peltalor.swingext;

import static com.peltalor.swingext.SlidingRangePanelTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

import org.junit.Test;

public class PanelsTest
{
   private static BufferedImage paint(JComponent c, int w, int h)
   {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      c.setSize(w, h);
      Graphics2D g = img.createGraphics();
      c.paint(g);
      g.dispose();
      return img;
   }

   private static BufferedImage paint(Icon icon)
   {
      BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      icon.paintIcon(null, g, 0, 0);
      g.dispose();
      return img;
   }

   /** The initial colour is selected and shown; a click on a swatch selects its colour. */
   @Test
   public void colourPanelPicksAColour() throws Exception
   {
      edt(() -> {
         ColorPanel initial = new ColorPanel(null, Color.red, 5);
         assertEquals(Color.red, initial.getSelectedColor());
         assertEquals(Color.red, initial.colorLabel.getColor());

         JFrame frame = new JFrame();
         ColorPanel panel = new ColorPanel();
         List<Object> picked = new ArrayList<Object>();
         panel.addPropertyChangeListener(ColorPanel.SELECTED_COLOR_PROPERTY, e -> picked.add(e.getNewValue()));
         frame.add(panel);
         frame.pack();
         ColorPanel.ColorArray array = panel.colorArray;
         int cell = panel.getSquareSize() + 6;
         Insets in = array.getInsets();
         // Color.red is the 13th default colour: row 2, column 2 of five columns.
         int x = (array.getWidth() - array.getPreferredSize().width) / 2 + in.left + 2 * cell + cell / 2;
         int y = (array.getHeight() - array.getPreferredSize().height) / 2 + in.top + 2 * cell + cell / 2;
         array.dispatchEvent(new MouseEvent(array, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
         assertEquals(List.of(Color.red), picked);
         assertEquals(Color.red, panel.getSelectedColor());
         frame.dispose();
      });
   }

   /** A custom colour after a full last row gets a row of its own: it is drawn, filled up to its shadow, and can be clicked. */
   @Test
   public void colourPanelShowsTheCustomColourInItsOwnRow() throws Exception
   {
      edt(() -> {
         ColorPanel panel = new ColorPanel(new Color[] { Color.red, Color.green, Color.blue, Color.yellow }, Color.magenta, 2);
         ColorPanel.ColorArray array = panel.colorArray;
         int cell = panel.getSquareSize() + 6;
         Insets in = array.getInsets();
         BufferedImage img = paint(array, array.getPreferredSize().width, array.getPreferredSize().height);
         // Row 2, column 0; the fill starts inside the 1-pixel outline and the 2-pixel shadow.
         assertEquals(Color.magenta.getRGB(), img.getRGB(in.left + 3, in.top + 2 * cell + 3));
         array.setSelectedIndex(0);
         array.dispatchEvent(new MouseEvent(array, MouseEvent.MOUSE_RELEASED, 0, 0, in.left + cell / 2, in.top + 2 * cell + cell / 2, 1, false, MouseEvent.BUTTON1));
         assertEquals(Color.magenta, panel.getSelectedColor());
      });
   }

   /** The timer calls timerExpired while the panel shows, and stops when it is hidden. */
   @Test
   public void timerPanelCallsTimerExpiredWhileShown() throws Exception
   {
      AtomicInteger ticks = new AtomicInteger();
      JFrame[] frame = new JFrame[1];
      edt(() -> {
         frame[0] = new JFrame();
         frame[0].add(new TimerPanel(50) {
            protected void timerExpired()
            {
               ticks.incrementAndGet();
            }
         });
         frame[0].pack();
         frame[0].setVisible(true);
      });
      Thread.sleep(600);
      edt(() -> frame[0].setVisible(false));
      int shown = ticks.get();
      assertTrue("ticks: " + shown, shown >= 4);
      Thread.sleep(200);
      assertEquals(shown, ticks.get());
      edt(() -> frame[0].dispose());
   }

   /** A panel added to a showing frame starts its timer, and removed from it stops it. */
   @Test
   public void timerPanelAddedToAShowingFrameRunsUntilRemoved() throws Exception
   {
      AtomicInteger ticks = new AtomicInteger();
      JFrame frame = new JFrame();
      TimerPanel panel = new TimerPanel(50) {
         protected void timerExpired()
         {
            ticks.incrementAndGet();
         }
      };
      edt(() -> {
         frame.setSize(100, 100);
         frame.setVisible(true);
         frame.add(panel);
      });
      Thread.sleep(600);
      edt(() -> frame.remove(panel));
      int shown = ticks.get();
      assertTrue("ticks: " + shown, shown >= 4);
      Thread.sleep(200);
      assertEquals(shown, ticks.get());
      edt(() -> frame.dispose());
   }

   /** The popup shows above the button; a second real click on the button closes it, and so does Esc. */
   @Test
   public void popupButtonShowsAndHidesItsPopup() throws Exception
   {
      JFrame frame = new JFrame();
      JList<String> list = new JList<String>(new String[] { "a", "b", "c" });
      PopupButton button = new PopupButton("More", list);
      frame.add(button);
      // Away from the windows other tests show at 0, 0 or centred, in case they show meanwhile.
      DialogDriver.showAt(frame, 1000, 800);
      try
      {
         Robot robot = new Robot();
         robot.setAutoWaitForIdle(true);
         Point[] at = new Point[1];
         edt(() -> at[0] = button.getLocationOnScreen());
         robot.mouseMove(at[0].x + button.getWidth() / 2, at[0].y + button.getHeight() / 2);
         for (boolean shown : new boolean[] { true, false, true })
         {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            edt(() -> {
               assertEquals(shown, list.isShowing());
               assertEquals(shown, button.isSelected());
            });
         }
         edt(() -> {
            assertTrue(list.getLocationOnScreen().y + list.getHeight() <= at[0].y);
            // Esc goes to the root pane, which holds the popup's keys while it shows; it is sent there
            // rather than typed, as another test's window may have the keyboard.
            JRootPane root = frame.getRootPane();
            root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            assertFalse(list.isShowing());
            assertFalse(button.isSelected());
         });
      }
      finally
      {
         edt(() -> frame.dispose());
      }
   }

   /** An invalid direction is refused, and a valid one after it is accepted. */
   @Test
   public void paintingHelpers()
   {
      BufferedImage tri = paint(new TriangleIcon(Color.green, 10, SwingConstants.EAST));
      assertEquals(20, tri.getWidth());
      assertEquals(Color.green.getRGB(), tri.getRGB(15, 10));
      assertEquals(0, tri.getRGB(3, 10));
      BufferedImage west = paint(new TriangleIcon(Color.green, 10, SwingConstants.WEST));
      assertEquals(Color.green.getRGB(), west.getRGB(5, 10));
      assertEquals(0, west.getRGB(17, 10));

      BufferedImage square = paint(new Square(Color.blue, 9, SwingConstants.EAST));
      assertEquals(Color.blue.getRGB(), square.getRGB(3, 9));
      assertEquals(0, square.getRGB(9, 9));

      IconPanel iconPanel = new IconPanel(new Square(Color.red, 5, SwingConstants.EAST).setFillColor(Color.red), IconPanel.CENTERED);
      BufferedImage centred = paint(iconPanel, 100, 100);
      assertEquals(Color.red.getRGB(), centred.getRGB(50, 50));
      assertNotEquals(Color.red.getRGB(), centred.getRGB(10, 10));

      ShadedPanel shaded = new ShadedPanel();
      shaded.setStartColor(Color.white);
      shaded.setEndColor(Color.black);
      shaded.setDirection(ShadedPanel.SHADE_HORIZONTAL);
      BufferedImage gradient = paint(shaded, 100, 10);
      assertEquals(Color.white.getRGB(), gradient.getRGB(0, 5));
      assertTrue((gradient.getRGB(99, 5) & 0xff) < 10);
      try
      {
         shaded.setDirection(99);
         fail();
      }
      catch (IllegalArgumentException e)
      {
         assertEquals(ShadedPanel.SHADE_HORIZONTAL, shaded.getDirection());
      }
      shaded.setDirection(ShadedPanel.SHADE_VERTICAL);
      assertEquals(ShadedPanel.SHADE_VERTICAL, shaded.getDirection());
   }
}
