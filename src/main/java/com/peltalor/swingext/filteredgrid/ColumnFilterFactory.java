/*
 * Base factory that ties one named column filter to a grid's list filter and builds the shared
 * dialog and clear action around it. It reaches the GridListFilter by unwrapping a
 * MappedTableModel and then taking the list model of an AbstractCompoundObjectTableModel. Column
 * filters are stored in that GridListFilter under getName() and are created on first use through
 * createFilter(). Each change to a column filter is followed by setFiltered() on the
 * GridListFilter. Subclasses supply the filter type, the name, isFilteringActive and the options
 * dialog, and show it through popupFilterPanel.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public abstract class ColumnFilterFactory<COLUMNTYPE,ITEM_TYPE> extends ColActionFilterFactory<ITEM_TYPE> {
	/**
	 * These bundles supply the dialog title prefix ("Filter") and the two button labels ("OK",
	 * "Clear").
	 */
	private final static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.grid.grid_resources");
	private final static ResourceBundle swingExtBundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
	
	private Icon filterIcon;
	
	public ColumnFilterFactory(Icon filterIcon) {
		this.filterIcon = filterIcon;
	}
	
	/**
	 * no column actions by default.
	 * Derived classes may extend this
	 */
	public BasicAction[] getColActions(TableModel tm) {
		// Returns an empty array rather than null.
		return new BasicAction[0];
	}
	

	@Override
	public BasicAction getClearFilterAction(TableModel tableModel) {
		// The list model is resolved once and captured, so the action clears the filter of the
		// model seen when the action was built.
		final MappedListModel mlm = getMappedListModel(tableModel);
		final BasicAction clearAction = new BasicAction("Clear Filter") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				clearFilter(mlm);
			}
		};
		
		
		// The enabled state reflects whether filtering is active when the action is built; it is
		// not re-evaluated afterwards.
		boolean isFiltered = isFilteringActive(getMappedListModel(tableModel));
		clearAction.setEnabled(isFiltered);
		
		return clearAction;
	}


	/**
	 * Unwraps at most one MappedTableModel layer, then returns the list model of an
	 * AbstractCompoundObjectTableModel; any other model yields null.
	 */
	private MappedListModel getMappedListModel(TableModel tableModel) {
		if(tableModel instanceof MappedTableModel) {
			tableModel = ((MappedTableModel) tableModel).getModel();
		}
		if (tableModel instanceof AbstractCompoundObjectTableModel) {
			return (MappedListModel) (((AbstractCompoundObjectTableModel) tableModel).getListModel());
		}
		return null;
	}
	@Override
	protected void clearFilter(MappedListModel mlm) {
		GridListFilter filter = (GridListFilter) mlm.getFilter();
		if (filter != null) {
			clearFilter(filter);
		}
		
		// The same GridListFilter is set back on the list model after its column entry has been
		// cleared.
		mlm.setFilter(filter);
	}
	
	protected void clearFilter(GridListFilter filter) {
		// getFilter(GridListFilter) creates and registers the column filter if it is missing, so
		// clearing a column never filtered before still stores an empty filter under its name.
		ColumnFilter<?,ITEM_TYPE> filterItem = getFilter(filter);
		filterItem.clear();
		filter.setFiltered();
	}

	/**
	 * Returns null when no MappedListModel can be reached from the table model.
	 */
	protected GridListFilter getFilter(TableModel tm) {
		MappedListModel listModel = getMappedListModel(tm);
		if(listModel == null) {
			return null;
		}
		return (GridListFilter)listModel.getFilter();
	}
	
	public boolean isFilteringApplied(TableModel tm) {
		return isFilteringActive(getMappedListModel(tm));
	}
	
	public String getCurrentFilterDisplayValue(TableModel tm) {
		GridListFilter filter = getFilter(tm);
		if (filter == null) {
			return null;
		}
		
		// Reads the stored entry directly, so no column filter is created just to show its text;
		// gives null when the column has no entry.
		ColumnFilter columnFilter = filter.getFilter(getName());
		return columnFilter != null? columnFilter.getDisplayValue() : null;
	}
	
	protected abstract ColumnFilter<COLUMNTYPE,ITEM_TYPE> createFilter();
	
	@SuppressWarnings("unchecked")
	public ColumnFilter<COLUMNTYPE,ITEM_TYPE> getFilter(GridListFilter filter) {
		// The first call for a name stores a new filter from createFilter(); later calls return
		// that same instance, so every caller shares one filter per column.
		ColumnFilter<COLUMNTYPE,ITEM_TYPE> f = (ColumnFilter<COLUMNTYPE,ITEM_TYPE>) filter.getFilter(getName());
		if (f ==  null) {
			f = createFilter();
			filter.setFilter(getName(), f);
		}
		return f;
	}
	protected abstract String getName();
	
	@Override
	public FilterDisplay getFilterDisplay() {
		return FilterDisplay.POPUP_FILTER_SELECTION;
	}

	
	public void addFilterValue(TableModel tableModel, ITEM_TYPE message) {
		GridListFilter filter = getFilter(tableModel);
		ColumnFilter<COLUMNTYPE,ITEM_TYPE> cf = 
			getFilter(filter);

		// The item is first converted to its column value, and that value becomes the filter
		// value; setFiltered then makes the grid filter re-apply.
		COLUMNTYPE ct = cf.getColumnObject(message);
		cf.addFilterValue(ct);
		
		filter.setFiltered();
	}	
	
	
	protected void popupFilterPanel(JPanel panel, JComponent component, GridListFilter filter, ColumnFilter<COLUMNTYPE,ITEM_TYPE> cFilter) {
		panel.setBorder(null);
		// With the two custom buttons the result is 0 for OK and 1 for Clear; closing the window
		// gives neither, so OK and close keep whatever the panel has already applied.
		int result = JOptionPane.showOptionDialog(
				component,
				panel,
				resourceBundle.getString("Filter") + " " + getName(),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				filterIcon,
				new String[]{swingExtBundle.getString("OK"),swingExtBundle.getString("Clear")},
				new String[]{"A","B","C" });
		// Only Clear changes state: the column filter is emptied and the grid filter re-applied.
		if (result == 1) {
			cFilter.clear();
			filter.setFiltered();
		}
	}
}
