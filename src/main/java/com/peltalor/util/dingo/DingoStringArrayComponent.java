/*
 * Text field that edits a string array as one comma-separated line. It fires a "dingo" property
 * change on every document insert, removal or attribute change.
 */
package com.peltalor.util.dingo;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DingoStringArrayComponent extends JTextField implements DingoPropertyComponent, DocumentListener {

	private DingoPlayItem logItem;

	DingoStringArrayComponent() {
		getDocument().addDocumentListener(this);
	}

	@Override
	public DingoPlayItem getLogPlayItem() {
		return logItem;
	}

	@Override
	public void setDingoAnnotiation(dingo annotations) {
		if (annotations != null) {
			setEditable(!annotations.viewOnly());
		}
	}

	/**
	 * Empty text gives a one-element array holding the empty string, not an empty array.
	 */
	@Override
	public Object getDisplayValue() {
		// Splits on a comma and at most one following space, matching the ", " written by
		// setDisplayValue: "a, b" gives "a" and "b".
		return getText().split(", ?");
	}

	@Override
	public void setDisplayValue(Object value) {
		// Values that are not String[] are ignored, and an empty array leaves the old text in
		// place. For ["a","b"] the builder holds "a, b, ", and cutting the last two characters
		// gives "a, b".
		if (value instanceof String[]) {
			StringBuilder result = new StringBuilder();
			for (String next : (String[]) value) {
				result.append(next);
				result.append(", ");
			}
			if (result.length() > 0) {
				super.setText(result.substring(0, result.length() - 2));
			}
		}
	}

	@Override
	public void setLogPlayItem(DingoPlayItem value, String propertyName) {
		logItem = value;
		setName(propertyName);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Old and new values are both null, which Component.firePropertyChange still passes on, so
		// every edit notifies listeners.
		firePropertyChange("dingo", null, null);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		firePropertyChange("dingo", null, null);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		firePropertyChange("dingo", null, null);
	}
}
