package com.peltalor.swingext.grid;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.TableUtilities;
import com.peltalor.util.FilterExtension;

import java.awt.Color;
import java.awt.Font;

import javax.swing.table.TableColumn;

/**
 * Allows a Grid to get grid definitions from the table header level in addition to the standard TableColumn
 * properties.  The Grid's GridDefinition holds the properties of the entire grid,
 * while a ColumnDefinition holds the specific characteristics of a column.
 */
public class ExtendedTableColumn extends TableColumn {
   /**
    * The properties for the column.
    */
   protected ColumnDefinition columnDefinition;

   /**
    * If a filter is to be applied to this column.
    */
   private FilterExtension abstractFilter;

   /**
    * The properties for the entire Grid.
    */
   protected GridDefinition gridDefinition;

   /**
    * Color coding
    */
   protected ColorRule colorRule;

   /**
    * The current alignment.  ColumnDefinition always has the same alignment as the one specified at instantiation.
    */
   protected int alignment;

   /**
    * The current preferred width.
    */
   protected int preferredWidth;

   /**
    * Set to true if the column is currently fixed.
    */
   protected boolean isFixedColumn;

   /**
    * Set to true if the column's width is currently growing.
    */
   protected boolean growing;

   /**
    * The background color to use for this header
    */
   protected Color headerBackground;

   /**
    * The foreground color to use for this header
    */
   protected Color headerForeground;

   /**
    * The definitions are kept by reference. A null columnDefinition fails at once on reading its
    * alignment.
    */
   public ExtendedTableColumn(ColumnDefinition columnDefinition,
                              GridDefinition gridDefinition,
                              boolean fixed) {
      this.columnDefinition = columnDefinition;
      this.gridDefinition = gridDefinition;
      isFixedColumn = fixed;

      alignment = columnDefinition.getAlignment();
      // LEADING and TRAILING become LEFT or RIGHT using the orientation at construction time only.
      // Later orientation changes do not re-resolve them, and other values pass through unchanged.
      switch (alignment) {
         case BasicCellRenderer.LEADING:
            alignment = GuiUtils.isLeftToRight() ? BasicCellRenderer.LEFT : BasicCellRenderer.RIGHT;
            break;
         case BasicCellRenderer.TRAILING:
            alignment = GuiUtils.isLeftToRight() ? BasicCellRenderer.RIGHT : BasicCellRenderer.LEFT;
            break;
      }
   }

   public ColumnDefinition getColumnDefinition() {
      return columnDefinition;
   }

   public FilterExtension getColumnFilter() {
      return abstractFilter;
   }

   public void setColumnFilter(FilterExtension filter) {
      this.abstractFilter = filter;
   }

   public GridDefinition getGridDefinition() {
      return gridDefinition;
   }

   /**
    * Sets the preferred width for this Column
    */
   public void setPreferredWidth(int preferredWidth) {
      // A copy is kept so calculatePreferredWidth can return the value it just set.
      this.preferredWidth = preferredWidth;
      super.setPreferredWidth(preferredWidth);
   }

   /**
    * Gets whether this Column is a fixed column.
    * @return True if this column is a fixed column.
    */
   public boolean isFixedColumn() {
      return isFixedColumn;
   }

   /**
    * Gets the Column Header value.
    * @return Column Header value
    */
   public Object getHeaderValue() {
      // The header always comes from the column definition, so a header value set through
      // TableColumn is not shown.
      return columnDefinition.getTableHeaderValue();
   }

   /**
    * Returns TRUE if the width is currently being set and is growing (otherwise, it is shrinking).
    */
   public boolean isGrowing() {
      return growing;
   }

   /**
    * Calculates the approximate preferred width required to display the column.
    */
   public int calculatePreferredWidth(Font font) {
      // Preferred Width is defined as a number of columns
      // which we multiply by the average character width
      // and round up to an integer value through Math.ceil.
      setPreferredWidth((int) Math.ceil(columnDefinition.getPreferredWidth() * TableUtilities.getAverageWidth(font)));

      // Width is characters times average char width, rounded up. For example, 10 characters at
      // 7.25 px gives 72.5, so 73.
      return preferredWidth;
   }

   /**
    * Gets color rules
    * @return The color rule
    */
   public ColorRule getColorRule() {
      return colorRule;
   }

   /**
    * Sets the color rules
    * @param colorRule The color rule
    */
   public void setColorRule(ColorRule colorRule) {
      this.colorRule = colorRule;
   }

   public void setWidth(int width) {
      // Must compare before super.setWidth changes the stored width, or growing would always be
      // false.
      growing = (width > this.width);
      super.setWidth(width);
   }

   /**
    * If a String, then compares to the column name using the ColumnDefinition (the table model column name).
    * Other objects are compared by reference.
    */
   public boolean equals(Object o) {
      // A String matches when it equals the model column name. Any other object matches only this
      // same instance.
      return (o == this) ||
             ((o instanceof String) && o.equals(columnDefinition.getTableModelColumnName()));
   }

   /**
    * Sets the background color for this header renderer
    */
   public void setHeaderBackground(Color color) {
      headerBackground = color;
   }

   /**
    * Sets the foreground color for this header renderer
    */
   public void setHeaderForeground(Color color) {
      headerForeground = color;
   }

   /**
    * Gets the background color for this header renderer
    */
   public Color getHeaderBackground() {
      return headerBackground;
   }

   /**
    * Gets the foreground color for this header renderer
    */
   public Color getHeaderForeground() {
      return headerForeground;
   }

   public int getAlignment() {
      return alignment;
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }
}
