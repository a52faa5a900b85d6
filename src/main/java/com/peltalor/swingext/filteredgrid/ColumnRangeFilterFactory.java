/*
 * Builds integer range filters whose column value comes from getValue, and edits them in a
 * RangePanel popup. The panel's updateFilter callback re-applies the grid filter and repaints the
 * grid, while Clear in the popup resets both bounds. Filtering counts as active only when the
 * column has a stored filter with a bound set.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.MappedListModel;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class provides basic implementation of number range (min max) column filtering. 
 *
 * @param <ITEM_TYPE>
 */
public abstract class ColumnRangeFilterFactory<ITEM_TYPE> extends ColumnFilterFactory<Integer,ITEM_TYPE> {

	public ColumnRangeFilterFactory(Icon filterIcon) {
		super(filterIcon);
	}

	@Override
	protected ColumnFilter<Integer,ITEM_TYPE> createFilter() {
		return new ColumnRangeFilter<ITEM_TYPE>() {
			@Override
			public Integer getColumnObject(ITEM_TYPE t) {
				return getValue(t);
			}
		};
	}
	
	protected abstract Integer getValue(ITEM_TYPE t);
	
	@Override
	protected boolean isFilteringActive(MappedListModel mappedListModel) {
		// Returns false when the list model has no GridListFilter, and inspects the stored entry
		// without creating one.
		GridListFilter filter = (GridListFilter) mappedListModel.getFilter();
		if(filter == null)
			return false;
		ColumnFilter<?, ITEM_TYPE> cf = filter.getFilter(getName());
		return cf != null && cf.isFiltered();
	}
	
	@Override
	public void displayFilterOptionsDialog(
			final Grid grid, final JComponent component) {
		final GridListFilter filter = getFilter(grid.getModel());
		// The cast relies on the stored entry having come from createFilter, which returns a
		// ColumnRangeFilter.
		final ColumnRangeFilter<ITEM_TYPE> colFilter = (ColumnRangeFilter<ITEM_TYPE>)getFilter(filter);
		JPanel panel = new RangePanel(colFilter) {
			@Override
			public void updateFilter() {
				filter.setFiltered();
				grid.repaint();
			}
		};
		popupFilterPanel(panel, grid, filter, colFilter);
		
		// Re-enables the triggering component on the event thread after the dialog closes.
		if (component != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					component.setEnabled(true);
				}
			});
		}
	}
}
