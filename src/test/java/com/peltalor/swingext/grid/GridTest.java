/*
 * Tests the grid widget. Most tests build a Grid from a GridDefinition over a three-row
 * DefaultTableModel and show it in a frame. They reach the fixed and scrolling tables by component
 * name, send made-up mouse and key events, and read renderer components, painted pixels, sort
 * order, events and saved preferences. Dialogs are answered from Swing timers while the opening
 * call blocks. Work that must not interleave with layout runs inside edt(). tearDown disposes
 * every window after each test, so frames, popups and dialogs do not carry over. The last test
 * runs grid.Test in a child JVM.
 */
package com.peltalor.swingext.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.table.ColorCellRenderer;
import com.peltalor.swingext.table.TableUtilities;
import com.peltalor.util.MappedListModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

public class GridTest {

	/**
	 * Set by show(). tearDown disposes every window anyway, not just this one.
	 */
	private JFrame frame;

	@After
	public void tearDown() {
		// Also disposes popups and dialogs that a test left showing.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	// ---- helpers -------------------------------------------------------------------------

	private static DefaultTableModel model() {
		// Rows (3,b,x), (1,a,y) and (2,b,z). Sorting on A ascending gives model rows 1, 2, 0. On
		// B, rows 0 and 2 tie.
		return new DefaultTableModel(new Object[][] {{3, "b", "x"}, {1, "a", "y"}, {2, "b", "z"}},
				new Object[] {"A", "B", "C"});
	}

	private static ColumnDefinition col(String name) {
		return new ColumnDefinition(name, name, name, 5, SwingConstants.LEFT, SwingConstants.LEFT);
	}

	private static GridDefinition def(boolean rowHeaders, int fixed, ColumnDefinition... cols) {
		// Only the row-header flag and the number of fixed columns vary between tests. With these
		// colours, coloursFromDefinitionsAndRules sees row 0 white and row 1 yellow.
		return new GridDefinition("test", Color.white, Color.black, Color.yellow, Color.black, 1, null, null,
				false, false, false, rowHeaders, true, true, fixed, 0, 1, null, null, null, cols);
	}

	/**
	 * The frame gives the tables real sizes, so header and cell rectangles, clicks and painting
	 * work.
	 */
	private Grid show(Grid grid) {
		frame = new JFrame();
		frame.getContentPane().add(grid);
		frame.setSize(600, 300);
		frame.setVisible(true);
		return grid;
	}

	private Grid show(GridDefinition def, TableModel model) {
		return show(new Grid(def, model));
	}

	/**
	 * Matches a button by its text and any other component by its name, which is how the grid's
	 * tables are found by "MainTable" and "FixedTable". It also searches a JMenu's popup menu,
	 * since its items are not children of the JMenu.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
			if (child instanceof JMenu) {
				T found = find(((JMenu) child).getPopupMenu(), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c.getName();
	}

	/**
	 * Searches only windows that are showing, such as an open popup menu or dialog.
	 */
	private static <T extends Component> T findShowing(Class<T> type, String text) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				T found = find(w, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static GridTable table(Grid grid, String name) {
		return find(grid, GridTable.class, name);
	}

	private static JPopupMenu headerPopup(Grid grid, int column) {
		JTableHeader header = table(grid, "MainTable").getTableHeader();
		Rectangle r = header.getHeaderRect(column);
		// A right-button press 2 pixels inside the column's header cell. The popup is then looked
		// up among the showing windows.
		grid.displayHeaderPopupMenu(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK,
				r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		return findShowing(JPopupMenu.class, null);
	}

	private static void click(Component c, int id, Point p, int mask, int button, int clicks) {
		// dispatchEvent delivers the event right away on this thread, so its effects are visible
		// when it returns.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, p.x, p.y, clicks, false, button));
	}

	private static Component header(Grid grid, int column) {
		JTable table = table(grid, "MainTable");
		TableColumn c = table.getColumnModel().getColumn(column);
		// Returns the component the column's header renderer produces, so tests can read its icon,
		// colour and alignment.
		return c.getHeaderRenderer().getTableCellRendererComponent(table, c.getHeaderValue(), false, false, -1, column);
	}

	/**
	 * Runs the steps on the event thread, so no layout or menu handling interleaves.
	 */
	private static void edt(Runnable steps) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(steps);
		} catch (InvocationTargetException e) {
			// The task's own exception is rethrown, so an assertion failure inside it fails the
			// test as itself.
			throw e.getCause();
		}
	}

	private static Color pixel(JComponent c, int x, int y) {
		// Paints the whole component into an RGB image and returns the colour at (x, y). The
		// component must already have a size.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, c.getWidth(), c.getHeight());
		c.paint(g);
		return new Color(img.getRGB(x, y));
	}

	// ---- jobs ----------------------------------------------------------------------------

	@Test
	public void renderersFormatCells() {
		JTable table = new JTable(1, 1);
		DecimalRenderer decimal = new DecimalRenderer(2);
		// Two decimals turn 3.5 into "3.50", right aligned, with a preferred width wider than the
		// text. A null value renders as empty text.
		decimal.getTableCellRendererComponent(table, 3.5, false, false, 0, 0);
		assertEquals("3.50", decimal.getText());
		assertEquals(SwingConstants.RIGHT, decimal.getAlignment());
		assertTrue(decimal.getPreferredSize().width > decimal.getFontMetrics(decimal.getFont()).stringWidth("3.50"));
		decimal.getTableCellRendererComponent(table, null, false, false, 0, 0);
		assertEquals("", decimal.getText());

		DateRenderer date = new DateRenderer("yyyy-MM-dd");
		date.getTableCellRendererComponent(table, new Date(0), false, false, 0, 0);
		// The expected text uses a formatter with the same pattern, so the check holds in any time
		// zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(0)), date.getText());

		// a plain renderer shows an Icon value as its icon, and header renderers accept row -1
		BasicCellRenderer basic = new BasicCellRenderer();
		Icon icon = new HeaderCellRenderer.UpArrowIcon();
		// Row -1 is what a header passes. A selected cell takes the table's selection background.
		basic.getTableCellRendererComponent(table, icon, true, false, -1, 0);
		assertSame(icon, basic.getIcon());
		assertEquals("", basic.getText());
		assertEquals(table.getSelectionBackground(), basic.getBackground());

		// the colour column of grid.Test paints its Color as a swatch
		JTable colors = new JTable(new Object[][] {{Color.green}}, new Object[] {"c"});
		Component swatch = new ColorCellRenderer().getTableCellRendererComponent(colors, Color.green, false, false, 0, 0);
		// The swatch is sized before painting, and its centre pixel (20, 8) must be the cell's
		// colour.
		swatch.setSize(40, 16);
		assertEquals(Color.green, pixel((JComponent) swatch, 20, 8));
	}

	@Test
	public void coloursFromDefinitionsAndRules() {
		ColumnDefinition a = col("A");
		Grid grid = show(def(false, 0, a, col("B")), model());
		GridTable table = table(grid, "MainTable");
		// Unselected row 0 has the plain background, row 1 the alternate yellow, and a selected
		// row the table's selection background.
		Component c = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
		assertEquals(Color.white, c.getBackground());
		c = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
		assertEquals(Color.yellow, c.getBackground());
		table.setRowSelectionInterval(1, 1);
		c = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
		assertEquals(table.getSelectionBackground(), c.getBackground());

		// a colour rule's non-null colours win, a null keeps the column's
		grid.setColorRule(new ColorRule() {
			public Color[] getCellColors(JTable t, Object value, int row, int column, boolean sel, boolean focus) {
				// Element 0 becomes the foreground. The null background keeps the row's white,
				// since row 2 uses the plain background.
				return new Color[] {Color.red, null};
			}

			public void dispose() {
			}
		});
		c = table.prepareRenderer(table.getCellRenderer(2, 1), 2, 1);
		assertEquals(Color.red, c.getForeground());
		assertEquals(Color.white, c.getBackground());
	}

	@Test
	public void headerClickSortsAndRemoveSortingRestoresOrder() {
		Grid grid = show(def(false, 0, col("A"), col("B")), model());
		JTableHeader header = table(grid, "MainTable").getTableHeader();
		Point a = header.getHeaderRect(0).getLocation();
		Point b = header.getHeaderRect(1).getLocation();
		// Moves each point 5 pixels into its header cell.
		a.translate(5, 5);
		b.translate(5, 5);

		// The first click sorts A ascending, putting model row 1 (A=1) first with an up arrow. The
		// second click sorts descending, putting model row 0 (A=3) first with a down arrow.
		click(header, MouseEvent.MOUSE_RELEASED, a, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		assertEquals(1, grid.viewRowToModelRow(0));
		assertTrue(((HeaderCellRenderer) header(grid, 0)).getCurrentIcon() instanceof HeaderCellRenderer.UpArrowIcon);
		click(header, MouseEvent.MOUSE_RELEASED, a, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		assertEquals(0, grid.viewRowToModelRow(0));
		assertTrue(((HeaderCellRenderer) header(grid, 0)).getCurrentIcon() instanceof HeaderCellRenderer.DownArrowIcon);

		// B ascending, then Ctrl-click adds A ascending for B's ties: rows a(1), b(2), b(0)
		click(header, MouseEvent.MOUSE_RELEASED, b, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		click(header, MouseEvent.MOUSE_RELEASED, a, InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK, MouseEvent.BUTTON1, 1);
		// Both columns now report sort type 1.
		assertEquals(1, grid.getComparator().getColumnSortType(0));
		assertEquals(1, grid.getComparator().getColumnSortType(1));
		assertEquals(1, grid.viewRowToModelRow(0));
		assertEquals(2, grid.viewRowToModelRow(1));
		assertEquals(0, grid.viewRowToModelRow(2));

		// Removing sorting drops the comparator, brings back model order and shows the empty icon.
		grid.removeSorting();
		assertNull(grid.getComparator());
		assertEquals(0, grid.viewRowToModelRow(0));
		assertTrue(((HeaderCellRenderer) header(grid, 0)).getCurrentIcon() instanceof HeaderCellRenderer.EmptyIcon);
	}

	@Test
	public void headerPopupFitsAlignsAndChoosesColumns() throws Throwable {
		Grid grid = show(def(false, 0, col("A"), col("B"), col("C")), model());
		TableColumn b = table(grid, "MainTable").getColumnModel().getColumn(1);
		edt(() -> {
			// Auto-resize is turned off so B's explicit 300-pixel width stays until the fit
			// changes it.
			grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
			b.setPreferredWidth(300);
			b.setWidth(300);
			JPopupMenu popup = headerPopup(grid, 1);
			assertNotNull(find(popup, JMenuItem.class, "Fit All Columns to Content"));
			assertNotNull(find(popup, JMenuItem.class, "Fit Columns to Grid"));
			assertNotNull(find(popup, JMenuItem.class, "Columns..."));
			// doClick(0) presses the item without the usual press delay.
			find(popup, JMenuItem.class, "Right").doClick(0);
			assertEquals(SwingConstants.RIGHT, ((ExtendedTableColumn) b).getAlignment());
			// the action proxy runs the fit from a timer
			find(popup, JMenuItem.class, "Fit Column to Content").doClick(0);
		});
		// The fit runs later from a timer, so the width is polled off the event thread for up to 3
		// seconds.
		long end = System.currentTimeMillis() + 3000;
		while (b.getWidth() == 300 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(b.getWidth() < 300);
	}

	@Test(timeout = 20000)
	public void columnDialogShowsHiddenColumn() {
		// The trailing false makes C start hidden. With 1 fixed column, A is fixed and B is the
		// only scrollable column.
		ColumnDefinition hidden = new ColumnDefinition("C", "C", "C", 5, SwingConstants.LEFT, SwingConstants.LEFT, false);
		Grid grid = show(def(false, 1, col("A"), hidden, col("B")), model());
		assertEquals(1, grid.getScrollableColumns().size());
		final boolean[] fixedEnabled = {true};
		// The timer runs on the event thread while displayDialog blocks. Once the C check box and
		// OK button show, it records whether the fixed column A's box is enabled, ticks C, presses
		// OK and stops.
		Timer timer = new Timer(200, e -> {
			JCheckBox box = findShowing(JCheckBox.class, "C");
			JButton ok = findShowing(JButton.class, "OK");
			if (box != null && ok != null) {
				fixedEnabled[0] = findShowing(JCheckBox.class, "A").isEnabled();
				box.setSelected(true);
				ok.doClick();
				((Timer) e.getSource()).stop();
			}
		});
		timer.start();
		ColumnDialogPane.displayDialog(grid);
		assertFalse(fixedEnabled[0]);
		// C comes back before B, in its definition position.
		List<TableColumn> cols = grid.getScrollableColumns();
		assertEquals(2, cols.size());
		assertEquals("C", cols.get(0).getIdentifier());
	}

	@Test
	public void saveAndRestoreLayout() throws Throwable {
		// Removing and recreating the node clears whatever an earlier run saved.
		Preferences.userRoot().node("gridtest/layout").removeNode();
		final Preferences node = Preferences.userRoot().node("gridtest/layout");
		edt(() -> {
			Grid grid = show(def(false, 0, col("A"), col("B"), col("C")), model());
			GridTable table = table(grid, "MainTable");
			grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
			// Moving column 2 to the front gives the order C, A, B. A, now at index 1, gets width
			// 123, and B at index 2 gets centre alignment.
			table.getColumnModel().moveColumn(2, 0);
			table.getColumnModel().getColumn(1).setPreferredWidth(123);
			table.getColumnModel().getColumn(1).setWidth(123);
			((ExtendedTableColumn) table.getColumnModel().getColumn(2)).setAlignment(SwingConstants.CENTER);
			// Two sort calls on the same column leave it at sort type 2, which the restored grid
			// must report.
			grid.setColumnSort(1, false);
			grid.setColumnSort(1, false);
			try {
				grid.saveState(node);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// This grid is never shown. loadState alone restores the order, width, alignment, resize
		// mode and sort.
		Grid other = new Grid(def(false, 0, col("A"), col("B"), col("C")), model());
		other.loadState(node);
		GridTable t = table(other, "MainTable");
		assertEquals("C", t.getColumnModel().getColumn(0).getIdentifier());
		assertEquals("A", t.getColumnModel().getColumn(1).getIdentifier());
		assertEquals(123, t.getColumnModel().getColumn(1).getWidth());
		assertEquals(SwingConstants.CENTER, ((ExtendedTableColumn) t.getColumnModel().getColumn(2)).getAlignment());
		assertEquals(Grid.AUTO_RESIZE_OFF, other.getAutoResizeMode());
		assertEquals(2, other.getComparator().getColumnSortType(1));
		// With that sort applied, model row 0 is still first.
		assertEquals(0, other.viewRowToModelRow(0));
	}

	@Test
	public void gridEventsReachListeners() {
		// The grid has row headers and one fixed column, A, so the main table starts at grid
		// column 1.
		Grid grid = show(def(true, 1, col("A"), col("B"), col("C")), model());
		final List<GridEvent> clicks = new ArrayList<GridEvent>();
		final List<GridEvent> focus = new ArrayList<GridEvent>();
		final int[] selections = new int[1];
		grid.addGridListener(new GridAdapter() {
			public void gridCellClicked(GridEvent e) {
				clicks.add(e);
			}

			public void gridFocusCellChanged(GridEvent e) {
				focus.add(e);
			}

			public void gridRowSelectionChanged(GridEvent e) {
				selections[0]++;
			}
		});
		// the click x/y are relative to the clicked cell, with row headers shown too
		GridTable main = table(grid, "MainTable");
		Rectangle cell = main.getCellRect(1, 1, false);
		// A click at offset (5, 3) in main cell (1, 1) reports type 2, row 1, grid and model
		// column 2, and x and y relative to the cell.
		click(main, MouseEvent.MOUSE_CLICKED, new Point(cell.x + 5, cell.y + 3), InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		GridEvent e = clicks.get(0);
		assertEquals(2, e.getType());
		assertEquals(1, e.getRow());
		assertEquals(2, e.getColumn());
		assertEquals(2, e.getModelColumn());
		assertEquals(5, e.getX());
		assertEquals(3, e.getY());

		GridTable fixed = table(grid, "FixedTable");
		// Fixed-table column 1 is grid column 0, because the fixed table's column 0 holds the row
		// headers.
		cell = fixed.getCellRect(2, 1, false);
		click(fixed, MouseEvent.MOUSE_CLICKED, new Point(cell.x + 4, cell.y + 2), InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		assertEquals(0, clicks.get(1).getColumn());
		assertEquals(4, clicks.get(1).getX());

		// Changing the selection fires row-selection events and a type 1 focus event for model row
		// 2, grid column 2.
		main.changeSelection(2, 1, false, false);
		assertTrue(selections[0] > 0);
		GridEvent f = focus.get(focus.size() - 1);
		assertEquals(1, f.getType());
		assertEquals(2, f.getModelRow());
		assertEquals(2, f.getColumn());
	}

	@Test
	public void autoResizeAndFontScaling() throws Throwable {
		Grid grid = show(def(false, 0, col("A"), col("B")), model());
		GridTable table = table(grid, "MainTable");
		edt(() -> {
		// Auto-resize is off so the explicit widths stick. Doubling the font widens column A past
		// 75 and raises the row height.
		grid.setAutoResizeMode(Grid.AUTO_RESIZE_OFF);
		TableColumn a = table.getColumnModel().getColumn(0);
		a.setPreferredWidth(50);
		a.setWidth(50);
		int height = table.getRowHeight();
		grid.setFont(grid.getFont().deriveFont(grid.getFont().getSize2D() * 2));
		assertTrue(a.getWidth() > 75);
		assertTrue(table.getRowHeight() > height);

		TableColumn b = table.getColumnModel().getColumn(1);
		b.setPreferredWidth(400);
		b.setWidth(400);
		// Fitting shrinks B from 400, but not below its cell's preferred width.
		grid.resizeToFitContent();
		assertTrue(b.getWidth() < 400);
		Component cell = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
		assertTrue(b.getWidth() >= cell.getPreferredSize().width);
		});
	}

	static class HeightModel extends DefaultTableModel implements ResizableRowTableModel {
		/**
		 * Heights are stored by model row. getRowHeight returns 0 for a row never set.
		 */
		final Map<Integer, Integer> heights = new HashMap<Integer, Integer>();

		HeightModel() {
			super(new Object[][] {{3, "b"}, {1, "a"}, {2, "b"}}, new Object[] {"A", "B"});
		}

		public boolean isTwoLine() {
			return false;
		}

		public boolean isResizableRow(int row) {
			return true;
		}

		public void setRowHeight(int row) {
		}

		public void setRowHeight(int row, int rowHeight) {
			heights.put(row, rowHeight);
		}

		public int getRowHeight(int row) {
			return heights.containsKey(row) ? heights.get(row) : 0;
		}
	}

	@Test
	public void rowHeightDragOnSortedGrid() {
		HeightModel model = new HeightModel();
		Grid grid = show(def(false, 0, col("A"), col("B")), model);
		grid.setCellHeightResizingEnabled(true);
		grid.setColumnSort(0, false); // view row 0 is model row 1
		GridTable table = table(grid, "MainTable");
		int h = table.getRowHeight();
		// y is h - 1, on the bottom edge of view row 0, which starts a row resize. Dragging to h +
		// 8 and releasing makes view row 0 h + 8 while view row 1 keeps h. The sort maps view row
		// 0 to model row 1, so the model records only row 1.
		Point edge = new Point(10, h - 1);
		click(table, MouseEvent.MOUSE_PRESSED, edge, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		assertTrue(grid.isRowResizing());
		click(table, MouseEvent.MOUSE_DRAGGED, new Point(10, h + 8), InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		click(table, MouseEvent.MOUSE_RELEASED, new Point(10, h + 8), InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, 1);
		assertEquals(h + 8, table.getRowHeight(0));
		assertEquals(h, table.getRowHeight(1));
		assertEquals(Integer.valueOf(h + 8), model.heights.get(1));
		assertEquals(1, model.heights.size());
	}

	@Test
	public void copyRowsToClipboard() throws Exception {
		Grid grid = show(def(false, 0, col("A"), col("B")), model());
		GridTable table = table(grid, "MainTable");
		table.setRowSelectionInterval(0, 1);
		// A private clipboard keeps the test away from the system clipboard.
		Clipboard clipboard = new Clipboard("test");
		table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY);
		// Three lines: the header line and the two selected rows. Cells are padded to 10
		// characters and separated by tabs.
		String[] lines = ((String) clipboard.getData(DataFlavor.stringFlavor)).split("\n");
		assertEquals(3, lines.length);
		assertEquals("A         \tB         ", lines[0]);
		assertEquals("3         \tb         ", lines[1]);
	}

	@Test
	public void arrowKeysCrossFixedAndScrollingTables() {
		Grid grid = show(def(false, 1, col("A"), col("B"), col("C")), model());
		GridTable fixed = table(grid, "FixedTable");
		GridTable main = table(grid, "MainTable");
		// Selecting fixed-table row 1 and pressing Right moves to main-table column 0 on the same
		// row.
		fixed.changeSelection(1, 0, false, false);
		fixed.processKeyEvent(new KeyEvent(fixed, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(0, main.getColumnModel().getSelectionModel().getAnchorSelectionIndex());
		assertEquals(1, main.getSelectionModel().getAnchorSelectionIndex());
		// The fixed table's column selection is cleared first, so the check after Left shows the
		// key selected column 0 itself.
		fixed.getColumnModel().getSelectionModel().clearSelection();
		main.processKeyEvent(new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		assertTrue(fixed.getColumnModel().getSelectionModel().isSelectedIndex(0));
		assertEquals(1, fixed.getSelectionModel().getAnchorSelectionIndex());
	}

	@Test
	public void columnsAddedAndRemovedAtRuntime() {
		ColumnDefinition c = col("C");
		// The fourth and fifth arguments, blue and yellow, are the alternate colours that the
		// checks below read back.
		MutableGridDefinition def = new MutableGridDefinition("m", Color.white, Color.black, Color.blue, Color.yellow, 1,
				null, null, false, false, false, false, true, true, 0, 0, 1, null, null, null,
				new ColumnDefinition[] {col("A"), col("B")});
		// parameters 4 and 5 are the alternate foreground and background
		assertEquals(Color.blue, def.getAltForeground());
		assertEquals(Color.yellow, def.getAltBackground());

		Grid grid = show(def, model());
		GridTable table = table(grid, "MainTable");
		// An added column shows at the end, at index 2. Once removed, it is gone from both the
		// table and the grid's column list.
		def.addColumn(c);
		assertEquals(3, table.getColumnCount());
		assertEquals("C", table.getColumnModel().getColumn(2).getIdentifier());
		def.removeColumn(c);
		assertEquals(2, table.getColumnCount());
		for (ExtendedTableColumn column : grid.getColumns()) {
			assertFalse("C".equals(column.getIdentifier()));
		}
	}

	static class TestFilterFactory extends ColActionFilterFactory<Object> {
		/**
		 * applied is set when the dialog opens and cleared by the clear action or clearFilter.
		 * opened counts how often the dialog opened.
		 */
		boolean applied;
		int opened;

		public FilterDisplay getFilterDisplay() {
			return FilterDisplay.POPUP_FILTER_SELECTION;
		}

		public BasicAction getClearFilterAction(TableModel tableModel) {
			return new BasicAction("Clear") {
				public void actionPerformed(ActionEvent e) {
					applied = false;
				}
			};
		}

		public boolean isFilteringApplied(TableModel tableModel) {
			return applied;
		}

		protected boolean isFilteringActive(MappedListModel listModel) {
			return applied;
		}

		protected void clearFilter(MappedListModel listModel) {
			applied = false;
		}

		public void displayFilterOptionsDialog(Grid grid, JComponent invoker) {
			opened++;
			applied = true;
		}
	}

	@Test
	public void columnFilteringThroughFactory() throws Throwable {
		TestFilterFactory factory = new TestFilterFactory();
		// A has its own pink filtered colour, and B relies on the factory's colour. Both share the
		// factory, so both count as filtered once it is applied.
		ColumnDefinition a = col("A").setColActionFilterFactory(factory).setFilteredBackgroundColor(Color.pink);
		ColumnDefinition b = col("B").setColActionFilterFactory(factory);
		Grid grid = show(def(false, 0, a, b), model());
		edt(() -> {
		// The popup's Filter... item opens the factory dialog exactly once, which marks the filter
		// applied.
		JMenuItem filter = find(headerPopup(grid, 0), JMenuItem.class, "Filter...");
		assertTrue(filter.isEnabled());
		filter.doClick(0);
		});
		assertEquals(1, factory.opened);
		assertTrue(grid.isFilterPopUpShowing());

		// a filtered header takes the column's filtered colour, else the factory's
		assertEquals(Color.pink, header(grid, 0).getBackground());
		assertEquals(factory.getFilteredBgColor(), header(grid, 1).getBackground());
	}

	@Test
	public void beanInfoDescribesGrid() throws Exception {
		// A plain introspection gives no icon, so a non-null 16x16 colour icon shows a BeanInfo
		// for Grid is in use.
		BeanInfo info = Introspector.getBeanInfo(Grid.class);
		List<String> names = new ArrayList<String>();
		for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
			names.add(pd.getName());
		}
		assertTrue(names.contains("autoResizeMode"));
		assertTrue(names.contains("rowSelectionAllowed"));
		assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
	}

	static class LinesModel extends DefaultTableModel implements GridModel {
		LinesModel() {
			super(new Object[][] {{"a", "b"}, {"c", "d"}, {"", ""}}, new Object[] {"A", "B"});
		}

		/**
		 * Cell (1, 1) is hidden, cell (1, 0) is joined with the cell above, and row 2 is a blank
		 * group line titled "Group".
		 */
		public boolean isCellVisible(int row, int column) {
			return !(row == 1 && column == 1);
		}

		public boolean isJoinedWithAbove(int row, int column) {
			return row == 1 && column == 0;
		}

		public boolean isBlankLine(int row) {
			return row == 2;
		}

		public String getBlankLineTitle(int row) {
			return "Group";
		}

		public void setBlankLineTitle(int row, String title) {
		}
	}

	@Test
	public void gridModelControlsLines() {
		ColumnDefinition a = col("A").setBackgroundColor(Color.orange);
		ColumnDefinition b = col("B").setBackgroundColor(Color.orange);
		Grid grid = show(def(false, 0, a, b), new LinesModel());
		// With grid lines on in blue, bottom is the last pixel row of row 0. Under column 0 it
		// stays white because row 1 joins from above. Under column 1 the line is drawn, and the
		// hidden cell's centre shows white.
		grid.setGridLinesPainted(true, true);
		GridTable table = table(grid, "MainTable");
		table.setGridColor(Color.blue);
		Rectangle r0 = table.getCellRect(0, 0, true);
		Rectangle r1 = table.getCellRect(1, 1, true);
		int bottom = r0.y + r0.height - 1;
		// the joined cell has no dividing line above it
		assertEquals(Color.white, pixel(table, r0.x + 10, bottom));
		assertEquals(Color.blue, pixel(table, r1.x + 10, bottom));
		assertEquals(Color.white, pixel(table, r1.x + r1.width / 2, r1.y + r1.height / 2));
		Rectangle blank = table.getCellRect(2, 1, false);
		// The blank line paints its colour out near the right edge of column 1.
		assertEquals(grid.getBlankLineColor(), pixel(table, blank.x + blank.width - 3, blank.y + blank.height / 2));
	}

	// ---- faults mended -------------------------------------------------------------------

	@Test
	public void rowHeadersShiftFixedColumnsForRectAndRenderer() {
		Grid grid = show(def(true, 1, col("A"), col("B")), model());
		GridTable fixed = table(grid, "FixedTable");
		// With row headers, grid cell (0, 0) is fixed-table column 1. Its rectangle and renderer
		// are that column's, not the row-header renderer.
		assertEquals(SwingUtilities.convertRectangle(fixed, fixed.getCellRect(0, 1, false), grid),
				grid.getCellRect(0, 0, false));
		TableCellRenderer renderer = grid.getCellRenderer(0, 0);
		assertFalse(renderer instanceof RowHeaderCellRenderer);
		assertSame(fixed.getCellRenderer(0, 1), renderer);
	}

	@Test
	public void noCellStartsActive() {
		// No cell is active at the start, so the fill-when-active colour is absent and row 0 stays
		// white.
		ColumnDefinition a = col("A").setFillsWhenActive(true);
		Grid grid = show(def(false, 0, a), model());
		GridTable table = table(grid, "MainTable");
		assertFalse(table.isCellActive(0, 0));
		assertEquals(Color.white, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
	}

	@Test
	public void narrowColumnKeepsItsComputedWidth() {
		ColumnDefinition a = new ColumnDefinition("A", "A", "A", 1, SwingConstants.LEFT, SwingConstants.LEFT);
		Grid grid = new Grid(def(false, 0, a, col("B")), model());
		// A width of 1 gives one average character width, which is below TableColumn's default
		// minimum. The grid keeps it as is, even without showing the grid.
		int width = (int) Math.ceil(TableUtilities.getAverageWidth(grid.getFont()));
		assertTrue(width < new TableColumn().getMinWidth());
		assertEquals(width, grid.getColumns().get(0).getPreferredWidth());
	}

	@Test
	public void headerUsesHeaderAlignment() {
		// The header uses the header alignment, set apart from the cell alignment.
		ColumnDefinition a = col("A").setHeaderAlignment(SwingConstants.RIGHT);
		Grid grid = show(def(false, 0, a), model());
		assertEquals(SwingConstants.RIGHT, ((BasicCellRenderer) header(grid, 0)).getAlignment());
	}

	/**
	 * Runs grid.Test in its own JVM, closes its window and checks the layout was saved and the
	 * program ended.
	 */
	@Test(timeout = 60000)
	public void testHarnessSavesLayoutAndExits() throws Exception {
		// The temporary directory under target is the child JVM's preference root, set through
		// java.util.prefs.userRoot. It runs with the same classpath and writes its output to a log
		// file.
		File prefs = Files.createTempDirectory(new File("target").toPath(), "grid-harness").toFile();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + prefs.getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), CloseTestWindow.class.getName());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File("target/grid-test-harness.log"));
		Process process = pb.start();
		// The child gets 50 of the test's 60 seconds. It must exit with status 0 and leave a
		// columns preferences file in the file preferences layout.
		assertTrue(process.waitFor(50, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		assertTrue(new File(prefs, ".java/.userPrefs/com/peltalor/jtrader/grid/columns/prefs.xml").exists());
	}

	/**
	 * Starts grid.Test and closes its frame once it shows.
	 */
	public static class CloseTestWindow {
		public static void main(String[] args) throws Exception {
			// Every 300 ms on the event thread, the timer looks for a showing frame. It sends that
			// frame WINDOW_CLOSING, as a user's close would, and stops. grid.Test.main is then
			// expected to save its layout and end.
			Timer timer = new Timer(300, e -> {
				for (Frame f : Frame.getFrames()) {
					if (f.isShowing()) {
						((Timer) e.getSource()).stop();
						f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
					}
				}
			});
			timer.start();
			com.peltalor.swingext.grid.Test.main(args);
		}
	}
}
