package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * This class expands the @see OrderedListModel to allow a mapping of a value to an
 * object.  This value can be any string that will be used as a key to find the object.
 *
 */
public class KeyedListModel extends OrderedListModel implements PropertyChangeListener {

	/**
	 * Keyed by each element's toString(). Elements with the same string share one key, and the
	 * later one wins.
	 */
	protected SoftValuedHashMap map;
	/**
	 * When true, elements that are PropertyChangeSource are listened to so a change repaints their
	 * row.
	 */
	protected boolean monitored;
	
	public KeyedListModel() {
		this(true);
	}
	
	/**
	 * Constructor.
	 * @param mapping should this keyed model include a map or not
	 */
	public KeyedListModel(boolean mapping) {
		super();
		if (mapping) {
			map = new SoftValuedHashMap();
		}
		setOrdered(false);
	}
	
	/**
	 * Only allowed while empty, so every element's listener was added under the same flag that
	 * clear and remove use to detach it.
	 */
	public void setMonitored(boolean cond) {
		int size = getSize();
		if (size > 0) {
			throw new IllegalStateException("Cannot call setMonitored when list not empty");
		}
		monitored = cond;
	}
	
	/**
	 * Fetch the object that matches this value.
	 * @param name The Key to search against
	 */
	public Object getByKey(String name) {
		if (map == null) {
			throw new IllegalStateException("Cannot search list by name when mapping not enabled.");
		}
		return map.get(name);
	}
	
	@Override
	public void add(Object obj) {
		// Null elements and elements whose toString() is null are never mapped.
		if (obj != null && map != null) {
			objectAdded(obj);
		}
		if (monitored && obj instanceof PropertyChangeSource) {
			((PropertyChangeSource)obj).addPropertyChangeListener(this);
		}
		super.add(obj);
	}
	

	@Override
	public boolean addAll(Collection coll) {
		if (map != null) {
			for (Object aColl : coll) {
				objectAdded(aColl);
			}
		}
		super.addAll(coll);
		if (monitored) {
			for (Object obj : coll) {
				if (obj instanceof PropertyChangeSource) {
					((PropertyChangeSource)obj).addPropertyChangeListener(this);
				}
			}
		}
		return true;
	}

	@Override
	public void clear() {
		// Each element is unmapped and detached while it can still be read, before the list is
		// emptied.
		int count = this.getSize();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				Object obj = getElementAt(i);
				if (obj != null && map != null) {
					objectRemoved(obj);
				}
				if (monitored && obj instanceof PropertyChangeSource) {
					((PropertyChangeSource)obj).removePropertyChangeListener(this);
				}
			}
			super.clear();
		}
	}

	@Override
	public Object remove(int index) {
		// The element is read before removal so it can be unmapped and detached. Unmapping by
		// string also drops any other element that shares that key.
		Object obj = getElementAt(index);
		if (obj != null && map != null) {
			objectRemoved(obj);
		}
		if (monitored && obj instanceof PropertyChangeSource) {
			((PropertyChangeSource)obj).removePropertyChangeListener(this);
		}
		super.remove(index);
		return obj;
	}
	
	@Override
	public boolean remove(Object obj) {
		// Absent objects are left alone and give false.
		int index = super.indexOf(obj);
		if (index >= 0) {
			if (obj != null && map != null) {
				objectRemoved(obj);
			}
			if (monitored && obj instanceof PropertyChangeSource) {
				((PropertyChangeSource)obj).removePropertyChangeListener(this);
			}
			super.remove(obj);
			return true;
		}
		return false;
	}

	
	/**
	 * The map is rebuilt from the new collection. Listeners come off the old elements before
	 * setAll and go on the new ones after it, so each element is listened to once.
	 */
	public void replaceAll(Collection coll) {
		if (map != null) {
			map.clear();
			for (Object aColl : coll) {
				objectAdded(aColl);
			}
		}
		if (monitored) {
			int count = this.getSize();
			for (int i = 0; i < count; i++) {
				Object obj = get(i);
				if (obj instanceof PropertyChangeSource) {
					((PropertyChangeSource)obj).removePropertyChangeListener(this);
				}
			}
		}
		super.setAll(coll);
		if (monitored) {
			int count = this.getSize();
			for (int i = 0; i < count; i++) {
				Object obj = get(i);
				if (obj instanceof PropertyChangeSource) {
					((PropertyChangeSource)obj).addPropertyChangeListener(this);
				}
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from objects no longer in the list are ignored; otherwise only the source's own
		// row is refreshed.
		int index = indexOf(evt.getSource());
		if (index != -1) {
			fireContentsChanged(this, index, index);
		}
	}

	
	/**
	 * Called when a new object is inserted.  This maps the object's string form to the object.
	 */
	protected void objectAdded(Object obj) {	
		if (obj != null) {
			String key = obj.toString();
			if (key != null) {
				map.put(key, obj);
			}
		}
	}
	
	/**
	 * Called when an object is removed.  This removes the object's string form from the map.
	 */
	protected void objectRemoved(Object obj) {
		if (obj != null) {
			String key = obj.toString();
			if (key != null) {
				map.remove(key);
			}
		}
	}
	
}
