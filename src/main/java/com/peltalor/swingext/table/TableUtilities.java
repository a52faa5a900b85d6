package com.peltalor.swingext.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The <code>TableUtilities</code> class contains static functions that help manage
 * table functionality and appearance.
 * <br><br>
 * Functions include column auto-sizing and average character widths of fonts.
 */
public class TableUtilities
{
	/**
	 * used to create fontmetrics
	 */
	private static final JComponent component = new JComponent()
	{
	};

	/**
	 * map of widths
	 */
	private static final HashMap fontMap = new HashMap();

	/**
	 * maps a data class to a mapping of font to length
	 */
	private static final HashMap dataMaps = new HashMap();

	/**
	 * Get the average character width for the specified font. For typical
	 * fixed-width fonts this will be the width of any character. For
	 * proportional fonts this will be an approximation only.
	 *
	 * @return average width of all characters in font.
	 */
	public static float getAverageWidth(Font font)
	{
		// Results are cached per Font for the life of the class. The map is unsynchronized, so
		// calls should come from one thread.
		Float width = (Float) fontMap.get(font);
		if (width != null)   // test cache first
			return width.floatValue();

		// The shared component only supplies FontMetrics and is never displayed.
		FontMetrics fm = component.getFontMetrics(font);
		int[] widths = fm.getWidths();
		int totalWidth = 0;
		int count = 0;
		for (int i = 0, n = widths.length; i < n; ++i)
		{
			int thisWidth = widths[i];
			// Characters with no advance width would pull the average down. For example, widths 6,
			// 6, 8 plus two zeros give 20 / 3 ≈ 6.67, not 4.
			if (thisWidth != 0)   // skip empty entries
			{
				totalWidth += thisWidth;
				count++;
			}
		}

		// If every entry is zero, count is 0 and the float division yields NaN, which is cached as
		// well.
		float average = (float) totalWidth / count;

		fontMap.put(font, new Float(average));
		return average;
	}

	/**
	 * Get the index of the first column with the given name.
	 *
	 * @return index of column or -1 if none found with name
	 */
	public static int getColumnIndex(TableModel tableModel, String name)
	{
		if (tableModel != null)
		{
			int count = tableModel.getColumnCount();
			for (int i = 0; i < count; ++i)
			{
				// The name must not be null. With duplicate names the lowest model index wins.
				if (name.equals(tableModel.getColumnName(i)))
					return i;
			}
		}

		return -1;
	}

	/**
	 * Determine if a column has <code>Number</code> or <code>Date</code> values,
	 * as opposed to generic text.
	 */
	public static boolean isColumnNumericOrDate(TableModel model, int column)
	{
		if (model != null)
		{
			Class columnClass = model.getColumnClass(column);
			// Subclasses count too, such as Integer or java.sql.Timestamp. A column declared as
			// Object returns false even if its values are numbers.
			return Number.class.isAssignableFrom(columnClass) || Date.class.isAssignableFrom(columnClass);
		}
		return false;
	}

	/**
	 * Determine if a column has <code>Number</code> values, as opposed to
	 * generic text or dates.
	 */
	public static boolean isColumnNumeric(TableModel model, int column)
	{
		if (model != null)
		{
			Class columnClass = model.getColumnClass(column);
			return Number.class.isAssignableFrom(columnClass);
		}
		return false;
	}

	/**
	 * Determine if a column has <code>Date</code> values, as opposed to
	 * generic text or numbers.
	 */
	public static boolean isColumnDate(TableModel model, int column)
	{
		if (model != null)
		{
			Class columnClass = model.getColumnClass(column);
			return Date.class.isAssignableFrom(columnClass);
		}
		return false;
	}

	/**
	 * Set the width of the columns to be large enough for the header labels or
	 * default size for the data--whichever is larger.
	 *
	 * @param table       the table to auto-size
	 * @param toMinimum  if true, make columns low as possible
	 */
	public static void resizeColumns(JTable table, boolean toMinimum)
	{
		resizeColumns(table, table.getColumnModel(), toMinimum);
	}

	/**
	 * Set the width of the columns to be large enough for the header
	 * labels or default size for the data--whichever is larger.
	 *
	 * @param table       the table being used
	 * @param columnModel column model--maybe table's or a copy
	 * @param toMinimum  if true, make columns low as possible
	 */
	public static void resizeColumns(JTable table, TableColumnModel columnModel, boolean toMinimum)
	{
		if (columnModel == null)
			columnModel = table.getColumnModel();

		TableModel tableModel = table.getModel();

		// i also serves as the table's view column index for renderers and values, so the column
		// model must list columns in the table's view order.
		for (int i = 0, count = columnModel.getColumnCount(); i < count; ++i)
		{
			TableColumn col = columnModel.getColumn(i);

			int rowCount = tableModel.getRowCount();
			// The width starts at the current minimum or preferred width and only grows, up to the
			// maximum below.
			int reqSize = toMinimum ? col.getMinWidth() : col.getPreferredWidth();

			// check the header

			TableCellRenderer renderer = col.getHeaderRenderer();
			if (renderer == null)
				renderer = table.getTableHeader().getDefaultRenderer();
			if (renderer != null)
			{
				Component comp = renderer.getTableCellRendererComponent(
						table, col.getHeaderValue(), false, false, -1, i);
				int width = comp.getPreferredSize().width;
				if (width > reqSize)
					reqSize = width;
			}

			// check the data cells

			for (int j = 0; j < rowCount; ++j)
			{
				// Every row is rendered, so the cost grows with rows times columns.
				renderer = table.getCellRenderer(j, i);
				Component comp = renderer.getTableCellRendererComponent(
						table, table.getValueAt(j, i), false, false, j, i);
				int width = comp.getPreferredSize().width;
				if (width > reqSize)
					reqSize = width;
			}

			int maxWidth = col.getMaxWidth();
			if (reqSize > maxWidth)
				reqSize = maxWidth;
			// Both are set so the new size shows at once and also survives the next layout.
			col.setPreferredWidth(reqSize);
			col.setWidth(reqSize);
		}
	}

	/**
	 * Resize only a table column to be large enough for the column
	 * header labels or default size for the data--whichever is larger.
	 *
	 * @param table     the table being used
	 * @param col        the column to adjust
	 * @param columnIndex index of the column in the table view
	 * @param toMinimum  if true, make columns low as possible
	 */
	public static void resizeColumn(JTable table, TableColumn col, int columnIndex, boolean toMinimum)
	{
		int rowCount = table.getModel().getRowCount();
		int reqSize = toMinimum ? col.getMinWidth() : col.getPreferredWidth();

		// check the header

		TableCellRenderer renderer = col.getHeaderRenderer();
		if (renderer == null)
			renderer = table.getTableHeader().getDefaultRenderer();
		if (renderer != null)
		{
			Component comp = renderer.getTableCellRendererComponent(
					table, col.getHeaderValue(), false, false, -1, columnIndex);
			int width = comp.getPreferredSize().width;
			if (width > reqSize)
				reqSize = width;
		}

		// check the data cells

		for (int j = 0; j < rowCount; ++j)
		{
			// columnIndex must be col's view index, or another column's data is measured.
			renderer = table.getCellRenderer(j, columnIndex);
			Component comp = renderer.getTableCellRendererComponent(
					table, table.getValueAt(j, columnIndex), false, false, j, columnIndex);
			Dimension d = comp.getPreferredSize();
			int width = d.width;
			if (width > reqSize)
				reqSize = width;
		}

		int maxWidth = col.getMaxWidth();
		if (reqSize > maxWidth)
			reqSize = maxWidth;
		col.setPreferredWidth(reqSize);
		col.setWidth(reqSize);
	}
}
