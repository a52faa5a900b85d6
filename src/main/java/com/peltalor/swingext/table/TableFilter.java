package com.peltalor.swingext.table;

import javax.swing.table.TableModel;

/**
 * A filtered row set for JTable.
 */
public interface TableFilter
{
	/**
	 * Constant for the name of the include all filter
	 */
	public static final String INCLUDE_ALL_NAME = "(All)";

	/**
	 * Constant for the name of the less-than filter
	 */
	public static final String LESS_NAME = "<";

	/**
	 * Constant for the name of the less-than-or-equal filter
	 */
	public static final String LESS_OR_EQUAL_NAME = "<=";

	/**
	 * Constant for the name of the greater-than filter
	 */
	public static final String GREATER_NAME = ">";

	/**
	 * Constant for the name of the greater-than-or-equal filter
	 */
	public static final String GREATER_OR_EQUAL_NAME = ">=";

	/**
	 * Constant for the name of the equals filter
	 */
	public static final String EQUAL_NAME = "==";

	/**
	 * Constant for the name of the equals filter in short form
	 */
	public static final String SHORT_EQUAL_NAME = "=";

	/**
	 * Constant for the name of the not-equals filter
	 */
	public static final String NOT_EQUAL_NAME = "!=";

	/**
	 * Constant for the name of the like filter
	 */
	public static final String LIKE_NAME = "%";

	/**
	 * Constant for the name of the case insensitive like filter
	 */
	public static final String LIKE_IGNORE_CASE_NAME = "%%";

	/**
	 * Constant for the name of the beginning with filter
	 */
	public static final String BEGINS_NAME = "^";

	/**
	 * Constant for the name of the case insensitive beginning with filter
	 */
	public static final String BEGINS_IGNORE_CASE_NAME = "^^";

	/**
	 * Whether the row of the model passes the filter.
	 */
	public boolean accept(TableModel tm, int row);
}
