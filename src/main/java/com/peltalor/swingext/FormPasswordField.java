/*
 * Wraps a password field so that edits are reported only when committed. A non-temporary focus
 * gain records the current text as a baseline. Focus loss, or Enter when endEditOnReturn is set,
 * compares the text with that baseline, and only a difference fires an ActionEvent and a
 * FieldChangeEvent. setText also resets the baseline, so text set in code is never reported as an
 * edit. Optional upper-casing and a saved foreground colour for the disabled state sit around this
 * cycle.
 */
package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class FormPasswordField extends JPasswordField implements ExtendedTextComponent {
	/**
	 * Written on FOCUS_LOST and read on the next FOCUS_GAINED, so that returning from a temporary
	 * loss neither reselects the text nor resets the baseline.
	 */
	protected transient boolean focusLossWasTemporary = false;
	/**
	 * The baseline that stopEditing compares against, and the value carried by each
	 * FieldChangeEvent; it may be null after setText(null).
	 */
	protected transient String lastValue = "";
	protected boolean endEditOnReturn;
	private boolean upperCaseOnly;
	/**
	 * Non-null only while the field is disabled; it holds the colour to restore on re-enabling.
	 */
	protected Color savedForeground;
	
	public FormPasswordField() { this(null, null, 0); }
	public FormPasswordField(String text) { this(null, text, 0); }
	public FormPasswordField(int columns) { this(null, null, columns); }
	public FormPasswordField(String text, int columns) { this(null, text, columns); }
	public FormPasswordField(Document doc, String txt, int columns) { 
		super(doc, txt, columns); 
		initInputMap();
		// Turns on focus and key event delivery even with no listener registered, so
		// processFocusEvent and processComponentKeyEvent always run.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}


	// ExtendedTextComponent:

	public void setText(String text) {
		if (upperCaseOnly && text != null)
			text = text.toUpperCase();
		// Records the text as shown, after any upper-casing, as the baseline that stopEditing
		// compares against.
		lastValue = text;
		super.setText(text);
	}
	
	public void setValue(Object value) {
		// A null value becomes empty text and so an empty baseline.
		setText(value==null ? "" : value.toString());
	} 
	
	public void setValue(Object value, boolean fireEvent) {
		setValue(value);
		if (fireEvent)
			fireFieldChanged();
	} 
	
	public Object getValue() {
		// Returns the char array from getPassword, not a String, even when setValue was given a
		// String.
		return getPassword();
	}

	public synchronized void addFieldChangeListener(FieldChangeListener l) {
		listenerList.add(FieldChangeListener.class, l);
	}
	
	public synchronized void removeFieldChangeListener(FieldChangeListener l) {
		listenerList.remove(FieldChangeListener.class, l);
	}


	// FormPasswordField:

	public void setEndEditOnReturn(boolean cond) {
		endEditOnReturn = cond;
	}
	
	public boolean getEndEditOnReturn() {
		return endEditOnReturn;
	}
	
	public void setUpperCaseOnly(boolean cond) {
		upperCaseOnly = cond;
	}

	public boolean isUpperCaseOnly() {
		return upperCaseOnly;
	}
	
	public void setEditable(boolean cond) {
		boolean wasEditable = isEditable();
		super.setEditable(cond);
		// Only a look-and-feel background is swapped, and only on a real change, so a colour set
		// by the application survives toggling editability.
		if (wasEditable != cond && getBackground() instanceof UIResource) {
			Color newColor = UIManager.getColor(cond ? "TextField.background" : "control");
			setBackground(newColor);
		}
	}
	
	public void setEnabled(boolean cond) {
		if (cond) {
			// The null check makes repeated calls safe: setEnabled(true) twice restores once.
			if (savedForeground != null) {
				setForeground(savedForeground);
				savedForeground = null;
			}
		} else
		if (savedForeground == null) {
			savedForeground = getForeground();
			setForeground(getDisabledTextColor());
		}
		super.setEnabled(cond);
	}

	public void replaceSelection(String content) {
		// Paste and typing become no-ops while read-only or disabled.
		if (!isEditable() || !isEnabled())
			return;
		if (upperCaseOnly)
			content = content.toUpperCase();
		super.replaceSelection(content);
	}

	
	protected void initInputMap() {
		// Drops any Enter action registered through registerKeyboardAction; the look and feel's
		// Enter action stays, and processComponentKeyEvent consumes the key when it has fired the
		// ActionEvent itself.
		unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}
	
	protected void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
		switch (evt.getID()) {
		case FocusEvent.FOCUS_GAINED:
			getCaret().setSelectionVisible(true);
			// selectAll then startEditing, so the whole current text becomes the baseline and the
			// next keystroke replaces it.
			if (!focusLossWasTemporary && isEnabled() && isEditable()) {
				selectAll();
				startEditing();
			}
			break;

		case FocusEvent.FOCUS_LOST:
			// Stored before stopEditing so the following FOCUS_GAINED knows whether to skip
			// re-baselining.
			focusLossWasTemporary = evt.isTemporary();
			getCaret().setSelectionVisible(false);
			if (isEditable() && isEnabled())
				stopEditing();
			break;
		}
	}
	
	protected void processComponentKeyEvent(KeyEvent evt) {
		// The value is committed before the superclass handles the key. stopEditing moves the
		// baseline only when it fires the ActionEvent; then the key is consumed, so the look and
		// feel's Enter action fires no second one.
		if (endEditOnReturn && evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_ENTER) {
			String baseline = lastValue;
			stopEditing();
			// A reference comparison is enough: lastValue only gets a new object when stopEditing
			// found different text and fired.
			if (lastValue != baseline)
				evt.consume();
		}
		super.processComponentKeyEvent(evt);
	}

	protected void startEditing() {
		try {
			Document doc = getDocument();
			// On any failure the baseline becomes "", so a later stopEditing fires for any
			// non-empty text.
			lastValue = getDocument().getText(0, doc.getLength());
		} catch (Exception ex) {
			lastValue = "";
		}
	}

	protected void stopEditing() {
		String newValue = "";
		try {
			Document doc = getDocument();
			newValue = getDocument().getText(0, doc.getLength());
		} catch (BadLocationException ex) {}
		// While lastValue is null, nothing fires until startEditing sets a new baseline.
		if (lastValue != null 
		&&  newValue != null
		&& !lastValue.equals(newValue)) {
			// The baseline moves before firing, so the FieldChangeEvent carries the new text and
			// listeners that call back see it.
			lastValue = newValue;
			fireActionPerformed();
			fireFieldChanged();
		}
	}

	protected void fireFieldChanged() {
		Object[] listeners = listenerList.getListenerList();
		FieldChangeEvent evt = new FieldChangeEvent(this, lastValue);
		// The listener list stores class/listener pairs, so i steps by two from the end, and the
		// most recently added listener is notified first.
		for (int i=listeners.length-2; i>=0; i-=2)
			if (listeners[i]==FieldChangeListener.class)
				((FieldChangeListener) listeners[i+1]).fieldChanged(evt);
	}


} // End of FormPasswordField class
