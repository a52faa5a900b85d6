package com.peltalor.util;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class delegates all of its functionality to a specified
 * model, but is itself a combo box model.  This is useful
 * when the model specified does not implement ComboBoxModel but
 * the programmer wishes to use it as one.
 */
public class DelegatedComboBoxModel
extends AbstractListModel
implements ComboBoxModel, Disposable, ListDataListener
{

    private ListModel listModel;

    private Object selectedObject;


    public DelegatedComboBoxModel(ListModel listModel)
    {
        setModel(listModel);
    }

    public Object getSelectedItem()
    {
        return selectedObject;
    }

    public void setSelectedItem(Object obj)
    {
        if (obj != selectedObject || (obj != null && !obj.equals(selectedObject)))
        {
            selectedObject = obj;
            fireContentsChanged(this, -1, -1);
        }
    }

    public int getSize()
    {
        return listModel == null ? 0 : listModel.getSize();
    }

    public Object getElementAt(int index)
    {
        return listModel.getElementAt(index);
    }

    /**
     * Detaches from the delegated model and clears the selection.
     */
    public void dispose()
    {
        if (listModel != null)
        {
            listModel.removeListDataListener(this);
        }
        selectedObject = null;
        listModel = null;
    }

    /*
     *  Now some bunch of specific methods to this class
     */

    public ListModel getModel()
    {
        return listModel;
    }

    public void setModel(ListModel model)
    {
        if (listModel != null)
        {
            listModel.removeListDataListener(this);
            int size = listModel.getSize();
            listModel = null;
            if (size > 0)
            {
                fireIntervalRemoved(this, 0, size - 1);
            }
        }
        listModel = model;
        if (listModel != null)
        {
            int size = listModel.getSize();
            selectedObject = size > 0 ? listModel.getElementAt(0) : null;
            listModel.addListDataListener(this);
            if (size > 0)
            {
                fireIntervalAdded(this, 0, size - 1);
            }
        }
        fireContentsChanged(this, -1, -1);
    }

    /*
     *  Listener methods - just pass on an equivalent notification from *this*
     */

    public void intervalRemoved(ListDataEvent evt)
    {
        fireIntervalRemoved(this, evt.getIndex0(), evt.getIndex1());
    }

    public void contentsChanged(ListDataEvent evt)
    {
        int index0 = evt.getIndex0();
        int index1 = evt.getIndex1();
        if (index0 != -1 && index1 != -1)
        {
            fireContentsChanged(this, evt.getIndex0(), evt.getIndex1());
        }
    }

    public void intervalAdded(ListDataEvent evt)
    {
        fireIntervalAdded(this, evt.getIndex0(), evt.getIndex1());
    }
}
