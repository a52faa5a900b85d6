/*
 * Extends a grid definition with a column list that can change after construction. Each
 * constructor passes the column array to the superclass and also copies it, in order, into a
 * DefaultListModel. getColumnDefinitions answers from that list, so addColumn and removeColumn
 * change what it returns. Registered ListDataListeners hear of each change through the list
 * model's events.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataListener;

public class MutableGridDefinition extends GridDefinition {
	
	/**
	 * Live column list, seeded from the constructor array and used as the source for
	 * getColumnDefinitions; it is package-visible, so classes in this package can change it
	 * directly.
	 */
	DefaultListModel mutableColumns = new DefaultListModel();

	public MutableGridDefinition(String name,ColumnDefinition[] columnDefinitions) {
		super(name,columnDefinitions);
		// The array's length is read, so it must be non-null; duplicate entries are copied as
		// separate elements.
		for(int i=0;i<columnDefinitions.length;i++) {
			mutableColumns.addElement(columnDefinitions[i]);
		}
	}

	public MutableGridDefinition(
		String name,
		Color backgroundColor,
		Color foregroundColor,
		ColumnDefinition[] columnDefinitions) {
		super(name, backgroundColor, foregroundColor, columnDefinitions);
		for(int i=0;i<columnDefinitions.length;i++) {
			mutableColumns.addElement(columnDefinitions[i]);
		}
	}

	public MutableGridDefinition(
		String name,
		Color backgroundColor,
		Color foregroundColor,
		Font font,
		Font headerFont,
		ColumnDefinition[] columnDefinitions) {
		super(name, backgroundColor, foregroundColor, font, headerFont, columnDefinitions);
		for(int i=0;i<columnDefinitions.length;i++) {
			mutableColumns.addElement(columnDefinitions[i]);
		}
	}

	public MutableGridDefinition(
		String name,
		Color backgroundColor,
		Color foregroundColor,
		Color alternateForegroundColor,
		Color alternateBackgroundColor,
		int alternatingRowThreshold,
		Font font,
		Font headerFont,
		boolean isEditable,
		boolean isAutoEditing,
		boolean selectionFollowsMouse,
		boolean showsRowHeaders,
		boolean showsColumnHeaders,
		boolean userColumnSortable,
		int fixedColumnCount,
		int headerHeight,
		int columnDialogColumnCount,
		Color headerForegroundColor,
		Color headerBackgroundColor,
		String parameterName,
		ColumnDefinition[] columnDefinitions) {
		
		super(
			name,
			backgroundColor,
			foregroundColor,
			alternateBackgroundColor,
			alternateForegroundColor,
			alternatingRowThreshold,
			font,
			headerFont,
			isEditable,
			isAutoEditing,
			selectionFollowsMouse,
			showsRowHeaders,
			showsColumnHeaders,
			userColumnSortable,
			fixedColumnCount,
			headerHeight,
			columnDialogColumnCount,
			headerForegroundColor,
			headerBackgroundColor,
			parameterName,
			columnDefinitions);
			
		
		for(int i=0;i<columnDefinitions.length;i++) {
			mutableColumns.addElement(columnDefinitions[i]);
		}
	}

	public MutableGridDefinition(
		String name,
		Color backgroundColor,
		Color foregroundColor,
		Color alternateForegroundColor,
		Color alternateBackgroundColor,
		int alternatingRowThreshold,
		Font font,
		Font headerFont,
		boolean isEditable,
		boolean isAutoEditing,
		boolean selectionFollowsMouse,
		boolean showsRowHeaders,
		boolean showsColumnHeaders,
		boolean userColumnSortable,
		int fixedColumnCount,
		int headerHeight,
		int columnDialogColumnCount,
		Color headerForegroundColor,
		Color headerBackgroundColor,
		String parameterName,
		ColumnDefinition[] columnDefinitions,
		int numberOfRowsInCell) {
		super(
			name,
			backgroundColor,
			foregroundColor,
			alternateBackgroundColor,
			alternateForegroundColor,
			alternatingRowThreshold,
			font,
			headerFont,
			isEditable,
			isAutoEditing,
			selectionFollowsMouse,
			showsRowHeaders,
			showsColumnHeaders,
			userColumnSortable,
			fixedColumnCount,
			headerHeight,
			columnDialogColumnCount,
			headerForegroundColor,
			headerBackgroundColor,
			parameterName,
			columnDefinitions,
			numberOfRowsInCell);
			
			for(int i=0;i<columnDefinitions.length;i++) {
				mutableColumns.addElement(columnDefinitions[i]);
			}
	}

	/* (non-Javadoc)
	 * @see com.peltalor.swingext.grid.GridDefinition#getColumnDefinitions()
	 */
	public ColumnDefinition[] getColumnDefinitions() {
		// Builds a new array on each call, in the list's current order, so writing into the result
		// does not change this definition, although the ColumnDefinition objects are shared.
		ColumnDefinition[] result = new ColumnDefinition[mutableColumns.getSize()];
		for(int i=0;i<mutableColumns.getSize();i++) {
			result[i] = (ColumnDefinition) mutableColumns.getElementAt(i);
		}
		return result;
	}

	/**
	 * Changes only this list, not the array handed to the superclass.
	 */
	public void addColumn(ColumnDefinition definition) {
		// Appends at the end and fires an intervalAdded event to listeners.
		mutableColumns.addElement(definition);
	}
	
	public void removeColumn(ColumnDefinition definition) {
		// Removes only the first entry equal to the argument; if none matches, nothing changes and
		// no event fires.
		mutableColumns.removeElement(definition);
	}
	
	public void addColumnListener(ListDataListener listener) {
		// The listener receives the list's add and remove events.
		mutableColumns.addListDataListener(listener);
	}
	
	public void removeColumnListener(ListDataListener listener) {
		mutableColumns.removeListDataListener(listener);
	}
}
