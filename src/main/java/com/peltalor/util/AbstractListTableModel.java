package com.peltalor.util;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * An AbstractListTableModel is a <code>TableModel</code> for representing
 * data from a <code>ListModel</code>.
 *
 * <br><br>
 * <b>Note:</b> Only the rows of data are extracted from the list model,
 * so column headers and class information are lost.  This limits some
 * of the capabilities avaible if using a dedicated <code>TableModel</code>.
 */
public abstract class AbstractListTableModel extends AbstractTableModel
		implements ListDataListener, Disposable
{
	/**
	 * empty list model
	 */
	private static final ListModel EMPTY_LIST = new DefaultListModel();

	/**
	 * the list to listen to
	 */
	private ListModel listModel = EMPTY_LIST;

	//-----------------------------------------------------------------------
	// constructors

	/**
	 * Construct a model without a list
	 */
	public AbstractListTableModel()
	{
		// Without a list, the model uses a shared empty placeholder, not listening to it, and reports zero rows.
		this(null);
	}

	/**
	 * Construct a list model with the specified ListModel
	 */
	public AbstractListTableModel(ListModel listModel)
	{
		setModel(listModel);
	}

	//-----------------------------------------------------------------------
	// ListModel property

	/**
	 * Set the ListModel
	 */
	public void setModel(ListModel listModel)
	{
		// Detaching from the old list first stops its events reaching this model. Null becomes the
		// placeholder, so listModel is never null.
		this.listModel.removeListDataListener(this);
		this.listModel = listModel == null ? EMPTY_LIST : listModel;
		if (this.listModel != EMPTY_LIST) this.listModel.addListDataListener(this);
		// update
		fireTableDataChanged();
	}

	/**
	 * Return the ListModel
	 */
	public ListModel getModel()
	{
		// The placeholder is hidden from callers, who get back the null they set.
		return listModel == EMPTY_LIST ? null : listModel;
	}

	//-----------------------------------------------------------------------
	// interface TableModel

	/**
	 * Get the list row count
	 */
	public int getRowCount()
	{
		return listModel.getSize();
	}

	//-----------------------------------------------------------------------
	// interface ListDataListener

	public void intervalAdded(ListDataEvent evt)
	{
		// List indices map one-to-one onto row indices, and both ends are inclusive.
		fireTableRowsInserted(evt.getIndex0(), evt.getIndex1());
	}

	public void intervalRemoved(ListDataEvent evt)
	{
		fireTableRowsDeleted(evt.getIndex0(), evt.getIndex1());
	}

	public void contentsChanged(ListDataEvent evt)
	{
		fireTableRowsUpdated(evt.getIndex0(), evt.getIndex1());
	}

	/**
	 * Release of resources used by this object.
	 * <p>
	 * A client must assume the object is disabled after disposal.
	 */
	public void dispose()
	{
		// disable
		setModel(null);
	}

}
