/*
 * Contract for an editor bound to one named property of a DingoPlayItem that gets and sets a
 * display value and reports changes to property change listeners.
 */
package com.peltalor.util.dingo;

import java.beans.PropertyChangeListener;

public interface DingoPropertyComponent {

	void setLogPlayItem(DingoPlayItem item, String propertyName);

	void addPropertyChangeListener(String name, PropertyChangeListener l);

	void removePropertyChangeListener(String name, PropertyChangeListener l);

	Object getDisplayValue();

	void setDisplayValue(Object value);

	DingoPlayItem getLogPlayItem();

	void setDingoAnnotiation(dingo annotatios);

	String getName();
}
