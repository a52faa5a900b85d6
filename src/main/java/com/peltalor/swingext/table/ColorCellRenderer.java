/*
 * Renders a Color value as a swatch. The cell is prepared with a null value so no text shows, and
 * the colour is kept for paintComponent, which fills and outlines it. A value that is not a Color
 * leaves the cell plain.
 */
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a Color value as a swatch filling the cell inside a two pixel margin.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {

  private Color color;

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    color = (value instanceof Color) ? (Color) value : null;
    return this;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (color != null) {
      g.setColor(color);
      g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
      g.setColor(Color.darkGray);
      // drawRect covers width plus one pixel, so width - 5 puts the outline on the fill's edge
      // pixels, from x 2 to width - 3.
      g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
    }
  }
}
