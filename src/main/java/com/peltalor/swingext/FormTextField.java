/*
 * Turns a text field into an input for a parsed value. A validator, by default the field itself,
 * which accepts any text, turns the text into currentValue lazily: each document change marks the
 * value stale, and getValue, getText, focus loss and Enter validate it again. Invalid text is
 * reverted to the previous text, or to the validator's default, with an optional deferred error
 * dialog. With a CompletionModel, typing, Delete and Backspace go through replaceRange, which
 * completes the text and selects the added tail, while Up and Down step through entries.
 * Field-change events fire only when the value differs from the one held at focus gain.
 */
package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class FormTextField extends JTextField implements ExtendedTextComponent, InputFieldValidator {
	/**
	 * Added once by addFieldChangeListener, so the field always has an ActionListener and Enter
	 * reaches fireActionPerformed, which validates and fires field changes.
	 */
	private static final ActionListener dummyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {} };
	/**
	 * Shared by all instances; they hold no state and find their field through getTextComponent.
	 */
	private static final DeletePrevAction deletePrevAction = new DeletePrevAction();
	private static final DeleteNextAction deleteNextAction = new DeleteNextAction();
	private static final NextMatchAction nextMatchAction = new NextMatchAction();
	private static final PrevMatchAction prevMatchAction = new PrevMatchAction();

	private static final KeyStroke upKeyStroke = KeyStroke.getKeyStroke("UP");
	private static final KeyStroke downKeyStroke = KeyStroke.getKeyStroke("DOWN");
	private static final KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke("DELETE");
	private static final KeyStroke backspaceKeyStroke = KeyStroke.getKeyStroke("BACK_SPACE");

	protected boolean selectsWhenFocused;
	protected boolean temporaryFocusLoss;
	/**
	 * True when currentValue matches the document text; the document listener clears it on every
	 * insert or remove, including ones made in code.
	 */
	protected boolean validValue;
	protected Object currentValue;
	/**
	 * The text restored when validation fails.
	 */
	protected String previousValue;
	/**
	 * The value held when focus was gained; fireFieldChanged compares against it and moves it
	 * forward.
	 */
	protected Object entryValue;
	protected InputFieldValidator validator;
	private CompletionModel completionModel;
	protected boolean completionEnabled;
	private boolean strictCompletionEnabled;
	private boolean upperCaseOnly;
	protected boolean postsDialogOnError;
	private boolean internalListenerAdded;
	private boolean allowsEmptyField;
	/**
	 * The text as typed before completion; only replaceRange updates it.
	 */
	private String uncompletedText;

	public FormTextField() { this("", 0); }
	public FormTextField(String text) { this(text, 0); }
	public FormTextField(int columns) { this("", columns); }
	public FormTextField(String text, int columns) { 
		super(text, columns); 
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		setSelectsWhenFocused(true);
		// The field validates itself by default, and its validate returns the text unchanged.
		setValidator(this);
		setPostsDialogOnError(true);
		setCompletionEnabled(true);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent evt) { validValue = false; }
			public void removeUpdate(DocumentEvent evt) { validValue = false; }
			public void changedUpdate(DocumentEvent evt) {}
		});
	}

	// ExtendedTextComponent:

	public Object getValue() throws ParseException {
		return getValue(false);
	}

	public Object getValue(boolean failOnError) throws ParseException {
		// Validation runs only when the value is stale, so repeated calls are cheap.
		if (!validValue && validator != null)
			validateContent(failOnError, false);
		return currentValue;
	}

	public void setValue(Object value) {
		String stringValue = convertToText(value);
		previousValue = stringValue;
		// Calls super.setText so the text is not marked stale and previousValue is not
		// overwritten. A text equal to the one shown is not written again.
		if (!super.getText().equals(stringValue))
			super.setText(stringValue);
		// These come after super.setText because its document events clear validValue.
		currentValue = value;
		validValue = true;
	}
	
	public void setValue(Object value, boolean fireEvent) {
		setValue(value);
		// fireFieldChanged still reports only a value that differs from entryValue.
		if (fireEvent && validValue)
			fireFieldChanged();
	}
	
	public String getText() {
		return getText(true);
	}
	
	public String getText(boolean validate) {
		// Passing false reads the raw text without any validation or reverting.
		if (validate && !validValue && validator != null)
			validateContent(false);
		return super.getText();
	}

	public String getText(int offset, int length) throws BadLocationException {
		if (!validValue && validator != null)
			validateContent(false);
		return super.getText(offset, length);
	}

	public void setText(String value) {
		// getText validates first, so the saved previous text is already accepted text.
		previousValue = getText();
		validValue = false;
		if (upperCaseOnly && value != null)
			value = value.toUpperCase();
		super.setText(value);
	}

	// FormTextField:

	public void setSelectsWhenFocused(boolean cond) {
		selectsWhenFocused = cond;
	}

	public boolean getSelectsWhenFocused() {
		return selectsWhenFocused;
	}
	
	public void setValidator(InputFieldValidator validator) {
		this.validator = validator;
	}
	
	public InputFieldValidator getValidator() {
		return validator;
	}
	
	public void setPostsDialogOnError(boolean cond) {
		postsDialogOnError = cond;
	}
	
	public boolean getPostsDialogOnError() {
		return postsDialogOnError;
	}
	
	public void setCompletionModel(CompletionModel model) {
		// With a null model, ActionMap.put and InputMap.put remove their entries, so the look and
		// feel's delete actions return and Up and Down are unbound.
		if (completionModel != model) {
			completionModel = model;
			remapActions();
			installInputMappings();
		}
	}
	
	public CompletionModel getCompletionModel() {
		return completionModel;
	}
	
	public void setCompletionEnabled(boolean cond) {
		completionEnabled = cond;
	}
	
	public boolean isCompletionEnabled() {
		return completionEnabled;
	}
	
	public void setStrictCompletionEnabled(boolean cond) {
		strictCompletionEnabled = cond;
	}
	
	public boolean isStrictCompletionEnabled() {
		return strictCompletionEnabled;
	}
	
	public void setUpperCaseOnly(boolean cond) {
		upperCaseOnly = cond;
	}

	public boolean isUpperCaseOnly() {
		return upperCaseOnly;
	}
	
	public void setAllowsEmptyField(boolean cond) {
		allowsEmptyField = cond;
	}
	
	public boolean getAllowsEmptyField() {
		return allowsEmptyField;
	}
	
	/**
	 * With completion on, this is the text before the match was filled in, not the field's text.
	 */
	public String getUncompletedText() {
		return completionEnabled ? uncompletedText : getText();
	}
		
	public synchronized void addFieldChangeListener(FieldChangeListener l) {
		listenerList.add(FieldChangeListener.class, l);
		if (!internalListenerAdded) {
			addActionListener(dummyActionListener);
			internalListenerAdded = true;
		}
	}
	
	public synchronized void removeFieldChangeListener(FieldChangeListener l) {
		listenerList.remove(FieldChangeListener.class, l);
	}

	public boolean isFocusable() {
		// Read-only fields are left out of focus traversal.
		return super.isFocusable() && isEditable() && isRequestFocusEnabled();
	}

	public void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
		switch (evt.getID()) {
		case FocusEvent.FOCUS_GAINED:		// Component gained the focus
			// A return from a temporary loss keeps the user's selection.
			if (!temporaryFocusLoss && selectsWhenFocused)
				selectAll();
			previousValue = getText();
			// A stale value counts as no entry value, so the next validated value fires a change.
			entryValue = validValue ? currentValue : null;
			break;
		
		case FocusEvent.FOCUS_LOST:			// Component lost the focus
			temporaryFocusLoss = evt.isTemporary();
			// Validation with a dialog runs before the change event, so listeners get the checked
			// or reverted value.
			if (!validValue && validator != null)
				validateContent(true);
			fireFieldChanged();
			break;
		}
	}
	
	public void removeNotify() {
		// A field re-added to a container selects all again on its next focus.
		temporaryFocusLoss = false;
		super.removeNotify();
	}

	public Object validate(String value) throws ParseException { 
		return value == null ? "" : value; 
	}
	
	public Object getDefaultValue() { 
		return ""; 
	}

	public void replaceSelection(String content) {
		if (!isEditable() || !isEnabled())
			return;
		if (upperCaseOnly)
			content = content.toUpperCase();
		Document doc = getDocument();
		// Only with a completion model is the edit routed through replaceRange; otherwise the
		// plain Swing path is used.
		if (content != null && doc != null && completionModel != null) {
			try {
				Caret caret = getCaret();
				int start = Math.min(caret.getDot(), caret.getMark());
				int end = Math.max(caret.getDot(), caret.getMark());
				replaceRange(start, end, content);
			} catch (BadLocationException ex) {
				getToolkit().beep();
			}
		} else
			super.replaceSelection(content);
	}


	protected void newValueInstalled() {
	}
	
	private void replaceRange(int start, int end, String content) throws BadLocationException {
		boolean delete = content.length() == 0;
		Document doc = getDocument();
		String oldContent = doc.getText(0, doc.getLength());
		// The text as it would read after the edit. Example: "ab" with the caret at 2 and "c"
		// typed gives key "abc".
		String key = oldContent.substring(0, start) + content + oldContent.substring(end);
		uncompletedText = key;
		// Deletions skip completion unless strict, so Backspace is not undone by an immediate
		// re-completion.
		if (strictCompletionEnabled || !delete) {
			// An all-blank key in a field that allows emptiness is taken as it is, not completed.
			if (!allowsEmptyField || !key.trim().equals("")) {
				Object match = completionEnabled ? completionModel.findMatch(key) : null;
				if (match != null) {
					String matchString = completionModel.getStringValue(match);
					setText(matchString);
					try {
						setCaretPosition(matchString.length());
						// The caret goes to the end and the mark back to the typed point, so the
						// added tail stays selected: "abc" completed to "abcdef" selects "def",
						// and the next keystroke replaces it.
						moveCaretPosition(start + content.length());
					} catch (Exception ex) { 
						ex.printStackTrace();
					}
				} else
				if (completionEnabled && strictCompletionEnabled) {
					// Strict mode refuses text with no match: it restores the old text and the old
					// selection.
					getToolkit().beep();
					setText(oldContent);
					setCaretPosition(end);
					moveCaretPosition(start);
				} else {
					setText(key);
					setCaretPosition(start + content.length());
				}
				return;
			}
		}
		setText(key);
		setCaretPosition(start);
	}

	private void handleDelete() {
		if (!isEditable() || !isEnabled())
			return;
		try {
			Caret caret = getCaret();
			int start = Math.min(caret.getDot(), caret.getMark());
			int end = Math.max(caret.getDot(), caret.getMark());
			if (start != end)
				replaceRange(start, end, "");
			else {
				int size = getDocument().getLength();
				// The clamp makes Delete at the end of the text remove nothing, since start equals
				// end.
				end = Math.min(start + 1, size);
				replaceRange(start, end, "");
			}
		} catch (BadLocationException ex) {
			getToolkit().beep();
		}
	}

	private void handleBackSpace() {
		if (!isEditable() || !isEnabled())
			return;
		try {
			Caret caret = getCaret();
			int start = Math.min(caret.getDot(), caret.getMark());
			int end = Math.max(caret.getDot(), caret.getMark());
			if (start != end) {
				// The deletion widens by one, so after a completion Backspace removes the selected
				// tail and the last typed character: "abc" plus selected "def" (start 3, end 6)
				// becomes "ab".
				if (start > 0)
					start--; 
				replaceRange(start, end, "");
			} else
			if (start > 0)
				replaceRange(start-1, start, "");
		} catch (BadLocationException ex) {
			getToolkit().beep();
		}
	}
	
	private void displayNextMatch() {
		if (!isEditable() || !isEnabled())
			return;
		// The model steps from the current text; the whole new text is selected so typing replaces
		// it. Up is bound to the next entry and Down to the previous one.
		Object next = completionModel.getEntryAfter(getText());
		if(next != null) {
			String nextString = completionModel.getStringValue(next);
			setText(nextString);
			setCaretPosition(nextString.length());
			moveCaretPosition(0);
		}
	}

	private void displayPreviousMatch() {
		if (!isEditable() || !isEnabled())
			return;
		Object prev = completionModel.getEntryBefore(getText());
		if(prev != null) {
			String prevString = completionModel.getStringValue(prev);
			setText(prevString);
			setCaretPosition(prevString.length());
			moveCaretPosition(0);
		}
	}

	private void remapActions() {
		ActionMap actionMap = getActionMap();
		actionMap.put("delete-next", completionModel == null ? null : deleteNextAction);
		actionMap.put("delete-previous", completionModel == null ? null : deletePrevAction);
		actionMap.put("match-next", completionModel == null ? null : nextMatchAction);
		actionMap.put("match-previous", completionModel == null ? null : prevMatchAction);
	}
	
	protected void installInputMappings() {
		InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(upKeyStroke, completionModel == null ? null : "match-next");
		inputMap.put(downKeyStroke, completionModel == null ? null : "match-previous");
	}
	
	protected void validateContent(boolean displayDialog) {
		try {
			validateContent(false, displayDialog);
		} catch (ParseException ex) {}
	}
	
	protected void validateContent(boolean failOnError, boolean displayDialog) throws ParseException {
		// super.getText avoids recursing into the validating getText.
		String value = super.getText();
		if (validator != null) {
			try {
				currentValue = validator.validate(value);
				validValue = true;
				// A validator that normalises input has its result written back, so the field
				// shows the normalised form and previousValue follows it.
				if (currentValue != null) {
					if (value != currentValue
					&& !value.equals(currentValue))
						setValue(currentValue);
				}
				newValueInstalled();
			} catch (ParseException ex) {
				// Blank text in a field that allows emptiness becomes a null value instead of an
				// error.
				if (allowsEmptyField && value.trim().equals("")) {
					validValue = true;
					setValue(null);
					newValueInstalled();
				} else {
					if (failOnError)
						throw ex;
					String oldValue = previousValue==null ? "" : previousValue;
					try {
						// The previous text is checked again; if it fails too, the default value
						// and its text replace both the value and previousValue.
						currentValue = validator.validate(oldValue);
					} catch (Throwable th) {
						currentValue = validator.getDefaultValue();
						oldValue = convertToText(currentValue);
						previousValue = oldValue;
					}
					// super.setText keeps previousValue unchanged; its document events clear
					// validValue, and the final assignment sets it again.
					super.setText(oldValue);
					if (displayDialog && postsDialogOnError) {
						// The dialog is deferred until the current event, often a focus change,
						// has finished; it shows the rejected text through the InvalidText
						// pattern.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								ResourceBundle resourceBundle = GuiUtils.getResourceBundle();
								String msg = resourceBundle.getString("InvalidText");
								JOptionPane.showMessageDialog(
									FormTextField.this, 
									MessageFormat.format(msg, value),
									resourceBundle.getString("InvalidEntry"),
									JOptionPane.ERROR_MESSAGE
								);
							} 
						});
					}
				} 	
			} 
		}
		// Set last so every path, including a revert, leaves the value marked current.
		validValue = true;
	}

	/**
	 * Parses the current text without changing any field state.
	 */
	protected Object checkValid() throws ParseException {
		if (validator != null)
			return validator.validate(super.getText());
		return null;
	}

	protected void fireActionPerformed() {
		// Validation runs before the ActionEvent, so action listeners see the checked value.
		if (!validValue && validator != null)
			validateContent(true);
		super.fireActionPerformed();
		fireFieldChanged();
	}
	
	protected void fireFieldChanged() {
		// Fires only when the value differs from entryValue, and then moves entryValue forward, so
		// Enter followed by focus loss reports one change, not two.
		if (entryValue==null && currentValue!=null || entryValue!=null && !entryValue.equals(currentValue)) {
			entryValue = currentValue;
			Object[] listeners = listenerList.getListenerList();
			FieldChangeEvent evt = new FieldChangeEvent(this, currentValue);
			for (int i=listeners.length-2; i>=0; i-=2)
				if (listeners[i]==FieldChangeListener.class)
					((FieldChangeListener) listeners[i+1]).fieldChanged(evt);
		}
	}
	
	protected String convertToText(Object value) {
		return value == null ? "" : value.toString();
	}
	
	protected void redisplayValue() {
		// Rewrites the text from currentValue without touching previousValue; the document
		// listener still marks the value stale.
		String stringValue = convertToText(currentValue);
		super.setText(stringValue);
	}
	
	
	// Internal classes
	
	private static class DeleteNextAction extends TextAction {
		DeleteNextAction() { super("DeleteNextAction"); }
		/**
		 * Routes the key to the completion-aware delete only when the target is a FormTextField;
		 * the other three actions follow the same pattern.
		 */
		public void actionPerformed(ActionEvent evt) {
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).handleDelete();
		}
	}


	private static class DeletePrevAction extends TextAction {
		DeletePrevAction() { super("DeletePrevAction"); }
		public void actionPerformed(ActionEvent evt) {
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).handleBackSpace();
		}
	}


	private static class NextMatchAction extends TextAction {
		NextMatchAction() { super("NextMatchAction"); }
		public void actionPerformed(ActionEvent evt) {
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).displayNextMatch();
		}
	}


	private static class PrevMatchAction extends TextAction {
		PrevMatchAction() { super("PrevMatchAction"); }
		public void actionPerformed(ActionEvent evt) {
			JTextComponent target = getTextComponent(evt);
			if (target instanceof FormTextField)
				((FormTextField) target).displayPreviousMatch();
		}
	}


} // End of FormTextField class
