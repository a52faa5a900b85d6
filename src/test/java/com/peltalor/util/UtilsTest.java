/*
 * Tests util package helpers: font and rectangle text round trips, activation through a window
 * tree that has a repeated child link and a cycle, a repeating timer from the daemon thread
 * factory, and sorting with the alphabetic comparator. Each test builds its own objects, so the
 * tests share no state and can run in any order.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowPane;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.Test;

public class UtilsTest
{
   @Test
   public void fontAndRectangleTextsReadBack()
   {
      Font font = new Font("Dialog", Font.BOLD | Font.ITALIC, 13);
      String text = Utils.encodeFont(font);
      assertEquals(font, Utils.decodeFont(text));
      // The encoded text also parses with the platform's Font.decode, so the format can be read
      // without these helpers.
      assertEquals(font, Font.decode(text));

      Rectangle rect = new Rectangle(-5, 10, 300, 200);
      // Negative coordinates survive, and the text is x, y, width and height joined by commas with
      // no spaces.
      assertEquals("-5,10,300,200", Utils.rectToString(rect));
      assertEquals(rect, Utils.stringToRect(Utils.rectToString(rect)));
   }

   /**
    * Minimal window pane: every hook is empty and copyWindow returns a fresh pane, which is all
    * the activation test needs to register child windows.
    */
   static class Pane extends WindowPane
   {
      protected void init()
      {
      }

      public ManagedWindow copyWindow()
      {
         return new Pane();
      }

      public void updateFontForAll(Font font)
      {
      }

      public void updateFontForAllWithComparison(Font font, Font oldFont)
      {
      }
   }

   /**
    * Counts windowActivated calls, so the test can tell a single activation from repeated visits.
    */
   static class CountingTimerPanel extends TimerPanel
   {
      int activated;

      public void windowActivated()
      {
         activated++;
      }
   }

   @Test
   public void activationReachesNestedTimerPanelOnce()
   {
      Pane parent = new Pane();
      Pane child = new Pane();
      JPanel holder = new JPanel();
      CountingTimerPanel timerPanel = new CountingTimerPanel();
      holder.add(timerPanel);
      child.add(holder);
      // Child is registered twice and then linked back to parent, which makes a cycle.
      parent.registerChildWindow(child);
      parent.registerChildWindow(child);
      child.registerChildWindow(parent);

      // The set passed in starts empty. With the duplicate and cyclic links above, a count of one
      // shows that the timer panel, two containers down inside holder inside child, is activated
      // only once.
      Utils.activateOrDeactivate(parent, true, new HashSet<ManagedWindow>());

      assertEquals(1, timerPanel.activated);
      assertTrue(timerPanel.isActive());
   }

   @Test
   public void daemonTimerRunsRepeatedlyOnDaemonThread() throws Exception
   {
      final CountDownLatch ticks = new CountDownLatch(3);
      final List<Thread> threads = new ArrayList<Thread>();
      ScheduledExecutorService timer = DaemonThreadFactory.newTimer(new Runnable() {
         public void run()
         {
            threads.add(Thread.currentThread());
            ticks.countDown();
         }
      }, "utils-test-timer", 0, 10);
      try
      {
         assertTrue(ticks.await(5, TimeUnit.SECONDS));
      }
      finally
      {
         // shutdownNow in finally stops the repeating task even if the wait times out, so no
         // thread keeps adding to the list.
         timer.shutdownNow();
      }
      assertTrue(threads.get(0).isDaemon());
      assertEquals("utils-test-timer", threads.get(0).getName());
   }

   @Test
   public void alphabeticComparatorOrdersTextWithNulls()
   {
      // The expected order puts null first and ignores case, so "Apple" comes before "fig" and
      // "pear".
      List<String> list = new ArrayList<String>(Arrays.asList("pear", "Apple", null, "fig"));
      list.sort(new AlphabeticComparator());
      assertEquals(Arrays.asList(null, "Apple", "fig", "pear"), list);
   }
}
