package com.peltalor.swingext.filteredgrid;

/**
 * An extension of ColumnFilter, where all the options are being "remembered"
 */
public abstract class ColumnFilterWithMemory<ColumnType,ObjectType> extends ColumnFilterWithSetOptions<ColumnType, ObjectType>{

	public ColumnFilterWithMemory() {
		// Passing null starts with no options; they are collected as rows are tested.
		super(null);
	}

	/**
	 * Remembers all the values observed in accepts by this column
	 */
	public boolean accepts(ObjectType t) {
		// Every value seen, including null, is remembered as an option, whether or not the row is
		// accepted.
		ColumnType columnObject = getColumnObject(t);
		possibleOptions.add(columnObject);
		return super.accepts(t);
	}
}
