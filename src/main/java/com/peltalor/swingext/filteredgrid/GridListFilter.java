/*
 * Combines named per-column filters into one list filter for a MappedListModel. An item passes
 * only if it is non-null, not excluded by alwaysExclude, and accepted by every registered column
 * filter. setFiltered recomputes whether any column filter is active, refreshes the clear action's
 * icon and enabled state, hands this filter back to the model and queues a refresh of the count
 * label. The label listens to the model and shows the text followed by the visible count, plus the
 * total when rows are hidden.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class GridListFilter<ITEM_TYPE extends Object> implements Filter, Disposable {
	private Map<String, ColumnFilter<?, ITEM_TYPE>> namedFilters;
	private ClearFilterAction clearFilerAction;
	protected boolean isFiltered;
	private int smallestVolume;
	private MappedListModel listModel;
	private FilterText filterTextComponent;
	private String text;
	
	public boolean isFiltered() {
		return isFiltered;
	}

	/**
	 * Call after any column filter changes so the flag, the clear action and the model's filter
	 * stay in step. With no registered filters the flag stays false.
	 */
	public void setFiltered() {
		isFiltered = false;
		for(ColumnFilter f : namedFilters.values()) {
			if(f.isFiltered()) {
				isFiltered = true;
				break;
			}
		}
		clearFilerAction.updateEnabledState();
		listModel.setFilter(this);
		filterTextComponent.updateText();
	}
	
	/**
	 * @param listModel
	 * @param text displayed before the filtered count of the list e.g. "node count" 
	 */
	public GridListFilter(MappedListModel listModel, String text) {
		this.namedFilters = new HashMap<String, ColumnFilter<?, ITEM_TYPE>>();
		this.clearFilerAction = new ClearFilterAction();
		this.isFiltered = false;
		this.smallestVolume = -1;
		this.text = text;
		this.listModel = listModel;
		// Created last: its constructor registers on the model and queues getFilterText, which
		// reads text and listModel, so both must already be set.
		this.filterTextComponent = new FilterText(listModel);
	}
	
	public boolean accepts(Object obj) {
		// Unchecked cast; a null item is rejected before any filter sees it.
		ITEM_TYPE message = (ITEM_TYPE)obj;
		
		if(message == null) {
			return false;
		}
		
		if(alwaysExclude(message)) {
			return false;
		}

		// Stops at the first rejecting column filter; HashMap order is unspecified, so which
		// filter runs first is not fixed.
		for(ColumnFilter<?, ITEM_TYPE> f : namedFilters.values()) {
			if(!f.accepts(message)) {
				return false;
			}
		}
		
		return true;
	}
	
	protected abstract boolean alwaysExclude(ITEM_TYPE item);

	public void clearAllFilters() {
		for(ColumnFilter<?, ITEM_TYPE> f : namedFilters.values()) {
			f.clear();
		}
		setFiltered();
	}
	
	public BasicAction getClearFilterAction() {
		return clearFilerAction;
	}

	protected abstract Icon getClearFilterIcon();
	protected abstract Icon getClearFilterInactiveIcon();

	/**
	 * Enabled only while some column filter is active, switching between the active and inactive
	 * icons; invoking it clears every filter.
	 */
	private class ClearFilterAction extends BasicAction {
		/**
		 * Runs inside GridListFilter's constructor, so a subclass's icon methods are called before
		 * that subclass's own fields are initialised.
		 */
		ClearFilterAction() {
			updateEnabledState();
		}

		public void actionPerformed(ActionEvent e) {
			clearAllFilters();
		}

		void updateEnabledState() {
			boolean value = isFiltered();
			if(value) {
				putValue(Action.SMALL_ICON, getClearFilterIcon());
			} else {
				putValue(Action.SMALL_ICON, getClearFilterInactiveIcon());
			}
			setEnabled(value);
		}
	}

	/**
	 * Example: text "node count" with 12 of 40 items visible gives "node count (12 of 40)"; with
	 * all 40 visible, "node count (40)".
	 */
	private String getFilterText(){
		StringBuilder sb = new StringBuilder();
		sb.append(text);
		sb.append(" (");
		sb.append(listModel.getSize());
		if(listModel.getModel().getSize() > listModel.getSize()){
			sb.append(" of ");
			sb.append(listModel.getModel().getSize());
		}
		sb.append(")");
		return sb.toString();
	}
	
	public JComponent getHeaderText() {
		return filterTextComponent;
	}
	
	public Integer getSmallestVolume() {
		return smallestVolume;
	}

	/**
	 * @param name
	 * @return the column filter registered under the name, or null
	 */
	public ColumnFilter<?, ITEM_TYPE> getFilter(String name) {
		return namedFilters.get(name);
	}

	public void setFilter(String name, ColumnFilter<?, ITEM_TYPE> f) {
		// Replaces any filter already under the same name, then recomputes the shared state.
		namedFilters.put(name, f);
		setFiltered();
	}
	
	private class FilterText extends JLabel implements ListDataListener, Disposable {
		
		FilterText(ListModel m) {
			m.addListDataListener(this);
			updateText();
			setFont(getFont().deriveFont((float)14));
		}
		
		private void updateText() {
			// Deferred to the event thread, so the label shows the counts as they are when the
			// runnable runs.
			SwingUtilities.invokeLater( new Runnable()
				{
					public void run(){
						String s = getFilterText();
						setText(s);
						repaint();
					}
				}
			);
		}
		
		public void intervalAdded(ListDataEvent e) {
			updateText();
		}

		public void intervalRemoved(ListDataEvent e) {
			updateText();
		}

		public void contentsChanged(ListDataEvent e) {
			updateText();
		}
		
		/**
		 * listModel is the same model passed in as m, so this undoes the constructor's
		 * registration.
		 */
		public void dispose() {
			listModel.removeListDataListener(this);
		}
	}

	public void dispose() {
		filterTextComponent.dispose();
	}

}
