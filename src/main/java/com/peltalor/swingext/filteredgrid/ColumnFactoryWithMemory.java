package com.peltalor.swingext.filteredgrid;

import javax.swing.Icon;

/**
 * This class provides basic implementation for column filtering.
 * It filters basing on all values observered in this column. 
 *
 * @param <ITEM_TYPE>
 * @param <COLUMNTYPE>
 */
public abstract class ColumnFactoryWithMemory<COLUMNTYPE,ITEM_TYPE> extends ColumnFilterFactoryWithOptions<COLUMNTYPE,ITEM_TYPE> {

	/**
	 * The icon is passed up and shown in the filter dialog opened by popupFilterPanel.
	 */
	public ColumnFactoryWithMemory(Icon filterIcon) {
		super(filterIcon);
	}

	/**
	 * Each new filter reads its column value through this factory's getObject.
	 */
	protected ColumnFilterWithOptions<COLUMNTYPE,ITEM_TYPE> createFilter() {
		return new ColumnFilterWithMemory<COLUMNTYPE,ITEM_TYPE>() {
			@Override
			public COLUMNTYPE getColumnObject(ITEM_TYPE t) {
				return ColumnFactoryWithMemory.this.getObject(t);
			}
		};
	}
	
	/**
	 * Returns the value that is shown as a checkbox option and matched against the selected set.
	 */
	protected abstract COLUMNTYPE getObject(ITEM_TYPE t);

}
