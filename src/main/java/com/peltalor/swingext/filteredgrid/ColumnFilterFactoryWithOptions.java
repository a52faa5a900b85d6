/*
 * Multi-select column filter dialog: it lists every value the column filter reports as possible,
 * one check box each, in a 200 by 200 scroll pane. Ticking a box adds its value to the filter's
 * included set and unticking removes it; each click re-applies the grid filter and repaints the
 * grid and all sibling boxes. Each box takes its ticked state from filter.isIncluded when painted,
 * so the boxes follow the filter even when one change affects others.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.MappedListModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This class provides basic implementation for column filtering.
 * It filters basing on all values observered in this column. 
 *
 * @param <ITEM_TYPE>
 * @param <COLUMNTYPE>
 */
public abstract class ColumnFilterFactoryWithOptions<COLUMNTYPE,ITEM_TYPE> extends ColumnFilterFactory<COLUMNTYPE,ITEM_TYPE> {

	public ColumnFilterFactoryWithOptions(Icon filterIcon) {
		super(filterIcon);
	}

	@Override
	protected abstract ColumnFilterWithOptions<COLUMNTYPE,ITEM_TYPE> createFilter();
	
	@Override
	protected boolean isFilteringActive(MappedListModel mlm) {
		final GridListFilter filter = (GridListFilter) mlm.getFilter();
		@SuppressWarnings("unchecked")
		ColumnFilterWithOptions<COLUMNTYPE,ITEM_TYPE> f = (ColumnFilterWithOptions<COLUMNTYPE, ITEM_TYPE>) getFilter(filter);
		// getFilter creates the column filter if absent, so a column never filtered reports false.
		return f.isFiltered();
	}
	
	@Override
	public void displayFilterOptionsDialog(final Grid grid, final JComponent component) {
		final GridListFilter filter = getFilter(grid.getModel());
		@SuppressWarnings("unchecked")
		final ColumnFilterWithOptions<COLUMNTYPE, ITEM_TYPE> cFilter = (ColumnFilterWithOptions<COLUMNTYPE,ITEM_TYPE>)getFilter(filter);
		/**
		 * All values
		 */
		List<COLUMNTYPE> allValues = new LinkedList<COLUMNTYPE>(cFilter.getAllPossibleValues());
		
		// Values are copied into a new list above so sorting leaves the filter's set untouched;
		// ordering is by toString text, so integers 10 sorts before 9 because "10" < "9", and
		// nulls go last.
		Collections.sort(allValues, new Comparator<COLUMNTYPE>() {			
			public int compare(COLUMNTYPE o1, COLUMNTYPE o2) {
				if (o1 == o2) {
					return 0;
				}
				if (o1 == null) {
					return 1; // put nulls at the end
				}
				if (o2 == null) {
					return -1;
				}
				return o1.toString().compareTo(o2.toString());
			}
		});
		
		JPanel wrapperRanel = new JPanel();
		JPanel panel = new JPanel();
		JScrollPane scroll = new JScrollPane(panel);
		scroll.setPreferredSize(new Dimension(200, 200));
		scroll.setBorder(null);
		wrapperRanel.add(scroll);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		List<ValueCheck> allCheckBoxes = new LinkedList<ValueCheck>();
		for(COLUMNTYPE value:allValues) {
			// Null values and values whose text is null get no box, since the label comes from
			// toString.
			if (value == null || value.toString() == null) {
				continue;
			}
			// Looked up again by name; this is the instance cFilter already refers to, because
			// getFilter registered it.
			ValueCheck check = new ValueCheck(value, filter, (ColumnFilterWithOptions<COLUMNTYPE, ITEM_TYPE>) filter.getFilter(getName()), grid);
			allCheckBoxes.add(check);
			panel.add(check);
		}
		
		// Box clicks apply immediately, so OK keeps them and Clear empties the whole selection.
		popupFilterPanel(wrapperRanel, grid, filter, cFilter);
		
		if (component != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					component.setEnabled(true);
				}
			});
		}
	}
	
	/**
	 * updateUI on every child forces each ValueCheck to repaint and so resync its ticked state.
	 */
	private void updateAllOther(Container panel) {
		for (Component c : panel.getComponents()) {
			if(c instanceof JComponent) {
				JComponent check = (JComponent) c;
				check.updateUI();
			}
		}
		
		panel.invalidate();
		panel.repaint();
	}
	
	/**
	 * Multi-select filter (select multiple lines to filter)
	 */
	private class ValueCheck extends JCheckBox implements ActionListener {
		private COLUMNTYPE value;
		private Grid grid;
		private ColumnFilterWithOptions<COLUMNTYPE, ITEM_TYPE> filter;
		private GridListFilter overAllFilter;

		ValueCheck(COLUMNTYPE value, GridListFilter overAllFilter, ColumnFilterWithOptions<COLUMNTYPE, ITEM_TYPE> filter, Grid grid) {
			this.overAllFilter = overAllFilter;
			this.filter = filter;
			this.value = value;
			this.grid = grid;
			
			// The initial tick shows whether the value is already in the included set.
			setSelected(filter.isIncluded(value));
			setText(value.toString());
			this.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			// Order matters: update the column set, re-apply the grid filter, repaint the grid,
			// then refresh sibling boxes.
			filter.setFiltered(value, isSelected());
			overAllFilter.setFiltered();
			grid.repaint();
			updateAllOther(this.getParent());// ugly hack to reflect the changes multi select causes to other options
		}
		
		@Override
		public void paint(Graphics g) {
			// dirty hack to get the updates correct
			boolean included = filter.isIncluded(value);
			// Resyncs before painting so a box whose value was changed elsewhere shows the
			// filter's actual state.
			if (included != isSelected()) {
				setSelected(included);
			}
			super.paint(g);
		}
	}
}
