package com.peltalor.util.autocomplete;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * An editable combo box listing the values of an <code>AutoSource</code>, whose
 * editor is an <code>AutoTextField</code> completing from the same source.
 */
public class AutoComboBox extends JComboBox {

	/** Set while setSelectedValue runs, so the editor's text is left alone */
	private boolean selectingValue;

	/**
	 * Create a combo box listing the values the source holds now
	 * 
	 * @param source
	 *            the <code>AutoSource</code>
	 */
	public AutoComboBox(final AutoSource source) {
		super(source.toArray());
		setEditor(new BasicComboBoxEditor() {
			@Override
			protected JTextField createEditorComponent() {
				JTextField field = new AutoTextField(source, AutoComboBox.this);
				field.setBorder(null);
				return field;
			}
		});
		setEditable(true);
	}

	/**
	 * Select the entry equal to the value. The editor's document calls this in the
	 * middle of an edit, and rewrites the text itself afterwards.
	 * 
	 * @param value
	 *            the value to select
	 */
	public void setSelectedValue(String value) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).equals(value)) {
				selectingValue = true;
				try {
					setSelectedIndex(i);
				} finally {
					selectingValue = false;
				}
				return;
			}
		}
	}

	@Override
	public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
		if (!selectingValue)
			super.configureEditor(anEditor, anItem);
	}
}
