package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/**
 * Defines a TableModel that has a resizable height for rows
 */
public interface ResizableRowTableModel extends TableModel {
	
	/**
	 * When true, TableCellResizer halves the dragged height and targets one view row higher.
	 */
	boolean isTwoLine();

	/**
	 * Returns true if the row can be resized, false otherwise
	 *
	 * @param row  row index
	 */
	boolean isResizableRow(int row);

	/**
	 * Sets the row identified by row to the current actual (true)
	 * row height in pixels
	 *
	 * @param row  row index
	 */
	void setRowHeight(int row);

	/**
	 * Sets the row identified by row to the specified value
	 *
	 * @param row  row index
	 * @param rowHeight  row height in pixels
	 */
	void setRowHeight(int row, int rowHeight);

	/**
	 * Returns the true height in pixels of the row identified by row
	 *
	 * @param row  row index
	 */
	int getRowHeight(int row);
}
