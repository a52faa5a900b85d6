package com.peltalor.util.autocomplete;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class AutoTextField extends JTextField {

	protected static Logger logger = Logger.getLogger(AutoTextField.class);
	protected AutoSource source;
	protected boolean isCaseSensitive;
	protected boolean isStrict;
	protected AutoComboBox autoComboBox;
	protected int maxInput;

	/**
	 * Static and on by default, so turning it off disables completion in every AutoTextField.
	 */
	protected static boolean autoComplete = true;

	public AutoTextField(AutoSource source) {
		init(source);
	}

	AutoTextField(AutoSource source, AutoComboBox b) {
		init(source);
		autoComboBox = b;
	}

	protected void init(AutoSource source) {
		isCaseSensitive = false;
		isStrict = true;
		autoComboBox = null;

		// The source must be set before the AutoDocument is installed and before any text is set,
		// because the document reads it.
		setSource(source);
		setDocument(new AutoDocument());

		// getFirst throws on an empty source, hence the size check. The first entry completes to
		// itself.
		if (isStrict && source.size() > 0)
			setText(source.getFirst());
	}

	/**
	 * Called automatically when the user makes a selection. Because this is not
	 * supported in JTextField (i.e it is not split into remove/insert like
	 * JTextArea), overriding <code>replaceSelection</code> is required.
	 * 
	 * @param text
	 *            - the text replacing the selection
	 */
	@Override
	public void replaceSelection(String text) {
		// Assumes the document is still the AutoDocument installed by init.
		AutoDocument doc = (AutoDocument) getDocument();
		if (doc != null) {
			try {
				// Determine where the end of selected region is, and where the
				// beginning is, and replace the whole area with the specified
				// text
				int start = Math
						.min(getCaret().getDot(), getCaret().getMark());
				int end = Math
						.max(getCaret().getDot(), getCaret().getMark());
				doc.replace(start, end - start, text, null);
			} catch (Exception e) {
				logger.error("Exception replacing String", e);
			}
		}
	}

	public boolean isCaseSensitive() {
		return isCaseSensitive;
	}

	public void setCaseSensitive(boolean flag) {
		isCaseSensitive = flag;
		// The source does the actual matching, so the flag is copied there. A source shared
		// through the factory changes for every field using it.
		source.setCaseSensitive(flag);
	}

	public boolean isStrict() {
		return isStrict;
	}

	public void setStrict(boolean flag) {
		isStrict = flag;
	}

	public AutoSource getSource() {
		return source;
	}

	public void setSource(AutoSource source) {
		if (source == null) {
			throw new IllegalArgumentException("values can not be null");
		}
		this.source = source;
	}

	public int getMaxInput() {
		return maxInput;
	}

	/**
	 * Zero or less means no limit.
	 */
	public void setMaxInput(int maxInput) {
		this.maxInput = maxInput;
	}

	public static boolean isAutoComplete() {
		return autoComplete;
	}

	public static void setAutoComplete(boolean autoComplete) {
		AutoTextField.autoComplete = autoComplete;
	}

	/**
	 * Document that performs the auto completion against the source
	 */
	class AutoDocument extends PlainDocument {

		/**
		 * Called when a string is selected explicitly, i.e by the arrow keys or
		 * mouse click, or when the user presses a character while it is
		 * selected in the text area.
		 */
		@Override
		public void replace(int offset, int length, String newText,
				AttributeSet attributes) throws BadLocationException {
			// Remove the replaced range, then insert the new text so that it
			// goes through the auto completion
			super.remove(offset, length);
			// The super.remove above bypasses the strict refill done by this document's remove.
			insertString(offset, newText, attributes);
		}

		@Override
		public void insertString(int offset, String text, AttributeSet attributes)
				throws BadLocationException {

			if (text == null || "".equals(text)) {
				return;
			}

			// make sure we don't add more than the maximum allowed characters
			if (maxInput > 0 && getLength() + text.length() > maxInput) {
				// Keeps only what fits: with maxInput 10 and 8 characters present, "abcd" becomes
				// "ab".
				text = text.substring(0, Math.max(0, maxInput - getLength()));
			}

			// If autocomplete is not used then don't worry about this.
			// Tricky behavior occurs if some serious modifications are made
			// in the middle of the text, such as moving to the beginning of the text and
			// adding characters
			if (!autoComplete) {
				super.insertString(offset, text, attributes);
				return;
			}

			String before = getText(0, offset);
			String match = source.match(before + text);
			// Index of the last typed character. Text after offset is not used for matching.
			int end = offset + text.length() - 1;

			if (isStrict && (match == null)) {
				// Strict mode drops the typed text and completes from what was there before. With
				// source [apple], "ap" in the field and "x" typed at 2, the field shows "apple"
				// with "ple" selected.
				match = source.match(before);
				end = offset - 1;
			} else if (!isStrict && (match == null)) {
				super.insertString(offset, text, attributes);
				return;
			}

			if (autoComboBox != null && match != null) {
				autoComboBox.setSelectedValue(match);
			}

			if (match != null && getMaxInput() > 0 && match.length() > getMaxInput()) {
				match = match.substring(0, getMaxInput());
			}

			// The super calls avoid re-entering this completion logic.
			super.remove(0, getLength());
			super.insertString(0, match, attributes);

			// select all of the text except the part from what was typed in
			getCaret().setDot(getLength());
			// Selects the completed tail so the next keystroke replaces it.
			getCaret().moveDot(end + 1);
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			if (!autoComplete) {
				super.remove(offs, len);
				return;
			}

			// When remove, remove the rest of the text
			int pos = getSelectionStart();
			if (pos > 0) {
				pos--;
			}
			String match = source.match(getText(0, pos));
			if (!isStrict) {
				super.remove(offs, len);
			} else {
				super.remove(0, getLength());
				super.insertString(0, match, null);
			}

			if (autoComboBox != null && match != null)
				autoComboBox.setSelectedValue(match);
		}

	}

}
