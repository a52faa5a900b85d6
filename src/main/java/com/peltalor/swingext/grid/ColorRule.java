package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Colors cells by rule. A Grid builds named rules through their public no-argument constructor.
 */
public interface ColorRule
{
    /**
     * Returns the colors for a cell as {foreground, background}; a null entry keeps the column
     * color.
     */
    public Color[] getCellColors(JTable table, Object value, int row, int column,
                                 boolean isSelected, boolean hasFocus);

    /**
     * Releases whatever the rule holds.
     */
    public void dispose();
}
