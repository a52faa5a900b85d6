/*
 * Exercises the list, combo and table model wrappers by changing their sources and reading them
 * back through getSize and getElementAt. A Recorder listener turns each ListDataEvent into a short
 * string, so the order and index ranges of events can be compared as plain lists. The tests cover
 * ordering, keyed lookup, monitored messages, filtering and sorting in a mapped view,
 * concatenating lists and tables, tables backed by a list, release after dispose, and combo models
 * with a wildcard or named first entry.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ListModelsTest
{
   /** Records list events as "added 0-1", "removed 2-2", "changed 0-0". */
   static class Recorder implements ListDataListener
   {
      /**
       * Events in the order they arrive; a test reads this after the actions it wants to check.
       */
      final List<String> events = new ArrayList<String>();

      /**
       * Registers itself when built, so only events fired after construction are recorded.
       */
      Recorder(ListModel model)
      {
         model.addListDataListener(this);
      }

      private void add(String type, ListDataEvent e)
      {
         // An insert of one element at index 1, for example, is recorded as "added 1-1".
         events.add(type + " " + e.getIndex0() + "-" + e.getIndex1());
      }

      public void intervalAdded(ListDataEvent e)
      {
         add("added", e);
      }

      public void intervalRemoved(ListDataEvent e)
      {
         add("removed", e);
      }

      public void contentsChanged(ListDataEvent e)
      {
         add("changed", e);
      }
   }

   private static List<Object> contents(ListModel model)
   {
      List<Object> list = new ArrayList<Object>();
      // Reads through the ListModel interface, so the result is what a view sees, not the backing
      // store.
      for (int i = 0; i < model.getSize(); i++)
         list.add(model.getElementAt(i));
      return list;
   }

   private static DefaultListModel<Object> list(Object... items)
   {
      DefaultListModel<Object> model = new DefaultListModel<Object>();
      for (Object o : items)
         model.addElement(o);
      return model;
   }

   @Test
   public void orderedAndKeyedModels()
   {
      // The view orders the three names as "Apple", "fig", "pear", and the first of them becomes
      // the selection.
      OrderedComboBoxModel combo = new OrderedComboBoxModel(new Object[] {"pear", "Apple", "fig"});
      assertEquals(Arrays.asList("Apple", "fig", "pear"), contents(combo));
      assertEquals("Apple", combo.getSelectedItem());
      Recorder events = new Recorder(combo);
      combo.addElement("banana");
      // "banana" falls between "Apple" and "fig", so the insert is reported at index 1 alone.
      assertEquals(Arrays.asList("added 1-1"), events.events);

      OrderedListModel ordered = new OrderedListModel();
      // With ordering off, "b" and "a" stay in insertion order; switching it on below reorders
      // them and reports one change covering both rows.
      ordered.setOrdered(false);
      ordered.addElement("b");
      ordered.addElement("a");
      events = new Recorder(ordered);
      ordered.setOrdered(true);
      assertEquals(Arrays.asList("a", "b"), contents(ordered));
      assertEquals(Arrays.asList("changed 0-1"), events.events);

      KeyedListModel keyed = new KeyedListModel();
      // With monitoring on, the keyed model keeps insertion order and finds a plain string under
      // the string itself.
      keyed.setMonitored(true);
      keyed.add("b");
      keyed.add("a");
      assertEquals(Arrays.asList("b", "a"), contents(keyed));
      assertEquals("a", keyed.getByKey("a"));
      Message monitored = new Message(Message.MessageSeverity.INFO, "t", "m");
      // Synchronous, so the property change is delivered on this thread before the assertion runs.
      monitored.setSynchronous(true);
      keyed.add(monitored);
      events = new Recorder(keyed);
      // The message is the third element, so its change is reported as "changed 2-2".
      monitored.firePropertyChange("text", 1, 2);
      assertEquals(Arrays.asList("changed 2-2"), events.events);
   }

   @Test
   public void mappedModelFiltersSortsAndNotifies()
   {
      DefaultListModel<Object> source = list(3, 1, 2);
      MappedListModel mapped = new MappedListModel(source);
      final List<String> notes = new ArrayList<String>();
      mapped.addSortAndFilterEventListener(new SortAndFilterEventListener() {
         public void filterOrSortChange()
         {
            notes.add("sortOrFilter");
         }
      });
      mapped.addPropertyChangeListener(MappedListModel.COMPARATOR_PROPERTY, e -> notes.add(e.getPropertyName()));
      Comparator<Object> natural = (a, b) -> (Integer) a - (Integer) b;
      mapped.setComparator(natural);
      assertEquals(Arrays.asList(1, 2, 3), contents(mapped));
      // The sort-and-filter listener is expected to hear the change before the property listener
      // hears "Comparator".
      assertEquals(Arrays.asList("sortOrFilter", "Comparator"), notes);

      Recorder events = new Recorder(mapped);
      // The source appends 0 at index 3, but under the comparator it sorts first, so the view
      // reports the insert at index 0.
      source.addElement(0);
      assertEquals(Arrays.asList("added 0-0"), events.events);
      // Of 3, 1, 2 and 0 the filter keeps the even ones, and the comparator still applies: 0, 2.
      mapped.setFilter(o -> (Integer) o % 2 == 0);
      assertEquals(Arrays.asList(0, 2), contents(mapped));
   }

   @Test
   public void mappedModelRemapsOnAWholeRangeChange()
   {
      DefaultListModel<Object> source = list(1);
      MappedListModel mapped = new MappedListModel(source);
      // A replacement in the source must be filtered again: -1 fails the filter and disappears,
      // then 5 passes and shows up.
      mapped.setFilter(o -> (Integer) o > 0);
      source.set(0, -1);
      assertEquals(Arrays.asList(), contents(mapped));
      source.set(0, 5);
      assertEquals(Arrays.asList(5), contents(mapped));
   }

   /** After a one-off sort the view no longer mirrors the source, so a change replaces the right row. */
   @Test
   public void sortedOnceModelReplacesTheChangedElement()
   {
      DefaultListModel<Object> source = list("c", "a", "b");
      MappedListModel mapped = new MappedListModel(source);
      // The sort is applied once; the source stays c, a, b while the view shows a, b, c.
      mapped.sort((a, b) -> ((String) a).compareTo((String) b));
      assertEquals(Arrays.asList("a", "b", "c"), contents(mapped));
      // Source index 0 held "c", which the view shows last, so "d" must replace that last row, not
      // the view's first.
      source.set(0, "d");
      assertEquals(Arrays.asList("a", "b", "d"), contents(mapped));
   }

   @Test
   public void mirroredModelKeepsListeningOutsideAChangedRange()
   {
      Message m1 = new Message(Message.MessageSeverity.INFO, "t", "1");
      Message m2 = new Message(Message.MessageSeverity.INFO, "t", "2");
      // Only m2 fires on the calling thread, so its event is seen at once.
      m2.setSynchronous(true);
      DefaultListModel<Object> source = list(m1, m2);
      MappedListModel mapped = new MappedListModel(source);
      // Replacing the element at index 0 must not stop the view listening to m2, still at index 1,
      // so m2's change arrives as "changed 1-1".
      source.set(0, new Message(Message.MessageSeverity.INFO, "t", "3"));
      Recorder events = new Recorder(mapped);
      m2.firePropertyChange("text", 1, 2);
      assertEquals(Arrays.asList("changed 1-1"), events.events);
   }

   @Test
   public void filteredModelInsertsBeyondItsOuterMembers()
   {
      // Only even numbers are shown; each new one lies past every shown member on its search side.
      DefaultListModel<Object> source = list(2, 1, 3, 5, 7);
      MappedListModel mapped = new MappedListModel(source);
      // The view shows only 2; 4 is inserted at source index 2, after 2, so it goes after 2 in the
      // view.
      mapped.setFilter(o -> (Integer) o % 2 == 0);
      source.add(2, 4);
      assertEquals(Arrays.asList(2, 4), contents(mapped));

      source = list(1, 3, 5, 7, 2);
      mapped = new MappedListModel(source);
      mapped.setFilter(o -> (Integer) o % 2 == 0);
      // The view shows only 2 at source index 4; 6 lands at source index 3, before it, so the view
      // becomes 6, 2.
      source.add(3, 6);
      assertEquals(Arrays.asList(6, 2), contents(mapped));
   }

   @Test
   public void compoundListAndTableModels()
   {
      // Sizes 4, 0 and 3 give 7; index 5 passes the first list and the empty one and lands on
      // index 1 of the third, "b".
      CompoundListModel compound = new CompoundListModel(new ListModel[] {list(1, 2, 3, 4), list(), list("a", "b", "c")});
      assertEquals(7, compound.getSize());
      assertEquals("b", compound.getElementAt(5));

      DefaultTableModel first = new DefaultTableModel(new Object[][] {{"a"}, {"b"}}, new Object[] {"x"});
      DefaultTableModel second = new DefaultTableModel(new Object[][] {{"c"}}, new Object[] {"x"});
      // Rows of the first model come before those of the second, so row 2 is the second model's
      // only row.
      CompoundTableModel table = new CompoundTableModel(first, second);
      assertEquals(3, table.getRowCount());
      assertEquals("c", table.getValueAt(2, 0));
      List<TableModelEvent> events = new ArrayList<TableModelEvent>();
      table.addTableModelListener(events::add);
      // A whole-data change in one part must reach listeners with a last row of Integer.MAX_VALUE,
      // the TableModelEvent marker for rows to the end.
      second.fireTableDataChanged();
      assertEquals(Integer.MAX_VALUE, events.get(0).getLastRow());
   }

   @Test
   public void listTableModelFollowsItsList()
   {
      DefaultListModel<Object> source = list("a", "b");
      AbstractListTableModel table = new AbstractListTableModel(source) {
         public int getColumnCount()
         {
            return 1;
         }

         public Object getValueAt(int row, int column)
         {
            // Reads the captured source list directly; the anonymous table holds no rows of its
            // own.
            return source.get(row);
         }
      };
      List<TableModelEvent> events = new ArrayList<TableModelEvent>();
      table.addTableModelListener(events::add);
      // An insert at source index 1 must arrive as one INSERT event whose first row is 1.
      source.add(1, "c");
      assertEquals(3, table.getRowCount());
      assertEquals(TableModelEvent.INSERT, events.get(0).getType());
      assertEquals(1, events.get(0).getFirstRow());
   }

   @Test
   public void disposedListTableModelCanBeCollected() throws Exception
   {
      AbstractListTableModel table = new AbstractListTableModel(list("a")) {
         public int getColumnCount()
         {
            return 1;
         }

         public Object getValueAt(int row, int column)
         {
            return null;
         }
      };
      // After dispose, nothing the test can reach may keep the table alive once the local
      // reference is cleared.
      table.dispose();
      WeakReference<Object> ref = new WeakReference<Object>(table);
      table = null;
      // System.gc is only a request, so collection is asked for up to 50 times, 10 ms apart.
      for (int i = 0; i < 50 && ref.get() != null; i++)
      {
         System.gc();
         Thread.sleep(10);
      }
      assertNull(ref.get());
   }

   /**
    * Minimal displayable element: short name "IT", full name "Item".
    */
   static class Item implements DisplayableObject
   {
      public String getShortDisplayName()
      {
         return "IT";
      }

      public String getFullDisplayName()
      {
         return "Item";
      }
   }

   @Test
   public void comboModelsWithWildcards()
   {
      Item item = new Item();
      // WILDCARD_ANY puts "<Any>" in front of the items, and nothing is selected at first.
      DisplayableObjectComboBoxModel any = new DisplayableObjectComboBoxModel(list(item), DisplayableObjectComboBoxModel.WILDCARD_ANY);
      assertEquals(Arrays.asList("<Any>", item), contents(any));
      assertNull(any.getSelectedItem());
      // Selecting the string "Item", the item's full display name, must select the item object
      // itself.
      any.setSelectedItem("Item");
      assertSame(item, any.getSelectedItem());

      // A named wildcard "None" is the first entry and the first selection, and it stays first
      // when setModel swaps in two items, giving size 3.
      DisplayableObjectComboBoxModel named = new DisplayableObjectComboBoxModel(list(item), "None");
      assertEquals("None", named.getSelectedItem());
      named.setModel(list(item, new Item()));
      assertEquals(3, named.getSize());
      assertEquals("None", named.getElementAt(0));

      // Without a wildcard the first element of the list is selected.
      DelegatedComboBoxModel delegated = new DelegatedComboBoxModel(list("x", "y"));
      assertEquals("x", delegated.getSelectedItem());
   }
}
