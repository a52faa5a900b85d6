/*
 * Checks the message handler's lists and acknowledgement flow, and on which thread
 * PropertyChangeSupportEx delivers events. Unless set synchronous, listeners are notified on the
 * Swing event thread, so the tests call flushEvents to wait for queued notifications before
 * asserting.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MessagesTest
{
   private static void flushEvents() throws Exception
   {
      // invokeAndWait of an empty task returns only after every event queued before it has run.
      SwingUtilities.invokeAndWait(() -> { });
   }

   @Test
   public void messagesAndAcknowledgement() throws Exception
   {
      MessageHandler handler = MessageHandler.getMessageHandler();
      // The timed message is added first, yet the warning is read at index 0, so the list holds
      // the newest first; the warning's index is expected to be 2.
      MessageHandler.info("timed", "s", 5);
      MessageHandler.warn("warning", "s");
      Message newest = (Message) handler.getMessages().getElementAt(0);
      Message timed = (Message) handler.getMessages().getElementAt(1);
      assertEquals("warning", newest.getMessageText());
      assertEquals(2, newest.getIndex());
      assertEquals("Information", timed.getSeverity().toString());
      assertFalse(timed.hasExpired());
      // A zero duration plus a short sleep makes the message count as expired.
      timed.setDuration(0);
      Thread.sleep(5);
      assertTrue(timed.hasExpired());

      ListModel stateful = handler.getStatefulMessages();
      ListModel toAck = handler.getMessagesToAcknowledge();
      StatefulMessage a = new StatefulMessage("s", "a");
      StatefulMessage b = new StatefulMessage("s", "b");
      handler.addMessage(a);
      handler.addMessage(b);
      ListModelsTest.Recorder events = new ListModelsTest.Recorder(stateful);
      // With newest first, a sits at index 1 and b at index 0, so the two state changes are
      // recorded as "changed 1-1" then "changed 0-0".
      a.setState(StatefulMessage.MessageState.AWAITING_ACKNOWLEDGEMENT);
      b.setState(StatefulMessage.MessageState.AWAITING_ACKNOWLEDGEMENT);
      flushEvents();
      assertEquals(Arrays.asList("changed 1-1", "changed 0-0"), events.events);
      assertEquals(2, toAck.getSize());
      // b, the newer message, heads the list of messages to acknowledge.
      assertEquals(b, toAck.getElementAt(0));

      // Acknowledging must take a out of both lists, mark it expired and set its severity to INFO.
      a.acknowledge();
      flushEvents();
      assertEquals(1, toAck.getSize());
      assertEquals(1, stateful.getSize());
      assertTrue(a.hasExpired());
      assertEquals(Message.MessageSeverity.INFO, a.getSeverity());
   }

   @Test
   public void propertyChangesAsyncOrOnTheCallersThread() throws Exception
   {
      PropertyChangeSupportEx support = new PropertyChangeSupportEx("src");
      List<String> got = new ArrayList<String>();
      // Each entry records the event source and whether the listener ran on the event thread.
      support.addPropertyChangeListener("x", e -> got.add(e.getSource() + " " + SwingUtilities.isEventDispatchThread()));
      support.firePropertyChange("x", 1, 2);
      flushEvents();
      // From here events are delivered on the calling thread, giving "src false" for the second
      // fire.
      support.setSynchronous(true);
      support.firePropertyChange("x", 2, 3);
      assertEquals(Arrays.asList("src true", "src false"), got);
   }

   @Test
   public void listenerAddedRightAfterRemovingAllStillHearsEvents() throws Exception
   {
      PropertyChangeSupportEx support = new PropertyChangeSupportEx();
      List<String> got = new ArrayList<String>();
      support.addPropertyChangeListener(e -> got.add("old"));
      // On the event thread, so the queued removal runs only after the new listener is added.
      SwingUtilities.invokeAndWait(() -> {
         support.removeAllPropertyChangeListeners();
         support.addPropertyChangeListener(e -> got.add("new"));
         support.firePropertyChange("x", 1, 2);
      });
      // The queued removal must cover only the listeners present when it was called, so the new
      // listener keeps hearing events and the old one hears none.
      flushEvents();
      assertEquals(Arrays.asList("new"), got);
   }
}
