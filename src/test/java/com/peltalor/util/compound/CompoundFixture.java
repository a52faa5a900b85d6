/*
 * Supplies the objects the compound tests drive. The first is a named item whose sub-objects are a
 * plain mutable list with public property change support, so a test can change the list and fire
 * the event itself. The second is a two-column table model over a list model of such items. The
 * model reads values straight from the item behind each row, leaves the add and remove hooks
 * empty, and implements drill-down by inserting three child rows under the drilled row.
 */
package com.peltalor.util.compound;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.ListModel;

/**
 * Caller-side classes for the compound tests: a named row object with sub-objects, and a model
 * over a list of them whose drill-down adds three rows.
 */
public class CompoundFixture
{
   public static class Item implements CompoundObject<Item>
   {
      public final String name;
      public final int size;
      public final ArrayList<Item> subs = new ArrayList<Item>();
      public final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

      public Item(String name, int size, Item... children)
      {
         this.name = name;
         this.size = size;
         for (Item c : children)
            subs.add(c);
      }

      /**
       * An item counts as compound only while it has sub-objects, yet every item can be drilled
       * into.
       */
      public boolean isCompound() { return !subs.isEmpty(); }
      public boolean isDrillable() { return true; }
      public int getSubObjectCount() { return subs.size(); }
      public AbstractList<Item> getSubObjects() { return subs; }
      public String toString() { return name; }
      public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
      public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
      public void addPropertyChangeListener(String n, PropertyChangeListener l) { pcs.addPropertyChangeListener(n, l); }
      public void removePropertyChangeListener(String n, PropertyChangeListener l) { pcs.removePropertyChangeListener(n, l); }
   }

   @SuppressWarnings("rawtypes")
   public static class Model extends AbstractCompoundObjectTableModel<Object>
   {
      @SuppressWarnings("unchecked")
      public Model(ListModel lm, boolean twoLine)
      {
         // Column 0 is the name and column 1 the size, and twoLine is passed through to the base
         // model unchanged.
         super(lm, new ColumnInfo[] {new ColumnInfo("name", String.class, null, null),
            new ColumnInfo("size", Integer.class, null, null)}, twoLine);
      }

      public Object getValueAt(int row, int col)
      {
         CompoundObject o = getCompoundObject(row);
         // A row with no object gives null in every column.
         if (o == null)
            return null;
         return col == 0 ? ((Item) o).name : (Object) ((Item) o).size;
      }

      public String getUniqueName(Object o) { return String.valueOf(o); }
      protected void entryAdded(Object o) { }
      protected void entryRemoved(Object o) { }
      protected void tableRowEntryAdded(TableRowEntry tre) { }
      protected void tableRowEntryRemoved(TableRowEntry tre) { }

      protected int drillDown(int row)
      {
         TableRowEntry head = getTableRowEntry(row);
         // The flag is set before inserting, so the head row reports itself drilled down.
         head.isDrilledDown = true;
         for (int i = 1; i <= 3; i++)
         {
            // Each child row shares the head's object and list index, and drillDownIndex 1 to 3
            // marks its place. Inserting at row + i keeps the three rows in order right after the
            // head.
            TableRowEntry d = new TableRowEntry(head.getObject(), head.listIndex, 0,
               TableRowEntry.CHILD_ENTRY, TableRowEntry.CHILD_ODD_COLOR, false, false);
            d.drillDownIndex = i;
            rowMap.add(row + i, d);
         }
         // Returns the number of rows inserted into rowMap.
         return 3;
      }
   }
}
