package com.peltalor.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * Ordered list model with one selected item. After construction from items, the element at index 0
 * is selected, or null when empty.
 */
@SuppressWarnings("unchecked")
public class OrderedComboBoxModel extends OrderedListModel implements ComboBoxModel {

	 protected Object selectedObject;

	 /**
	   * Constructs an empty OrderedComboBoxModel object.
	   */
	 public OrderedComboBoxModel() {
		 super();
	 }

	public OrderedComboBoxModel(Comparator comparator)
	{
		super(comparator);
	}

	 /**
	   * Constructs an OrderedComboBoxModel object initialized with
	   * an array of objects.
		   * @param items			an array of Object objects
	   */
	 public OrderedComboBoxModel(final Object items[], Comparator comparator) {
		super(items, comparator);
		if ( getSize() > 0 ) {
		 	selectedObject = getElementAt(0);
		}
	 }

	public OrderedComboBoxModel(final Object items[])
	{
		this(items, defaultComparator);
	}

	   /**
	  * Constructs an OrderedComboBoxModel object initialized with
	  * a vector.
		  * @param v	a Vector object ...
	  */
	 public OrderedComboBoxModel(final Vector v, Comparator comparator) {
		 super(v, comparator);
		 if ( getSize() > 0 ) {
			 selectedObject = getElementAt(0);
		 }
	 }

	 public OrderedComboBoxModel(final Vector v) {
		this(v, defaultComparator);
	 }

	 /**
	  * Constructs an OrderedComboBoxModel object copied from
	  * a java collection.
		  * @param coll	a java collection (like a vector)
	  */
	 public OrderedComboBoxModel(final Collection coll, Comparator comparator) {
		// The collection is copied to an array, so later changes to it are not seen.
		this(coll.toArray(), comparator);
	 }

	 public OrderedComboBoxModel(final Collection coll) {
		this(coll, defaultComparator);
	 }

	 // implements javax.swing.ComboBoxModel
	 public void setSelectedItem(final Object obj) {
		 selectedObject = obj;
		 // A -1..-1 range marks a selection change rather than a data change, as Swing combo boxes
		 // expect.
		 fireContentsChanged(this, -1, -1);
	 }

	 // implements javax.swing.ComboBoxModel
	 public Object getSelectedItem() {
		 return selectedObject;
	 }

	 public void addElement(final Object obj) {
		 super.addElement(obj);
		 // Auto-selects only when the model was empty and nothing was selected. A null element is
		 // never auto-selected.
		 if (getSize() == 1 && selectedObject == null && obj != null) { // added new element as the first element, set selected
			 setSelectedItem(obj);
		 }
	 }

	 public void removeElementAt(int index) {
		  // if we are removing the currently selected element, select a neighbouring one
		  if (getElementAt(index) == selectedObject) {
			  if (index == 0) {
				  setSelectedItem(getSize() == 1 ? null : getElementAt(index + 1));
			  } else {
				setSelectedItem(getElementAt(index - 1));
			  }
		  }
		  super.removeElementAt(index);
	 }

	 public void removeAllElements() {
		  // The selection is cleared without its own selection event.
		  selectedObject = null;
		  super.removeAllElements();
	 }

}
