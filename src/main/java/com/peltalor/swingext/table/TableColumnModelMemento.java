package com.peltalor.swingext.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A memento for the TableColumnModel; simply encapsulates
 * the necessary inforamtion.  Capable of setting and 
 * restoring columns and widths. It stores a mapping
 * VIEW_INDEX->MODEL_INDEX, and the width of the 
 * given column, according by columns mapping.
 */
public final class TableColumnModelMemento
{
	/**
	 * Primary constructor.
	 */
	public TableColumnModelMemento(int[] columns, int[] widths)
	{
		// The arrays are stored as given, not copied, so later writes by the caller change this
		// memento. Both need one entry per view column.
		if (columns == null)
			throw new IllegalArgumentException("null columns array");
		if (widths == null)
			throw new IllegalArgumentException("null widths array");
		if (columns.length != widths.length)
			throw new IllegalArgumentException("columns and widths have different lengths");
		this.columns = columns;
		this.widths = widths;
	}

	/**
	 * Construct an empty instance.
	 */
	private TableColumnModelMemento(int size)
	{
		columns = new int[size];
		widths = new int[size];
	}

	/**
	 * Create a memento for the table, capturing 
	 * column layout and widths.
	 */
	public static TableColumnModelMemento getMemento(JTable table)
	{
		TableColumnModelMemento m = new TableColumnModelMemento(table.getColumnCount());
		for (int i = 0; i < m.columns.length; i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			int modelIndex = column.getModelIndex();
			m.columns[i] = modelIndex;
			// Widths are recorded by view position, which is the order setMemento reads them back
			// in.
			m.widths[i] = column.getWidth();
		}
		return m;
	}

	/**
	 * Apply the table column model memento to the table.
	 */
	public static void setMemento(JTable table, TableColumnModelMemento m)
	{
		// Get the table column model.
		TableColumnModel tcm = table.getColumnModel();
		// All columns are captured before any removal because each removal shifts the positions of
		// the rest. The table needs at least as many columns as the memento, or getColumn throws.
		TableColumn[] tcArray = new TableColumn[m.columns.length];
		for (int i = 0; i < m.columns.length; i += 1)
			tcArray[i] = tcm.getColumn(table.convertColumnIndexToView(i));
		for (int i = 0; i < m.columns.length; i += 1)
			tcm.removeColumn(tcArray[i]);
		// Entry i names the model index of the captured column that goes to view position i. For
		// example, {2,0,1} puts model column 2 first.
		for (int i = 0; i < m.columns.length; i += 1)
			tcm.addColumn(tcArray[m.columns[i]]);

		// Set the table column widths.
		for (int i = 0; i < m.columns.length; i++)
		{
			// Pinning minimum and maximum to the target forces the exact width, because
			// TableColumn clamps setWidth to those bounds.
			tcArray[m.columns[i]].setMinWidth(m.widths[i]);
			tcArray[m.columns[i]].setWidth(m.widths[i]);
			tcArray[m.columns[i]].setMaxWidth(m.widths[i]);
		}
		for (int i = 0; i < m.columns.length; i++)
		{
			// The bounds are then relaxed to 10..500 so the user can resize again. A stored width
			// outside that range is clamped into it.
			tcArray[m.columns[i]].setMinWidth(10);
			tcArray[m.columns[i]].setWidth(m.widths[i]);
			tcArray[m.columns[i]].setMaxWidth(500);
		}
	}

	/**
	 * Test.
	 */
	public static void main(String[] args)
	{
		final JTable table = new JTable(10, 4);
		final JTable table2 = new JTable(table.getModel());
		table2.setEnabled(false);
		table2.setBackground(Color.lightGray);

		JButton btn1 = new JButton("Memento");
		btn1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// JTable ignores setModel with the model it already has. A blank model is set
				// first so table2 rebuilds its columns in default order.
				table2.setModel(new DefaultTableModel());
				table2.setModel(table.getModel());
				TableColumnModelMemento.setMemento(table2, TableColumnModelMemento.getMemento(table));
			}
		});

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(table2));

		JFrame fm = new JFrame("test table...");
		fm.getContentPane().setLayout(new BorderLayout());
		fm.getContentPane().add(split, BorderLayout.CENTER);
		JPanel pnl = new JPanel();
		pnl.add(btn1);
		fm.getContentPane().add(pnl, BorderLayout.SOUTH);
		fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fm.setSize(500, 500);
		fm.setVisible(true);
		// A proportional divider location is computed from the pane's current size, which stays
		// zero until the frame is shown.
		split.setDividerLocation(0.5); // Do NOT move this line above fm.setVisible().    
	}

	// Column mapping and column widths.
	public final int[] columns;
	public final int[] widths;
}
