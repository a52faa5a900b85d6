package com.peltalor.swingext.grid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DynamicAction;
import com.peltalor.swingext.table.DefaultTableComparator;
import com.peltalor.swingext.table.DefaultTableFilter;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.swingext.table.TableComparator;
import com.peltalor.swingext.table.TableFilter;
import com.peltalor.swingext.table.TableUtilities;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.logging.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class Grid extends JPanel
	implements ListSelectionListener, MouseInputListener, PreferenceConfigurable {
	private static Logger logger = Logger.getLogger(Grid.class);

	public final static String ONE_FIT_CONTENT_ACTION = "OneFitContentAction";
	public final static String ALL_FIT_CONTENT_ACTION = "AllFitContentAction";
	public final static String ALWAYS_FIT_GRID_ACTION = "AlwaysFitGridAction";
	public final static String FIT_GRID_ACTION = "FitGridAction";
	public final static String COLUMN_SELECT_ACTION = "ColumnSelectAction";
	public final static String JUSTIFY_ACTION = "AlignAction";

	public final static String CELL_HEIGHT_RESIZING_ENABLED_PROPERTY = "cellHeightResizingEnabledProperty";

	private static final String CELL_HEIGHT_RESIZING_ENABLED_KEY = "cellHeightResizingEnabled";

	private final static String COLUMN_CONFIGURATION_KEY = "columns";
	private final static String COLUMN_COUNT_KEY = "count";
	private final static String MODEL_COLUMN_KEY = "modelColumn";
	private final static String COLUMN_WIDTH_KEY = "width";
	private final static String COLUMN_ALIGNMENT = "alignment";
	private final static String RESIZE_MODE_KEY = "resizeMode";
	private final static String COMPARATOR_KEY = "comparator";
	private final static String FILTER_KEY = "filter";

	public static final int AUTO_RESIZE_ALL_COLUMNS = JTable.AUTO_RESIZE_ALL_COLUMNS;
	public static final int AUTO_RESIZE_OFF = JTable.AUTO_RESIZE_OFF;
	public static final int AUTO_RESIZE_LAST_COLUMN = JTable.AUTO_RESIZE_LAST_COLUMN;
	/**
	 * A Grid-specific mode alongside JTable's auto-resize constants, set outside their range so
	 * the values stay distinct.
	 */
	public static final int AUTO_RESIZE_FIT = 0x7fff;

	/**
	 * Static caches shared by every Grid instance. Renderers and color rules are keyed by class or
	 * class name, and number and date renderers are keyed by format string.
	 */
	private final static HashMap classMap = new HashMap(10,1);
	private final static HashMap editorMap = new HashMap(10,1);
	private final static HashMap dateRendererMap = new HashMap();
	private final static HashMap numberMap = new HashMap(10,1);

	private final static String ROW_HEADER_RENDERER = RowHeaderCellRenderer.class.getName();

	private final static ColumnDefinition rowHeaderColDef = new ColumnDefinition(
		null, "", "", 5, 0, 0,
		RowHeaderCellRenderer.BACK_COLOR, RowHeaderCellRenderer.FORE_COLOR,
		null, null, ROW_HEADER_RENDERER,
		null, null, null,
		true, false, false,
		true, true, true,
		false);

	static {
		// This runs after classMap is initialized, because static initializers run in textual
		// order. It lets the name ROW_HEADER_RENDERER resolve to this shared instance in
		// getSharedCustomRenderer.
		classMap.put(ROW_HEADER_RENDERER, RowHeaderCellRenderer.getInstance());
	}
	private final static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.grid.grid_resources");

	private boolean isColumnResizing = false; //Indicated if the column is being resized or not;

	private Color blankLineColor = Color.GREEN;

	private final HashMap<String, Action> actionMap = new HashMap<String, Action>();

	private GridDefinition gridDefinition;
	private Color backColor;
	private Color headerBackColor;

	private ColorRule globalColorRule;

	private JScrollPane scrollPane;

	private TableModel tableModel;
	private MappedTableModel mappedTableModel;

	private GridTable mainTable;
	private JTableHeader mainTableHeader;
	private GridTable fixedTable;
	private JTableHeader fixedTableHeader;

	private ArrayList<ExtendedTableColumn> columnList = new ArrayList<ExtendedTableColumn>();

	private int focusedCellRow = -1;
	private int focusedCellColumn = -1;
	private int activeCellRow = -1;
	private int activeCellColumn = -1;
	private boolean autoEditInProgress;
	private GridEvent rowChangedEvent = new GridEvent(this);

	private boolean clearingSelection;
	private boolean columnDrag;
	private boolean hasSelectableColumns;

	private int resizeMode;

	private int popupColumnIndex;
	private TableColumn popupTableColumn;
	private GridTable popupTable;
	private JPopupMenu popupMenu;

	private AllFitContentAction allFitAction;
	protected ColumnSelectAction columnSelectAction;
	private FitGridAction fitGridAction;
	private JustifyAction alignLeftAction;
	private JustifyAction alignRightAction;
	private JustifyAction alignCenterAction;
	private AlwaysFitGridAction alwaysFitGridAction;
	private OneFitContentAction oneFitAction;
	private Map<TableColumn, JMenuItem> filterMap = new HashMap<TableColumn, JMenuItem>();

	private boolean cellHeightResizingEnabled;

	private TableCellResizer tableCellResizer;

	private int minimumRowHeight = -1;

	/**
	 * Creates a new instance of this class.
	 */
	public Grid() {
		this(null, null, null);
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param gridDefinition grid definition
	 * @param model table model
	 */
	public Grid(GridDefinition gridDefinition, TableModel model) {
		this(gridDefinition, model, null);
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param gridDefinition grid definition
	 * @param model table model
	 * @param font grid font
	 */
	public Grid(GridDefinition gridDefinition, TableModel model, Font font) {
		// The mode, the mapped model and the table model must be in place before
		// setGridDefinition. That method builds the tables from them and throws if no model is
		// set.
		resizeMode = AUTO_RESIZE_FIT;

		mappedTableModel = createMappedTableModel();

		setModel(model);

		if (font == null && gridDefinition != null) {
			font = gridDefinition.getFont();
		}
		// Before a definition is installed this only sets the panel font; the tables pick it up in
		// installComponents.
		if (font != null) {
			setFont(font);
		}

		allFitAction = new AllFitContentAction();
		oneFitAction = new OneFitContentAction();
		fitGridAction = new FitGridAction();
		alwaysFitGridAction = new AlwaysFitGridAction();
		columnSelectAction = new ColumnSelectAction();

		alignLeftAction = new JustifyAction(resourceBundle.getString("AlignLeft"), SwingConstants.LEFT);
		alignRightAction = new JustifyAction(resourceBundle.getString("AlignRight"), SwingConstants.RIGHT);
		alignCenterAction = new JustifyAction(resourceBundle.getString("AlignCenter"), SwingConstants.CENTER);

		actionMap.put(ONE_FIT_CONTENT_ACTION, oneFitAction);
		actionMap.put(ALL_FIT_CONTENT_ACTION, allFitAction);
		actionMap.put(ALWAYS_FIT_GRID_ACTION, alwaysFitGridAction);
		actionMap.put(FIT_GRID_ACTION, fitGridAction);
		actionMap.put(COLUMN_SELECT_ACTION, columnSelectAction);

		setGridDefinition(gridDefinition);
	}

	/**
	 * Creates the mapped table model. Subclasses my override this to 
	 * provide another implementation.
	 * 
	 * @return a mapped table model
	 */
	protected MappedTableModel createMappedTableModel() {
		return new MappedTableModel(null);
	}

	/**
	 * Installs the definition once. A null definition is ignored. A second non-null definition, or
	 * one given before a model, throws IllegalStateException.
	 */
	public void setGridDefinition(GridDefinition gridDefinition) {
		if (gridDefinition != null) {
			if (mappedTableModel.getModel() == null)
				throw new IllegalStateException("setGridDefinition may not be called when TableModel is null");
			// cannot be changed
			if (this.gridDefinition != null)
				throw new IllegalStateException("setGridDefinition can only be called once");
			this.gridDefinition = gridDefinition;

			installComponents();

			Font font = gridDefinition.getFont();
			if (font != null) {
				// force is needed here. The constructor already stored this font through setFont
				// before any table existed, so an unforced call would see no change and skip the
				// tables.
				setFont(font, true);
			}

			String colorRule = gridDefinition.getColorRule();
			if (colorRule != null) {
				globalColorRule = getSharedColorRule(colorRule);
			}

			// Column models are built last because each column takes the global color rule and the
			// font set above.
			createTableColumnModels();
		}
	}

	/**
	 * Sets the column reordering allowed.
	 * 
	 * @param reorderingAllowed is column reordering allowed
	 */
	protected void setReorderingAllowed(boolean reorderingAllowed) {
		if (mainTableHeader != null) {
			mainTableHeader.setReorderingAllowed(reorderingAllowed);
		}
	}

	/**
	 * Returns the selection model used by this grid
	 * 
	 * @return selection model
	 */
	public ListSelectionModel getSelectionModel() {
		return mainTable.getSelectionModel();
	}

	public void setModel(TableModel model) {
		// A replacement model must match the current one column for column, by name and class,
		// because existing TableColumns keep their model indexes. The first model is accepted as
		// is, and passing the same instance again does nothing.
		if (model != tableModel) {
			if (tableModel != null) {
				int count = model.getColumnCount();
				if (count != tableModel.getColumnCount())
					throw new IllegalArgumentException("New model must have the same number of columns as the old");
				for (int i=0; i<count; i++)
					if ((!tableModel.getColumnName(i).equals(model.getColumnName(i))) ||
							(!tableModel.getColumnClass(i).equals(model.getColumnClass(i))))
						throw new IllegalArgumentException("New model columns must be the same as old model columns");
			}
			tableModel = model;

			mappedTableModel.setModel(tableModel);
		}
	}

	/**
	 * Returns the table model. This may return an implementation
	 * of the MappedTableModel.
	 * 
	 * @return table model
	 */
	public TableModel getModel() {
		return tableModel;
	}

	/**
	 * Returns the action map for this grid.
	 * 
	 * @return action map
	 */
	public Map<String, Action> getActions() {
		return actionMap;
	}

	/**
	 * Returns the action for the specified name
	 * 
	 * @param name action name
	 * @return action
	 */
	public BasicAction getAction(String name) {
		return (BasicAction)actionMap.get(name);
	}

	/**
	 * Sets the comparator of the grid. The grid data is sorted and updated
	 * when this method is called.
	 * 
	 * @param comparator comparator
	 */
	public void setComparator(TableComparator comparator) {
		mappedTableModel.setComparator(comparator, true);
	}

	/**
	 * Returns the current comparator used by this grid.
	 * 
	 * @return the current comparator
	 */
	public TableComparator getComparator() {
		return mappedTableModel.getComparator();
	}

	/**
	 * Sets the filter of the grid. The grid data is filtered and updated
	 * when this method is called.
	 * 
	 * @param filter filter
	 */
	public void setFilter(TableFilter filter) {
		mappedTableModel.setFilter(filter, true);
	}

	/**
	 * Returns the current filter used by this grid.
	 * 
	 * @return current filter used by this grid
	 */
	public TableFilter getFilter() {
		return mappedTableModel.getFilter();
	}

	/**
	 * Repaints the header
	 */
	public void refreshHeader() {
		mainTableHeader.repaint();
	}

	/**
	 * Sets the grid background color
	 * 
	 * @param backColor new background color
	 */
	public void setBackground(Color backColor) {
		this.backColor = backColor;

		if (scrollPane != null) {
			scrollPane.setBackground(backColor);
			scrollPane.getViewport().setBackground(backColor);
			if (scrollPane.getRowHeader() != null)
				scrollPane.getRowHeader().setBackground(backColor);
			if (scrollPane.getColumnHeader() != null)
				scrollPane.getColumnHeader().setBackground(backColor);
		}

		if (mainTable != null)
			mainTable.setBackground(backColor);
		if (fixedTable != null)
			fixedTable.setBackground(backColor);
	}

	/**
	 * Returns the grid background color
	 * 
	 * @return background color
	 */
	public Color getBackground() {
		return backColor;
	}

	/**
	 * Sets the grid header background color
	 * 
	 * @param headerBackColor new header background color
	 */
	public void setHeaderBackground(Color headerBackColor) {
		this.headerBackColor = headerBackColor;

		if (scrollPane != null) {
			if (scrollPane.getColumnHeader() != null)
				scrollPane.getColumnHeader().setBackground(headerBackColor);
			mainTableHeader.setBackground(headerBackColor);
		}
	}

	/**
	 * Returns the grid header background color
	 * 
	 * @return header background color
	 */
	public Color getHeaderBackground() {
		return headerBackColor;
	}

	/**
	 * Sets the font used for the grid and recalculates the grid
	 * row and column heights.
	 * 
	 * @param font font
	 */
	public void setFont(Font font) {
		setFont(font, false);
	}

	/**
	 * Sets the font used for the grid and recalculates the grid
	 * row and column heights.
	 * 
	 * @param newFont font
	 * @param force apply the font even if it is unchanged
	 */
	public void setFont(Font newFont, boolean force) {
		Font oldFont = getFont();

		if (force || oldFont==null || (!newFont.equals(oldFont))) {
			super.setFont(newFont);

			int rowHeight = 17;

			if (mainTable != null) {
				mainTable.setFont(newFont);
				mainTableHeader.setFont(newFont);

				if (resizeMode == JTable.AUTO_RESIZE_OFF || resizeMode == AUTO_RESIZE_FIT) {
					rowHeight = mainTable.rescaleColumns(null, oldFont, newFont);
				} else {
					rowHeight = mainTable.computeRowHeight();
				}

				setTableRowHeight(mainTable, rowHeight);
			}

			if (fixedTable != null) {
				fixedTable.setFont(newFont);
				fixedTableHeader.setFont(newFont);

				// In OFF and FIT modes the fixed table reuses the row height computed for the main
				// table, so the rows of both tables line up. The value returned by its own rescale
				// is not used.
				if (resizeMode == JTable.AUTO_RESIZE_OFF || resizeMode == AUTO_RESIZE_FIT) {
					fixedTable.rescaleColumns(null, oldFont, newFont);

				} else {
					rowHeight = fixedTable.computeRowHeight();
				}

				setTableRowHeight(fixedTable, rowHeight);
			}
		}
	}

	/**
	 * Applies a uniform row height, raised to minimumRowHeight when it falls below it. A result of
	 * zero or less leaves the table untouched. Example: a minimum of 20 and a height of 17 give
	 * 20; with no minimum set (-1), a height of 17 stays 17.
	 */
	private void setTableRowHeight(GridTable table, int height) {
		int h = height;
		if (h < getGridRowMinimumHeight()) {
			h = minimumRowHeight;
		}
		if (h <= 0) {
			return;
		}
		table.setRowHeight(h);
		TableModel model = table.getModel();
		if (model instanceof MappedTableModel) {
			MappedTableModel mta = (MappedTableModel)model;
			model = mta.getModel();
		}
		// Rows whose stored height is taller than the uniform height get that height back, so
		// per-row resizing survives font and row height changes.
		if (model instanceof ResizableRowTableModel) {
			ResizableRowTableModel rtb = (ResizableRowTableModel)getModel();
			for (int i = 0; i < rtb.getRowCount(); i++) {

				int viewRow = mappedTableModel.realRowToMappedRow(i);
				if (rtb.getRowHeight(i) > h && viewRow >= 0) {
					table.setRowHeight(viewRow, rtb.getRowHeight(i));
				}
			}
		}
	}

	/**
	 * Sets the resize method used
	 * AUTO_RESIZE_ALL_COLUMNS = ALL columns uses equal space in the table<br>
	 * AUTO_RESIZE_LAST_COLUMN = Only last column is resized if possible (otherwise the least right-hand column)<br>
	 * AUTO_RESIZE_OFF = Column widths are not adjusted and the grid works as a normal grid<br>
	 * AUTO_RESIZE_FIT = Scale the fonts so that the grid fill the entire screen nicely
	 * 
	 * @param agt auto resize type
	 */
	public void setAutoResizeMode(int agt) {
		setAutoResizeMode(agt, false);
	}

	/**
	 * Sets the auto resize mode
	 * 
	 * @param resizeMode resize mode
	 * @param forceUpdate force the tables to apply the mode
	 */
	public void setAutoResizeMode(int resizeMode, boolean forceUpdate) {
		// The mode is validated before anything changes, and the tables must already be installed.
		if (resizeMode == AUTO_RESIZE_OFF ||
				resizeMode == AUTO_RESIZE_FIT ||
				resizeMode == AUTO_RESIZE_LAST_COLUMN ||
				resizeMode == AUTO_RESIZE_ALL_COLUMNS) {
			this.resizeMode = resizeMode;
		} else {
			throw new IllegalArgumentException("Resize mode value is illegal");
		}
		if (fixedTable != null) {
			fixedTable.setAutoResizeMode(resizeMode, forceUpdate);
		}
		mainTable.setAutoResizeMode(resizeMode, forceUpdate);
	}

	/**
	 * Returns the auto resize mode
	 * 
	 * @return auto resize type
	 */
	public int getAutoResizeMode() {
		return resizeMode;
	}

	/**
	 * Returns a specific column.
	 * 
	 * @param index index of column to return
	 * @return the column at the specified index
	 */
	public TableColumn getTableColumn(int index) {
        // Grid column numbers run across both tables. Indexes below the fixed column count address
        // the fixed table, shifted past the row header column when one is shown; the rest address
        // the main table. Example: with 2 fixed columns and row headers, grid column 1 is fixed
        // table column 2 and grid column 3 is main table column 1. Negative indexes give null.
        TableColumn retVal = null;
		if (index >= 0) {
            int fixedColumns = gridDefinition.getFixedColumnCount();
            if (index >= fixedColumns) {
                return mainTable.getColumnModel().getColumn(index - fixedColumns);
            }
            if (gridDefinition.getShowsRowHeaders()) {
                index += 1;
            }
            return fixedTable.getColumnModel().getColumn(index);
		}
        return retVal;
	}

	/**
	 * Returns the grid definition construction this grid
	 */
	public GridDefinition getGridDefinition() {
		return gridDefinition;
	}

	/**
	 * Adds a grid listener
	 * 
	 * @param l grid listener
	 */
	public void addGridListener(GridListener l) {
		listenerList.add(GridListener.class, l);
	}

	/**
	 * Removes a grid listener
	 * 
	 * @param l grid listener
	 */
	public void removeGridListener(GridListener l) {
		listenerList.remove(GridListener.class, l);
	}

	/**
	 * Makes the specified cell visible
	 * 
	 * @param row row (model) number
	 * @param column model column number
	 */
	public void makeCellVisible(int row, int column) {
		int viewRow = mappedTableModel.realRowToMappedRow(row);
		if (viewRow >= 0) {
			TableColumnModel tcm = mainTable.getColumnModel();
			int count = tcm.getColumnCount();
			for (int i=0; i<count; i++) {
				if (tcm.getColumn(i).getModelIndex() == column) {
					Rectangle rect = mainTable.getCellRect(viewRow, i, true);
					mainTable.scrollRectToVisible(rect);
					return;
				}
			}

			if (fixedTable != null) {
				tcm = fixedTable.getColumnModel();
				count = tcm.getColumnCount();
				for (int i=0; i<count; i++) {
					if (tcm.getColumn(i).getModelIndex() == column) {
						Rectangle rect = fixedTable.getCellRect(viewRow, i, true);
						fixedTable.scrollRectToVisible(rect);
						return;
					}
				}
			}
		}
	}

	/**
	 * Sets the grid editing row (visually highlights the row as an editing row)
	 * 
	 * @param row row to set as edit row; -1 if no edit row
	 */
	public void setEditingRow(int row) {
		mainTable.setEditingRow(row);
		if (fixedTable != null)
			fixedTable.setEditingRow(row);
	}

	/**
	 * Returns the editing row
	 * @return the editing row; -1 is returned if no editing row is present
	 */
	public int getEditingRow() {
		return mainTable.getEditingRow();
	}

	/**
	 * Returns the bounds of the cell specified
	 * 
	 * @param row row (view)
	 * @param column column (view)
	 * @param includeSpacing should bounds include inter-cell spacing
	 * @return bounds in grids coordinates
	 */
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		Rectangle rect;
		Component srcTable;

		int fixedColumns = gridDefinition.getFixedColumnCount();

		if (column >= fixedColumns) {
			rect = mainTable.getCellRect(row, column-fixedColumns, includeSpacing);
			srcTable = mainTable;
		} else {
			if (gridDefinition.getShowsRowHeaders()) column++;
			rect = fixedTable.getCellRect(row, column, includeSpacing);
			srcTable = fixedTable;
		}

		// The rectangle is converted from the owning table's coordinates to the Grid's
		// coordinates.
		return SwingUtilities.convertRectangle(srcTable, rect, this);
	}

	/**
	 * Returns the row map that is used to convert row numbers in the
	 * view to row numbers in the model. This is useful when the model
	 * is sorted to keep track of the position of the originial rows.
	 * 
	 * @return map of model rows for the view
	 */
	public int[] getRowMap() {
		return mappedTableModel.mappedRowsToRealRows();
	}

	/**
	 * Maps the view row number to a model row number. Use this method to convert
	 * viewRow numbers back to object numbers.
	 * 
	 * @param viewRow view row
	 * @return model row
	 */
	public int viewRowToModelRow(int viewRow)
	{
		return mappedTableModel.mappedRowToRealRow(viewRow);
	}

	/**
	 * Returns the view row - this may be different due to sort and filtering
	 * 
	 * @param modelRow model row
	 * @return view row
	 */
	public int modelRowToViewRow(int modelRow)
	{
		return mappedTableModel.realRowToMappedRow(modelRow);
	}

    public int viewColumnToModelColumn(int viewColumn) {
        TableColumn tableColumn = getTableColumn(viewColumn);
        return tableColumn != null ? tableColumn.getModelIndex() : -1;
    }

    /**
     * Linear search over all grid columns; returns -1 when the model column is not visible.
     */
    public int modelColumnToViewColumn(int modelColumn) {
        int max = mainTable.getColumnCount() + gridDefinition.getFixedColumnCount();
        for (int i = 0; i < max; i++) {
            if (viewColumnToModelColumn(i) == modelColumn)
                return i;
        }
        return -1;
    }

	/**
	 * Sets the selection mode
	 * 
	 * @param selectionMode selection mode
	 */
	public void setSelectionMode(int selectionMode) {
		mainTable.setSelectionMode(selectionMode);
		if (fixedTable != null)
			fixedTable.setSelectionMode(selectionMode);
	}

	/**
	 * Returns the selection mode
	 * 
	 * @return selection mode
	 */
	public int getSelectionMode() {
		return mainTable.getSelectionModel().getSelectionMode();
	}

	/**
	 * Set row selection allowed
	 * 
	 * @param cond allow row selection
	 */
	public void setRowSelectionAllowed(boolean cond) {
		mainTable.setRowSelectionAllowed(cond);
		if (fixedTable != null)
			fixedTable.setRowSelectionAllowed(cond);
	}

	/**
	 * Sets column selection allowed
	 * 
	 * @param cond allow column selection
	 */
	public void setColumnSelectionAllowed(boolean cond) {
		mainTable.setColumnSelectionAllowed(cond);
		if (fixedTable != null)
			fixedTable.setColumnSelectionAllowed(cond);
	}

	/**
	 * Returns true if row selection is allowed
	 * 
	 * @return Returns the rowSelectionAllowed.
	 */
	public boolean isRowSelectionAllowed(boolean cond) {
		return mainTable.getRowSelectionAllowed();
	}

	/**
	 * Returns the row at the specified point
	 * 
	 * @param pt point
	 * @return the row (view row number)
	 */
	public int rowAtPoint(Point pt) {
		return mainTable.rowAtPoint(pt);
	}

	/**
	 * Returns the column at the point
	 * 
	 * @param pt point
	 * @return the view column number
	 */
	public int columnAtPoint(Point pt) {
		return mainTable.columnAtPoint(pt);
	}

	/**
	 * Clears all row selections.
	 */
	public void clearRowSelection() {
		mainTable.getSelectionModel().clearSelection();
		// Clearing the row selection also clears the active cell.
		setActiveCell(null, -1, -1, null);
	}

	/**
	 * Returns the number of selected rows
	 * 
	 * @return number of selected rows
	 */
	public int getSelectedRowCount() {
		return mainTable.getSelectedRowCount();
	}

	/**
	 * Returns true if the specified row is selected
	 * 
	 * @param row view row
	 * 
	 * @return true if row is selected
	 */
	public boolean isRowSelected(int row) {
		return mainTable.isRowSelected(row);
	}

	/**
	 * @return Returns the currently selected rows
	 */
	public int[] getSelectedRows() {
		// The returned rows are model rows.
		int[] viewRows = mainTable.getSelectedRows();
		return mappedTableModel.mappedRowsToRealRows(viewRows);
	}

	/**
	 * Set selected row
	 * 
	 * @param row model row to select
	 */
	public void setSelectedRow(int row) {
		row = mappedTableModel.realRowToMappedRow(row);

		if (row == -1) {
			clearRowSelection();
		} else {
			mainTable.setRowSelectionInterval(row, row);
			if (fixedTable != null) {
				fixedTable.setRowSelectionInterval(row, row);
				// Also selects the fixed table's first column, which is the row header column when
				// row headers are shown.
				fixedTable.getColumnModel().getSelectionModel().addSelectionInterval(0, 0);
			}
		}
	}

	public void setGridRowHeight(int height) {
		int h = height;
		if (h < getGridRowMinimumHeight()) {
			h = minimumRowHeight;
		}

		if (fixedTable != null) {
			fixedTable.setRowHeight(h);
		}
		if (mainTable != null) {
			mainTable.setRowHeight(h);
		}
	}

	public void setGridRowHeight(int row, int height) {
		int h = height;
		if (h < getGridRowMinimumHeight()) {
			h = minimumRowHeight;
		}
		TableModel model = getModel();
		if (model instanceof MappedTableModel) {
			MappedTableModel mta = (MappedTableModel)model;
			model = mta.getModel();
		}
		if (model instanceof ResizableRowTableModel) {
			ResizableRowTableModel rtb = (ResizableRowTableModel)model;
			// A per-row height is applied only when the underlying model stores row heights and
			// the new height exceeds the uniform height. It is saved in the model so that
			// setTableRowHeight can restore it.
			int viewRow = mappedTableModel.realRowToMappedRow(row);
			if (h > mainTable.getRowHeight() && viewRow >= 0) {
				mainTable.setRowHeight(viewRow, h);
				if (fixedTable != null) {
					fixedTable.setRowHeight(viewRow, h);
				}
				rtb.setRowHeight(row, h);
			}
		}
	}

	public void setGridRowMinimumHeight(int height) {
		// Negative minimums are ignored. If either table's rows are currently shorter, all rows
		// are raised to the new minimum.
		if (height >= 0) {
			minimumRowHeight = height;
			if (fixedTable != null && fixedTable.getRowHeight() < height ||
					mainTable != null && mainTable.getRowHeight() < height) {
				setGridRowHeight(minimumRowHeight);
			}
		}

	}

	/**
	 * Add row to the currently selected row(s)
	 * 
	 * @param row model row
	 */
	public void addSelectedRow(int row) {
		row = mappedTableModel.realRowToMappedRow(row);
		// Rows filtered out of the view map to -1 and are ignored.
		if (row > -1 && row < mappedTableModel.getRowCount())
			mainTable.addRowSelectionInterval(row, row);
	}

	/**
	 * Removes model row from currently selected row(s)
	 * 
	 * @param row model row
	 */
	public void removeSelectedRow(int row) {
		row = mappedTableModel.realRowToMappedRow(row);
		if (row != -1)
			mainTable.removeRowSelectionInterval(row, row);
	}

	/**
	 * Set row selection to the specified range
	 * 
	 * @param row1 first model row
	 * @param row2 last model row
	 */
	public void setSelectedRows(int row1, int row2) {
		clearRowSelection();
		addSelectedRows(row1, row2);
	}

	/**
	 * Adds add the specified range to the rows already selected
	 * 
	 * @param row1 first model row
	 * @param row2 last model row
	 */
	public void addSelectedRows(int row1, int row2) {
		// Rows are added one at a time because consecutive model rows need not be consecutive in
		// the view after sorting or filtering. Model rows that are filtered out are skipped, and
		// nothing is added when row1 > row2.
		for (int i=row1; i<=row2; i++) {
			int row = mappedTableModel.realRowToMappedRow(i);
			if (row != -1)
				mainTable.addRowSelectionInterval(row, row);
		}
	}

	public void setCellSelectionEnabled(boolean cond) {
		mainTable.setCellSelectionEnabled(cond);
		if (fixedTable != null)
			fixedTable.setCellSelectionEnabled(cond);
	}

	public boolean isCellSelectionEnabled() {
		return mainTable.getCellSelectionEnabled();
	}

	public boolean isColumnEnabled(Object identifier) {
		return true;
	}

	/**
	 * Set the selection foreground color.
	 * 
	 * @param color Color value
	 */
	public void setSelectionForeground(Color color) {
		mainTable.setSelectionForeground(color);
		if (fixedTable != null)
			fixedTable.setSelectionForeground(color);
	}

	/**
	 * Set the selection background color.
	 * 
	 * @param color Color value
	 */
	public void setSelectionBackground(Color color) {
		mainTable.setSelectionBackground(color);
		if (fixedTable != null)
			fixedTable.setSelectionBackground(color);
	}

	/**
	 * @return Returns the selectionForeground.
	 */
	public Color getSelectionForeground() {
		return mainTable.getSelectionForeground();
	}

	/**
	 * @return Returns the selectionBackground.
	 */
	public Color getSelectionBackground() {
		return mainTable.getSelectionBackground();
	}

	/**
	 * Returns the focused cell row
	 * 
	 * @return focused row
	 */
	public int getFocusedCellRow() {
		// Focus and active cells are kept as a view row and a grid column, and converted to model
		// indexes on each read.
		return focusedCellRow == -1 ? -1 : mappedTableModel.mappedRowToRealRow(focusedCellRow);
	}

	/**
	 * Returns the focused cell column
	 * 
	 * @return focused column
	 */
	public int getFocusedCellColumn() {
		return focusedCellColumn == -1 ? -1 : getTableColumn(focusedCellColumn).getModelIndex();
	}

	/**
	 * Returns the active cell number
	 * 
	 * @return the active cell number
	 */
	public int getActiveCellRow() {
		return activeCellRow == -1 ? -1 : mappedTableModel.mappedRowToRealRow(activeCellRow);
	}

	/**
	 * Returns the active cell column
	 * 
	 * @return the active cell column
	 */
	public int getActiveCellColumn() {
		return activeCellColumn == -1 ? -1 : getTableColumn(activeCellColumn).getModelIndex();
	}

	/**
	 * Applies the mappings to the model
	 */
	public void applyMappings() {
		mappedTableModel.applyMappings();
	}

	/**
	 * Sorts the list. This call is a convenience the an action. If
	 * extend is true and the column is already part of the sort then its order is reversed,
	 * otherwise the column is added to the sort.
	 * 
	 * @param index model column
	 * @param extend true to extend the current sort
	 */
	public void setColumnSort(int index, boolean extend) {
		// save the selected rows
		int selectedRows[] = getSelectedRows();

		// default to not reversed and no priority (will add)
		boolean reverse = false;
		boolean alreadyIncluded = false;

		// get existing sort if available
		TableComparator comparator = mappedTableModel.getComparator();
		// A sort type of 1 sets the reverse flag, and any non-zero type means the column is
		// already part of the sort.
		if (comparator != null) {
			int sortType = comparator.getColumnSortType(index);
			if (sortType == 1)
				reverse = true;
			alreadyIncluded = sortType != 0;
		}

		// Extending changes the existing comparator in place, so the mapping must be reapplied
		// explicitly. Otherwise a new single-column comparator replaces it, keeping the reverse
		// flag read above.
		if (extend && comparator instanceof DefaultTableComparator) {
			DefaultTableComparator comp = (DefaultTableComparator)comparator;
			if (alreadyIncluded)
				comp.reverseOrder(index);
			else
				comp.addColumn(index, null, false);
			mappedTableModel.applyMappings();

		} else if (index >= 0) {
			DefaultTableComparator newComp = new DefaultTableComparator();
			newComp.addColumn(index, null, reverse);
			mappedTableModel.setComparator(newComp);
		} else {
			// no column: the sort is removed
			mappedTableModel.setComparator(null);
		}

		// restore the current rows
		if (selectedRows.length > 0) {
			// The selection was saved as model rows, so re-selecting them puts the highlight back
			// on the same records after the resort.
			clearRowSelection();
			for (int i=0; i<selectedRows.length; i++)
				addSelectedRow(selectedRows[i]);
		}
		resetTables();
	}

	protected void resetTables() {
		mainTableHeader.repaint();
		if (fixedTableHeader != null)
			fixedTableHeader.repaint();
	}

	public void resizeToFitViewport() {
		int oldMainResizeMode = mainTable.getAutoResizeMode();
		int oldFixedResizeMode = fixedTable == null ? -1 : fixedTable.getAutoResizeMode();

		// The fit to viewport is done by JTable's own auto-resize. LAST_COLUMN is kept if it is
		// already in use; any other mode becomes ALL_COLUMNS for the duration.
		int newMainResizeMode = oldMainResizeMode == JTable.AUTO_RESIZE_LAST_COLUMN ?
		JTable.AUTO_RESIZE_LAST_COLUMN : JTable.AUTO_RESIZE_ALL_COLUMNS;
		int newFixedResizeMode = oldFixedResizeMode == JTable.AUTO_RESIZE_LAST_COLUMN ?
		JTable.AUTO_RESIZE_LAST_COLUMN : JTable.AUTO_RESIZE_ALL_COLUMNS;

		// turn on auto resizing while columns widths are fixed
		mainTable.setAutoResizeMode(newMainResizeMode);
		if (fixedTable != null) {

			// resize
			fixedTable.resizeColumns(null, true);

			// turn on auto resizing while columns widths are fixed
			fixedTable.setAutoResizeMode(newFixedResizeMode);
		}
		// validate forces the layout now, so the getWidth calls below return the fitted widths.
		scrollPane.invalidate();
		scrollPane.validate();

		// take over the current widths as preferred and minimum widths
		TableColumnModel model = mainTable.getColumnModel();
		int count = model.getColumnCount();
		// Copy the laid-out widths into the preferred widths, lowering the minimum where needed,
		// so the widths survive the switch back to the previous resize mode below.
		for (int i=0; i<count; i++) {
			TableColumn col = model.getColumn(i);
			int width = col.getWidth();
			col.setPreferredWidth(width);
			if (col.getMinWidth() > width) {
				col.setMinWidth(width);
			}
		}
		if (fixedTable != null) {
			model = fixedTable.getColumnModel();
			count = model.getColumnCount();
			for (int i=0; i<count; i++) {
				TableColumn col = model.getColumn(i);
				int width = col.getWidth();
				col.setPreferredWidth(width);
				if (col.getMinWidth() > width) {
					col.setMinWidth(width);
				}
			}
		}

		if (oldMainResizeMode != newMainResizeMode) {
			mainTable.setAutoResizeMode(oldMainResizeMode);
		}
		if (fixedTable != null && oldFixedResizeMode != newFixedResizeMode) {
			fixedTable.setAutoResizeMode(oldFixedResizeMode);
		}
	}

	public void resizeToFitContent() {
		// Fits the columns to their content with minimized widths.
		resizeToFitContent(true);
	}

	/**
	 * Resizes the columns to the column content and limits the column width to the
	 * viewport size
	 * 
	 * @param minimum should the method minimize column widths
	 */
	public void resizeToFitContent(boolean minimum) {
		if (fixedTable != null) {
			fixedTable.resizeColumns(null, minimum);
		}

		mainTable.resizeColumns(null, minimum);
	}

	protected boolean isCellEditable(JTable tbl, int row, int column) {
		// The view row is mapped back through the sort and filter mapping before the model is
		// asked.
		int modelRow = mappedTableModel.mappedRowToRealRow(row);
		int modelColumn = tbl.convertColumnIndexToModel(column);

		return isCellEditableImpl(tableModel, modelRow, modelColumn);
	}

	/**
	 * Returns true if the cell is editable. The implementation
	 * may choose to override this method.
	 * 
	 * @param model the model
	 * @param row the model row number
	 * @param column the column number
	 * @return true if the cell is editable
	 */
	protected boolean isCellEditableImpl(TableModel model, int row, int column) {
		return model.isCellEditable(row, column);
	}

	/**
	 * Writes one numbered node per visible column that has a model column name, plus the resize
	 * mode. The comparator and filter are saved only when they are the default implementations.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		List cols = getVisibleColumns();
		int size = cols.size();
		ExtendedTableColumn[] columns = new ExtendedTableColumn[size];
		cols.toArray(columns);

		node.putBoolean(CELL_HEIGHT_RESIZING_ENABLED_KEY, isCellHeightResizingEnabled());

		Preferences columnsNode = node.node(COLUMN_CONFIGURATION_KEY);
		boolean showsRowHeader = gridDefinition.getShowsRowHeaders();
		// The stored count excludes the row header column.
		columnsNode.putInt(COLUMN_COUNT_KEY, showsRowHeader ? size-1 : size);
		int index = 0;
		for (int i=0; i<size; i++) {
			String colName = columns[i].getColumnDefinition().getTableModelColumnName();
			if (colName != null) {
				Preferences colNode = columnsNode.node(String.valueOf(index++));
				colNode.put(MODEL_COLUMN_KEY, colName);
				colNode.putInt(COLUMN_WIDTH_KEY, columns[i].getWidth());
				colNode.putInt(COLUMN_ALIGNMENT, columns[i].getAlignment());
			}
		}
		node.putInt(RESIZE_MODE_KEY, getAutoResizeMode());

		TableComparator comp = getComparator();
		if (comp instanceof DefaultTableComparator) {
			Preferences compNode = node.node(COMPARATOR_KEY);
			((DefaultTableComparator)comp).saveState(compNode);
		}

		TableFilter filter = getFilter();
		if (filter instanceof DefaultTableFilter) {
			Preferences filterNode = node.node(FILTER_KEY);
			((DefaultTableFilter)filter).saveState(filterNode);
		}
	}

	/**
	 * Reads what saveState wrote. A missing or non-positive column count leaves the columns as
	 * they are. Otherwise only the stored columns stay visible, in stored order, with their saved
	 * width and alignment.
	 */
	public void loadState(Preferences node) throws BackingStoreException {
		setCellHeightResizingEnabled(node.getBoolean(CELL_HEIGHT_RESIZING_ENABLED_KEY, false));

		Preferences columnsNode = node.node(COLUMN_CONFIGURATION_KEY);
		int columnCount = columnsNode.getInt(COLUMN_COUNT_KEY, -1);
		if (columnCount > 0) {
			ArrayList modelList = new ArrayList();
			int totalColumnCount = columnList.size();
			ExtendedTableColumn[] cols = new ExtendedTableColumn[totalColumnCount];
			columnList.toArray(cols);

			for (int i=0; i<columnCount; i++) {
				String indexName = String.valueOf(i);
				if (columnsNode.nodeExists(indexName)) {
					Preferences colNode = columnsNode.node(indexName);
					String name = colNode.get(MODEL_COLUMN_KEY, null);
					if (name != null) {
						ExtendedTableColumn col = null;
						for (int j=0; j<totalColumnCount; j++) {
							col = cols[j];
							if (col.equals(name)) {
								modelList.add(col);
								int width = colNode.getInt(COLUMN_WIDTH_KEY, -1);
								if (width >= 0) {
									col.setWidth(width);
									col.setPreferredWidth(width);
								}
								int alignment = colNode.getInt(COLUMN_ALIGNMENT, -1);
								if (alignment != -1) {
									col.setAlignment(alignment);
								}
								break;
							}
						}
					}
				}
			}
			setVisibleColumns(modelList, true);
		}
		// Without a stored mode, AUTO_RESIZE_OFF is applied and forced onto the tables.
		setAutoResizeMode(node.getInt(RESIZE_MODE_KEY, AUTO_RESIZE_OFF), true);

		// The sort and the filter are replaced only when a node for them was saved; otherwise the
		// current ones stay.
		if (node.nodeExists(COMPARATOR_KEY)) {
			DefaultTableComparator comp = new DefaultTableComparator();
            comp.loadState(node.node(COMPARATOR_KEY));
			setComparator(comp);
		}
		if (node.nodeExists(FILTER_KEY)) {
			DefaultTableFilter filter = new DefaultTableFilter();
            filter.loadState(node.node(FILTER_KEY));
			setFilter(filter);
		}
	}

	/**
	 * Installs all grid components including the tables and scrollpane
	 */
	private void installComponents() {
		setLayout(new BorderLayout());

		backColor = gridDefinition.getBackground();

		ComponentOrientation orientation = getComponentOrientation();

		scrollPane = new JScrollPane();
		scrollPane.setComponentOrientation(orientation);
		add(scrollPane, BorderLayout.CENTER);

		scrollPane.getViewport().setBackground(backColor);

		mainTable = new GridTable(this, false) {
			public int getRowHeight() {
				return super.getRowHeight();
			}

			public void setRowHeight(int rowHeight) {
				super.setRowHeight(rowHeight);
			}

			// After rows are inserted, the uniform height is applied again to both tables, so the
			// minimum height and the stored per-row heights carry over to the new rows.
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);

				if (e.getType() == TableModelEvent.INSERT) {
					setTableRowHeight(this, computeRowHeight());
					if (fixedTable != null) {
						setTableRowHeight(fixedTable, computeRowHeight());
					}
				}
			}
		};
		mainTable.setName("MainTable");
		mainTable.setComponentOrientation(orientation);
		mainTable.setModel(mappedTableModel);
		// Columns come only from createTableColumnModels. Without this, a model structure change
		// would make JTable rebuild default columns and drop the configured ones.
		mainTable.setAutoCreateColumnsFromModel(false);

		scrollPane.setViewportView(mainTable);
		mainTableHeader = mainTable.getTableHeader();
		mainTableHeader.setComponentOrientation(orientation);
		mainTableHeader.setOpaque(false);

		mainTable.setAutoResizeMode(resizeMode, true);

		if (gridDefinition.getShowsColumnHeaders()) {
			scrollPane.setColumnHeaderView(mainTableHeader);
		}
		mainTable.setAutoscrolls(true);

		mainTable.addMouseListener(this);
		mainTable.getTableHeader().addMouseListener(new HeaderMouseListener());
		mainTable.addMouseMotionListener(this);
		mainTableHeader.addMouseListener(this);
		mainTableHeader.addMouseMotionListener(this);
		JViewport viewport = scrollPane.getViewport();
		viewport.addMouseListener(this);
		viewport.addMouseMotionListener(this);

		// The resizer listens on both tables. isRowResizing consults it to suspend selection and
		// active cell tracking while a row is dragged.
		tableCellResizer = new TableCellResizer(this, mainTable.computeRowHeight());
		mainTable.getSelectionModel().addListSelectionListener(this);
		mainTable.addMouseListener(tableCellResizer);
		mainTable.addMouseMotionListener(tableCellResizer);

		scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));

		Border border = UIManager.getBorder("TableHeader.cellBorder");
		JPanel corner = new JPanel();
		corner.setBorder(border);
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);
		corner = new JPanel();
		corner.setBorder(border);
		scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, corner);

		////////////////////////////
		// add the fixed JTable //
		////////////////////////////
		int fixedColumns = gridDefinition.getFixedColumnCount();
		boolean rowHeaders = gridDefinition.getShowsRowHeaders();

		if (rowHeaders || fixedColumns > 0) {
			fixedTable = new GridTable(this, true);
			fixedTable.setName("FixedTable");

			fixedTable.setComponentOrientation(orientation);
			fixedTable.setAutoCreateColumnsFromModel(false);
			// The fixed table sits in the row header viewport. It scrolls vertically with the main
			// table but stays in place horizontally.
			scrollPane.setRowHeaderView(fixedTable);

			fixedTableHeader = fixedTable.getTableHeader();
			fixedTableHeader.setComponentOrientation(orientation);
			fixedTableHeader.setReorderingAllowed(false);
			scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTableHeader);

			corner = new JPanel();
			corner.setBorder(border);
			scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, corner);

			// Both tables share one row selection model, so selecting a row in either table
			// highlights it across the grid.
			fixedTable.setSelectionModel(mainTable.getSelectionModel());
			fixedTable.setModel(mappedTableModel);
			fixedTable.addMouseListener(this);
			fixedTable.addMouseListener(tableCellResizer);
			fixedTable.addMouseMotionListener(this);
			fixedTable.addMouseMotionListener(tableCellResizer);
			fixedTableHeader.addMouseListener(this);
			fixedTableHeader.addMouseMotionListener(this);
		}

		Font font = getFont();
		mainTable.setFont(font);
		mainTableHeader.setFont(font);
		if (fixedTable != null) {
			fixedTable.setFont(font);
			fixedTableHeader.setFont(font);
		}

		if (mappedTableModel.getModel() instanceof GridModel) {
			// Each table gets its own UI instance, because a table UI installs onto a single
			// component.
			LineControllingTableUI ui =
				new LineControllingTableUI(
					(GridModel) mappedTableModel.getModel());
			mainTable.setUI(ui);
			if (fixedTable != null) {
				ui = new LineControllingTableUI((GridModel) mappedTableModel.getModel());
				fixedTable.setUI(ui);
			}
		}

		// Pushes the definition's background to the scroll pane, the viewports and the tables now
		// that they exist.
		setBackground(backColor);
	}

	/**
	 * Creates the table column model
	 */
	private void createTableColumnModels() {
		int fixedColumns = gridDefinition.getFixedColumnCount();
		boolean rowHeaders = gridDefinition.getShowsRowHeaders();

		ColumnDefinition[] colDefs = gridDefinition.getColumnDefinitions();

		////////////////////////////
		// add the fixed columns //
		////////////////////////////
		if (fixedColumns > 0 || rowHeaders) {
			TableColumnModel fixedColumnModel = new DefaultTableColumnModel();
			if (rowHeaders) {
				// The row header column leads the fixed model and cannot be resized.
				ExtendedTableColumn headerCol = getTableColumn(rowHeaderColDef, true);
				headerCol.setResizable(false);
				fixedColumnModel.addColumn(headerCol);
			}

			// The first fixedColumns definitions form the fixed table, so fixedColumns must not
			// exceed the number of definitions.
			for (int i=0; i<fixedColumns; i++) {
				ColumnDefinition colDef = colDefs[i];
				ExtendedTableColumn fixedCol = getTableColumn(colDef, true);
				// Columns that are not initially visible are still built and registered in
				// columnList; they are just not added to a model.
				if (fixedCol != null && (colDef.isInitiallyVisible() || colDef.isAlwaysVisible())) {
					fixedColumnModel.addColumn(fixedCol);
				}
			}

			fixedTable.setColumnModel(fixedColumnModel);
			fixedColumnModel.getSelectionModel().addListSelectionListener(this);
		}

		////////////////////////////
		// add the variable columns //
		////////////////////////////
		hasSelectableColumns = false;
		TableColumnModel mainColumnModel = new DefaultTableColumnModel();
		for (int i=fixedColumns; i<colDefs.length; i++) {
			ColumnDefinition colDef = colDefs[i];
			ExtendedTableColumn col = getTableColumn(colDef, false);
			if (col != null && (colDef.isInitiallyVisible() || colDef.isAlwaysVisible())) {
				mainColumnModel.addColumn(col);
			}
			// Any column that may be hidden enables the column selection entry in the header
			// popup.
			if (!colDef.isAlwaysVisible()) {
				hasSelectableColumns = true;
			}
		}

		mainTable.setColumnModel(mainColumnModel);
		mainColumnModel.getSelectionModel().addListSelectionListener(this);

		// Columns added to a mutable definition later are appended to the main table by
		// ColumnListener.
		if (gridDefinition instanceof MutableGridDefinition) {
			MutableGridDefinition mutableGridDef = (MutableGridDefinition) gridDefinition;
			mutableGridDef.addColumnListener(new ColumnListener());
		}
	}

	/**
	 * Returns the table column object to be used by a column
	 * 
	 * @param colDef column definition
	 * @param fixed is the column fixed
	 * @return table column
	 */
	private ExtendedTableColumn getTableColumn(ColumnDefinition colDef, boolean fixed) {
		// Builds and registers a column for a definition. Returns null when the definition names a
		// model column the model lacks, and such columns are left out of the grid.
		ExtendedTableColumn column = new ExtendedTableColumn(colDef, gridDefinition, fixed);

		String modelColumnName = colDef.getTableModelColumnName();

		int index = -1;
		if (modelColumnName != null) {
			index = TableUtilities.getColumnIndex(tableModel, modelColumnName);
			if (index == -1) {
				return null;
			}
		}
		column.setModelIndex(index);

		Class columnClass = tableModel.getColumnClass(index);

		column.setIdentifier(modelColumnName);
		int preferredWidth = colDef.getPreferredWidth();
		// A preferred width of 0 in the definition means the default of 100. Any other value is
		// recalculated by the column from the current font.
		if (preferredWidth == 0) {
			preferredWidth = 100;
		} else {
			preferredWidth = column.calculatePreferredWidth(getFont());
		}
		column.setPreferredWidth(preferredWidth);

		int minWidth = column.getMinWidth();
		if (minWidth > preferredWidth) {
			column.setMinWidth(preferredWidth);
			column.setPreferredWidth(preferredWidth);
		}

		int maxWidth = column.getMaxWidth();
		if (maxWidth < preferredWidth) {
			maxWidth = preferredWidth;
		}
		column.setWidth(column.getPreferredWidth());

		TableCellRenderer renderer = null;

		String customRenderer = colDef.getCustomRenderer();
		if (customRenderer != null) {
			renderer = getSharedCustomRenderer(customRenderer);
		} else {
			renderer = getRenderer(columnClass, colDef.getFormattingString());
		}
		column.setCellRenderer(renderer);


		String customEditor = colDef.getCustomEditor();
		if (customEditor != null) {
			column.setCellEditor(getSharedCustomEditor(customEditor));
		}

		// always use custom header renderer
		column.setHeaderRenderer(HeaderCellRenderer.getInstance());

		// A column's own color rule takes precedence over the grid-wide rule.
		String colorRuleName = colDef.getColorRule();
		if (colorRuleName != null) {
			column.setColorRule(getSharedColorRule(colorRuleName));
		} else if (globalColorRule != null) {
			column.setColorRule(globalColorRule);
		}

		// Every column built is registered, visible or not, so later calls can show it and
		// setColorRule can reach it.
		columnList.add(column);
		return column;
	}

	/**
	 * Invoke to change the color rule currently in use by the grid
	 * 
	 * @param colorRule color rule
	 */
	public void setColorRule(ColorRule colorRule) {
		// Only columns still using the previous global rule (the same instance) switch to the new
		// one. Columns with their own rule keep it.
		ColorRule oldColorRule = globalColorRule;

		globalColorRule = colorRule;

		Iterator iter = columnList.iterator();

		while (iter.hasNext()) {
			ExtendedTableColumn column = (ExtendedTableColumn) iter.next();

			if (column.getColorRule() == oldColorRule) {
				column.setColorRule(colorRule);
			}
		}
	}

	protected List<ExtendedTableColumn> getColumns() {
		return (List<ExtendedTableColumn>) columnList.clone();
	}

	protected List<ExtendedTableColumn> getVisibleColumns() {
		ArrayList<ExtendedTableColumn> list = new ArrayList<ExtendedTableColumn>();
		TableColumnModel model;
		if (fixedTable != null) {
			model = fixedTable.getColumnModel();
			for (int i=0; i<model.getColumnCount(); i++) {
				list.add((ExtendedTableColumn)model.getColumn(i));
			}
		}
		model = mainTable.getColumnModel();
		for (int i=0; i<model.getColumnCount(); i++) {
			list.add((ExtendedTableColumn)model.getColumn(i));
		}
		return list;
	}

	public ArrayList<TableColumn> getScrollableColumns() {
		ArrayList<TableColumn> list = new ArrayList<TableColumn>();

		TableColumnModel model = mainTable.getColumnModel();
		for (int i=0; i<model.getColumnCount(); i++) {
			list.add(model.getColumn(i));
		}

		return list;
	}

	public void setScrollableColumns(ArrayList list) {
		TableColumnModel model = mainTable.getColumnModel();
		int count = model.getColumnCount();
		for (int i=0; i<count; i++) {
			TableColumn column = model.getColumn(0);
			// The current width becomes the preferred width, so a column keeps its size when it is
			// added back.
			column.setPreferredWidth(column.getWidth());
			model.removeColumn(column);
		}

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			ExtendedTableColumn col = (ExtendedTableColumn) iter.next();

			if (!columnList.contains(col)) {
				throw new IllegalArgumentException("Must supply a column already in the grid");
			}
			model.addColumn(col);
		}

		// switch to fit mode unless the columns are auto resized
		if (resizeMode == JTable.AUTO_RESIZE_ALL_COLUMNS ||
				resizeMode == JTable.AUTO_RESIZE_LAST_COLUMN) {
			// do nothing all is good
		} else {
			// FIT is used unless JTable already auto-sizes the columns. The widths are then
			// refitted to their content without minimizing.
			setAutoResizeMode(AUTO_RESIZE_FIT, false);
		}
		resizeToFitContent(false);
	}

	/**
	 * Replaces the visible columns with those in list, in list order. When includesFixed is true,
	 * the leading entries refill the fixed table up to its previous column count and the rest go
	 * to the main table; otherwise all go to the main table. Every entry must already be in
	 * columnList.
	 */
	protected void setVisibleColumns(List list, boolean includesFixed) {
		TableColumnModel model = mainTable.getColumnModel();
		int count = model.getColumnCount();
		for (int i=0; i<count; i++) {
			model.removeColumn(model.getColumn(0));
		}

		boolean showsRowHeader = gridDefinition.getShowsRowHeaders();

		int fixedCount = 0;
		if (fixedTable != null && includesFixed) {
			model = fixedTable.getColumnModel();
			fixedCount = model.getColumnCount();

			int startIndex = showsRowHeader ? 1 : 0;
			for (int i = startIndex; i < fixedCount; i++) {
				// The row header column is kept. Removing at startIndex each time works because
				// the later columns shift down.
				model.removeColumn(model.getColumn(startIndex));
			}
		}

		Iterator iter = list.iterator();
		// index starts at 1 with a row header so that it lines up with fixedCount, which includes
		// the header column. Example: a header plus 2 fixed columns gives fixedCount 3, so list
		// entries 0 and 1 go to the fixed table and entry 2 onwards goes to the main table.
		int index = includesFixed && showsRowHeader ? 1 : 0;

		while (iter.hasNext()) {
			if (index++ >= fixedCount) {
				model = mainTable.getColumnModel();
			}
			ExtendedTableColumn col = (ExtendedTableColumn) iter.next();

			if (!columnList.contains(col)) {
				throw new IllegalArgumentException("Must supply a column already in the grid");
			}
			model.addColumn(col);
		}
	}

	/**
	 * Returns the classMap entry for the name, or else a new instance made through the no-argument
	 * constructor. A load failure is logged and yields null, so the column falls back to the
	 * table's default renderer.
	 */
	private TableCellRenderer getSharedCustomRenderer(String rendererName) {
		TableCellRenderer renderer = (TableCellRenderer)classMap.get(rendererName);

		if (renderer == null) {
			try {
				Class clazz = Class.forName(rendererName);
				renderer = (TableCellRenderer)clazz.newInstance();
			} catch (Throwable t) {
				logger.error("Error when loading renderer <" + rendererName + ">", t);
			}
		}
		return renderer;
	}

	/**
	 * Same lookup for editors. A failure is logged and yields null, which leaves the table's
	 * default editor in place.
	 */
	private TableCellEditor getSharedCustomEditor(String editorName) {
		TableCellEditor editor = (TableCellEditor)editorMap.get(editorName);

		if (editor == null) {
			try {
				Class clazz = Class.forName(editorName);
				editor = (TableCellEditor)clazz.newInstance();
			} catch (Throwable t) {
				logger.error("Error when loading editor <" + editorName + ">", t);
			}
		}
		return editor;
	}

	/**
	 * Renderers without a format are shared per column class. Integer types with a format get a
	 * new renderer per column. Float, Double and Date renderers are cached by format, and a null
	 * format is a valid key.
	 */
	private TableCellRenderer getRenderer(Class clazz, String format) {
		TableCellRenderer renderer = null;
		if (format == null) {
			renderer = (TableCellRenderer)classMap.get(clazz);
			if (renderer != null) {
				return renderer;
			}
		}
		boolean canShare = format == null;

		if (clazz == Integer.class ||
				clazz == Short.class || clazz == Long.class || clazz == Byte.class) {
			if (format == null) {
				renderer = new DecimalRenderer(DecimalFormat.INTEGER_FIELD);
			} else {
				renderer = new DecimalRenderer(format);
			}

		} else if (clazz == Float.class || clazz == Double.class) {
			renderer = (DecimalRenderer)numberMap.get(format);
			if (renderer == null) {
				renderer = new DecimalRenderer(format);
				numberMap.put(format, renderer);
			}
			return renderer;

		} else if (clazz == Date.class) {
			renderer = (TableCellRenderer)dateRendererMap.get(format);
			if (renderer == null) {
				renderer = new DateRenderer(format);
				dateRendererMap.put(format, renderer);
			}
			return renderer;

		} else if (clazz == Boolean.class) {
			// Boolean columns get no renderer, which leaves JTable to use its default renderer for
			// the column class.
			return null;

		} else {
			// fallback to a simple class type
			clazz = Object.class;
			// Every other class shares one renderer registered under Object.class, and any format
			// string is ignored.
			renderer = (TableCellRenderer)classMap.get(clazz);
			if (renderer != null) {
				return renderer;
			}
			renderer = new ExtendedCellRenderer();
			canShare = true;
		}

		if (canShare) {
			classMap.put(clazz, renderer);
		}
		return renderer;
	}

	/**
	 * Looks the name up in classMap, or else instantiates the named class. Failures are logged and
	 * return null.
	 */
	private ColorRule getSharedColorRule(String colorRuleName) {
		ColorRule colorRule = (ColorRule) classMap.get(colorRuleName);
		if (colorRule == null) {
			try {
				Class clazz = Class.forName(colorRuleName);
				colorRule = (ColorRule) clazz.newInstance();

			} catch (Throwable t) {
				logger.error("Error when loading color rule <" + colorRuleName + ">", t);
			}
		}
		return colorRule;
	}

	/**
	 * Moves focus into the first main table column on the given view row; a row of -1 does
	 * nothing.
	 */
	void moveFocusRight(int row) {
		if (row != -1) {
			moveFocus(mainTable, row, 0);
		}
	}

	/**
	 * Moves focus into the last fixed table column on the given view row.
	 */
	void moveFocusLeft(int row) {
		if (row != -1 && fixedTable != null) {
			moveFocus(fixedTable, row, fixedTable.getColumnModel().getColumnCount()-1);
		}
	}

	private void moveFocus(JTable tbl, int row, int column) {
		// Any editor in the other table is cancelled before focus moves, so no edit stays open in
		// the table losing focus.
		JTable otherTable = tbl == mainTable ? fixedTable : mainTable;
		if (otherTable != null) {
			CellEditor editor = otherTable.getCellEditor();
			if (editor != null) {
				editor.cancelCellEditing();
			}
		}
		if (!tbl.hasFocus()) {
			tbl.grabFocus();
		}
		tbl.getSelectionModel().setSelectionInterval(row, row);
		tbl.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
	}

	/**
	 * Fires the row selection changed event to the list of listeners
	 */
	private void fireGridRowSelectionChanged() {
		// Listeners are called last registered first. A NullPointerException from one listener is
		// logged, and the remaining listeners are still notified. The same event object is reused
		// for every notification.
		Object[] listeners = listenerList.getListenerList();
		// Reverse
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == GridListener.class) {
				try {
					((GridListener) listeners[i + 1]).gridRowSelectionChanged(rowChangedEvent);
				} catch (NullPointerException npe) {
					logger.warn("A null pointer has been thrown. Should stop the system - logging", npe);
				}
			}
		}
	}

	/**
	 * Fires the focus cell changed event to the list of listeners
	 * 
	 * @param event the event instigating the change
	 * @param row view row number
	 * @param column view column number
	 */
	private void fireGridFocusCellChanged(EventObject event, int row, int column) {
		GridEvent evt = null;

		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == GridListener.class) {
				// The event is built only when a listener exists. It converts the view row and
				// grid column to model indexes, and -1 stays -1. Type 1 marks a focus change.
				if (evt == null) {
					int modelRow = -1;
					int modelColumn = -1;
					if (row != -1) {
						modelRow = mappedTableModel.mappedRowToRealRow(row);
						modelColumn = getColumnModelIndex(column);
					}

					evt = new GridEvent(this, event, 1, row, column, modelRow, modelColumn, -1, -1);
				}
				((GridListener) listeners[i + 1]).gridFocusCellChanged(evt);
			}
		}
	}

	/**
	 * Fires active cell changed event. This occurs on mouse activity 
	 * 
	 * @param event the event instigating the activity
	 * @param row view row number
	 * @param column view column number (or column model offset)
	 */
	private void fireGridActiveCellChanged(EventObject event, int row, int column) {
		GridEvent evt = null;

		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == GridListener.class) {
				if (evt == null) {
					int modelRow = -1;
					int modelColumn = -1;
					if (row != -1) {
						modelRow = mappedTableModel.mappedRowToRealRow(row);
						modelColumn = getColumnModelIndex(column);
					}

					// Type 4 marks an active cell change.
					evt = new GridEvent(this, event, 4, row, column, modelRow, modelColumn, -1, -1);
				}
				((GridListener) listeners[i + 1]).gridActiveCellChanged(evt);
			}
		}
	}

	private void fireGridCellClicked(MouseEvent event, int row, int col, int x, int y) {
		boolean leftClick = event.getButton() == MouseEvent.BUTTON1;
		boolean rightClick = event.getButton() == MouseEvent.BUTTON3;

		if (leftClick || rightClick) {
			int modelRow = -1;
			int modelColumn = -1;
			if (row != -1) {
				modelRow = mappedTableModel.mappedRowToRealRow(row);
				modelColumn = getColumnModelIndex(col);
			}

			int count = event.getClickCount();
			int gridEventType = 0;

			// event types: 2/5 single click, 3/6 double click (left/right)
			if (count == 1) {
				gridEventType = leftClick ? 2 : 5;
			} else if (count == 2) {
				gridEventType = leftClick ? 3 : 6;
			}

			// Clicks beyond a double click fire nothing.
			if (count == 1 || count == 2) {
				GridEvent gridEvent =
					new GridEvent(this, event, gridEventType, row, col, modelRow, modelColumn, x, y);
				Object[] listeners = listenerList.getListenerList();
				for (int i = listeners.length - 2; i >= 0; i -= 2) {
					if (listeners[i] == GridListener.class) {
						if (count == 1) {
							((GridListener) listeners[i + 1]).gridCellClicked(gridEvent);
						} else {
							((GridListener) listeners[i + 1]).gridCellDoubleClicked(gridEvent);
						}
					}
				}
			}
		}
	}

	protected int getColumnModelIndex(int column) {
		int modelColumn = -1;

		if (isColumnValid(column)) {
			TableColumn tableColumn = getTableColumn(column);
			modelColumn = tableColumn == null ? -1 : tableColumn.getModelIndex();
		}		
		return modelColumn;
	}

	private boolean isColumnValid(int column) {
		boolean isColumnValid = true;
		int fixedColumns = gridDefinition.getFixedColumnCount();
		if (column >= fixedColumns) {
			if (column-fixedColumns >= mainTable.getColumnModel().getColumnCount()) {
				isColumnValid = false;
			}
		} else {
			if (gridDefinition.getShowsRowHeaders())
				column++;

			if (fixedTable != null) {
				if (column >= fixedTable.getColumnModel().getColumnCount()) {
					isColumnValid = false;
				}
			}
		}
		return isColumnValid;
	}

	/**
	 * Converts the view (component) coordinate to the grid coordinate (row number/view column number)
	 * 
	 * @param location component coordinate
	 * @param tbl table
	 * @param leftMouseClick a flag to indicate this click event is from the left mouse button
	 * @return the point with x the column number and y the row number
	 */
	private Point convertLocation(Point location, JTable tbl, boolean leftMouseClick) {
		// Returns x as the grid column and y as the row, or -1, -1 when the point is outside any
		// cell. The row passes through getSelectedRow first, so subclasses can redirect it.
		int row = tbl.rowAtPoint(location);
		row = getSelectedRow(leftMouseClick, row);
		int column = tbl.columnAtPoint(location);

		// default point location incase of the cell going out of range
		Point pt = new Point(-1, -1);

		if (row != -1 && column != -1) {

			int fixedColumns = gridDefinition.getFixedColumnCount();
			int convertedColumn;
			if (tbl == mainTable) {
				convertedColumn = column + fixedColumns;
			} else {
				if (gridDefinition.getShowsRowHeaders())
					column--;

				convertedColumn = column;
			}

			pt.x = convertedColumn;
			pt.y = row;
		}

		return pt;
	}

	/**
	 * Returns the row for the selection. This default implementation simply
	 * returns the row; subclasses may override it.
	 * 
	 * @param leftMouseClick true if the selection was made with the left mouse button
	 * @param row the row of the mouse event
	 * @return the row of the action - may differ from the row parameter
	 */
	protected int getSelectedRow(boolean leftMouseClick, int row) {
		return row;
	}

	protected void displayPopupMenu(MouseEvent e, JPopupMenu popupMenu) {
		Component src = (Component)e.getComponent();
		if (src instanceof GridTable) {
			popupMenu.show(src, e.getX(), e.getY());
		}
	}

	/**
	 * Displays the header popup menu
	 * 
	 * @param evt event that triggered the call
	 */
	protected void displayHeaderPopupMenu(MouseEvent evt) {
		// The popup target fields are reset and then set from the clicked header or table; the
		// column actions read them when chosen. A new menu is built for each popup.
		Component src = (Component)evt.getComponent();

		//Init the popup vars to null values before popup is displayed
		popupColumnIndex = -1;
		popupTableColumn = null;
		popupTable = null;

		if (src instanceof JTableHeader) {
			JTableHeader header = (JTableHeader) src;
			popupColumnIndex = header.columnAtPoint(evt.getPoint());
			if (popupColumnIndex != -1) {
				popupTableColumn = header.getColumnModel().getColumn(popupColumnIndex);
			}
			popupTable = (GridTable) header.getTable();

		} else if (src instanceof GridTable) {
			popupTable = (GridTable) src;

			popupColumnIndex = popupTable.columnAtPoint(evt.getPoint());
			if (popupColumnIndex != -1) {
				popupTableColumn = popupTable.getColumnModel().getColumn(popupColumnIndex);
			}
		}

		popupMenu = new JPopupMenu();
		allFitAction.addTo(popupMenu);
		oneFitAction.addTo(popupMenu);
		fitGridAction.addTo(popupMenu);
		alwaysFitGridAction.addTo(popupMenu);
		if (hasSelectableColumns) {
			popupMenu.addSeparator();
			columnSelectAction.addTo(popupMenu);
		}

		// no column specific entries when the popup is not over a column
		ExtendedTableColumn etc = (popupTable == null || popupColumnIndex == -1) ? null
				: (ExtendedTableColumn) popupTable.getColumnModel().getColumn(popupColumnIndex);
		if (etc != null && etc.getColumnDefinition().isAlignable()) {

			JMenu alignMenu = new JMenu(resourceBundle.getString("AlignAction"));
			popupMenu.add(alignMenu);

			ButtonGroup bg = new ButtonGroup();
			JCheckBoxMenuItem  leftAlignCheckBox = new JCheckBoxMenuItem(alignLeftAction);
			bg.add(leftAlignCheckBox);
			leftAlignCheckBox.setSelected((alignLeftAction.alignment == etc.getAlignment()) ? true : false);

			JCheckBoxMenuItem rightAlignCheckBox = new JCheckBoxMenuItem(alignRightAction);
			bg.add(rightAlignCheckBox);
			rightAlignCheckBox.setSelected((alignRightAction.alignment == etc.getAlignment()) ? true : false);

			JCheckBoxMenuItem alignCenterCheckBox = new JCheckBoxMenuItem(alignCenterAction);
			bg.add(alignCenterCheckBox);
			alignCenterCheckBox.setSelected((alignCenterAction.alignment == etc.getAlignment()) ? true : false);

			alignMenu.add(leftAlignCheckBox);
			alignMenu.add(rightAlignCheckBox);
			alignMenu.add(alignCenterCheckBox);

		}

		boolean filtering = etc != null && etc.getColumnDefinition().isFilterable();

		if (filtering) {
			ColActionFilterFactory caff = etc.getColumnDefinition().getColActionFilterFactory();
			if (caff.getFilterDisplay() == ColActionFilterFactory.FilterDisplay.MENU_FILTER_SELECTION) {
				displayFilterOtionsMenu(etc);
			} else {
				displayFilterOtionsPopup(etc);
			}
		}

		addAdditionalActions(popupMenu);

		// Fitting one column to its content is offered only over a column. Like fitting all
		// columns, it is disabled in AUTO_RESIZE_ALL_COLUMNS mode. Setting an action's enabled
		// state also updates the menu items built from it.
		boolean allowColumnResize = resizeMode != Grid.AUTO_RESIZE_ALL_COLUMNS;
		oneFitAction.setEnabled(popupColumnIndex != -1 && allowColumnResize);
		allFitAction.setEnabled(allowColumnResize);

		popupMenu.show(src, evt.getX(), evt.getY());
	}

	protected void addAdditionalActions(Container container) {
	}

	private void displayFilterOtionsPopup(final ExtendedTableColumn etc) {
		final String filterName = resourceBundle.getString("Filter") + "...";
		// Menu items are cached per column, so their enabled state carries over from one popup to
		// the next.
		JMenuItem filterMenuItem = filterMap.get(etc);
		if (filterMenuItem == null) {
			filterMenuItem = new JMenuItem(filterName);
			final JMenuItem finalMenuItem = filterMenuItem;
			filterMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ColActionFilterFactory caff = etc.getColumnDefinition().getColActionFilterFactory();
					caff.displayFilterOptionsDialog(Grid.this, finalMenuItem);
					// The item stays disabled while the filter dialog is open.
					// isFilterPopUpShowing treats any disabled item as an open dialog, and
					// updateFilterMenuItem enables it again once the dialog is no longer visible.
					finalMenuItem.setEnabled(false);
					Grid.this.filterPopupEvent();
				}
			});
			filterMap.put(etc, filterMenuItem);
		}
		updateFilterMenuItem(filterMenuItem, etc);
		popupMenu.add(filterMenuItem);
	}

	private void updateFilterMenuItem(JMenuItem filterMenuItem, ExtendedTableColumn etc) {
		ColActionFilterFactory caff = etc.getColumnDefinition().getColActionFilterFactory();
		filterMenuItem.setEnabled(!caff.isDialogVisible());
	}

	private void displayFilterOtionsMenu(ExtendedTableColumn etc) {
		if (etc.getColumnDefinition().isFilterable()) {
			ColActionFilterFactory caff = etc.getColumnDefinition().getColActionFilterFactory();

			BasicAction[] actions  = caff.getColActions(getModel());

			if (actions.length > 0) {

				JMenu filterMenu = new JMenu(resourceBundle.getString("Filter"));
				filterMenu.putClientProperty("ButtonMarginProperty", new Insets (20, 10, 20, 10));
				popupMenu.add(filterMenu);
				FontMetrics fm = filterMenu.getFontMetrics(filterMenu.getFont());
				// Items per menu level: two thirds of the screen height divided by an item height
				// estimated from the font height and the menu insets. Example: a 1080 pixel screen
				// and a 24 pixel item give 720 / 24 = 30.
				int maxElements = Toolkit.getDefaultToolkit().getScreenSize().height * 2 / 3 /
				(fm.getHeight() + filterMenu.getInsets().top + filterMenu.getInsets().top);

				JMenu currentFilter = filterMenu;
				
				BasicAction ba = caff.getClearFilterAction(getModel());
				AbstractButton topButton = ba.addTo(filterMenu);

				filterMenu.addSeparator();

				AbstractButton button;
				for (int i=0; i<actions.length; i++) {
					button = actions[i].addTo(currentFilter);
					String text = button.getText();
					if (text == null || text.length() == 0) {
						// Buttons with empty text take the preferred size of the clear filter
						// button.
						button.setPreferredSize(topButton.getPreferredSize());
					}

					// Once an action at a nonzero multiple of maxElements has been added, a nested
					// More menu is started and all later actions go into it.
					if (i > 0 & i % maxElements == 0) {
						JMenu moreFilter = new JMenu(resourceBundle.getString("More"));
						currentFilter.add(moreFilter);
						currentFilter = moreFilter;
					}
				}
				
				ba.setEnabled(actions.length > 0);
			} else {

				BasicAction clearFilterAction = caff.getClearFilterAction(getModel());
				clearFilterAction.addTo(popupMenu);
			}
		}
	}

	public void setDragEnabled(boolean b) {
		mainTable.setDragEnabled(b);
	}

	public DragGestureRecognizer getDragGestureRecogniser(DragSource dragSource,
			int mods, DragGestureListener dragStarter) {
		return dragSource.createDefaultDragGestureRecognizer(mainTable, mods, dragStarter);
	}

	public void valueChanged(ListSelectionEvent evt) {
		ListSelectionModel srcModel = (ListSelectionModel)evt.getSource();
		ListSelectionModel rowModel = mainTable.getSelectionModel();
		ListSelectionModel mainColumnModel = mainTableHeader.getColumnModel().getSelectionModel();

		ListSelectionModel fixedColumnModel = fixedTableHeader == null ?
				null : fixedTableHeader.getColumnModel().getSelectionModel();

				// While a row is being resized by dragging, the selection is pinned to the row
				// under resize in both the changed model and the row model. The focus update
				// further down is skipped, so the drag does not move the focused cell.
				if (isRowResizing()) {
					int resizinCellRow = tableCellResizer.getResizingRow();
					srcModel.setSelectionInterval(resizinCellRow, resizinCellRow);
					rowModel.setSelectionInterval(resizinCellRow, resizinCellRow);
				}

				// is this a row selection change
				if (srcModel == rowModel) {
					// notify listeners
					fireGridRowSelectionChanged();
				} else if (fixedTableHeader != null && isCellSelectionEnabled()) {
					// ensure that only one of the column models has a selection (if cell selection)
					if (clearingSelection)
						return;

					ListSelectionModel targetColumnModel;
					targetColumnModel = srcModel == mainColumnModel ? fixedColumnModel : mainColumnModel;

					if (!targetColumnModel.isSelectionEmpty()) {
						// clearSelection on the other column model calls back into this listener.
						// The flag makes that nested call return early, skipping the focus update
						// as well, instead of clearing the model that just changed. In cell
						// selection mode this leaves only one table with a selected column.
						clearingSelection = true;
						targetColumnModel.clearSelection();
						targetColumnModel.setAnchorSelectionIndex(-1);
						clearingSelection = false;
					}
				}

				// notify the active cell has changed
				if (isRowResizing())
					return;

				boolean displayingRowHeader = gridDefinition.getShowsRowHeaders();
				int fixedColumnCount = gridDefinition.getFixedColumnCount();

				int anchorRow = rowModel.getAnchorSelectionIndex();
				// The anchor is a view row. An anchor at or beyond the visible row count is
				// treated as no row.
				if (anchorRow >= mappedTableModel.getRowCount()) {
					anchorRow = -1;
				}

				boolean inMainTable = true;

				int anchorColumn = mainColumnModel.getAnchorSelectionIndex();
				int minSelectionColumn = mainColumnModel.getMinSelectionIndex();
				boolean selectionEmpty = mainColumnModel.isSelectionEmpty();

				// if the main table anchor column is invalid and a fixed column model exists
				if ((anchorColumn == -1 || minSelectionColumn == -1 || selectionEmpty) && fixedColumnModel != null) {
					// Fall back to the fixed table when the main table has no usable column
					// selection. Column 0 of the fixed table is the row header when row headers
					// are shown, and it counts as no column.
					anchorColumn = fixedColumnModel.getAnchorSelectionIndex();
					minSelectionColumn = fixedColumnModel.getMinSelectionIndex();
					selectionEmpty = fixedColumnModel.isSelectionEmpty();

					if (selectionEmpty || (displayingRowHeader && anchorColumn == 0)) {
						anchorColumn = -1;
					}

					inMainTable = false;
				}

				// Convert a table-local column to a grid column. Fixed table columns drop the row
				// header slot, and main table columns are offset by the fixed column count.
				// Example: with 2 fixed columns, main table column 1 becomes grid column 3.
				if (anchorColumn != -1 && minSelectionColumn != -1) {
					if ((!inMainTable) && displayingRowHeader) {
						anchorColumn--;
					} else if (inMainTable) {
						anchorColumn += fixedColumnCount;
					}
				}

				// if the row or the column value is invalid then set them both to -1
				if (anchorRow == -1 || anchorColumn == -1) {
					anchorRow = -1;
					anchorColumn = -1;
				}

				JTable tbl = inMainTable ? mainTable : fixedTable;
				boolean autoEdit = gridDefinition.isAutoEditing();
				// if the focused row has changed
				if (anchorRow != focusedCellRow || anchorColumn != focusedCellColumn) {
					focusedCellRow = anchorRow;
					focusedCellColumn = anchorColumn;

					// notify active cell has changed
					fireGridFocusCellChanged(evt, focusedCellRow, focusedCellColumn);

					// With auto editing, a focus change cancels any edit in the table holding the
					// anchor column, and the pending value is discarded.
					if (autoEdit) {
						// stop editing
						TableCellEditor editor = tbl.getCellEditor();
						if (editor != null) {
							editor.cancelCellEditing();
						}
					}
				}
	}

	public void mousePressed(MouseEvent evt) {
		// Remembered at press time, so the release that ends a column resize is not taken as a
		// sort click.
		isColumnResizing = (getResizingColumn() != null);
	}

	public void mouseReleased(MouseEvent evt) {

		// A release that ends a header drag does not sort. Ctrl-click extends the current sort
		// instead of replacing it.
		if (!columnDrag) {
			Component src = (Component)evt.getComponent();

			if (((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && src instanceof JTableHeader) {
				if (gridDefinition.getUserCanSort()) {
					JTableHeader header = (JTableHeader)src;
					int column = header.columnAtPoint(evt.getPoint());
					if (column != -1) {
						TableColumn col = header.getColumnModel().getColumn(column);
						int modelIndex = col.getModelIndex();
						if (modelIndex != -1 && !isColumnResizing) {
							setColumnSort(modelIndex, evt.isControlDown());
						}
					}
				}
			}
		}
		// Reset on every release, so the next click is judged afresh.
		columnDrag = false;
	}

	/**
	 * Inquire if the column is being resized
	 * 
	 * @return true if a column is being resized
	 */
	protected boolean isColumnBeingResized() {
		return isColumnResizing;
	}

	/**
	 * Inquire if the column is being dragged
	 * 
	 * @return true if a column is being dragged
	 */
	protected boolean isColumnBeingDragged() {
		return columnDrag;
	}

	/**
	 * Indicate a column was dragged and can now be reset. This method
	 * is here to allow third parties to use dragging.
	 */
	protected void columnDragFinished() {
		columnDrag = false;
	}

	/**
	 * Returns the column being resized (if any)
	 * 
	 * @return column or null if no resizing column
	 */
	private TableColumn getResizingColumn() {
		TableColumn result = null;
		if (fixedTableHeader != null)	{
			result = fixedTableHeader.getResizingColumn();
		}
		if (result == null && mainTableHeader != null) {
			result = mainTableHeader.getResizingColumn();
		}
		return result;
	}

	public void mouseClicked(MouseEvent evt) {
		if (isRowResizing()) {
			return;
		}

		Component src = (Component)evt.getComponent();
		JTable table = null;

		if (src == mainTable || src == fixedTable) {
			setActiveCell(evt);
		}

		if (src == mainTable) {
			table = mainTable;

		} else if (src == fixedTable) {
			table = fixedTable;
		}

		if (table != null) {
			boolean leftClick = evt.getButton() == MouseEvent.BUTTON1;
			boolean rightClick = evt.getButton() == MouseEvent.BUTTON3;
			if (leftClick || rightClick) {
				Point eventPoint = evt.getPoint();
				Point pt = convertLocation(eventPoint, table, leftClick);
				int row = pt.y;
				int column = pt.x;

				// if the row and column are both -1 then do nothing
				if (row != -1 && column != -1) {
					Rectangle cellRect = table.getCellRect(row, table.columnAtPoint(eventPoint), false);
					// relX and relY give the click position relative to the top-left corner of the
					// cell.
					int relX = eventPoint.x - cellRect.x;
					int relY = eventPoint.y - cellRect.y;
					fireGridCellClicked(evt, row, column, relX, relY);
				}
			}
		}
		if (evt.isPopupTrigger()) {
			displayHeaderPopupMenu(evt);
		}
	}

	/** Empty implementation */
	public void mouseEntered(MouseEvent evt) {}

	/** Empty implementation */
	public void mouseExited(MouseEvent evt) {}

	public void mouseDragged(MouseEvent evt) {
		if (isRowResizing()) {
			return;
		}
		Component src = (Component)evt.getComponent();
		if (src == mainTableHeader && mainTableHeader.getDraggedColumn() != null) {
			Point pt = evt.getPoint();
			Rectangle rect = mainTableHeader.getVisibleRect();
			// While a header column is dragged beyond the visible header, scroll the main table
			// toward the pointer by requesting a 1x1 rectangle at the pointer's x position.
			if (!rect.contains(pt)) {
				rect = mainTable.getVisibleRect();
				rect.x = pt.x;
				rect.width = 1;
				rect.height = 1;
				mainTable.scrollRectToVisible(rect);
			}
			// Marks the drag so the following release does not sort.
			columnDrag = true;
		} else if (src == mainTable || src == fixedTable) {
			setActiveCell(evt);
		}
	}

	public void mouseMoved(MouseEvent evt) {
		// Pointer tracking applies only when the definition asks for the selection to follow the
		// mouse, and it stops during a row resize.
		if (getSelectionFollowsMouse() && !isRowResizing()) {
			Component src = (Component)evt.getComponent();
			setActiveCell(evt);
			JTable table = null;

			if (src == mainTable) {
				table = mainTable;

			} else if (src == fixedTable) {
				table = fixedTable;
			}
			if (table != null) {
				Point pt = evt.getPoint();
				table.rowAtPoint(pt);
				table.columnAtPoint(pt);

			} else {
				// A pointer outside both tables clears their active cells and, with auto editing,
				// cancels any edit.
				mainTable.setActiveCell(-1, -1);
				if (fixedTable != null)
					fixedTable.setActiveCell(-1, -1);
			}
			if (table == null && gridDefinition.isAutoEditing()) {
				cancelCellEditing();
			}
		}
	}

	private void cancelCellEditing() {
		TableCellEditor editor = mainTable.getCellEditor();
		if (editor != null)
			editor.cancelCellEditing();

		if (fixedTable != null) {
			editor = fixedTable.getCellEditor();
			if (editor != null)
				editor.cancelCellEditing();
		}
		autoEditInProgress = false;
	}

	private void setActiveCell(MouseEvent evt) {

		if (isRowResizing()) {
			return;
		}
		GridTable activeTable = null;
		Component src = (Component)evt.getComponent();
		Point pt = evt.getPoint();

		if (src == mainTable) {
			activeTable = mainTable;
		} else if (src == fixedTable) {
			activeTable = fixedTable;
		}

		if (activeTable != null) {
			// x receives the row and y the column, matching the parameters of mouseMovement.
			int x = activeTable.rowAtPoint(pt);
			int y = activeTable.columnAtPoint(pt);
			setActiveCell(activeTable, x, y, evt);

			// convert column mapping if size of the table is fixed column
			if (fixedTable != null && activeTable == mainTable) {
				// Main table columns are shifted by the fixed table's column count, row header
				// included, before being passed on.
				y+=fixedTable.getColumnModel().getColumnCount();
			}
			// The event is converted to Grid coordinates.
			mouseMovement(SwingUtilities.convertMouseEvent((Component)evt.getSource(), evt, this), x, y);

		} else {
			setActiveCell(null, -1, -1, evt);
			mouseMovement(evt, -1, -1);
		}
	}

	/**
	 * Returns the cell renderer for the specifed row and column
	 * 
	 * @param row grid row (the view row number)
	 * @param column grid column (the view column number)
	 * @return cell renderer 
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer renderer;
		int fixedColumns = gridDefinition.getFixedColumnCount();
		if (column >= fixedColumns) {
			renderer = mainTable.getCellRenderer(row, column-fixedColumns);
		} else {
			if (gridDefinition.getShowsRowHeaders())
				column++;

			renderer = fixedTable.getCellRenderer(row, column);
		}
		return renderer;
	}

	/**
	 * Invoked on mouse activity over the grid. x and y are the row and column
	 * numbers under the mouse, or -1 when the mouse is outside the tables.
	 * Subclasses may override.
	 * 
	 * @param evt mouse event
	 * @param x row number
	 * @param y column number (in grid coordinates)
	 */
	protected void mouseMovement(MouseEvent evt, int x, int y) {
	}

	protected boolean getSelectionFollowsMouse() {
		return gridDefinition.getSelectionFollowsMouse();
	}

	/**
	 * Invoked when the active cell has changed. If the active cell is not
	 * within the grid then tbl is null and grid row/column #s are -1.
	 * 
	 * @param tbl table with valid active cell 
	 * @param row grid row number
	 * @param column grid column number
	 * @param evt the event instigating the change
	 */
	private void setActiveCell(GridTable tbl, int row, int column, EventObject evt) {
		GridTable otherTable = null;

		int viewRow = row;
		int viewColumn = column;

		// row and column arrive as table-local indexes, and viewColumn becomes the grid column. A
		// table other than the two grid tables clears the active cell.
		if (row != -1 && column != -1) {
			if (tbl == mainTable) {
				otherTable = fixedTable;
				viewColumn = column+gridDefinition.getFixedColumnCount();
			} else if (tbl == fixedTable) {
				otherTable = mainTable;
				viewColumn = gridDefinition.getShowsRowHeaders() ? column-1 : column;
			} else {
				row = -1;
				column = -1;
				viewRow = -1;
				viewColumn = -1;
			}
		}

		// The active cell is kept in grid coordinates (view row, grid column). Tables and
		// listeners are updated only when it actually changes, so repeated mouse motion within one
		// cell does nothing.
		if (viewRow != activeCellRow || viewColumn != activeCellColumn) {
			activeCellRow = viewRow;
			activeCellColumn = viewColumn;

			if (tbl != null && row != -1 && column != -1) {

				if (tbl != null) {
					boolean willAutoEdit = gridDefinition.isAutoEditing() && tbl.isCellEditable(row, column);
					// Moving into this table clears the other table's active cell. If an auto edit
					// is running or about to start, the other table's editor is cancelled so no
					// edit is left open where the pointer was.
					if (otherTable != null) {
						otherTable.setActiveCell(-1, -1);
						if (autoEditInProgress || willAutoEdit) {
							TableCellEditor editor = otherTable.getCellEditor();
							if (editor != null) {
								editor.cancelCellEditing();
								autoEditInProgress = false;
							}
						}
					}

					tbl.setActiveCell(row, column);
					if (willAutoEdit) {
						// Records whether editCellAt actually started an editor. Later moves use
						// this to decide whether editing must be cancelled.
						autoEditInProgress = tbl.editCellAt(row, column, evt);
					}
				}
			} else {
				mainTable.setActiveCell(-1, -1);
				if (fixedTable != null) {
					fixedTable.setActiveCell(-1, -1);
				}

				if (autoEditInProgress) {
					cancelCellEditing();
				}
			}
			// Fired with -1, -1 when the active cell is cleared.
			fireGridActiveCellChanged(evt, viewRow, viewColumn);
		}
	}

	public Color getBlankLineColor() {
		return blankLineColor;
	}

	public void setBlankLineColor(Color color) {
		this.blankLineColor = color;
	}

	/**
	 * The popup trigger is checked on both press and release, because platforms differ in which
	 * event carries it.
	 */
	private class HeaderMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				displayHeaderPopupMenu(evt);
			}
		}

		public void mouseReleased(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				displayHeaderPopupMenu(evt);
			}
		}
	}	

	class OneFitContentAction extends BasicAction {
		OneFitContentAction() {
			super(resourceBundle.getString("OneFitContentAction"), null);
		}

		public void actionPerformed(ActionEvent evt) {
			// Resizes only the column under the last popup.
			if (popupTable != null && popupColumnIndex != -1) {
				popupTable.resizeColumn(popupTableColumn, popupColumnIndex, true);
			}
		}
	}

	class AllFitContentAction extends BasicAction {
		AllFitContentAction() {
			super(resourceBundle.getString("AllFitContentAction"), null);
		}
		public void actionPerformed(ActionEvent evt) {
			// Switching to OFF first keeps JTable auto-resizing from redistributing the fitted
			// widths.
			setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
			resizeToFitContent();
		}
	}

	class FitGridAction extends BasicAction {
		FitGridAction() {
			super(resourceBundle.getString("FitGridAction"), null);
		}
		public void actionPerformed(ActionEvent evt) {
			resizeToFitViewport();
		}
	}

	class AlwaysFitGridAction extends DynamicAction {
		AlwaysFitGridAction() {
			super(resourceBundle.getString("AlwaysFitGridAction"), null);
			setBooleanValue(resizeMode == Grid.AUTO_RESIZE_ALL_COLUMNS);
		}
		public void actionPerformed(ActionEvent evt) {
			// Checked selects ALL_COLUMNS and unchecked goes back to FIT. update re-syncs the
			// check mark with the current mode.
			setAutoResizeMode(getBooleanValue() ? Grid.AUTO_RESIZE_ALL_COLUMNS : Grid.AUTO_RESIZE_FIT);
		}
		public void update() {
			setBooleanValue(resizeMode == Grid.AUTO_RESIZE_ALL_COLUMNS);
		}
	}

	/**
	 * This action sets the alignment of the popup column
	 */
	class JustifyAction extends BasicAction {
		/** The alignment */
		private int alignment;

		JustifyAction(String name, int alignment) {
			super(name);
			this.alignment = alignment;
		}

		/**
		 * Executed when activated
		 * 
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			// Acts on the column under the last popup and repaints the grid.
			if (popupTable != null && popupColumnIndex != -1) {
				ExtendedTableColumn col =
					(ExtendedTableColumn) popupTable.getColumnModel().getColumn(popupColumnIndex);
				col.setAlignment(alignment);
				repaint();
			}
		}
	}

	/**
	 * Column selection dialog action class
	 */
	class ColumnSelectAction extends BasicAction {
		ColumnSelectAction() {
			super(resourceBundle.getString("ColumnSelectAction"), null);
		}

		public void actionPerformed(ActionEvent evt) {
			ColumnDialogPane.displayDialog(Grid.this);
		}
	}

	private class ColumnListener implements ListDataListener {
		public void intervalAdded(ListDataEvent listDataEvent) {
			int from = listDataEvent.getIndex0();
			int to = listDataEvent.getIndex1();

			TableColumnModel mainColumnModel = mainTable.getColumnModel();
			for (int i = from; i <= to; i++) {
				// Added definitions go to the main table. A definition whose model column cannot
				// be found is logged and skipped.
				ColumnDefinition colDef = gridDefinition.getColumnDefinitions()[i];
				ExtendedTableColumn col = getTableColumn(colDef, false);

				if (col != null) {
					mainColumnModel.addColumn(col);
				}
				else {
					Debug.FULLERROR("I think the column does not exist in model. "+colDef.getTableModelColumnName(), this);
				}
			}
			TableColumnModelEvent event = new TableColumnModelEvent(mainColumnModel, from, to);
			mainTable.columnAdded(event);
		}

		public void intervalRemoved(ListDataEvent listDataEvent) {
			// The removed definitions are no longer in the grid definition; their columns leave
			// the grid. The row header column has no definition there and stays.
			List<ColumnDefinition> colDefs = Arrays.asList(gridDefinition.getColumnDefinitions());
			for (ExtendedTableColumn col : getColumns()) {
				if (col.getColumnDefinition() != rowHeaderColDef && !colDefs.contains(col.getColumnDefinition())) {
					columnList.remove(col);
					mainTable.getColumnModel().removeColumn(col);
					if (fixedTable != null) {
						fixedTable.getColumnModel().removeColumn(col);
					}
				}
			}
		}

		public void contentsChanged(ListDataEvent listDataEvent) { }
	}

	public void addTableColumnListener(TableColumnModelListener l) {
		if (fixedTable != null) {
			fixedTable.getColumnModel().addColumnModelListener(l);
		}
		mainTable.getColumnModel().addColumnModelListener(l);
	}

	public void removeTableColumnListener(TableColumnModelListener l) {
		if (fixedTable != null) {
			fixedTable.getColumnModel().removeColumnModelListener(l);
		}
		mainTable.getColumnModel().removeColumnModelListener(l);
	}

	public void makeDropTarget(DropTargetListener l) {
		new DropTarget(mainTable, l);
		if (fixedTable != null) {
			new DropTarget(fixedTable, l);
		}
	}

	public void scrollToRow(int tableRowIndex) {
		Rectangle rect = mainTable.getCellRect(tableRowIndex, 0, true);
		mainTable.scrollRectToVisible(rect);
	}

	public void removeSorting() {
		setColumnSort(-1, false);
	}

	public boolean isCellHeightResizingEnabled() {
		return cellHeightResizingEnabled;
	}

	public void setCellHeightResizingEnabled(boolean cellHeightResizingEnabled) {
		if (this.cellHeightResizingEnabled != cellHeightResizingEnabled) {
			boolean oldValue = this.cellHeightResizingEnabled;
			this.cellHeightResizingEnabled = cellHeightResizingEnabled;
			// Listeners hear about a change only when the value actually differs.
			firePropertyChange(CELL_HEIGHT_RESIZING_ENABLED_PROPERTY, oldValue, cellHeightResizingEnabled);
		}
	}

	public int getGridHeight() {
		// Uses the uniform row height, so rows given their own height are counted at the uniform
		// height.
		int gridHeight = mainTable.getRowHeight() * mainTable.getRowCount();
		gridHeight += mainTable.getTableHeader().getHeight();
		return gridHeight + 4;
	}

	public int getGridRowMinimumHeight() {
		return minimumRowHeight;
	}

	/**
	 * A disabled cached filter menu item marks an open filter dialog.
	 */
	public boolean isFilterPopUpShowing() {
		for (JMenuItem item : filterMap.values()) {
			if (!item.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	public void filterPopupEvent() {
		// The old value (this) and the new value (null) differ, so the event is not suppressed as
		// an equal-value change.
		firePropertyChange(FILTER_POPUP, this, null);
	}

	public final static String FILTER_POPUP = "FILTER_POPUP";

	protected TableColumnModel getColumnModel() {
		return mainTable.getColumnModel();
	}

	MappedTableModel getMappedTableModel() {
		return mappedTableModel;
	}

	public boolean isRowResizing() {
		return tableCellResizer.isResizing();
	}

	public void setSelectionModel(ListSelectionModel selectionModel) {
		mainTable.setSelectionModel(selectionModel);
		if (fixedTable != null) {
			fixedTable.setSelectionModel(selectionModel);
		}
	}

	public TableUI getTableUI() {
		return mainTable.getUI();
	}

	public void setGridLinesPainted(boolean horizontal, boolean vertical) {
		if (fixedTable != null) {
			fixedTable.setShowVerticalLines(vertical);
			fixedTable.setShowHorizontalLines(horizontal);
		}
		mainTable.setShowVerticalLines(vertical);
		mainTable.setShowHorizontalLines(horizontal);
	}

	public void setTerminateEditOnFocusLost(boolean value) {
		if (fixedTable != null) {
			// JTable reads this client property to end an edit when focus leaves the table.
			fixedTable.putClientProperty("terminateEditOnFocusLost", value);
		}
		if (mainTable != null) {
			mainTable.putClientProperty("terminateEditOnFocusLost", value);
		}
	}
}
