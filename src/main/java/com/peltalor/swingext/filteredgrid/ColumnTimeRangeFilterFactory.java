/*
 * Builds Date-valued column filters for a grid. Subclasses supply each row item's date through
 * getValue, which the anonymous ColumnTimeRangeFilter made in createFilter reads per item.
 * Filtering counts as active only when the model's GridListFilter holds an active filter under
 * this factory's name. The options dialog wraps that filter in a TimeRangePanel.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.MappedListModel;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class ColumnTimeRangeFilterFactory<ITEM_TYPE extends Object> extends ColumnFilterFactory<Date, ITEM_TYPE> {

	public ColumnTimeRangeFilterFactory(Icon filterIcon) {
		super(filterIcon);
	}
	
	protected ColumnFilter<Date, ITEM_TYPE> createFilter() {
		return new ColumnTimeRangeFilter<ITEM_TYPE>() {
			public Date getColumnObject(ITEM_TYPE t) {
				return getValue(t);
			}
		};
	}
	
	protected abstract Date getValue(ITEM_TYPE item);
	
	protected boolean isFilteringActive(MappedListModel mappedListModel) {
		GridListFilter filter = (GridListFilter) mappedListModel.getFilter();
		if(filter == null) {
			return false;
		}
		// Looks up by getName(), so a factory only sees the filter registered under its own column
		// name.
		ColumnFilter<?, ITEM_TYPE> cf = filter.getFilter(getName());
		if(cf == null) {
			return false;
		}
		return cf.isFiltered();
	}


	public void displayFilterOptionsDialog(final Grid grid, final JComponent component){
		final GridListFilter filter = this.getFilter(grid.getModel());
		final ColumnTimeRangeFilter<ITEM_TYPE> colFilter = (ColumnTimeRangeFilter) this.getFilter(filter);
		
		JPanel panel = new TimeRangePanel(colFilter) {
			// Each panel edit recomputes the list filter's active state, then repaints so the
			// header badge follows.
			public void updateFilter() {
				filter.setFiltered();
				grid.repaint();
			}
		};
		
		this.popupFilterPanel(panel, grid, filter, colFilter);
		
		// The triggering component is re-enabled on the event thread, and only when one was
		// passed.
		if (component != null) {
			SwingUtilities.invokeLater(
				new Runnable(){
					public void run(){
						component.setEnabled(true);
					}
				}
			);
		}
	}
}
