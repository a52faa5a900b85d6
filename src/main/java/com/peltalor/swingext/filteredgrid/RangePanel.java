/*
 * Edits a ColumnRangeFilter's integer bounds through two text fields labelled Min and Max,
 * prefilled from the filter's current bounds. Every insert, removal or attribute change in either
 * field reparses that field's full text, stores the result directly in the filter, then calls
 * updateFilter, which subclasses implement to apply the change.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public abstract class RangePanel extends JPanel {
	private static final Logger logger = Logger.getLogger( RangePanel.class);
	
	private ColumnRangeFilter filter;

	public RangePanel(ColumnRangeFilter filter) {
		this.filter = filter;
		buildGUI();
	}

	private void buildGUI() {
		add(createIntervalPanel(), BorderLayout.CENTER);
	}

	private JPanel createIntervalPanel() {
		JPanel namesPanel = new JPanel(new LabelEditLayout());	
		
		final JTextField min = new JTextField(10);
		if(filter.getMin() != null) {
			min.setText(filter.getMin().toString());
		}
		min.getDocument().addDocumentListener(
			new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					setMin(min.getText());
				}

				public void removeUpdate(DocumentEvent e) {
					setMin(min.getText());
				}

				public void changedUpdate(DocumentEvent e) {
					setMin(min.getText());
				}
			}
		);	
		namesPanel.add( min, "Min:");

		final JTextField max = new JTextField(10);
		if(filter.getMax() != null) {
			max.setText(filter.getMax().toString());
		}

		max.getDocument().addDocumentListener(
			new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					setMax(max.getText());
				}

				public void removeUpdate(DocumentEvent e) {
					setMax(max.getText());
				}

				public void changedUpdate(DocumentEvent e) {
					setMax(max.getText());
				}
			}
		);	
		namesPanel.add( max, "Max:");

		return namesPanel;
	}

	/**
	 * Any text Integer.parseInt rejects, including an empty field, a lone "-" or a value beyond
	 * int range, clears the bound to null. Typing "1", "12", "12a" sets 1, then 12, then null.
	 */
	private void setMin(String text) {
		try{
			filter.setMin(Integer.parseInt(text));
		}catch(Exception e) {
			filter.setMin(null);
		}
		updateFilter();
	}

	private void setMax(String text) {
		try{
			filter.setMax(Integer.parseInt(text));
		}catch(Exception e) {
			filter.setMax(null);
		}
		updateFilter();
	}

	/**
	 * Called after every bound change, once per document event.
	 */
	public abstract void updateFilter();
}
