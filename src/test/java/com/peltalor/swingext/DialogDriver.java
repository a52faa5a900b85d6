package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helper: once a modal option pane dialog shows, hands it to an action on the event thread.
 */
public class DialogDriver
{
   public static void whenShown(Consumer<JDialog> action)
   {
      Timer timer = new Timer(50, null);
      timer.addActionListener(e -> {
         for (Window w : Window.getWindows())
         {
            // JOptionPane resets its value once its dialog is shown; a click before that is lost.
            if (w instanceof JDialog && w.isShowing() && find((JDialog)w, JOptionPane.class, null).getValue() == JOptionPane.UNINITIALIZED_VALUE)
            {
               timer.stop();
               action.accept((JDialog)w);
               return;
            }
         }
      });
      timer.start();
   }

   /** The first component of the given type, searched depth first. */
   public static <T extends Component> T find(Container c, Class<T> type, String text)
   {
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child) && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))))
            return type.cast(child);
         if (child instanceof Container)
         {
            T found = find((Container)child, type, text);
            if (found != null)
               return found;
         }
      }
      return null;
   }

   public static void click(JDialog dialog, String buttonText)
   {
      find(dialog, AbstractButton.class, buttonText).doClick();
   }

   /** Shows the frame at x, y and waits (off the event thread) until the window system has put it there. */
   public static void showAt(Window frame, int x, int y) throws Exception
   {
      SlidingRangePanelTest.edt(() -> {
         frame.pack();
         frame.setLocation(x, y);
         frame.setVisible(true);
      });
      for (int i = 0; i < 40 && !(frame.isShowing() && frame.getLocationOnScreen().equals(new Point(x, y))); i++)
      {
         Thread.sleep(50);
         // Under Xvfb the first frame of a run may show at x, y yet keep reporting 0, 0; placing it again mends that.
         SlidingRangePanelTest.edt(() -> frame.setLocation(x, y));
      }
   }
}
