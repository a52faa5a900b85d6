package com.peltalor.swingext.table;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Mapped table model.
 */
public class MappedTableModel extends AbstractTableModel implements TableModelListener {

  /**
   * The real model.
   */
  private TableModel realModel;

  /**
   * The filter.
   */
  private TableFilter filter;

  /**
   * The comparator.
   */
  private TableComparator comparator;

  /**
   * The mapped to row map.
   */
  private Integer[] externalRowMap;

  /**
   * The real row map
   */
  private int[] internalRowMap;

  /**
   * List of all known mappings
   */
  private ArrayList rowMap;

  /**
   * Constructs a new mapped table model...
   */
  public MappedTableModel(TableModel realModel) {
    this.rowMap = new ArrayList();
    setModel(realModel);
  }

  /**
   * Sets the row filter.
   *
   * @param tableFilter the tableFilter
   */
  public void setFilter(TableFilter tableFilter) {
    setFilter(tableFilter, true);
  }

  /**
   * Sets the row filter.
   *
   * @param tableFilter the tableFilter
   */
  public void setFilter(TableFilter tableFilter, boolean apply) {
    this.filter = tableFilter;
    // Passing false defers the rebuild, which allows filter and comparator to be set with a single
    // applyMappings call. Until then the view keeps the old mapping.
    if (apply) {
      applyMappings();
    }
  }

  /**
   * Gets the row filter.
   *
   * @return the tableFilter
   */
  public TableFilter getFilter() {
    return filter;
  }

  /**
   * Sets the row comparator.
   *
   * @param tableComparator the TableComparator to set
   */
  public void setComparator(TableComparator tableComparator) {
    setComparator(tableComparator, true);
  }

  /**
   * Sets the row comparator.
   *
   * @param tableComparator the TableComparator to set
   */
  public void setComparator(TableComparator tableComparator, boolean apply) {
    this.comparator = tableComparator;
    if (apply) {
      applyMappings();
    }
  }

  /**
   * Gets the row comparator.
   *
   * @return the TableComparator
   */
  public TableComparator getComparator() {
    return comparator;
  }

  /**
   * @param tableModel the model to set
   */
  public void setModel(TableModel tableModel) {
    // The listener moves from the old model to the new one, so a replaced model no longer sends
    // events here.
    if (this.realModel != null) {
      this.realModel.removeTableModelListener(this);
    }
    this.realModel = tableModel;
    if (this.realModel != null) {
      this.realModel.addTableModelListener(this);
    }

    applyMappings();
  }

  /**
   * Gets the real model.
   *
   * @return the real table model we are working with...
   */
  public TableModel getModel() {
    return realModel;
  }

  /**
   * Refreshes the mapped to unmapped rows.
   */
  public void applyMappings() {
    // A full data change is always fired, because any row may have moved, been hidden or been
    // revealed.
    buildRowMap();
    fireTableDataChanged();
  }

  /**
   * Converts mapped rows to real rows.
   *
   * @param mappedRows an array of mapped rows
   * @return the array to mapped rows in real row space
   */
  public int[] mappedRowsToRealRows(int[] mappedRows) {
    // With no map, view rows equal model rows and the array is returned unchanged. Otherwise the
    // argument is overwritten in place, with -1 for indexes past the end of the view.
    if (externalRowMap == null) {
      return mappedRows;
    }
    for (int i = 0; i < mappedRows.length; i++) {
      if (mappedRows[i] < externalRowMap.length) {
        mappedRows[i] = externalRowMap[mappedRows[i]].intValue();
      } else {
        mappedRows[i] = -1;
      }
    }
    return mappedRows;
  }

  /**
   * Converts internal row map to real rows array.
   *
   * @return an array with the real row referenced in all positions...
   */
  public int[] mappedRowsToRealRows() {
    if (externalRowMap == null) {
      return null;
    }
    int[] rtn = new int[externalRowMap.length];
    for (int i = 0; i < externalRowMap.length; i++) {
      rtn[i] = externalRowMap[i].intValue();
    }
    return rtn;
  }

  /**
   * Converts mapped row to real row.
   *
   * @param mappedRow a mapped row
   * @return the corresponding row in real row space
   */
  public int mappedRowToRealRow(int mappedRow) {
    if (externalRowMap == null) {
      return mappedRow;
    } else {
      if ((mappedRow < 0) || (mappedRow >= externalRowMap.length)) {
        return -1;
      }
      Integer tmp = externalRowMap[mappedRow];
      return (tmp == null) ? 0 : tmp.intValue();
    }
  }

  /**
   * Converts real rows to mapped rows in place.
   *
   * @param realRows an array of real rows
   * @return the array with the mapped rows (modified in place)
   */
  public int[] realRowsToMappedRows(int[] realRows) {
    // This also works in place. Each entry must be a valid model row, and rows hidden by the
    // filter become -1.
    if (internalRowMap == null) {
      return realRows;
    }
    for (int i = 0; i < realRows.length; i++) {
      realRows[i] = internalRowMap[realRows[i]];
    }
    return realRows;
  }

  /**
   * Converts real row to mapped row.
   *
   * @param realRow a real row
   * @return the corresponding row in mapped row space
   */
  public int realRowToMappedRow(int realRow) {
    if (internalRowMap == null) {
      return realRow;
    } else {
      // Model rows outside the last built map are returned unchanged, while hidden rows map to -1.
      // Example: with a map for 10 rows, realRow 12 returns 12.
      return (realRow >= internalRowMap.length || realRow < 0)
          ? realRow
          : internalRowMap[realRow];
    }
  }

  /**
   * Returns count of columns in the model...
   */
  public int getColumnCount() {
    return (realModel == null) ? 0 : realModel.getColumnCount();
  }

  /**
   * Gets a column name.
   *
   * @param index the column index
   */
  public String getColumnName(int index) {
    return (realModel == null) ? null : realModel.getColumnName(index);
  }

  /**
   * Gets a columns class.
   *
   * @param index a column index
   */
  public Class getColumnClass(int index) {
    return (realModel == null) ? null : realModel.getColumnClass(index);
  }

  /**
   * Returns count of rows int model...
   */
  public int getRowCount() {
    // With a map, only accepted rows count: 100 model rows with 30 passing the filter reports 30.
    return realModel == null
        ? 0
        : externalRowMap == null ? realModel.getRowCount() : externalRowMap.length;
  }

  /**
   * Gets a value at a given row and column...
   *
   * @param row the row position
   * @param column the column position
   * @return the value at the requested row and column
   */
  public Object getValueAt(int row, int column) {
    // row is a view index and must be below getRowCount.
    return realModel == null ? null : realModel.getValueAt(
      externalRowMap == null ? row : externalRowMap[row].intValue(), column);
  }

  /**
   * Checks if a given row and column is editable.
   *
   * @param row the row position
   * @param column the column position
   * @return true if the cell can be edited
   */
  public boolean isCellEditable(int row, int column) {
    return realModel == null ? false : realModel.isCellEditable(
      externalRowMap == null ? row : externalRowMap[row].intValue(), column);
  }

  /**
   * Sets a value at the given row and column.
   *
   * @param value the value to set
   * @param row the row to set
   * @param column the column to set
   */
  public void setValueAt(Object value, int row, int column) {
    if (realModel != null) {
      realModel.setValueAt(value, externalRowMap == null
          ? row
          : externalRowMap[row].intValue(), column);
    }
  }

  /**
   * @see TableModelListener#tableChanged
   */
  public void tableChanged(TableModelEvent evt) {
    // Check how much of a change to model we have to work with...
    int smallest;
    int largest;
    // With no mapping, view and model rows coincide, so the event is re-sent with this model as
    // its source.
    if (externalRowMap == null) {
      // We have no row map at all... merely forward the existing event
      fireTableChanged(new TableModelEvent(this, evt.getFirstRow(),
          evt.getLastRow(), evt.getColumn(), evt.getType()));
    } else if ((evt.getFirstRow() == 0) && (evt.getLastRow() == Integer.MAX_VALUE)) {
      // The entire table changed...
      buildRowMap();
      fireTableDataChanged();
    } else {
      // Find the first and last row movements that occured... These
      // represent the detect changed range...
      int first = (evt.getFirstRow() < 0) ? 0 : evt.getFirstRow();
      // A last row of -1 is treated as a single-row event at firstRow.
      int last = (evt.getLastRow() == -1) ? evt.getFirstRow() : evt.getLastRow();
      smallest = Integer.MAX_VALUE;
      largest = -1;

      // Capture the known row ranges prior to processing th new update
      for (int i = first; i <= last; i++) {
        // View positions are collected before and after the rebuild, so the fired range covers
        // both where the changed rows were and where they now are. Hidden rows contribute -1.
        // Example: model rows 4..6 at view 2, hidden, 5 before and at 2, 3, 6 after give smallest
        // -1 (later 0) and largest 6.
        int current = realRowToMappedRow(i);
        smallest = (smallest < current) ? smallest : current;
        largest = (largest > current) ? largest : current;
      }
      // The rebuild must sit between the two passes, since the second pass reads the new
      // positions.
      buildRowMap();
      // Several inserted or deleted rows need not be contiguous in the view, so a full data change
      // is fired for them. A single row is inserted at its new view position or deleted from its
      // old one, and needs no event while hidden.
      if (evt.getType() != TableModelEvent.UPDATE) {
        int row = (evt.getType() == TableModelEvent.INSERT) ? realRowToMappedRow(first) : smallest;
        if (first != last) {
          fireTableDataChanged();
        } else if (row >= 0) {
          fireTableChanged(new TableModelEvent(this, row, row, evt.getColumn(), evt.getType()));
        }
        return;
      }

      // ensure that the row range minimums and maximums are calculated
      // after the update... Note that this can miss some changes from
      // stuff like sort position movements
      for (int i = first; i <= last; i++) {
        int current = realRowToMappedRow(i);
        smallest = (smallest < current) ? smallest : current;
        largest = (largest > current) ? largest : current;
      }

      // If all the indexes are -1 then skip this update...
      if (largest == -1) {
        // The HEADER_ROW form of a structure change (first row -1, UPDATE, all columns) has an
        // empty row range and so leaves largest at -1. It is forwarded as a structure change
        // instead of being dropped.
        if ((evt.getFirstRow() == -1) && (evt.getType() == TableModelEvent.UPDATE)
            && (evt.getColumn() == -1)) {
          fireTableStructureChanged();
        }
        return;
      }
      if (smallest == -1) {
        // A -1 here comes from a row hidden before or after the update, so the range is widened to
        // the top of the view.
        smallest = 0; // Was -1 so insert
      }
      // Changed rows may have sat past the new end of the view, so the range is clipped to rows
      // that still exist.
      if (largest > getRowCount() - 1) { // If it is now hidden
        largest = getRowCount() - 1;
      }

      // Fire the event (if possible)
      if (smallest <= largest) {
        fireTableChanged(new TableModelEvent(this, smallest, largest,
            evt.getColumn(), evt.getType()));
      }
    }
  }

  /**
   * Rebuilds the row map...
   */
  private void buildRowMap() {
    // A map is built only when a filter or comparator is set. Otherwise externalRowMap is null and
    // all calls pass rows straight through.
    if ((realModel != null) && ((filter != null) || (comparator != null))) {
      int count = realModel.getRowCount();
      Integer[] rowMap = new Integer[count];

      // Apply the filter
      int mappedCount = 0;
      for (int i = 0; i < count; i++) {
        if ((filter == null) || filter.accept(realModel, i)) {
          rowMap[mappedCount] = Integer.valueOf(i);
          mappedCount++;
        }
      }

      // Now create an array with only the
      // mapped rows
      Integer[] filteredMap = new Integer[mappedCount];
      System.arraycopy(rowMap, 0, filteredMap, 0, mappedCount);

      // Sort the remaining rows
      if (comparator != null) {
        // The comparator is handed the model first because it is given Integer model-row indexes,
        // not cell values.
        comparator.setModel(realModel);
        // Arrays.sort on objects is stable, so rows the comparator ties keep their model order.
        Arrays.sort(filteredMap, comparator);
      }

      // Get the external to internal mappings
      externalRowMap = new Integer[mappedCount];
      System.arraycopy(filteredMap, 0, externalRowMap, 0, mappedCount);

      // Next get the internal to external mappings
      internalRowMap = new int[count];
      // Rows the filter rejected stay -1, and the rest get their view position, making this the
      // inverse of externalRowMap.
      Arrays.fill(internalRowMap, -1);
      for (int i = 0; i < mappedCount; i++) {
        internalRowMap[externalRowMap[i].intValue()] = i;
      }
    } else {
      externalRowMap = null;
      internalRowMap = null;
      return;
    }
  }
}
