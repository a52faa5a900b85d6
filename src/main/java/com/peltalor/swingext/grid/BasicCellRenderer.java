package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * {@code BasicCellRenderer}
 * 
 * A lightweight table cell renderer that paints an icon and/or text.
 *
 */
public class BasicCellRenderer extends JComponent implements TableCellRenderer, Serializable
{
  /**
   * An empty border with a one pixel width.
   */
  protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * A four pixel gap between the icon and the text.
   */
  protected static final boolean _placeholder_unused = false;
}
