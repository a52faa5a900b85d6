/*
 * Adapts the break point list of a DingoTableModel into three columns: log row, sequence number
 * and column 3 of that log row. Any property change from the wrapped model refreshes the whole
 * table.
 */
package com.peltalor.util.dingo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.AbstractTableModel;

class DingoBreakPointTableModel extends AbstractTableModel implements PropertyChangeListener {

	DingoTableModel model;

	DingoBreakPointTableModel(DingoTableModel model) {
		this.model = model;
		model.addPropertyChangeListener(this);
	}

	@Override
	public int getRowCount() {
		return model.getBreakpoints().size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Break points are stored as Long sequence numbers. The log row is looked up from the
		// sequence on every call and never cached here.
		Long seq = (Long) model.getBreakpoints().get(rowIndex);
		int row = model.getRowFromSequenceNumber(seq);
		switch (columnIndex) {
		case 0:
			return row + "";
		case 1:
			return seq;
		case 2:
			return model.getValueAt(row, 3);
		default:
			return null;
		}
	}

	/**
	 * Out-of-range rows, including -1 for no selection, return -1 so the caller can skip them.
	 */
	public int getLogRowForBreakPointArRow(int row) {
		if (row < 0 || row >= model.getBreakpoints().size()) {
			return -1;
		}
		Long seq = (Long) model.getBreakpoints().get(row);
		return model.getRowFromSequenceNumber(seq);
	}

	public Object nameForColumn(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return "Row";
		case 1:
			return "Sequence";
		case 2:
			return "Data";
		default:
			return "";
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		fireTableDataChanged();
	}

	public void removeAllBreakPoints() {
		model.removeAllBreakPoints();
	}
}
