package com.peltalor.swingext.grid;

/**
 * Extends GridModel with subrows and sub-columns inside each row; setSubselection picks the
 * current subrow.
 */
public interface CompoundGridModel extends GridModel {

    /*
     * Sets the currently-selected subrow.
     */
    public void setSubselection(int subrow);

    /*
     * Gets the number of subrows contained in this GridModel.
     */
    public int getNumberOfSubrows();

    /*
     * Gets the number of sub-columns contained in this GridModel.
     */
    public int getNumberOfSubColumns();

    /**
     * Get the fractional indication of the multiple of the height of a row that
     * this compound grid model occupies.
     * 
     * For example, if there are 4 fractional rows to one row in the compound
     * grid, then this ratio should be 0.25 (or 1/4).
     */
    public double getRowScalingFactor();
}
