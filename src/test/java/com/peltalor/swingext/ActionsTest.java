/*
 * Checks the action classes, the action proxy and MessageManager's topic monitors, mostly inside
 * SlidingRangePanelTest.edt on the event thread. The first test clicks a BasicAction's button and,
 * from inside the action, records whether the frame's glass pane is showing and what the action
 * topic monitor says, then checks that both are reset afterwards. The other tests cover a boolean
 * action kept in step with its menu item, a DynamicAction refreshed as its menu opens, the proxy
 * clearing status for an event whose source is not a component, and per-topic and broadcast
 * messages.
 */
package com.peltalor.swingext;

import static com.peltalor.swingext.SlidingRangePanelTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.Test;

public class ActionsTest
{
   /**
    * Fields rather than locals, because the edt lambda assigns them and the action body reads them
    * later.
    */
   private JFrame frame;
   private AbstractButton button;
   private MessageManager.TopicMonitor status;

   @Test
   public void clickRunsThroughTheProxyWhileTheWindowIsBusy() throws Exception
   {
      CountDownLatch ran = new CountDownLatch(1);
      // Holds the glass pane visibility and the status text seen while the action runs, so they
      // are checked on the test thread once the latch opens.
      Object[] seen = new Object[2];
      BasicAction action = new BasicAction("Go", "status go") {
         public void actionPerformed(ActionEvent evt)
         {
            seen[0] = frame.getGlassPane().isVisible();
            seen[1] = status.getText();
            ran.countDown();
         }
      };
      edt(() -> {
         status = MessageManager.getGlobalMessageManager().getTopicMonitor(MessageManager.ACTION_TOPIC_NAME);
         frame = new JFrame();
         JPanel panel = new JPanel();
         frame.add(panel);
         button = action.addTo(panel);
         frame.pack();
         frame.setVisible(true);
         assertEquals("Go", button.getText());
         button.doClick();
         assertTrue(frame.getGlassPane() instanceof OpaqueGlassPane);
      });
      // The action may finish after the edt block returns, so the test waits for the latch, up to
      // five seconds.
      assertTrue(ran.await(5, TimeUnit.SECONDS));
      assertEquals(Boolean.TRUE, seen[0]);
      assertEquals("status go", seen[1]);
      edt(() -> {
         assertFalse(frame.getGlassPane().isVisible());
         // Trimmed, so empty or all-space text both count as cleared.
         assertEquals("", status.getText().trim());
         action.setEnabled(false);
         assertFalse(button.isEnabled());
         frame.dispose();
      });
   }

   @Test
   public void booleanActionKeepsItsMenuItemInStep() throws Exception
   {
      edt(() -> {
         BasicAction action = new BasicAction("Bold", null) {
            public void actionPerformed(ActionEvent evt)
            {
            }
         };
         action.setBooleanValue(false);
         // With the proxy off, the asserts just after doClick expect the value already toggled
         // from false to true and the menu item already selected.
         action.setProxyEnabled(false);
         AbstractButton item = action.addTo(new JMenu("m"));
         action.addTo(new JPanel(), true).doClick();
         assertTrue(action.getBooleanValue());
         assertTrue(item.isSelected());

         KeyStroke key = KeyStroke.getKeyStroke("ctrl B");
         // Set after both buttons exist; the menu item is still expected to pick it up.
         action.putValue(Action.ACCELERATOR_KEY, key);
         assertEquals(key, ((JMenuItem)item).getAccelerator());
      });
   }

   @Test
   public void dynamicActionUpdatesBeforeItsMenuShows() throws Exception
   {
      edt(() -> {
         JMenu menu = new JMenu("m");
         DynamicAction action = new DynamicAction("Item", null) {
            public void update()
            {
               putValue(NAME, "Updated");
            }

            public void actionPerformed(ActionEvent evt)
            {
            }
         };
         Component item = action.addTo(menu);
         // The assert expects update to have run once the popup shows, renaming the item.
         menu.getPopupMenu().setVisible(true);
         assertEquals("Updated", ((AbstractButton)item).getText());
         menu.getPopupMenu().setVisible(false);
      });
   }

   @Test
   public void proxyClearsTheStatusOfAnActionFiredWithoutAComponent() throws Exception
   {
      edt(() -> {
         MessageManager.TopicMonitor monitor = MessageManager.getGlobalMessageManager().getTopicMonitor(MessageManager.ACTION_TOPIC_NAME);
         BasicAction action = new BasicAction("Go", "status go") {
            public void actionPerformed(ActionEvent evt)
            {
            }
         };
         // The event's source is a string, not a component.
         new DefaultActionProxy().handleEvent(action, new ActionEvent("menu", ActionEvent.ACTION_PERFORMED, "Go"));
         assertEquals("", monitor.getText().trim());
      });
   }

   @Test
   public void topicMonitorsShowTheirMessages() throws Exception
   {
      edt(() -> {
         MessageManager manager = new MessageManager();
         MessageManager.TopicMonitor t = manager.getTopicMonitor("t");
         MessageManager.TopicMonitor u = manager.getTopicMonitor("u");
         manager.postMessage("t", "hi");
         assertEquals("hi", t.getText());
         assertFalse("hi".equals(u.getText()));
         // Asking for topic t again gives a monitor with the same text.
         assertEquals("hi", manager.getTopicMonitor("t").getText());
         manager.postMessage(MessageManager.BROADCAST_TOPIC_NAME, "all");
         assertEquals("all", t.getText());
         assertEquals("all", u.getText());
         // After release, u no longer receives its topic's messages and keeps the broadcast text.
         MessageManager.releaseTopicMonitor(u);
         manager.postMessage("u", "gone");
         assertEquals("all", u.getText());
      });
   }
}
