package com.peltalor.swingext;

import com.peltalor.swingext.table.TableUtilities;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Shows one column of a TableModel as a list and forwards the table's row events as list events.
 */
public class TableColumnListModel extends AbstractListModel implements TableModelListener {
	/**
	 * Stands in for a null model so calls never need a null check. getModel reports it as null.
	 */
	private static final TableModel EMPTY_MODEL = new DefaultTableModel(new Object[][] {}, new Object[] {});

	private TableModel tableModel = EMPTY_MODEL;
	private int columnIndex;
	/**
	 * Row count as last reported to listeners. A removal event can then give the old size after
	 * the table has already changed.
	 */
	private int rowCount;

	/**
	 * Default constructor
	 */
	public TableColumnListModel() {
		setData(null, -1);
	}

	/**
	 * Constructor for the model.
	 *
	 * @param tableModel
	 * @param columnIndex the index of the column.
	 */
	public TableColumnListModel(final TableModel tableModel, final int columnIndex) {
		setData(tableModel, columnIndex);
	}

	/**
	 * Constructor for the model.
	 *
	 * @param tableModel
	 * @param columnName the name of the column.
	 */
	public TableColumnListModel(final TableModel tableModel, final String columnName) {
		setData(tableModel, TableUtilities.getColumnIndex(tableModel, columnName));
	}

	/**
	 * @return the table model.
	 */
	public TableModel getModel() {
		return tableModel == EMPTY_MODEL ? null : tableModel;
	}

	/**
	 * Set the model for the list.
	 *
	 * @param tableModel the new table model, if null, an empty table model will be used.
	 */
	public void setModel(final TableModel tableModel) {
		setModel(tableModel, columnIndex);
	}

	/**
	 * Set the model and column for the list.
	 *
	 * @param tableModel the new table model.
	 * @param columnIndex the new column index.
	 */
	public void setModel(TableModel tableModel, final int columnIndex) {
		if (tableModel == null) {
			tableModel = EMPTY_MODEL;
		}

		// Fires nothing when the model and the column are both unchanged.
		if ((columnIndex != this.columnIndex) || (tableModel != this.tableModel)) {
			setData(tableModel, columnIndex);
		}
	}

	/**
	 * Set the model and column for the list.
	 *
	 * @param tableModel the new table model.
	 * @param columnName the name of the column in the table.
	 */
	public void setModel(TableModel tableModel, final String columnName) {
		setModel(tableModel, TableUtilities.getColumnIndex(tableModel, columnName));
	}

	/**
	 * Set the column for the list.
	 *
	 * @param columnIndex the new column index.
	 */
	public void setColumn(final int columnIndex) {
		setData(tableModel, columnIndex);
	}

	/**
	 * Set the column for the list.
	 *
	 * @param columnName the name of the column in the table.
	 */
	public void setColumn(final String columnName) {
		setData(tableModel, TableUtilities.getColumnIndex(tableModel, columnName));
	}

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize() {
		return tableModel.getRowCount();
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public Object getElementAt(final int index) {
		return tableModel.getValueAt(index, columnIndex);
	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	@Override
	public void tableChanged(final TableModelEvent evt) {
		final int firstRow = evt.getFirstRow();
		final int lastRow = evt.getLastRow();

		switch (evt.getType()) {
			case TableModelEvent.INSERT :
				rowCount = tableModel.getRowCount();
				fireIntervalAdded(this, firstRow, lastRow);
				break;

			case TableModelEvent.DELETE :
				rowCount = tableModel.getRowCount();
				fireIntervalRemoved(this, firstRow, lastRow);
				break;

			case TableModelEvent.UPDATE :
				// A last row of Integer.MAX_VALUE means every row may have changed. The old rows
				// are then reported removed and the current ones added.
				if ((lastRow != Integer.MAX_VALUE) && (firstRow != TableModelEvent.HEADER_ROW)) {
					fireContentsChanged(this, firstRow, lastRow);
				} else {
					// Everything has changed!
					final int oldCount = rowCount;
					rowCount = tableModel.getRowCount();
					if (oldCount > 0) {
						fireIntervalRemoved(this, 0, oldCount - 1);
					}
					if (rowCount > 0) {
						fireIntervalAdded(this, 0, rowCount - 1);
					}
				}

				break;

		}
	}

	private void setData(TableModel tableModel, final int columnIndex) {
		if (tableModel == null) {
			tableModel = EMPTY_MODEL;
		}

		// The old count is read before the new model is stored. Removal of every old row is fired
		// first, then addition of every new row.
		final int oldCount = rowCount;
		rowCount = tableModel.getRowCount();
		final int oldIndex = this.columnIndex;
		this.columnIndex = columnIndex;

		// The listener moves only when the model object itself changes. This keeps a single
		// registration on the current model.
		if (tableModel != this.tableModel) {
			this.tableModel.removeTableModelListener(this);
			this.tableModel = tableModel;
			this.tableModel.addTableModelListener(this);
		}

		if (oldCount > 0) {
			fireIntervalRemoved(this, 0, oldCount - 1);
		}

		if (rowCount > 0) {
			fireIntervalAdded(this, 0, rowCount - 1);
		}
	}
}
