package com.peltalor.swingext.filteredgrid;

/**
 * Filters out objects
 */
public interface ColumnFilter<COLUMNTYPE, TYPE> {
	/**
	 * @param t
	 * @return true if the grid row containing t is accepted
	 */
	boolean accepts(TYPE t);
	
	/**
	 * Removes the filtering
	 */
	void clear();
	
	/**
	 * @return true if this column has a filter active
	 */
	boolean isFiltered();

	/**
	 * @return convert a item to a value appropriate for this column.
	 */
	COLUMNTYPE getColumnObject(TYPE t);
	
	/**
	 * add the filter value
	 */
	void addFilterValue(COLUMNTYPE value);
	
	
	/**
	 * @return a display version of the current filter value(s), or null if not filtered
	 */
	String getDisplayValue();
}
