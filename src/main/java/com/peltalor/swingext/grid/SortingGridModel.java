/*
 * A table model that records one sort type per column (NO_SORTING, ASCENDING_SORT or
 * DECENDING_SORT), read and set by column index and cleared together by resetSorting.
 */
package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

public interface SortingGridModel extends TableModel {
	static final int NO_SORTING = 0;
	static final int ASCENDING_SORT = 1;
	static final int DECENDING_SORT = 2;

	public abstract int getColumnSortType(int columnIndex);

	public abstract void setColumnSortType(int columnIndex, int type);

	/**
	 * All columns sort type set to NO_SORTING
	 */
	public abstract void resetSorting();

}
