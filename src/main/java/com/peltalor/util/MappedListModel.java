package com.peltalor.util;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Keeps modelCopy as a copy of the observed model in source order, and modelView as the filtered
 * and optionally sorted subset that this model exposes. Elements that are PropertyChangeSource are
 * listened to so that a changed element can be moved, hidden or shown again.
 */
public class MappedListModel extends AbstractListModel implements ListDataListener, Runnable, Disposable,
		PropertyChangeSource, SortAndFilterEvents, PropertyChangeListener {
	
	// The changed Comaparator is fired with a PropertyChange.
	public static final String COMPARATOR_PROPERTY = "Comparator";

	/**
	 * This is the ListModel that we are observing for changes.
	 * Null if no model chosen.
	 */
	protected ListModel listModel;
	
	private static Logger logger = Logger.getLogger(AbstractListModel.class);

	/** The comparator used to order the ListModel */
	protected Comparator comparator;

	/** The filter used to include items in the ListModel */
	protected Filter filter;

	/**
	 * The view of the ListModel in terms of the sorted and filtered list 
	 */
	protected ArrayList modelView;

	/** copy of list model */
	protected ArrayList modelCopy;

	/**
	 * A flag whether reapply has been called but before run() has been executed.
	 */
	protected boolean reapplyRequested;

	/**
	 * False while the view keeps the order of a one-off sort, so that it does not mirror the
	 * source even with neither filter nor comparator.
	 */
	private boolean viewInSourceOrder = true;

	/** Control the PropertyChangeSupport **/
	private PropertyChangeSupport pcSuport;

	/**
	 * Creates a new instance of MappedListModel with the supplied model
	 */
	public MappedListModel(ListModel listModel) {
		super();
		// Both lists must exist before setModel, because setModel starts by reading getSize from
		// modelView.
		modelView = new ArrayList();
		modelCopy = new ArrayList();
		setModel(listModel);
	}

	/**
	 * Sets the model to the parameter listModel or null if not given.
	 */
	public void setModel(ListModel listModel) {
		// The old size is taken before the rebuild so that fireRemapEvents can remove every old
		// row.
		int oldSize = getSize();

		if (this.listModel != null) {
			// Detaches from the previous model so that its events no longer alter this view.
			this.listModel.removeListDataListener(this);
		}

		this.listModel = listModel;

		if (listModel != null) {
			listModel.addListDataListener(this);
		}

		buildModelView();
		fireRemapEvents(oldSize);
	}

	/**
	 * Returns the supplied model
	 */
	public ListModel getModel() {
		return listModel;
	}

	/**
	 * Returns the model view of this object.
	 * This is the object that is displayed via this model.
	 */
	public ArrayList getModelView() {
		return modelView;
	}

	/**
	 * Sets the filter used for ordering the list
	 * @param filter  the filter used in the list. null if no filter needed
	 * @param notifyListeners Should the listeners e.g. lists, filters be notified.
	 */
	public void setFilter(Filter filter, boolean notifyListeners) {
		this.filter = filter;
		
		// When notifyListeners is false the view is not rebuilt yet. The new filter still applies
		// at once to incremental events and takes full effect on the next remap.
		if (notifyListeners) {
			notifySortAndFilterListeners();
			remap();
		}
	}

	public void setFilter(Filter filter) {
		setFilter(filter, true);
	}

	public Filter getFilter() {
		return filter;
	}

	/**
	 * Sets a new comparator for the MappedListModel.
	 */
	public void setComparator(Comparator comparator) {
		Comparator old = this.comparator;
		this.comparator = comparator;

		notifySortAndFilterListeners();
		remap();

		// Fired after remap so that property listeners already see the reordered view.
		getPropertyChangeSupport().firePropertyChange(COMPARATOR_PROPERTY, old, comparator);
	}

	/**
	 * Sorts the MappedListModel once with the given comparator,
	 * then clears the comparator again.
	 * Good if the objects just need resorting.
	 */
	public void sort(Comparator comparator) {
		// The comparator is used only for this one remap. No property change or sort and filter
		// event is fired, and getComparator returns null afterwards.
		this.comparator = comparator;
		remap();
		this.comparator = null;
	}

	/**
	 * Returns the comparator
	 */
	public Comparator getComparator() {
		return comparator;
	}

	/**
	 * Sets the filter and comparator in one operation
	 * @param filter The filter to set
	 * @param comparator The comparator to set
	 */
	public void setFilterAndComparator(Filter filter, Comparator comparator) {
		this.filter = filter;
		this.comparator = comparator;
		notifySortAndFilterListeners();
		remap();
	}

	public void reapply() {
		// With neither filter nor comparator there is nothing to reapply, so nothing is queued. A
		// view left sorted by sort() keeps that order.
		// Repeated calls before run executes queue only one remap on the event dispatch thread.
		if (filter != null || comparator != null) {
			if (!reapplyRequested) {
				reapplyRequested = true;
				EventQueue.invokeLater(this);
			}
		}
	}

	/**
	 * Returns the size of the list
	 */
	public int getSize() {
		return modelView.size();
	}

	/**
	 * Returns the object at the specified point in the model
	 */
	public Object getElementAt(int index) {
		// An index past the end returns null instead of throwing. A negative index still throws
		// from ArrayList.
		if (index > modelView.size() - 1) {
			return null;
		}

		return modelView.get(index);
	}

	/*
	 * add object to modelCopy at index i
	 * add object to modelview if the filter accepts it
	 * Return index in modelView or -1 if not added
	 * Does not fire event
	 */
	private int addObject(int i, Object o) {
		// The element is added to modelCopy even when the filter rejects it, so that modelCopy
		// stays index-aligned with the source.
		if (i == -1)
			return -1;

		modelCopy.add(i, o);
		if (o instanceof PropertyChangeSource) {
			PropertyChangeSource pcs = (PropertyChangeSource) o;
			pcs.addPropertyChangeListener(this);
		}
		if (filter != null && !filter.accepts(o))
			return -1;

		int index;
		if (comparator != null) {
			Object[] objs = modelView.toArray();
			// The search runs on a snapshot array. A miss returns minus the insertion point minus
			// one, so -3 becomes slot 2.
			index = Arrays.binarySearch(objs, o, comparator);
			if (index < 0)
				index = -index - 1;
		} else {
			// Need to work out where to insert next object - find
			// the nearest match in modelCopy, track position, and
			// if it is in modelView at same position then insert
			// the object here too.
			int modelSize = modelCopy.size();
			// Without a comparator the view is taken to keep source order (after sort() it does not,
			// and the element goes wherever this walk ends). Matches are made by identity,
			// stepping through the view while walking modelCopy. Example: copy [a,b,x,c,d,e], view
			// [a,c,d], x at i=2 matches only a, so x goes to slot 1.
			if (i < modelSize / 2) { // start search from beginning
				index = 0;
				for (int j = 0; j < i; j++) {
					if (index < modelView.size() && modelView.get(index) == modelCopy.get(j)) {
						index++;
					}
				}
			} else { // start search from end
				// The search runs from the end. Each match steps back one slot, and the final
				// increment turns the last unmatched slot into the insertion point.
				index = modelView.size() - 1;
				for (int j = modelSize - 1; j > i; j--) {
					if (index >= 0 && modelView.get(index) == modelCopy.get(j))
						index--;
				}
				index++;
			}
		}
		modelView.add(index, o);
		return index;
	}

	/**
	 * Called from the Model when one of the listener has had elements
	 * added to it
	 */
	public void intervalAdded(ListDataEvent evt) {
		int startIndex = evt.getIndex0();
		int endIndex = evt.getIndex1();

		// With no filter, no comparator and no one-off sort since the last remap, the view mirrors
		// the source index for index, so events pass through unchanged.
		if (filter == null && comparator == null && viewInSourceOrder) {
			// copy events directly
			for (int i = startIndex; i <= endIndex; i++) {
				Object o = listModel.getElementAt(i);
				modelCopy.add(i, o);
				if (o instanceof PropertyChangeSource) {
					PropertyChangeSource pcs = (PropertyChangeSource) o;
					pcs.addPropertyChangeListener(this);
				}
				modelView.add(i, o);
			}
			fireIntervalAdded(this, startIndex, endIndex);
		} else {
			// Into an empty view all accepted items land at 0..n-1, so one event covers them
			// instead of one event per item.
			boolean listEmpty = modelView.isEmpty();
			int itemsInserted = 0; // track how many items get added
			for (int i = startIndex; i <= endIndex; i++) {
				Object o = listModel.getElementAt(i);
				int index = addObject(i, o);
				if (index >= 0) {
					if (!listEmpty) {
						// only fire this if we were not empty before
						// Otherwise everything will be batched when
						// we finish.
						fireIntervalAdded(this, index, index);
					}
					itemsInserted++;
				}
			}
			if (itemsInserted > 0 && listEmpty) {
				// this is the first item insertion - we were empty.
				// Just fire an interval added with the number of added objects.
				fireIntervalAdded(this, 0, itemsInserted - 1);
			}
		}
	}

	/**
	 * Called from the Model when one of the listener has had elements
	 * removed from it
	 */
	public void intervalRemoved(ListDataEvent evt) {
		int startIndex = evt.getIndex0();
		int endIndex = evt.getIndex1();

		// Walks from the end so that lower modelCopy indexes stay valid while items are removed.
		for (int i = endIndex; i >= startIndex; i--) {
			Object o = modelCopy.get(i);
			// The view position is read before removal so that the removal event can report it.
			int removeIndex = modelView.indexOf(o);
			modelCopy.remove(i);
			if (o instanceof PropertyChangeSource) {
				PropertyChangeSource pcs = (PropertyChangeSource) o;
				pcs.removePropertyChangeListener(this);
			}
			if (removeIndex >= 0) {
				boolean result = modelView.remove(o);
				if (result) {
					fireIntervalRemoved(this, removeIndex, removeIndex);
				} else
					logger.error("Could not remove");
			}
		}
	}

	/**
	 * Called from the Model when it's contents have changed
	 * Note that the data is updated and the events delivered directly,
	 * without any async mechanism.
	 */
	public void contentsChanged(ListDataEvent evt) {
		int startIndex = evt.getIndex0();
		int endIndex = evt.getIndex1();

		int size = listModel.getSize();
		// When the view mirrors the source, elements are replaced in place at the source indexes.
		if (filter == null && comparator == null && viewInSourceOrder) {
			// copy event directly - this is the quickest mechanism
			for (Object o : modelCopy.subList(startIndex, endIndex + 1)) {
				if (o instanceof PropertyChangeSource) {
					PropertyChangeSource pcs = (PropertyChangeSource) o;
					pcs.removePropertyChangeListener(this);
				}
			}
			for (int i = startIndex; i <= endIndex; i++) {
				Object o = listModel.getElementAt(i);
				modelCopy.set(i, o);
				modelView.set(i, o);
				if (o instanceof PropertyChangeSource) {
					PropertyChangeSource pcs = (PropertyChangeSource) o;
					pcs.addPropertyChangeListener(this);
				}
			}
			fireContentsChanged(this, startIndex, endIndex);
			return;
		}
		// A change of the whole range rebuilds the filtered and sorted view.
		if (startIndex == 0 && endIndex == size - 1) {
			remap();
			return;
		}

		// iterate through objects, for each of which we need to:
		// find it's index ( first look in modelView)
		// replace it in modelCopy
		// search for the key in the list (or work out where it should be)
		// remove it or add it to modelView appropriately
		// fire the appropriate events
		for (int i = startIndex; i <= endIndex; i++) {
			// The old value is read before it is overwritten so that its view position can still
			// be found.
			Object oldValue = modelCopy.get(i);
			Object newValue = listModel.getElementAt(i);
			modelCopy.set(i, newValue);
			if (oldValue instanceof PropertyChangeSource) {
				PropertyChangeSource pcs = (PropertyChangeSource) oldValue;
				pcs.removePropertyChangeListener(this);
			}
			if (newValue instanceof PropertyChangeSource) {
				PropertyChangeSource pcs = (PropertyChangeSource) newValue;
				pcs.addPropertyChangeListener(this);
			}

			int oldIndex = modelView.indexOf(oldValue);
			int newIndex = oldIndex;

			if (filter != null && !filter.accepts(newValue)) {
				// filter set, and new object should no longer appear
				newIndex = -1;
			} else if (comparator != null) {
				// if oldIndex is -1, then newValue wasn't previously in
				// list so we need to find the insertion point.  If oldIndex
				// is greater than -1, then the newIndex will be determined
				// by the order, but we need to readjust it by the position it
				// was removed at
				Object[] values = modelView.toArray();
				// This search runs while oldValue is still in the view. The decrement below
				// corrects for its removal.
				newIndex = Arrays.binarySearch(values, newValue, comparator);
				if (newIndex < 0)
					newIndex = -newIndex - 1;
			} else if (oldIndex == -1) {
				// iterate through the modelCopy and look for newValue.
				// Each time we hit an object that appears in modelview we increment new index.
				// When we hit newValue, stop searching.
				int modelSize = modelCopy.size();
				int viewSize = modelView.size();
				newIndex = 0;
				// The loop stops at the view end so that newIndex never goes past the view size.
				for (int j = 0; j < modelSize && newIndex < viewSize; j++) {
					Object modelObject = modelCopy.get(j);
					if (modelObject == newValue)
						break;

					if (modelObject == modelView.get(newIndex)) {
						newIndex++;
					}
				}
			}

			// now we have oldIndex and newIndex.  Add/Remove/Modify item as appropriate.
			if (newIndex == oldIndex) {
				if (newIndex != -1) {
					modelView.set(newIndex, newValue);
					fireContentsChanged(this, newIndex, newIndex);
				}
			} else if (newIndex == -1) {
				modelView.remove(oldIndex);
				fireIntervalRemoved(this, oldIndex, oldIndex);
			} else if (oldIndex == -1) {
				modelView.add(newIndex, newValue);
				fireIntervalAdded(this, newIndex, newIndex);
			} else { // remove old object and insert the new one, newIndex to be decremented if greater than oldIndex
				modelView.remove(oldIndex);
				fireIntervalRemoved(this, oldIndex, oldIndex);
				// Example: old at 1, search gave 4 with the old value still present. Once it is
				// removed the later slots shift down, so the new value is inserted at 3.
				if (newIndex > oldIndex)
					newIndex--;
				modelView.add(newIndex, newValue);
				fireIntervalAdded(this, newIndex, newIndex);
			}
		}
	}

	public void run() {
		// The flag is cleared before remap so that a reapply made during the remap queues another
		// pass.
		if (reapplyRequested) {
			reapplyRequested = false;
			remap();
		}
	}

	/**
	 * Only the immediate neighbours are checked. The rest of the view is assumed to be ordered
	 * already.
	 */
	private void objectChangedState(Object o) {
		int oldIndex = modelView.indexOf(o);
		boolean remove = false;
		boolean insert = false;
		if (oldIndex < 0) {
			insert = true;
		} else {
			if (comparator != null && oldIndex > 0 && comparator.compare(modelView.get(oldIndex -1), o) > 0) {
				remove = true;
				insert = true;
			}
			if (comparator != null && oldIndex < modelView.size()-1 && comparator.compare(modelView.get(oldIndex +1), o) < 0) {
				remove = true;
				insert = true;
			}
		}

		// A filter rejection overrides any reinsertion, so the element is only removed.
		if (filter != null && !filter.accepts(o)) {
			remove = true;
			insert = false;
		}

		if (remove) {
			// When the element was not in the view, this removal changes nothing and no event is
			// fired.
			modelView.remove(o);
			if (oldIndex >= 0) {
				fireIntervalRemoved(this, oldIndex, oldIndex);
			}
		}

		if (insert) {
			int insertIndex = 0;
			if (comparator != null) {
				insertIndex = Arrays.binarySearch(modelView.toArray(), o, comparator);
			} else {
				// Without a comparator the view keeps source order (unless sort() left it sorted):
				// count the view elements that come before o in the source.
				for (int j = 0; j < modelCopy.size() && modelCopy.get(j) != o; j++) {
					if (insertIndex < modelView.size() && modelCopy.get(j) == modelView.get(insertIndex))
						insertIndex++;
				}
			}
			if (insertIndex < 0) {
				insertIndex = -insertIndex - 1;
			}
			modelView.add(insertIndex, o);
			fireIntervalAdded(this, insertIndex, insertIndex);
		} else if (!remove && oldIndex >= 0) {
			// Changed in place: the row is repainted.
			fireContentsChanged(this, oldIndex, oldIndex);
		}

	}

	/**
	 * Builds the modelview from the given model and filter
	 */
	protected void buildModelView() {
		// Only a view built without a comparator is in source order. sort() clears the comparator
		// after this, but the view stays sorted.
		viewInSourceOrder = comparator == null;
		modelView.clear();
		// Listeners are detached from the old elements first so that elements no longer in the
		// model stop notifying.
		for (Object o : modelCopy) {
			if (o instanceof PropertyChangeSource) {
				PropertyChangeSource pcs = (PropertyChangeSource) o;
				pcs.removePropertyChangeListener(this);
			}
		}

		modelCopy.clear();

		if (listModel != null) {
			int size = listModel.getSize();
			Object[] objects = new Object[size];
			int count = 0;
			for (int i = 0; i < size; i++) {
				Object o = listModel.getElementAt(i);
				modelCopy.add(o);
				if (o instanceof PropertyChangeSource) {
					PropertyChangeSource pcs = (PropertyChangeSource) o;
					pcs.addPropertyChangeListener(this);
				}
				if (filter == null || filter.accepts(o)) {
					objects[count++] = o;
				}
			}

			// quickest way to sort the array then add to modelview
			if (count > 0 && comparator != null) {
				// Only the accepted prefix is sorted. Arrays.sort on objects is stable, so equal
				// elements keep source order.
				Arrays.sort(objects, 0, count, comparator);
			}
			for (int i = 0; i < count; i++) {
				modelView.add(objects[i]);
			}
		}
	}

	/**
	 * Rebuild the model view from the unfiltered data and keep
	 * the listeners up to date.
	 *
	 * Handles interval added, removed events.
	 * Essentially drops the list and adds it again.
	 */
	protected void remap() {
		int oldSize = getSize();
		buildModelView();
		fireRemapEvents(oldSize);
	}

	/**
	 * Fire the appropriate events to convert from the old sorted and filtered
	 * view to the new view after a remap.
	 */
	protected void fireRemapEvents(int oldSize) {
		// Listeners see the old range removed as a whole and then the new range added as a whole.
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);

		int size = getSize();
		if (size > 0)
			fireIntervalAdded(this, 0, size - 1);
	}

	/**
	 * Detaches from the source and its elements. The lists are left as they are.
	 */
	public void dispose() {
		if (listModel != null) {
			listModel.removeListDataListener(this);
		}
		for (Object o : modelCopy) {
			if (o instanceof PropertyChangeSource) {
				PropertyChangeSource pcs = (PropertyChangeSource) o;
				pcs.removePropertyChangeListener(this);
			}
		}
	}

	private PropertyChangeSupport getPropertyChangeSupport()
	{
		if (pcSuport == null)
			pcSuport = new PropertyChangeSupport(this);
		return pcSuport;
	}

	/**
	 * Add a Property Change Listener
	 *
	 * @param l PropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		getPropertyChangeSupport().addPropertyChangeListener(l);
	}

	/**
	 * Add a Property Change Listener for a named property.
	 *
	 * @param name Property to listen to.
	 * @param l PropertyChangeListener
	 */
	public void addPropertyChangeListener(String name, PropertyChangeListener l)
	{
		getPropertyChangeSupport().addPropertyChangeListener(name,l);
	}

	/**
	 * Remove a Property Change Listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		getPropertyChangeSupport().removePropertyChangeListener(l);
	}

	/**
	 * Remove a Property Change Listener for a named property.
	 *
	 * @param name Property to stop listening to.
	 * @param l PropertyChangeListener
	 */
	public void removePropertyChangeListener(String name, PropertyChangeListener l)
	{
		getPropertyChangeSupport().removePropertyChangeListener(name, l);
	}

	/**
	 * This stores the SortAndFilterEventListener in it's own list and notifies
	 * them directly.
	 *
	 * @see SortAndFilterEvents
	 */
	private ArrayList<SortAndFilterEventListener> safeListeners = new ArrayList<SortAndFilterEventListener>();

	/**
	 * Registering the same listener twice has no effect.
	 */
	public void addSortAndFilterEventListener(SortAndFilterEventListener safel) {
		if (!safeListeners.contains(safel)) {
			safeListeners.add(safel);
		}
	}

	public void removeSortAndFilterEventListener(SortAndFilterEventListener safel) {
		if (safeListeners.contains(safel)) {
			safeListeners.remove(safel);
		}
	}

	/**
	 * The setters call this before remap, so these listeners run while the view still shows the
	 * old contents.
	 */
	public void notifySortAndFilterListeners() {
		for (SortAndFilterEventListener safel : safeListeners) {
			safel.filterOrSortChange();
		}
	}

	/**
	 * Prints out the object for debug purposes
	 */
	public void debugPrint()
	{
		System.out.printf("lisModel %d modelCopy %d modelView %d\n", listModel.getSize(), modelCopy.size(), modelView.size());
	}

	/**
	 * This is called if there have been any property changes on the objects contained
	 * within the ListModel.  To check if the object now needs to be inserted or removed
	 * from the modelView
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The event source is the element whose property changed.
		Object o = evt.getSource();
		objectChangedState(o);
	}

}
