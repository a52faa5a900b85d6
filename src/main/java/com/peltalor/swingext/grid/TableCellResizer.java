package com.peltalor.swingext.grid;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse listener that lets the user drag a row boundary to change its height between minRowHeight
 * and maxRowHeight.
 */
class TableCellResizer extends MouseInputAdapter {

	private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

	private static final int DEFAULT_ACCURACY = 3;

	private static final int DEFAULT_MAX_SCALING_FACTOR = 3;

	private final Grid grid;

	/** the allowed pixel accuracy for the cursor with respect to the row's boundary */
	private int accuracy;

	private int minRowHeight;

	private int maxRowHeight;

	/** the row being resized or -1 if none is being resized */
	private int resizingRow;

	/** The mapped model row */
	private int resizingModelRow;

	private int resizingColumn;

	/** the row's resizing start y coordinate relative to the table */
	private double resizingRowY;

	/** the table cursor before swapping to the RESIZE_CURSOR */
	private Cursor previousCursor;

	private boolean twoLineMode;

	public TableCellResizer(Grid grid, int minRowHeight) {
		this.grid = grid;
		accuracy = DEFAULT_ACCURACY;
		this.minRowHeight = minRowHeight;
		// Default maximum is three times the minimum, for example 16 gives 48.
		maxRowHeight = this.minRowHeight * DEFAULT_MAX_SCALING_FACTOR;
		resizingRow = -1;
		resizingModelRow = -1;
		resizingColumn = -1;
		// Starts as the resize cursor, so the first swap installs it and stores the table's own
		// cursor for restoring.
		previousCursor = RESIZE_CURSOR;
	}

	/**
	 * @return the accuracy in pixels. The default is DEFAULT_ACCURACY (value 3).
	 */
	public int getAccuracy() {
		return accuracy;
	}

	/**
	 * @param accuracy
	 *            the pixel accuracy for the cursor icon with respect to the row boundaries.
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * @return the maxRowHeight
	 */
	public int getMaxRowHeight() {
		return maxRowHeight;
	}

	/**
	 * @param maxRowHeight
	 *            the maxRowHeight to set
	 */
	public void setMaxRowHeight(int maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
	}

	/**
	 * @return true if currently resizing a row
	 */
	public boolean isResizing() {
		return resizingRow >= 0;
	}

	/**
	 * @return the row currently being resized or -1 if no row is being resized.
	 */
	public int getResizingRow() {
		return resizingRow;
	}

	/**
	 * @return the column currently being resized or -1 if no row is being resized.
	 */
	public int getResizingColumn() {
		return resizingColumn;
	}

	/*
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// Restores the table cursor when the pointer leaves while showing the resize cursor.
		if (grid.getCursor() == RESIZE_CURSOR) {
			swapTableCursors();
		}
	}

	/*
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		// Swaps only when the shown cursor disagrees with whether the pointer is on a resizable
		// boundary, so the two cursors always alternate.
		if ((grid.getCursor() == RESIZE_CURSOR) != (getResizingRow(e) >= 0)) {
			swapTableCursors();
		}
	}

	/*
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Set to -1 unless the press is on a resizable boundary, which makes the drag a no-op.
		resizingRow = getResizingRow(e);
		if (isResizing()) {
			if (grid.getModel() instanceof ResizableRowTableModel) {
				ResizableRowTableModel tableModel = (ResizableRowTableModel) grid.getModel();				
				twoLineMode = tableModel.isTwoLine();		
			}
			Point p = e.getPoint();
			resizingColumn = grid.columnAtPoint(p);
			resizingModelRow = grid.getMappedTableModel().mappedRowToRealRow(resizingRow);			
			Rectangle rect = grid.getCellRect(resizingRow, resizingColumn, false);
			rect = SwingUtilities.convertRectangle(grid, rect, (JComponent) e.getSource());
			// Top of the row in the source component's coordinates. Drag heights are measured from
			// here.
			resizingRowY = rect.getY();
		}
	}

	/*
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		resizingRow = -1;
		resizingColumn = -1;
		resizingRowY = 0.0;
		twoLineMode = false;
	}

	/*
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		if (isResizing()) {
			// Height is pointer y minus row top: top 100 and pointer 130 give 30, or 15 in
			// two-line mode. Out-of-range heights are ignored rather than clamped, so the last
			// accepted height stays.
			int rowHeight = (int) (e.getPoint().getY() - resizingRowY);
			if (twoLineMode) {
				rowHeight = rowHeight / 2;
			}
			if (rowHeight >= minRowHeight && rowHeight <= getMaxRowHeight()) {
				if (grid.getModel() instanceof ResizableRowTableModel) {
					grid.setGridRowHeight(resizingModelRow, rowHeight);
				}
			}
		}
	}

	/**
	 * @param e
	 *            the MouseEvent where the mouse points to the resizing location
	 * @return the row that should be resized or -1 if no row is resizable at the current mouse location.
	 */
	private int getResizingRow(MouseEvent e) {
		int result = -1;
		if (grid.isCellHeightResizingEnabled()) {
			Point p = e.getPoint();
			int row = grid.rowAtPoint(p);
			if (row >= 0) {
				int col = grid.columnAtPoint(p);
				if (col >= 0) {
					// Assumes every column in the grid is an ExtendedTableColumn.
					ExtendedTableColumn tableColumn = (ExtendedTableColumn) grid.getColumnModel().getColumn(col);
					if (tableColumn.getColumnDefinition().isCellHeightResizable()) {
						Rectangle rect = grid.getCellRect(row, col, true);
						rect = SwingUtilities.convertRectangle(grid, rect, (JComponent) e.getSource());
						// Shrinks the cell by accuracy at top and bottom, so a pointer outside it
						// lies within accuracy pixels of a boundary. Example: a 20 px row with
						// accuracy 3 leaves a 3 px band at each edge.
						rect.grow(0, -getAccuracy());
						if (!rect.contains(p)) {
							double y = rect.getCenterY();
							// In the upper half the boundary belongs to the row above, and row 0's
							// top edge gives -1.
							if (p.getY() < y) {
								row--;
							}
							if (row >= 0) {
								if (grid.getModel() instanceof ResizableRowTableModel) {
									ResizableRowTableModel tableModel = (ResizableRowTableModel) grid.getModel();
									int modelRow = grid.getMappedTableModel().mappedRowToRealRow(row);
									if (tableModel.isResizableRow(modelRow)) {
										result = row;
										// In two-line mode the target moves up one more view row.
										if (tableModel.isTwoLine()) {
											result--;
										}										
									}
								}
								else {
									result = row;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	private void swapTableCursors() {
		Cursor temp = grid.getCursor();
		grid.setCursor(this.previousCursor);
		this.previousCursor = temp;
	}

}
