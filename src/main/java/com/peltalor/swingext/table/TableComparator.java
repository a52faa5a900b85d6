package com.peltalor.swingext.table;

import java.util.Comparator;

import javax.swing.table.TableModel;

/**
 * The <code>TableComparator</code> designates a class which is a java.util.Comparator
 * to be used for sorting the contents of a table, and is intended for
 * one level of sorting.
 */
public interface TableComparator extends Comparator
{
	/**
	 * Tri-state constant indicating column is unsorted.
	 */
	public static final int NOT_SORTED = 0;

	/**
	 * Tri-state constant indicating column is sorted ascending.
	 */
	public static final int SORTED_ASCENDING = 1;

	/**
	 * Tri-state constant indicating column is sorted descending.
	 */
	public static final int SORTED_DESCENDING = 2;

	/**
	 * Determine the relative order of two rows--row1 and row2.
	 */
	public int compare(Object row1, Object row2);

	/**
	 * Tells the table comparator which set of data to sort.
	 */
	public void setModel(TableModel tm);

	/**
	 * Returns the type of sort for the column.
	 */
	public int getColumnSortType(int column);
}
