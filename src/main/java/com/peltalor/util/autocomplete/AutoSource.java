package com.peltalor.util.autocomplete;

import com.peltalor.util.PreferenceConfigurable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class is used to match values when using the AutoTextField or AutoComboBox.
 * The values and settings are saved on the preference node, so that any settings
 * put into these will be saved between running.
 */
public class AutoSource implements PreferenceConfigurable {
	public static final int MAX_SIZE = 20;
	public static final boolean CASE_SENSITIVE = true;
	public static final String DEFAULT_CONTEXT = "default";

	/** The collection of values */
	protected LinkedList<String> dataList = new LinkedList<String>();

	/** The maximum number of values to store in this autocomplete */
	protected int maxSize = MAX_SIZE;

	/** True if case sensitive */
	protected boolean caseSensitive = CASE_SENSITIVE;

	/** Context name.  Used to keep this autocomplete separate from other ones
	 * that have different contexts */
	protected String context;

	/**
	 * Create an auto source with the default context
	 */
	public AutoSource() {
		this(DEFAULT_CONTEXT);
	}

	/**
	 * Create an auto source with the given context
	 * @param context
	 * 	the context
	 */
	public AutoSource(String context) {
		setContext(context);
	}

	/**
	 * Add an entry into this collection
	 * 
	 * @param entry
	 *            the <code>String</code> to add
	 */
	public synchronized void add(String entry) {
		if (entry == null)
			return;

		entry = entry.trim();

		if (entry.length() == 0)
			return;

		// Removing any existing copy before adding to the front moves a repeated entry to the top
		// instead of duplicating it. With maxSize 3 and [b, a, c], adding "a" gives [a, b, c], and
		// adding "d" then gives [d, a, b].
		dataList.remove(entry);
		dataList.addFirst(entry);
		checkSize();
	}

	/**
	 * Matches a string that starts with the prefix.  If case sensitive is true, will match with case sensitivity
	 * If there is more than one exact match, will return the last one entered
	 * 
	 * @param prefix
	 * 	the prefix to search for a match
	 * @return
	 * 	a match, or null if no match found
	 */
	public synchronized String match(String prefix) {
		if (prefix == null || prefix.length() == 0)
			return null;

		// The list is newest first, so the most recently added matching entry wins.
		for (String s : dataList) {
			if (s != null) {
				// Case-insensitive matching lowercases both sides with the default locale.
				if (!isCaseSensitive() && s.toLowerCase().startsWith(prefix.toLowerCase())) {
					return s;
				}

				if (isCaseSensitive() && s.startsWith(prefix)) {
					return s;
				}
			}
		}

		return null;
	}

	/**
	 * Matches all strings that start with the prefix.  If case sensitive is true, will match with case sensitivity
	 * @param prefix
	 * 	the prefix to search for a match
	 * @return
	 * 	a list of strings that match
	 */
	public synchronized String[] getAllMatches(String prefix) {
		// Unlike match, prefix must not be null. An empty prefix matches every entry, and results
		// keep newest-first order.
		List<String> matches = new ArrayList<String>();

		for (String s : dataList)
			if (s != null) {
				if (!isCaseSensitive() && s.toLowerCase().startsWith(prefix.toLowerCase())) {
					matches.add(s);
				}

				if (isCaseSensitive() && s.startsWith(prefix))
					matches.add(s);
			}

		return matches.toArray(new String[matches.size()]);
	}

	/**
	 * @return the size of the data list
	 */
	public int size() {
		return dataList.size();
	}

	/**
	 * @return the first value in the data list
	 */
	public String getFirst() {
		// Throws NoSuchElementException when the list is empty, so check size first.
		return dataList.getFirst();
	}

	/**
	 * @return the maximum size of entries
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Set the maximum size of entries
	 * 
	 * @param maxSize
	 *            maximum number of entries to store.  Must be more than zero or an exeption is thrown
	 */
	public synchronized void setMaxSize(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("The maximum size must be > 0");
		}
		this.maxSize = maxSize;
		// Lowering the limit drops the oldest entries at once.
		checkSize();
	}

	/**
	 * @return true if the matches are case sensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @param caseSensitive true for case sensitive, false otherwise
	 */
	public synchronized void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * @return the current context
	 */
	public String getContext() {
		return context;
	}

	/**
	 * Set the context
	 * 
	 * @param context
	 * 	the context
	 * @throws IllegalArgumentException
	 * 	if context is null or empty, or contains forward slashes
	 */
	protected synchronized void setContext(String context) {
		if (context == null || context.length() == 0)
			throw new IllegalArgumentException("Cannot set null or empty context");

		// The context is used as a Preferences node name, where a slash is read as a path
		// separator.
		if (context.contains("/"))
			throw new IllegalArgumentException("Context cannot contain forward slashes");

		this.context = context;
	}

	/**
	 * Convert the values into an array of strings
	 * @return
	 * 	an array containing all the current values
	 */
	public synchronized String[] toArray() {
		return dataList.toArray(new String[dataList.size()]);
	}

	/**
	 * @return the list data to a string
	 */
	@Override
	public String toString() {
		return dataList.toString();
	}

	/**
	 * Verify that size is not exceeded
	 */
	protected void checkSize() {
		while (dataList.size() > maxSize) {
			dataList.removeLast();
		}
	}

	/**
	 * Restore the state of this autosource from a string.
	 * The from <code>String</code> should be comma delimited and include the values
	 * as entered in the autocomplete
	 * 
	 * @param from
	 * 	the values to restore
	 */
	protected synchronized void restoreFromString(String from) {
		if (from == null || from.length() == 0)
			return;

		// Replaces the whole list. Null or empty input leaves the current values untouched.
		dataList = new LinkedList<String>();

		String[] split = from.split(",");
		String s;

		for (String next : split) {
			// Replace these back to their correct values
			s = next.replaceAll("&comma", ",");
			// "&comma" is restored before "&amp". For example, "a&commab,c" yields the two entries
			// "a,b" and "c".
			s = s.replaceAll("&amp", "&");
			dataList.addLast(s);
		}
		checkSize();
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		Preferences subNode = node.node(context);
		// Clearing first drops keys left by an earlier, longer list. Otherwise a stale "value5"
		// would survive a save of three entries.
		subNode.clear();

		int index = 0;
		for (String next : dataList) {
			// Keys run value0, value1, ... in newest-first order.
			subNode.put("value" + index++, next);
		}
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		Preferences subNode = node.node(context);
		// Loading replaces the list, and empty values are skipped.
		dataList.clear();

		// Read value0, value1, ... in number order, the newest-first order saveState wrote.
		int count = subNode.keys().length;
		for (int i = 0; i < count; i++) {
			String value = subNode.get("value" + i, null);
			if (value != null && value.length() > 0)
				dataList.add(value);
		}
		// maxSize is not stored, so the current in-memory limit trims the loaded entries.
		checkSize();
	}

}
