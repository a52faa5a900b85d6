package com.peltalor.util.dingo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the narrow breakpoint column of the log table as a colour strip from a
 * DingoTableModel.BreakPointValue: red for a breakpoint, yellow for the row to be played next,
 * green for a row played with success and orange for a row that failed. Other rows keep the
 * table's background.
 */
class BreakpointRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		Color color = table.getBackground();
		if (value instanceof DingoTableModel.BreakPointValue) {
			DingoTableModel.BreakPointValue v = (DingoTableModel.BreakPointValue) value;
			// A breakpoint shows before the current-row mark, and that before the past result.
			if (v.isBreakPoint) {
				color = Color.RED;
			} else if (v.isCurrent) {
				color = Color.YELLOW;
			} else if (v.isPast) {
				color = v.success ? Color.GREEN : Color.ORANGE;
			}
		}
		setBackground(color);
		return this;
	}
}
