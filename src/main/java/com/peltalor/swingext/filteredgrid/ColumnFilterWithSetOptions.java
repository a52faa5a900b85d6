/*
 * Keeps two sets: possibleOptions, the values offered for choice, and filtered, the values
 * included. An empty included set accepts every item; otherwise an item passes only if its column
 * value is in the set.
 */
package com.peltalor.swingext.filteredgrid;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A filter which applies filtering with a set of possible values. 
 */
public abstract class ColumnFilterWithSetOptions<ColumnType,ObjectType> implements ColumnFilterWithOptions<ColumnType, ObjectType>{
	
	

	/**
	 * Protected so subclasses can record observed values here.
	 */
	protected Set<ColumnType> possibleOptions = new HashSet<ColumnType>();
	private Set<ColumnType> filtered = new HashSet<ColumnType>();
	
		
	public ColumnFilterWithSetOptions(Collection<ColumnType> possibleValues) {
		if (possibleValues != null) {
			possibleOptions.addAll(possibleValues);
		}
	}

	public boolean accepts(ObjectType t) {
		ColumnType columnObject = getColumnObject(t);
		// With included set {A, B}, an item with value C is rejected; with an empty set it passes.
		return filtered.isEmpty() || filtered.contains(columnObject);
	}

	public void clear() {
		filtered.clear();		
	}

	public boolean isFiltered() {
		return !filtered.isEmpty();
	}


	public void addFilterValue(ColumnType ct) {
		setFiltered(ct, true);
	}
	
	/**
	 * Sets the value 
	 */
	public void setFiltered(ColumnType object, boolean onOff) {
		// Null is ignored, so it can never be selected or removed.
		if (object == null) {
			return;
		}
		if (onOff) {
			filtered.add(object);
		} else {
			filtered.remove(object);
		}
	}
	public boolean isIncluded(ColumnType value) {
		return filtered.contains(value);
	}
	
	public Set<ColumnType> getAllPossibleValues() {
		// Returns the live set, not a copy.
		return possibleOptions;
	}
	
	public String getDisplayValue() {
		if (!isFiltered()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Joined in HashSet iteration order, for example "A / B".
		for (ColumnType val : filtered) {
			if (!first) {
				sb.append(" / ");
			}
			sb.append(val);
			first = false;
		}
		return sb.toString();
	}
}
