package com.peltalor.swingext.grid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.util.MappedListModel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

/**
 * Supplies the filtering of one grid column: the header popup shows either a menu of column
 * actions or a "Filter..." item that opens the factory's dialog, as getFilterDisplay says.
 */
public abstract class ColActionFilterFactory<ITEM_TYPE> {
	/**
	 * How the header popup offers the filter: a menu of actions, or an item opening a dialog.
	 */
	public enum FilterDisplay {MENU_FILTER_SELECTION, POPUP_FILTER_SELECTION}

	/**
	 * Header background of a filtered column.
	 */
	private static final Color FILTERED_BG_COLOR = new Color(255, 200, 120);

	public abstract FilterDisplay getFilterDisplay();

	/**
	 * Returns the action that clears this column's filter.
	 */
	public abstract BasicAction getClearFilterAction(TableModel tableModel);

	/**
	 * Returns the filter actions of the column; none by default.
	 */
	public BasicAction[] getColActions(TableModel tableModel) {
		return new BasicAction[0];
	}

	/**
	 * True when the column's filter is in use on the model.
	 */
	public abstract boolean isFilteringApplied(TableModel tableModel);

	protected abstract boolean isFilteringActive(MappedListModel listModel);

	protected abstract void clearFilter(MappedListModel listModel);

	/**
	 * Opens the filter dialog. The invoker, when not null, is disabled by the caller and enabled
	 * again by the factory once the dialog is done.
	 */
	public abstract void displayFilterOptionsDialog(Grid grid, JComponent invoker);

	public Color getFilteredBgColor() {
		return FILTERED_BG_COLOR;
	}

	/**
	 * True while a non-modal filter dialog of this factory is showing; the dialogs here are modal.
	 */
	public boolean isDialogVisible() {
		return false;
	}
}
