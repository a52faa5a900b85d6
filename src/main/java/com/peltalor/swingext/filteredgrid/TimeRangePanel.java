package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * From and until text fields bound to a ColumnTimeRangeFilter, the Date twin of RangePanel. Every
 * edit updates that bound and calls updateFilter.
 */
public abstract class TimeRangePanel extends JPanel {

	private ColumnTimeRangeFilter filter;

	public TimeRangePanel(ColumnTimeRangeFilter filter) {
		this.filter = filter;
		add(createIntervalPanel(), BorderLayout.CENTER);
	}

	private JPanel createIntervalPanel() {
		JPanel namesPanel = new JPanel(new LabelEditLayout());
		namesPanel.add(createField(true), "From:");
		namesPanel.add(createField(false), "Until:");
		return namesPanel;
	}

	/**
	 * The field starts with the bound in the form the filter shows it. The text is set before the
	 * listener is attached, so building the panel does not call updateFilter.
	 */
	private JTextField createField(final boolean from) {
		final JTextField field = new JTextField(10);
		Date bound = from ? filter.getFrom() : filter.getUntil();
		if (bound != null) {
			field.setText(filter.format(bound));
		}
		field.getDocument().addDocumentListener(
			new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					setBound(from, field.getText());
				}

				public void removeUpdate(DocumentEvent e) {
					setBound(from, field.getText());
				}

				public void changedUpdate(DocumentEvent e) {
					setBound(from, field.getText());
				}
			}
		);
		return field;
	}

	private void setBound(boolean from, String text) {
		Date bound = parse(text);
		if (from) {
			filter.setFrom(bound);
		} else {
			filter.setUntil(bound);
		}
		updateFilter();
	}

	/**
	 * Reads both forms the filter shows: "HH:mm" is that time today, anything else goes through the
	 * default date format. Text that is neither gives null.
	 */
	private Date parse(String text) {
		try {
			Calendar time = Calendar.getInstance();
			time.setTime(filter.time.parse(text));
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			return today.getTime();
		} catch (ParseException e) {
			// not a time of day, so try the date form
		}
		try {
			return filter.date.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public abstract void updateFilter();
}
