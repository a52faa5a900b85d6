/*
 * Checks two list models that wrap other models. One holds back changes from a source list and
 * delivers them later, merged; the other shows one column of a table as a list and turns table
 * changes into list events. Each expected event is written as a string such as "removed 7..9", so
 * the whole order of events can be compared at once.
 */
package com.peltalor.swingext;

import static com.peltalor.swingext.SlidingRangePanelTest.edt;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ListModelsTest
{
   /**
    * Writes each event as its kind followed by "index0..index1", so that whole sequences can be
    * compared as lists of strings.
    */
   private static ListDataListener record(List<String> events)
   {
      return new ListDataListener() {
         public void intervalAdded(ListDataEvent e)
         {
            events.add("added " + e.getIndex0() + ".." + e.getIndex1());
         }

         public void intervalRemoved(ListDataEvent e)
         {
            events.add("removed " + e.getIndex0() + ".." + e.getIndex1());
         }

         public void contentsChanged(ListDataEvent e)
         {
            events.add("changed " + e.getIndex0() + ".." + e.getIndex1());
         }
      };
   }

   @Test
   public void throttledModelMergesChanges() throws Exception
   {
      DefaultListModel<Integer> source = new DefaultListModel<Integer>();
      List<String> events = new ArrayList<String>();
      ThrottledListModel[] throttled = new ThrottledListModel[1];
      edt(() -> {
         for (int i = 0; i < 10; i++)
            source.addElement(i);
         // Right after the changes, no events have been delivered. After the wait, the removal of
         // 7..9 comes through. The set at index 4 is reported as 4..6, running to the last index
         // of the seven rows left.
         throttled[0] = new ThrottledListModel(source, 100);
         throttled[0].addListDataListener(record(events));
         source.removeRange(7, 9);
         source.set(4, 40);
         assertEquals(List.of(), events);
      });
      Thread.sleep(300);
      edt(() -> {
         throttled[0].dispose();
         assertEquals(List.of("removed 7..9", "changed 4..6"), events);
         assertEquals(40, throttled[0].getElementAt(4));
      });
   }

   @Test
   public void throttledModelLetsGoOfItsSourceOnDispose()
   {
      DefaultListModel<Integer> source = new DefaultListModel<Integer>();
      new ThrottledListModel(source, 100).dispose();
      // Disposing removes the model's listener from the source, leaving the source with none.
      assertEquals(0, source.getListDataListeners().length);
   }

   @Test
   public void tableColumnAsAList()
   {
      DefaultTableModel table = new DefaultTableModel(new Object[][] { { 1, "a" }, { 2, "b" } }, new Object[] { "Id", "Name" });
      TableColumnListModel list = new TableColumnListModel(table, "Name");
      List<String> events = new ArrayList<String>();
      list.addListDataListener(record(events));
      assertEquals(2, list.getSize());
      assertEquals("b", list.getElementAt(1));

      // Each table change becomes one list event: the new row is added at 2, the edit changes row
      // 1, and removing row 0 removes index 0.
      table.addRow(new Object[] { 3, "c" });
      table.setValueAt("B", 1, 1);
      table.removeRow(0);
      // Switching the column replaces the whole list: the two rows are removed and then added
      // back. Row 1 is now 3, because the remaining Ids are 2 and 3.
      list.setColumn("Id");
      assertEquals(List.of("added 2..2", "changed 1..1", "removed 0..0", "removed 0..1", "added 0..1"), events);
      assertEquals(3, list.getElementAt(1));
   }

   @Test
   public void tableColumnListFollowsANewDataVector()
   {
      DefaultTableModel table = new DefaultTableModel(new Object[][] { { 1, "a" }, { 2, "b" } }, new Object[] { "Id", "Name" });
      TableColumnListModel list = new TableColumnListModel(table, "Name");
      List<String> events = new ArrayList<String>();
      list.addListDataListener(record(events));
      // A new data vector removes the old rows (0..1) and adds the new ones (0..2). An empty
      // vector then gives only the removal, with no added event for zero rows.
      table.setDataVector(new Object[][] { { 3, "c" }, { 4, "d" }, { 5, "e" } }, new Object[] { "Id", "Name" });
      table.setDataVector(new Object[][] {}, new Object[] { "Id", "Name" });
      assertEquals(List.of("removed 0..1", "added 0..2", "removed 0..2"), events);
   }
}
