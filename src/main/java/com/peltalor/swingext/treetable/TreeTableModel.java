package com.peltalor.swingext.treetable;

import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeModel;

/**
 * A TreeTableModel is a model for a tree-table.
 */
public interface TreeTableModel extends TreeModel
{
	/**
	 * Returns the number of columns in the model.
	 */
	public int getColumnCount();

	/**
	 * Returns the name of the table column.
	 */
	public String getColumnName(int column);

	/**
	 * Returns the class for a column.
	 */
	public Class getColumnClass(int column);

	/**
	 * Returns the value for a node in a column.
	 */
	public Object getValueAt(Object node, int column);

	/**
	 * Returns true if the node has an editable cell.
	 */
	public boolean isCellEditable(Object node, int column);

	/**
	 * Sets the value of node's table column.
	 */
	public void setValueAt(Object value, Object node, int column);

	/**
	 * Add chnage listener
	 */
	public void addChangeListener(ChangeListener l);

	/**
	 * Remove change listener
	 */
	public void removeChangeListener(ChangeListener l);
}
