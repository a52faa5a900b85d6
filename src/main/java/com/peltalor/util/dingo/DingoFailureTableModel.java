/*
 * Presents a list of DingoPlayItem entries in two columns, the header's sequence number and the
 * failure reason. A null element yields null in every column.
 */
package com.peltalor.util.dingo;

import com.peltalor.util.AbstractListTableModel;

import javax.swing.ListModel;

public class DingoFailureTableModel extends AbstractListTableModel {

	public DingoFailureTableModel(ListModel errors) {
		super(errors);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		DingoPlayItem item = (DingoPlayItem) getModel().getElementAt(rowIndex);
		if (item == null) {
			return null;
		}
		switch (columnIndex) {
		case 0:
			return item.getHeader().getSequence();
		case 1:
			return item.getFailureReason();
		default:
			return null;
		}

	}
}
