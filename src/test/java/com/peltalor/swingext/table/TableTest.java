/*
 * Tests MappedTableModel's filter and sort mappings, and how a JTable over it follows a deletion.
 * It also covers DefaultTableFilter criteria through Preferences and Java serialization, and
 * TableColumnModelMemento copying column order and widths. Further tests cover the TableUtilities
 * sizing helpers and StrongCellEditingGenerator's handling of focus loss. Filter tests share the
 * three-row model from numbers. Each Preferences test clears its own node first so keys from an
 * earlier run don't count.
 */
package com.peltalor.swingext.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableTest
{
   /**
    * Column n holds 1, 2 and 3 in real rows 0, 1 and 2; tests that read values by row rely on that
    * order.
    */
   private static DefaultTableModel numbers()
   {
      return new DefaultTableModel(new Object[][] {{1}, {2}, {3}}, new Object[] {"n"});
   }

   /** Filtering and sorting map rows both ways; removing them drops both maps. */
   @Test
   public void mappedModelFiltersAndForgetsItsMaps()
   {
      MappedTableModel m = new MappedTableModel(numbers());
      DefaultTableFilter f = new DefaultTableFilter();
      // Keeps values greater than 1, so real row 0 (value 1) is hidden and mapped rows 0 and 1 are
      // real rows 1 and 2.
      f.addColumn(0, DefaultTableFilter.GREATER_COMPARATOR, 1);
      m.setFilter(f);
      assertEquals(2, m.getRowCount());
      assertEquals(2, m.getValueAt(0, 0));
      assertEquals(-1, m.realRowToMappedRow(0));
      assertEquals(2, m.mappedRowToRealRow(1));
      DefaultTableComparator descending = new DefaultTableComparator();
      // A null comparator with true on column 0 sorts the view to 3, 2, so real row 2 moves to
      // mapped row 0.
      descending.addColumn(0, null, true);
      m.setComparator(descending);
      assertEquals(3, m.getValueAt(0, 0));
      assertEquals(0, m.realRowToMappedRow(2));

      // With both cleared, every real row maps to itself again, as the identity results below
      // check.
      m.setComparator(null);
      m.setFilter(null);
      assertEquals(3, m.getRowCount());
      assertEquals(0, m.realRowToMappedRow(0));
      assertArrayEquals(new int[] {0, 1}, m.realRowsToMappedRows(new int[] {0, 1}));
   }

   /** A row deleted from a sorted view takes only itself out of the table; the rows left keep their heights. */
   @Test
   public void mappedModelDeletesOneSortedRow()
   {
      DefaultTableModel tm = numbers();
      MappedTableModel m = new MappedTableModel(tm);
      DefaultTableComparator descending = new DefaultTableComparator();
      descending.addColumn(0, null, true);
      // Sorted descending, mapped rows 0, 1 and 2 are real rows 2, 1 and 0, so view row 2, given
      // height 30, is real row 0 holding 1.
      m.setComparator(descending);
      JTable t = new JTable(m);
      t.setRowHeight(2, 30);
      // Removing real row 2 (value 3) takes mapped row 0 out of the view; the row holding 1 moves
      // up to view row 1 and must bring its height of 30 with it.
      tm.removeRow(2);
      assertEquals(2, m.getRowCount());
      assertEquals(30, t.getRowHeight(1));
   }

   /** Criteria with 'or' survive a save and load. */
   @Test
   public void filterCriteriaRoundTrip() throws Exception
   {
      DefaultTableFilter f = new DefaultTableFilter();
      f.addColumn(0, DefaultTableFilter.GREATER_COMPARATOR, 2);
      f.addColumn(0, DefaultTableFilter.EQUAL_COMPARATOR, 1);
      // Or-combined, greater than 2 or equal to 1 passes values 1 and 3 and rejects 2.
      f.setOrFilter(true);
      Preferences node = Preferences.userRoot().node("tabletest/filter");
      node.clear();
      f.saveState(node);

      DefaultTableFilter g = new DefaultTableFilter();
      g.loadState(node);
      DefaultTableModel tm = numbers();
      assertTrue(g.accept(tm, 0));
      assertFalse(g.accept(tm, 1));
      assertTrue(g.accept(tm, 2));
   }

   /** A filter with criteria serializes, and the copy filters and saves like the original. */
   @Test
   public void filterSerializes() throws Exception
   {
      DefaultTableFilter f = new DefaultTableFilter();
      f.addColumn(0, DefaultTableFilter.GREATER_COMPARATOR, 2);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Round trip through an in-memory object stream; the copy must still reject 2 and pass 3.
      new ObjectOutputStream(bytes).writeObject(f);
      DefaultTableFilter g = (DefaultTableFilter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertFalse(g.accept(numbers(), 1));
      assertTrue(g.accept(numbers(), 2));
      Preferences node = Preferences.userRoot().node("tabletest/serialized");
      node.clear();
      g.saveState(node);
      // A count of 1 means the one criterion was written.
      assertEquals(1, node.getInt("count", 0));
   }

   /** Fault 8: "(All)" is a standard comparator that passes every row, and it saves and loads. */
   @Test
   public void includeAllIsAComparator() throws Exception
   {
      DefaultTableFilter f = new DefaultTableFilter();
      f.addColumn(0, DefaultTableFilter.getStandardFilter(TableFilter.INCLUDE_ALL_NAME), 99);
      Preferences node = Preferences.userRoot().node("tabletest/all");
      node.clear();
      f.saveState(node);
      assertEquals(1, node.getInt("count", 0));
      DefaultTableFilter g = new DefaultTableFilter();
      // The 99 given with (All) plays no part: after loading, row 0 holding 1 still passes.
      g.loadState(node);
      assertTrue(g.accept(numbers(), 0));
      // A criterion that rejects 1 makes row 0 fail although (All) passes it, so criteria are not
      // or-combined here.
      g.addColumn(0, DefaultTableFilter.LESS_COMPARATOR, 0);
      assertFalse(g.accept(numbers(), 0));
   }

   /** The memento carries column order and widths to another table. */
   @Test
   public void mementoCopiesOrderAndWidths()
   {
      JTable t = new JTable(2, 4);
      t.getColumnModel().getColumn(1).setWidth(120);
      // Moving view column 0 to the end gives the view order 1, 2, 3, 0, with the 120-wide model
      // column 1 now first.
      t.moveColumn(0, 3);
      TableColumnModelMemento m = TableColumnModelMemento.getMemento(t);
      assertArrayEquals(new int[] {1, 2, 3, 0}, m.columns);

      // A second table on the same model starts in model order; setMemento must reorder it and
      // copy each width.
      JTable t2 = new JTable(t.getModel());
      TableColumnModelMemento.setMemento(t2, m);
      for (int i = 0; i < 4; i++)
      {
         assertEquals(m.columns[i], t2.getColumnModel().getColumn(i).getModelIndex());
         assertEquals(t.getColumnModel().getColumn(i).getWidth(), t2.getColumnModel().getColumn(i).getWidth());
      }
      assertEquals(120, t2.getColumnModel().getColumn(0).getWidth());
   }

   /** The memento also orders a table whose columns the user has already moved. */
   @Test
   public void mementoReordersAMovedTable()
   {
      JTable t = new JTable(2, 3);
      // After this move the view order is 1, 2, 0, so setMemento must reach 2, 0, 1 from a start
      // that is not model order.
      t.moveColumn(0, 2);
      int[] order = {2, 0, 1};
      // Widths follow view positions, so view column 0 gets 50.
      TableColumnModelMemento.setMemento(t, new TableColumnModelMemento(order, new int[] {50, 60, 70}));
      for (int i = 0; i < 3; i++)
         assertEquals(order[i], t.getColumnModel().getColumn(i).getModelIndex());
      assertEquals(50, t.getColumnModel().getColumn(0).getWidth());
   }

   /** Sizing helpers. */
   @Test
   public void tableUtilitiesSizeColumns()
   {
      assertTrue(TableUtilities.getAverageWidth(new Font("Dialog", Font.PLAIN, 12)) > 0);
      // The anonymous model reports Integer for column 1, Date for column 2 and String otherwise,
      // which the numeric and date checks read.
      DefaultTableModel tm = new DefaultTableModel(new Object[][] {{"a very long cell text indeed", 1, new Date()}},
         new Object[] {"a", "b", "c"}) {
         public Class getColumnClass(int c)
         {
            return c == 1 ? Integer.class : c == 2 ? Date.class : String.class;
         }
      };
      assertEquals(0, TableUtilities.getColumnIndex(tm, "a"));
      assertEquals(-1, TableUtilities.getColumnIndex(tm, "z"));
      assertTrue(TableUtilities.isColumnNumeric(tm, 1));
      assertTrue(TableUtilities.isColumnDate(tm, 2));
      assertTrue(TableUtilities.isColumnNumericOrDate(tm, 2));
      assertFalse(TableUtilities.isColumnNumericOrDate(tm, 0));

      JTable table = new JTable(tm);
      table.getColumnModel().getColumn(0).setPreferredWidth(10);
      // Column 0 starts at preferred width 10; resizeColumns must widen it past 100 to fit the
      // long text in its one cell.
      TableUtilities.resizeColumns(table, false);
      assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() > 100);
   }

   /** An edit in progress is committed when the table loses focus to another component. */
   @Test
   public void strongEditingCommitsOnFocusLoss() throws Exception
   {
      // Runs on the event dispatch thread and waits, so editing happens where Swing expects; an
      // assert failing inside comes back as an exception from invokeAndWait.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run()
         {
            JTable t = new JTable(3, 2);
            StrongCellEditingGenerator.decorate(t);
            assertTrue(t.editCellAt(1, 1));
            ((JTextField) t.getEditorComponent()).setText("typed");
            // The table's focus listeners are called directly with an event whose opposite
            // component is a text area outside the table, as if focus had gone elsewhere.
            FocusEvent lost = new FocusEvent(t, FocusEvent.FOCUS_LOST, false, new JTextArea());
            for (FocusListener l : t.getFocusListeners())
               l.focusLost(lost);
            assertFalse(t.isEditing());
            assertEquals("typed", t.getValueAt(1, 1));
         }
      });
   }

   /** Focus moving from the table into its editor keeps the text typed so far. */
   @Test
   public void strongEditingKeepsTypedTextWhenTheEditorTakesFocus() throws Exception
   {
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run()
         {
            JTable t = new JTable(3, 2);
            StrongCellEditingGenerator.decorate(t);
            assertTrue(t.editCellAt(1, 1));
            JTextField editor = (JTextField) t.getEditorComponent();
            editor.setText("typed");
            // Here the opposite component is the cell editor itself, the case where focus moves
            // from the table into its own editor.
            FocusEvent lost = new FocusEvent(t, FocusEvent.FOCUS_LOST, false, editor);
            for (FocusListener l : t.getFocusListeners())
               l.focusLost(lost);
            assertEquals("typed", editor.getText());
         }
      });
   }
}
