/*
 * Shows the break points of a log table and lets the user jump to them or clear them. The
 * constructor wraps the shared DingoTableModel in a DingoBreakPointTableModel. Selecting a break
 * point row selects the matching row of the given object table and scrolls it into view. Column
 * headers come from the wrapper's column names, and "remove all" passes straight through to the
 * shared model.
 */
package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

class DingoBreakPointDlg extends JDialog {

	private DingoBreakPointTableModel model;
	private JTable breakpointTable;
	private JTable objectTable;

	DingoBreakPointDlg(DingoTableModel dm, JTable objectTable, Window owner) {
		super(owner);
		setTitle("Break points");
		model = new DingoBreakPointTableModel(dm);
		this.objectTable = objectTable;
		breakpointTable = new JTable(model);
		breakpointTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// With no selection, getSelectedRow gives -1, which maps to -1 here, so the range
				// check skips it. The check also skips a log row that the object table does not
				// have.
				int r = model.getLogRowForBreakPointArRow(breakpointTable.getSelectedRow());
				if (r >= 0 && r < objectTable.getModel().getRowCount()) {
					objectTable.setRowSelectionInterval(r, r);
					objectTable.scrollRectToVisible(objectTable.getCellRect(r, 0, true));
				}
			}
		});
		buildGUI();
		pack();
	}

	private void buildGUI() {
		JScrollPane scroll = new JScrollPane();
		scroll.setViewportView(breakpointTable);
		scroll.setPreferredSize(new Dimension(300, 150));

		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn col = breakpointTable.getColumnModel().getColumn(i);
			// JTable builds its columns from the model's default names, so each header is replaced
			// here with the name from nameForColumn.
			col.setHeaderValue(model.nameForColumn(i));
		}

		getContentPane().add(scroll, BorderLayout.CENTER);
		JButton clear = new JButton("remove all");
		clear.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				model.removeAllBreakPoints();
			}
		});
		getContentPane().add(clear, BorderLayout.SOUTH);
	}
}
