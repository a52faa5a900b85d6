/*
 * Text filter for a column: the input, with * as wildcard, becomes a regular expression that the
 * item's whole string must match. The dialog holds one text field, and every edit at once replaces
 * or clears the filter and repaints the grid, so OK just keeps the current state. The compiled
 * pattern is held in the factory field exp, so all filters created by this factory share it.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.MappedListModel;

import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Simple filter for strings.
 * 
 * Wilcard char is * 
 */
public abstract class ColumnFilterFactoryStrings<ITEM_TYPE> extends ColumnFilterFactory<String, ITEM_TYPE> {

	/**
	 * Pattern compiled from the latest input; null means no text filter.
	 */
	Pattern exp;

	public ColumnFilterFactoryStrings(Icon filterIcon) {
		super(filterIcon);
	}

	@Override
	protected ColumnFilter<String, ITEM_TYPE> createFilter() {
		return new ColumnFilter<String, ITEM_TYPE>() {
			public String value;

			public boolean accepts(ITEM_TYPE t) {
				if (exp == null) {
					return true;
				}
				String x = getString(t);
				// Newlines become spaces before matching because "." in the pattern does not match
				// line terminators.
				x = x.replace("\n", " ");
				return exp.matcher(x).matches();
			}
			
			public void clear() {
				exp = null;
				value = null;
			}
			
			public boolean isFiltered() {
				return exp != null;
			}

			public String getColumnObject(ITEM_TYPE t) {
				return getString(t);
			}

			public void addFilterValue(String input) {
				value = input;
				// Each piece between stars is quoted literally and wrapped in ".*", so "ab*cd"
				// becomes .*\Qab\E.*\Qcd\E.* and matches any text with "ab" followed later by
				// "cd"; a lone "*" splits into no pieces and yields ".*".
				String[] parts = input.split("\\*");
				StringBuilder sb = new StringBuilder();
				sb.append(".*");
				for (String part : parts) {
					sb.append(Pattern.quote(part));
					sb.append(".*");
				}
				exp = Pattern.compile(sb.toString());
			}

			@Override
			public String getDisplayValue() {
				return value;
			}
		};
	}

	protected abstract String getString(ITEM_TYPE object);
	
	@Override
	protected boolean isFilteringActive(MappedListModel mlm) {
		final GridListFilter filter = (GridListFilter) mlm.getFilter();
		// getFilter creates the column filter when absent, so a column never filtered reports
		// false.
		ColumnFilter<String,ITEM_TYPE> f = getFilter(filter);
		return f.isFiltered();
	}
	
	@Override
	public void displayFilterOptionsDialog(final Grid grid, final JComponent component) {
		final GridListFilter filter = getFilter(grid.getModel());
		final ColumnFilter<String, ITEM_TYPE> cFilter = getFilter(filter);

		JPanel wrapperRanel = new JPanel();
		final JTextField textfield = new JTextField(cFilter.getDisplayValue());
		textfield.setColumns(15);
		textfield.getDocument().addDocumentListener(new DocumentListener() {
			
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			
			// Input is trimmed; blank text clears the filter instead of compiling a pattern.
			private void update() {
				String s = textfield.getText();
				s = s.trim();
				if (s.length() == 0) {
					cFilter.clear();
				} else {
					cFilter.addFilterValue(s);
				}
				filter.setFiltered();
				grid.repaint();
			}
			
			public void changedUpdate(DocumentEvent e) {
				update();
			}
		});
		wrapperRanel.add(textfield);
		popupFilterPanel(wrapperRanel, grid, filter, cFilter);
		
		// The invoking component is re-enabled on the event thread once the modal dialog has
		// returned.
		if (component != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					component.setEnabled(true);
				}
			});
		}
	}
	
	protected void clearFilter(GridListFilter filter) {
		super.clearFilter(filter);
	}
}
