/*
 * Keeps a list size and one selected index for a list model, and tells registered
 * ListSelectionListeners each time the selection is set. Subclasses supply getElementAt and keep
 * size current, and getSelectedValue reads through both.
 */
package com.peltalor.swingext;

import javax.swing.AbstractListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractSlidingRangeModel extends AbstractListModel implements SlidingRangeModel {
	
	protected int size;
	/**
	 * -1 means nothing is selected, and getSelectedValue then returns null without calling
	 * getElementAt.
	 */
	protected int selectedIndex = -1;
	
	protected EventListenerList selectionListenerList;
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void setSelectedIndex(int index) {
		// Accepts -1 or 0 to size-1, so an empty model (size 0) accepts only -1; listeners are
		// told even when the index does not change.
		if (index < -1 || index > size-1) {
			throw new IllegalArgumentException("Invalid selection index - " + index);
		}
		selectedIndex = index;
		fireListSelectionChanged();
	}
	
	public Object getSelectedValue() {
		return (selectedIndex == -1) ? null : getElementAt(selectedIndex);
	}
	
	public int getSize() {
		return size;
	}
	
	public void addListSelectionListener(ListSelectionListener l) {
		if (selectionListenerList == null) {
			selectionListenerList = new EventListenerList();
		}
		selectionListenerList.add(ListSelectionListener.class, l);
	}
	
	public void removeListSelectionListener(ListSelectionListener l) {
		if (selectionListenerList != null) {
			selectionListenerList.remove(ListSelectionListener.class, l);
		}
	}
	
	protected void fireListSelectionChanged() {
		if (selectionListenerList != null) {
			Object[] listeners = selectionListenerList.getListenerList();
			ListSelectionEvent e = null;

			// The listener array holds class and listener pairs, so stepping back by two visits
			// the most recently added listener first; the event is built only once a listener
			// exists and reports selectedIndex as both first and last index.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (e == null) {
					e = new ListSelectionEvent(this, selectedIndex, selectedIndex, false);
				}
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}
}
