package com.peltalor.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A CompoundListModel aggregates a group of {@link ListModel},
 * making their elements appear as a single list. This model
 * allows the underlying lists to be changed, but cannot allow
 * the underlying data to be updated via the {@link ListModel}
 * interface.
 */
public class CompoundListModel extends AbstractListModel implements ListDataListener
{
  /**
   * the list of models handled by this model
   */
  private final List<ListModel> listModels = new ArrayList<>();
  
  /**
   * cached size of the list
   */
  private int size = -1;
  
  //-----------------------------------------------------------------------
  // constructors
  
  /**
   * Construct a compound model with the specified list models.
   */
  public CompoundListModel(ListModel[] listModels)
  {
    // A null array throws, and models already present are skipped.
    this();
    for(ListModel listModel : listModels)
      addListModel(listModel);
  }
  
  /**
   * Construct an empty compound model
   */
  public CompoundListModel()
  {
  }
  
  //-----------------------------------------------------------------------
  // implementation
  
  /**
   * Add a list model to the collection.
   */
  public void addListModel(ListModel model)
  {
    // Duplicates are found with equals. A null model throws when the listener is added.
    if (!listModels.contains(model))
    {
      // listen for data changes
      model.addListDataListener(this);
      // notify observers
      int oldSize = getSize();
      // oldSize is read before the add, so the new rows are appended; 5 existing rows plus a 3-row
      // model give interval 5..7.
      listModels.add(model);
      size = -1;
      // An empty model adds no rows, so no event is fired.
      if (model.getSize() > 0)
      {
        fireIntervalAdded(this, oldSize, getSize() - 1);
      }
    }
  }

  /**
   * Remove a list model from the collection.
   */
  public void removeListModel(ListModel model)
  {
    int index = listModels.indexOf(model);
    if (index != -1)
    {
      // stop listening
      model.removeListDataListener(this);
      // notify
      int index0 = getListBase(index);
      // The base is computed before removal. With sizes 4, 3, 2, removing the second model gives
      // rows 4..6.
      int index1 = index0 + model.getSize() - 1;
      listModels.remove(index);
      size = -1;
      // An empty model leaves index1 below index0, and no event is fired.
      if (index1 >= index0)
      {
        fireIntervalRemoved(this, index0, index1);
      }
    }
  }

  //-----------------------------------------------------------------------
  // interface ListModel
  
  /**
   * Return the aggregate size
   */
  public int getSize()
  {
    // -1 marks the cached total as stale, and every change resets it.
    if (size == -1)
    {
      // calc indexes
      size = 0;
      for(ListModel model : listModels)
      {
        size += model.getSize();
      }
    }
    return size;
  }

  /**
   * Find the element at the specified index.
   */
  public Object getElementAt(int index)
  {
    // The local size shadows the cached field. Empty lists are skipped; with sizes 4, 0, 3, index
    // 5 maps to element 1 of the third list.
    int base = 0;
    for (int i=0;i<listModels.size();i++)
    {
      // offset inside list
      int offset = index-base;
      // get the list
      int size = listModels.get(i).getSize();
      
      if(size > 0 && offset < size)
      {
        return listModels.get(i).getElementAt(offset);
      }
      base += size;
    }
    // Any index at or past the total ends here.
    throw new ArrayIndexOutOfBoundsException("Invalid index - "+index);
  }
  
  //---------------------------------------------------------------------
  // interface ListDataListener
  
  public void contentsChanged(ListDataEvent evt)
  {
    // get the associated list
    ListModel model =(ListModel)evt.getSource();
    // Events from models that have been removed are ignored.
    int index = getListIndex(model);
    if (index >= 0)
    {
      // clear cache
      size = -1; 
      // Translate coordinates of the event to our coordinates.
      int base = getListBase(index);
      // The base counts only earlier lists, so the child's own change does not shift it.
      fireContentsChanged(this, base+evt.getIndex0(), base+evt.getIndex1());
    }
  }
  
  public void intervalAdded(ListDataEvent evt)
  {
    // get the associated list
    ListModel model =(ListModel)evt.getSource();
    int index = getListIndex(model);
    if (index >= 0)
    {
      // clear cache
      size = -1; 
      // Translate coordinates of the event to our coordinates.
      int base = getListBase(index);
      fireIntervalAdded(this, base+evt.getIndex0(), base+evt.getIndex1());
    }
  }
  
  public void intervalRemoved(ListDataEvent evt)
  {
    // get the associated list
    ListModel model =(ListModel)evt.getSource();
    int index = getListIndex(model);
    if (index >= 0)
    {
      // clear cache
      size = -1; 
      // Translate coordinates of the event to our coordinates.
      int base = getListBase(index);
      fireIntervalRemoved(this, base+evt.getIndex0(), base+evt.getIndex1());
    }
  }
  
  /**
   * Return the index of the list corresponding to the list model.
   */
  private int getListIndex(ListModel model)
  {
    return listModels.indexOf(model);
  }
  
  /**
   * Return the model index given the list index
   */
  private int getListBase(int index)
  {
    int base = 0;
    for (int i = 0; i < index; i++)
    {
      base += listModels.get(i).getSize();
    }
    return base;
  }
}
