/*
 * Date range filter with optional inclusive from and until bounds; while any bound is set, items
 * without a date are rejected. The display text shows a bound as HH:mm when it falls on the
 * current calendar day and in the default date format otherwise.
 */
package com.peltalor.swingext.filteredgrid;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Filters out objects
 */
public abstract class ColumnTimeRangeFilter<TYPE> implements ColumnFilter<Date,TYPE> {
	private Date from;
	private Date until;
	final DateFormat date = DateFormat.getDateInstance();
	final DateFormat time = new SimpleDateFormat("HH:mm");

	/**
	 * if no bounds are set all items are accepted,
	 * otherwise items without a value are rejected
	 */
	public boolean accepts(TYPE t) {
		
		if (from == null && until == null) {
			return true;
		}
		Date i = getColumnObject(t);
		if (i == null) {
			return false;
		}
		
		// Inclusive on both sides, compared to the millisecond.
		return (from == null || from.before(i) || from.equals(i)) && (until == null || until.after(i) || until.equals(i));
	}

	public void clear() {
		until = null;
		from = null;
	}

	public boolean isFiltered() {
		return from != null || until != null;
	}
	
	/**
	 * A single filter value sets only the start and leaves the end open.
	 */
	public void addFilterValue(Date fromValue) {
		from = fromValue;
		until = null;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}

	
	public String getDisplayValue() {
		if (from == null && until == null) {
			return null;
		}
		if (from == null) {
			return "-- " + format(until);
		}
		if (until == null) {
			return format(from) + " --";
		}
		return format(from) + "-" + format(until);
	}
	
	String format(Date d) {
		// A bound at 14:30 today shows "14:30"; the same time yesterday shows only the date.
		if (isToday(d)) {
			return time.format(d);
		}
		return date.format(d);
	}
	
	private boolean isToday(Date d) {		
		if (d == null) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		// Today's day and year are read before the calendar is moved to d; both must match, so the
		// same day in another year does not count.
		int day = c.get(Calendar.DAY_OF_YEAR);
		int year = c.get(Calendar.YEAR);
		c.setTime(d);
		return day == c.get(Calendar.DAY_OF_YEAR) && year == c.get(Calendar.YEAR);
	}
}
