package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/**
 * Adds to TableModel the display hints a Grid needs per cell: whether it is drawn at all, whether
 * it joins the cell above, and whether a row is a blank line. A blank-line title belongs to a
 * block of blank lines, but it is read and set through a single row index.
 */
public interface GridModel extends TableModel
{
    /**
     * Indicates whether the table cell at the given row and column is visible.
     * Invisible cells display nothing at all; they should be left blank.
     * 
     * @param rowIndex Row index of cell to display
     * @param columnIndex Column index of cell to display
     * @return true if the cell should be displayed; otherwise, false.
     */
    public boolean isCellVisible( int rowIndex, int columnIndex );

    /**
     * Indicates whether the table cell at the given row and column should join
     * with the cell in the row above when displayed. Joined cells adjust their
     * borders and visual display appropriately to appear to merge with the
     * adjacent cell above.
     * 
     * @param rowIndex Row index of cell to display
     * @param columnIndex Column index of cell to display
     * @return true if the cell should display as joined
     */
    public boolean isJoinedWithAbove( int rowIndex, int columnIndex );

    /**
     * Indicates whether the data is a blank line.
     * 
     * @param rowIndex Row index to check
     * @return true if the data is a blank line
     */
    public boolean isBlankLine( int rowIndex );

    /**
     * Gets the title of a block of blank lines.
     * 
     * @param rowIndex Row index of cell to display
     * @return The blank line title
    */
    public String getBlankLineTitle( int rowIndex );

    /**
     * Sets the title of a block of blank lines.
     *
     * @param rowIndex Row index of cell to display
     * @param title The blank line title
     */
    public void setBlankLineTitle( int rowIndex, String title );
}
