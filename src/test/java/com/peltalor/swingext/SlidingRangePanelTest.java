package com.peltalor.swingext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SlidingRangePanelTest
{
   /** Runs body on the event thread and rethrows what it throws. */
   static void edt(Runnable body) throws Exception
   {
      try
      {
         SwingUtilities.invokeAndWait(body);
      }
      catch (InvocationTargetException e)
      {
         if (e.getCause() instanceof Error)
            throw (Error)e.getCause();
         throw (Exception)e.getCause();
      }
   }

   private static void mouse(SlidingRangePanel panel, int id, int row)
   {
      Rectangle r = panel.list.getCellBounds(row, row);
      panel.list.dispatchEvent(new MouseEvent(panel.list, id, System.currentTimeMillis(), 0,
            r.x + r.width / 2, r.y + r.height / 2, 1, false, id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1));
   }

   @Test
   public void clickSelectsAndArrowSlidesTheWindow() throws Exception
   {
      edt(() -> {
         JFrame frame = new JFrame();
         SlidingRangePanel panel = new SlidingRangePanel(new LongSlidingRangeModel(0, 100, 11));
         List<Object> picked = new ArrayList<Object>();
         panel.addPropertyChangeListener(SlidingRangePanel.SELECTED_VALUE_PROPERTY, e -> picked.add(e.getNewValue()));
         frame.add(panel);
         frame.pack();
         try
         {
            // On a displayable panel this must not attach the mouse listener a second time.
            panel.getCellBounds(3);
            assertEquals(10L, panel.getModel().getElementAt(0));
            mouse(panel, MouseEvent.MOUSE_MOVED, 3);
            mouse(panel, MouseEvent.MOUSE_PRESSED, 3);
            mouse(panel, MouseEvent.MOUSE_RELEASED, 3);
            assertEquals(List.of(7L), picked);

            panel.setSelectedIndex(0);
            panel.topButton.doClick();
            assertEquals(11L, panel.getModel().getElementAt(0));
            assertEquals(1L, panel.getModel().getElementAt(10));

            panel.setSelectedValue(50L, SwingConstants.CENTER);
            panel.actionPerformed(null);
            assertEquals(50L, picked.get(1));
         }
         finally
         {
            frame.dispose();
         }
      });
   }

   /** Cell bounds asked before the panel is shown leave one mouse listener, so a click fires once. */
   @Test
   public void clickAfterEarlyCellBoundsFiresOnce() throws Exception
   {
      edt(() -> {
         JFrame frame = new JFrame();
         SlidingRangePanel panel = new SlidingRangePanel(new LongSlidingRangeModel(0, 100, 11));
         List<Object> picked = new ArrayList<Object>();
         panel.addPropertyChangeListener(SlidingRangePanel.SELECTED_VALUE_PROPERTY, e -> picked.add(e.getNewValue()));
         panel.getCellBounds(3);
         frame.add(panel);
         frame.pack();
         try
         {
            mouse(panel, MouseEvent.MOUSE_PRESSED, 3);
            mouse(panel, MouseEvent.MOUSE_RELEASED, 3);
            assertEquals(List.of(7L), picked);
         }
         finally
         {
            frame.dispose();
         }
      });
   }

   /** At the top of the range the up arrow still moves the selection up within the window. */
   @Test
   public void upArrowMovesTheSelectionAtTheTopOfTheRange() throws Exception
   {
      edt(() -> {
         SlidingRangePanel panel = new SlidingRangePanel(new LongSlidingRangeModel(0, 100, 11));
         panel.getModel().moveWindow(100);
         panel.setSelectedIndex(3);
         assertTrue(panel.upAction.isEnabled());
         panel.upAction.actionPerformed(null);
         assertEquals(98L, panel.getSelectedValue());
      });
   }

   /** A selection cleared in the model is cleared in the list too. */
   @Test
   public void clearedSelectionLeavesNoRowSelected() throws Exception
   {
      edt(() -> {
         SlidingRangePanel panel = new SlidingRangePanel(new LongSlidingRangeModel(0, 100, 11));
         panel.setSelectedIndex(5);
         panel.setSelectedIndex(-1);
         assertEquals(-1, panel.list.getSelectedIndex());
      });
   }

   @Test
   public void rangeModels()
   {
      LongSlidingRangeModel longs = new LongSlidingRangeModel(0, 100, 5);
      assertEquals(4L, longs.getElementAt(0));
      longs.setSelectedValue(50L, SwingConstants.CENTER);
      assertEquals(2, longs.getSelectedIndex());
      assertEquals(52L, longs.getElementAt(0));
      assertFalse(new LongSlidingRangeModel(0, 100, 5).isValidOffset(-1));

      DoubleSlidingRangeModel doubles = new DoubleSlidingRangeModel(1.0, 10.0, 0.5, 5);
      doubles.setSelectedValue(7.0);
      assertEquals(0, doubles.getSelectedIndex());
      assertEquals(7.0, doubles.getElementAt(0));
   }

   /** A value one step above the window, with a fractional step, slides the window to it. */
   @Test
   public void doubleModelSelectsAValueJustAboveTheWindow()
   {
      DoubleSlidingRangeModel doubles = new DoubleSlidingRangeModel(0.0, 10.0, 0.1, 5);
      doubles.setSelectedValue(0.5);
      assertEquals(0, doubles.getSelectedIndex());
      assertEquals(0.5, (Double)doubles.getSelectedValue(), 1e-9);
   }

   /** A value near the top with a location keeps the double window inside the range. */
   @Test
   public void locatedDoubleNearTheTopKeepsTheWindowInRange()
   {
      DoubleSlidingRangeModel doubles = new DoubleSlidingRangeModel(1.0, 10.0, 0.5, 5);
      doubles.setSelectedValue(10.0, SwingConstants.CENTER);
      assertEquals(10.0, doubles.getElementAt(0));
      assertEquals(10.0, doubles.getSelectedValue());
   }

   /** A window moved by the model alone updates the arrow states, and the buttons show them. */
   @Test
   public void panelFollowsModelDataChanges() throws Exception
   {
      edt(() -> {
         LongSlidingRangeModel model = new LongSlidingRangeModel(0, 100, 11);
         SlidingRangePanel panel = new SlidingRangePanel(model);
         assertTrue(panel.upAction.isEnabled());
         assertFalse(panel.bottomButton.getModel().isEnabled());
         model.moveWindowImpl(200);
         assertFalse(panel.upAction.isEnabled());
         assertFalse(panel.topButton.getModel().isEnabled());
         assertTrue(panel.downAction.isEnabled());
         assertTrue(panel.bottomButton.getModel().isEnabled());
      });
   }

   /** A held arrow button keeps stepping, even when it was the focus owner before the press. */
   @Test
   public void heldArrowButtonRepeats() throws Exception
   {
      JFrame frame = new JFrame();
      SlidingRangePanel panel = new SlidingRangePanel(new LongSlidingRangeModel(0, 100, 11));
      frame.add(panel);
      DialogDriver.showAt(frame, 600, 100);
      try
      {
         // The button could take the focus only once its window has it.
         for (int i = 0; i < 40 && !frame.isFocused(); i++)
            Thread.sleep(50);
         edt(() -> panel.topButton.requestFocusInWindow());
         ButtonModel held = panel.topButton.getModel();
         edt(() -> {
            panel.setSelectedIndex(0);
            held.setArmed(true);
            held.setPressed(true);
         });
         // Each step at the top row slides the window up by one: the first on the press, the next
         // from the repeat timer 300 ms later.
         long[] top = new long[1];
         for (int i = 0; i < 60 && top[0] < 12; i++)
         {
            Thread.sleep(50);
            edt(() -> top[0] = (Long)panel.getModel().getElementAt(0));
         }
         edt(() -> held.setPressed(false));
         assertTrue("top row " + top[0], top[0] >= 12);
      }
      finally
      {
         edt(() -> frame.dispose());
      }
   }

   /** The default full-range panel stops at Long.MIN_VALUE and Long.MAX_VALUE. */
   @Test
   public void fullRangeStopsAtTheLongEnds() throws Exception
   {
      edt(() -> {
         SlidingRangePanel panel = new SlidingRangePanel();
         SlidingRangeModel model = panel.getModel();
         assertFalse(panel.downAction.isEnabled());
         model.moveWindow(-1);
         assertEquals(Long.MIN_VALUE, model.getElementAt(10));

         model.setSelectedValue(Long.MIN_VALUE + 3, SwingConstants.BOTTOM);
         panel.pageDownAction.actionPerformed(null);
         assertEquals(Long.MIN_VALUE, model.getElementAt(10));

         model.setSelectedValue(Long.MAX_VALUE);
         assertEquals(Long.MAX_VALUE, model.getSelectedValue());
         assertFalse(panel.upAction.isEnabled());
         model.moveWindow(1);
         assertEquals(Long.MAX_VALUE, model.getElementAt(0));
         assertEquals(Long.MAX_VALUE - 10, model.getElementAt(10));
      });
   }

   /** A value near the top with a location keeps the window inside the range. */
   @Test
   public void locatedValueNearTheTopKeepsTheWindowInRange()
   {
      LongSlidingRangeModel longs = new LongSlidingRangeModel(0, 100, 5);
      longs.setSelectedValue(99L, SwingConstants.CENTER);
      assertEquals(100L, longs.getElementAt(0));
      assertEquals(99L, longs.getSelectedValue());
   }
}
