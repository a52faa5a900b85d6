/*
 * Opens a dialog, owned by the parent's window, that lists failed play items from the given list
 * model with each item's sequence number and failure reason.
 */
package com.peltalor.util.dingo;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

class DingoFaileureDialog extends JDialog {
	private JTable table;

	DingoFaileureDialog(ListModel errors, Component parent, String title) {
		super(SwingUtilities.getWindowAncestor(parent));
		table  = new JTable(new DingoFailureTableModel(errors));
		table.setPreferredSize(new Dimension(300, 100));
		getContentPane().add(table);
		setTitle("Errors " + title);
		pack();
	}
}
