package com.peltalor.swingext.table;

import com.peltalor.util.PreferenceConfigurable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.TableModel;

/**
 * A default table comparator: sorts model rows by the columns added, in the order added.
 */
public class DefaultTableComparator implements TableComparator, Serializable, PreferenceConfigurable {

  /**
   * The sort columns, first added first compared.
   */
  private final ArrayList<SortColumn> columns = new ArrayList<SortColumn>();

  private transient TableModel model;

  /**
   * Adds a column to the sort.
   *
   * @param index the model column
   * @param comp the comparator of the column values; null for their natural order
   * @param reverse true to sort the column descending
   */
  public void addColumn(int index, Comparator comp, boolean reverse) {
    columns.add(new SortColumn(index, comp, reverse));
  }

  /**
   * Reverses the order of a column in the sort.
   *
   * @param index the model column
   */
  public void reverseOrder(int index) {
    SortColumn column = getColumn(index);
    if (column != null) {
      column.reverse = !column.reverse;
    }
  }

  /**
   * @see TableComparator#setModel
   */
  public void setModel(TableModel tm) {
    model = tm;
  }

  /**
   * @see TableComparator#getColumnSortType
   */
  public int getColumnSortType(int index) {
    SortColumn column = getColumn(index);
    if (column == null) {
      return NOT_SORTED;
    }
    return column.reverse ? SORTED_DESCENDING : SORTED_ASCENDING;
  }

  /**
   * Compares two model rows, given as Integers, column by column.
   */
  public int compare(Object row1, Object row2) {
    int r1 = ((Integer) row1).intValue();
    int r2 = ((Integer) row2).intValue();
    for (SortColumn column : columns) {
      int result = column.compare(model.getValueAt(r1, column.index), model.getValueAt(r2, column.index));
      if (result != 0) {
        return column.reverse ? -result : result;
      }
    }
    return 0;
  }

  private SortColumn getColumn(int index) {
    for (SortColumn column : columns) {
      if (column.index == index) {
        return column;
      }
    }
    return null;
  }

  /**
   * @see PreferenceConfigurable#saveState
   */
  public void saveState(Preferences node) throws BackingStoreException {
    // Only columns in natural order can be saved; they are numbered 0..count-1.
    int count = 0;
    for (SortColumn column : columns) {
      if (column.comparator == null) {
        Preferences columnNode = node.node(String.valueOf(count++));
        columnNode.putInt("index", column.index);
        columnNode.putBoolean("reverse", column.reverse);
      }
    }
    node.putInt("count", count);
  }

  /**
   * @see PreferenceConfigurable#loadState
   */
  public void loadState(Preferences node) throws BackingStoreException {
    columns.clear();
    int count = node.getInt("count", 0);
    for (int i = 0; i < count; i++) {
      String name = String.valueOf(i);
      if (node.nodeExists(name)) {
        Preferences columnNode = node.node(name);
        addColumn(columnNode.getInt("index", -1), null, columnNode.getBoolean("reverse", false));
      }
    }
  }

  /**
   * A column of the sort.
   */
  private static class SortColumn implements Serializable {
    private final int index;
    private final Comparator comparator;
    private boolean reverse;

    SortColumn(int index, Comparator comparator, boolean reverse) {
      this.index = index;
      this.comparator = comparator;
      this.reverse = reverse;
    }

    /**
     * Natural order puts null first and compares values that are not Comparable by their text.
     */
    int compare(Object value1, Object value2) {
      if (comparator != null) {
        return comparator.compare(value1, value2);
      }
      if (value1 == value2) {
        return 0;
      }
      if (value1 == null) {
        return -1;
      }
      if (value2 == null) {
        return 1;
      }
      if (value1 instanceof Comparable) {
        return ((Comparable) value1).compareTo(value2);
      }
      return value1.toString().compareTo(value2.toString());
    }
  }
}
