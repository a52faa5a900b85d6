/*
 * A grid whose column headers can show a filter area, used when a column's header renderer is a
 * DoubleHeaderRenderer. Mouse motion, enter and exit events on the header recompute which column's
 * filter area is under the pointer, and repaint the header only when that changes. A left-button
 * release inside a filter area opens the column's filter dialog, instead of the normal header
 * handling. setFilterVisible switches every column between the DoubleHeaderRenderer and the plain
 * header renderer, and ShowFiltersAction toggles this from a menu. Font sizes are limited to 5..20
 * when no explicit limits are set, and no stored column order is supplied.
 */
package com.peltalor.swingext.guigrid;

import com.peltalor.swingext.DynamicAction;
import com.peltalor.swingext.filteredgrid.DoubleHeaderRenderer;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.HeaderCellRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FilterGrid extends GUIGrid {


  /**
   * This field is initialised after the superclass constructor returns. Its update() therefore
   * reads the header renderer of column 0 as set by the grid definition.
   */
  private ShowFiltersAction SHOW_FILTER_ACTION = new ShowFiltersAction();
  /**
   * Holds -1 when no filter area is under the pointer. Otherwise it holds the view column index
   * returned by columnAtPoint.
   */
  private int filterMark = -1;

  public FilterGrid(GridDefinition gridDefinition, TableModel tableModel) {
    super (gridDefinition, tableModel );
  }

  /**
   * Because this returns null, GUIGrid.setGridDefinition never builds a reordered definition for
   * this grid. An entry already in the shared static map would still be used.
   */
  public String getDefaultGridDefinitionsSettions(String s) {
    return null;
  }

  protected int getMinimumFontSizeFromSettings() {
    return 5;
  }

  protected int getMaximumFontSizeFromSettings() {
    return 20;
  }

  /**
   * The same renderer instance is shared by every column.
   */
  public void setHeaderRenderer(ExtendedCellRenderer renderer) {
    for (ExtendedTableColumn column : getColumns()) {
      column.setHeaderRenderer(renderer);
    }
  }

  public void mouseReleased(MouseEvent evt) {
    Component src = (Component) evt.getComponent();
    if (evt.getButton() == MouseEvent.BUTTON1 && src instanceof JTableHeader) {
      JTableHeader header = (JTableHeader) src;
      int column = header.columnAtPoint(evt.getPoint());
      if (column != -1) {
        TableColumn col = header.getColumnModel().getColumn(column);
        if (col instanceof ExtendedTableColumn) {
          ExtendedTableColumn etc = (ExtendedTableColumn) col;
          TableCellRenderer renderer = etc.getHeaderRenderer();
          if (renderer instanceof DoubleHeaderRenderer) {
            DoubleHeaderRenderer dhr = (DoubleHeaderRenderer) renderer;
            ColActionFilterFactory caff = etc.getColumnDefinition().getColActionFilterFactory();
            // Both conditions are needed: a column without a filter factory falls through to the
            // normal header handling even when the click lands in the filter area.
            if (caff != null && dhr.isFilterArea(evt.getPoint(), header, column)) {
              caff.displayFilterOptionsDialog(this, null);
              filterPopupEvent();
              // The early return keeps super.mouseReleased from also acting on a click that opened
              // the filter dialog.
              return;
            }
          }
        }
      }
    }
    super.mouseReleased(evt);
  }

  public void mouseMoved(MouseEvent evt) {
    checkSelectedFilterColumnt(evt);
    super.mouseMoved(evt);
  }

  public void mouseEntered(MouseEvent evt) {
    checkSelectedFilterColumnt(evt);
    super.mouseEntered(evt);
  }

  public void mouseExited(MouseEvent evt) {
    checkSelectedFilterColumnt(evt);
    super.mouseExited(evt);
  }

  /**
   * The mark is reset to -1 before each check, so any position that is not over a filter area
   * clears it. For example, moving from column 2's filter area onto the table body gives old 2 and
   * new -1, so the header repaints.
   */
  private void checkSelectedFilterColumnt(MouseEvent evt) {
    Component src = (Component) evt.getComponent();
    int oldFilter = filterMark;
    JTableHeader header = null;
    filterMark = -1;

    if (src instanceof JTableHeader) {
      header = (JTableHeader) src;
      int colIndex = header.columnAtPoint(evt.getPoint());
      if (colIndex == -1) {
        if (oldFilter != filterMark) {
          header.repaint();
        }
        return;
      }
      TableColumn popupTableColumn = header.getColumnModel().getColumn(colIndex);
      if (popupTableColumn instanceof ExtendedTableColumn) {
        ExtendedTableColumn column = (ExtendedTableColumn) popupTableColumn;
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer instanceof DoubleHeaderRenderer) {
          DoubleHeaderRenderer filterRenderer = (DoubleHeaderRenderer) renderer;
          if (filterRenderer.isFilterDisplayArea(evt.getPoint(), header, column)) {
            // The mark is set only when the table has a Grid ancestor. getGrid casts that ancestor
            // to FilterGrid, so it must be one.
            FilterGrid g = getGrid(header.getTable());
            if (g != null) {
              filterMark = colIndex;
            }
          }
        }
      }
    } else if (src instanceof JTable) {
      // Events from the table body only clear the mark, but they still need the header so that it
      // can repaint.
      header = ((JTable) src).getTableHeader();
    }

    if (oldFilter != filterMark && header != null) {
      header.repaint();
    }
  }

  /**
   * Returns the nearest enclosing Grid, cast to FilterGrid, or null when the table has no Grid
   * ancestor.
   */
  public static FilterGrid getGrid(JTable table) {
    return (FilterGrid) SwingUtilities.getAncestorOfClass(Grid.class, table);
  }

  protected void addAdditionalActions(Container container) {
    SHOW_FILTER_ACTION.addTo(container);
  }

  protected void displayHeaderPopupMenu(MouseEvent evt) {
    super.displayHeaderPopupMenu(evt);
  }

  public int getFilterMark() {
    return filterMark;
  }

  /**
   * The state is judged from column 0's renderer alone.
   */
  public boolean isFilterVisible() {
    return (getTableColumn(0).getHeaderRenderer() instanceof DoubleHeaderRenderer);
  }

  public void setFilterVisible(boolean visible) {
    if (visible) {
      setHeaderRenderer(new DoubleHeaderRenderer());
    } else {
      setHeaderRenderer(HeaderCellRenderer.getInstance());
    }
    // Changing a column width fires a width property change, so the table lays its columns out
    // again under the new header renderers. Each call widens column 0 by one pixel.
    getTableColumn(0).setWidth(getTableColumn(0).getWidth() + 1);

    revalidate();
    // This requires the grid to have a parent.
    getParent().repaint();

    Window w = SwingUtilities.getWindowAncestor(this);
    if (w != null) {
      w.invalidate();
      w.repaint();
    }
  }

  /**
   * Keeps a boolean value in step with the filter state. update() reads the state from the grid,
   * and actionPerformed applies the action's current boolean value to the grid.
   */
  private class ShowFiltersAction extends DynamicAction {

    ShowFiltersAction() {
      putValue(NAME, "Show Filters");
      update();
    }

    public void update() {
      setBooleanValue(FilterGrid.this.isFilterVisible());
    }

    public void actionPerformed(ActionEvent e) {
      FilterGrid.this.setFilterVisible(this.getBooleanValue());
    }

  }


}
