/*
 * Tests the keyed and class-typed accessors of Bus and the per-event Scheduler. Listeners record
 * what they receive into plain lists, and each test checks which posted values arrived and in what
 * order. The typed tests post an object whose class picks the listeners, and one test has a
 * listener remove itself while a post is under way.
 */
package com.peltalor.util.interconnect;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BusTest
{
   /**
    * Builds a listener that ignores the key and appends only the value, so the assertions compare
    * posted values in the order they arrived.
    */
   private static Bus.Listener recorder(final List<Object> into)
   {
      return new Bus.Listener() {
         public void grab(Object key, Object value)
         {
            into.add(value);
         }
      };
   }

   @Test
   public void listenerGetsOnlyItsKey()
   {
      List<Object> got = new ArrayList<Object>();
      Bus.getAccessor().addListener("bus.test.key", recorder(got));
      // Posted under a different key, so "no" must not reach the listener on "bus.test.key"; only
      // "yes" is recorded.
      Bus.getAccessor().post("bus.test.other", "no");
      Bus.getAccessor().post("bus.test.key", "yes");
      assertEquals(List.of("yes"), got);
   }

   @Test
   public void typedListenerMatchesByClass()
   {
      List<Object> numbers = new ArrayList<Object>();
      List<Object> strings = new ArrayList<Object>();
      Bus.getTypedAccessor().addListener(Number.class, recorder(numbers));
      Bus.getTypedAccessor().addListener(String.class, recorder(strings));
      // The typed post matches on the class of its first argument: Float is a subclass of Number,
      // so "float" reaches the Number listener, and the String listener gets nothing.
      Bus.getTypedAccessor().post(Float.valueOf(2.5f), "float");
      assertEquals(List.of("float"), numbers);
      assertEquals(List.of(), strings);
   }

   @Test
   public void typedListenerMayRemoveItselfDuringAPost()
   {
      final List<Object> got = new ArrayList<Object>();
      Bus.getTypedAccessor().addListener(StringBuilder.class, new Bus.Listener() {
         public void grab(Object key, Object value)
         {
            got.add(value);
            // The listener removes itself inside its own callback, so the second post finds no
            // listener and "twice" is never recorded.
            Bus.getTypedAccessor().removeListener(this);
         }
      });
      Bus.getTypedAccessor().post(new StringBuilder(), "once");
      Bus.getTypedAccessor().post(new StringBuilder(), "twice");
      assertEquals(List.of("once"), got);
   }

   @Test
   public void schedulerRunsEachTaskOnce()
   {
      List<Object> ran = new ArrayList<Object>();
      Scheduler scheduler = Scheduler.getScheduler(NamedEvents.loginComplete);
      // add returns the scheduler, which lets the calls be chained.
      scheduler.add(() -> ran.add("first")).add(() -> ran.add("second"));
      // A fresh lookup for the same event must reach the tasks added above. Calling execute twice
      // must still run each task only once, in the order it was added.
      Scheduler.getScheduler(NamedEvents.loginComplete).execute().execute();
      assertEquals(List.of("first", "second"), ran);
   }
}
