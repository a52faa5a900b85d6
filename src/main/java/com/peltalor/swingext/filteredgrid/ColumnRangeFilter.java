/*
 * Inclusive integer range filter with optional bounds; a null bound leaves that side open, and
 * once any bound is set, items with no value are rejected.
 */
package com.peltalor.swingext.filteredgrid;

/**
 * Filters out objects
 */
public abstract class ColumnRangeFilter<TYPE> implements ColumnFilter<Integer,TYPE> {
	private Integer min;
	private Integer max;

	/**
	 * if no bounds are set all items are accepted,
	 * otherwise items without a value are rejected
	 */
	public boolean accepts(TYPE t) {
		
		if (min == null && max == null) {
			return true;
		}
		Integer i = getColumnObject(t);
		if (i == null) {
			return false;
		}
		
		// Both ends are inclusive: min 3 and max 5 accept 3, 4 and 5.
		return (min == null || min <= i) && (max == null || max >= i);
	}

	public void clear() {
		max = null;
		min = null;
	}

	public boolean isFiltered() {
		return min != null || max != null;
	}
	
	/**
	 * A single filter value sets the lower bound and drops any upper bound.
	 */
	public void addFilterValue(Integer minValue) {
		min = minValue;
		max = null;
	}
	
	public String getDisplayValue() {
		if (min == null && max == null) {
			return null;
		}
		if (min == null) {
			return "... - " + max;
		}
		if (max == null) {
			return min + " - ...";
		}
		// With both bounds set the text is, for example, "3-5".
		return min  + "-" + max;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}
}
