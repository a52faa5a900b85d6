package com.peltalor.swingext.treetableII;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Dynamically manipulates a cell of a {@link TreeTable}.
 */
public interface TreeTableCellCustomizer
{
	/**
	 * Modifies a cell of a {@link TreeTable}.
	 *
	 * @param component The component for the cell.
	 */
	public void updateTableCellRendererComponent(java.awt.Component component, JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column);
}
