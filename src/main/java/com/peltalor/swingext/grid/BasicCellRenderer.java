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
public class BasicCellRenderer extends JComponent implements TableCellRenderer, SwingConstants, Serializable
{
  /**
   * An empty border with a one pixel width.
   */
  protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * A four pixel gap between the icon and the text.
   */
  protected static final int GAP = 4;

  /**
   * The table being rendered; set before setAttributes is called.
   */
  protected JTable table;

  protected String text = "";
  protected Icon icon;

  /**
   * One of the SwingConstants LEFT, CENTER, RIGHT, LEADING or TRAILING.
   */
  protected int alignment = LEFT;

  /**
   * Reused by getSize(dim) while painting.
   */
  protected Dimension dim = new Dimension();

  /**
   * Inner padding, inside the border insets.
   */
  protected Insets insets = new Insets(0, 2, 0, 2);

  protected boolean isLeftToRight = true;

  /**
   * The font last set; fontMetrics is dropped whenever it changes.
   */
  protected Font lastFont;
  protected FontMetrics fontMetrics;

  public BasicCellRenderer()
  {
    setBorder(noFocusBorder);
  }

  /**
   * Sets the table and orientation, styles the cell with setAttributes, then sets the value and
   * the border. Header renderers call this with row -1.
   */
  public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    table = tbl;
    isLeftToRight = tbl.getComponentOrientation().isLeftToRight();
    alignment = getDefaultAlignment();
    setAttributes(tbl, value, isSelected, hasFocus, row, column);
    setValue(value);
    installBorder(hasFocus);
    return this;
  }

  /**
   * Styles a plain column: the table font and the table's selection or normal colors.
   */
  protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus,
                               int row, int column)
  {
    setFont(tbl.getFont());
    if (isSelected)
    {
      setForeground(tbl.getSelectionForeground());
      setBackground(tbl.getSelectionBackground());
    }
    else
    {
      setForeground(tbl.getForeground());
      setBackground(tbl.getBackground());
      if (hasFocus && row >= 0 && tbl.isCellEditable(row, column))
        setFocusedCellColors(tbl, row, column);
    }
  }

  /**
   * An Icon value becomes the icon; any other value is shown as text, null as "".
   */
  protected void setValue(Object value)
  {
    if (value instanceof Icon)
    {
      setIcon((Icon) value);
      setText("");
    }
    else
    {
      setIcon(null);
      setText(value == null ? "" : value.toString());
    }
  }

  protected void installBorder(boolean hasFocus)
  {
    setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
  }

  protected int getDefaultAlignment()
  {
    return LEFT;
  }

  /**
   * Colors of a focused cell that can be edited.
   */
  protected void setFocusedCellColors(JTable tbl, int row, int column)
  {
    Color color = UIManager.getColor("Table.focusCellForeground");
    if (color != null)
      setForeground(color);
    color = UIManager.getColor("Table.focusCellBackground");
    if (color != null)
      setBackground(color);
  }

  public void setFont(Font font)
  {
    super.setFont(font);
    if (font != lastFont)
    {
      lastFont = font;
      fontMetrics = null;
    }
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getText()
  {
    return text;
  }

  public void setIcon(Icon icon)
  {
    this.icon = icon;
  }

  public Icon getIcon()
  {
    return icon;
  }

  public void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  public int getAlignment()
  {
    return alignment;
  }

  /**
   * Fills the background here rather than in paintComponent, so subclasses that replace
   * paintComponent keep the fill.
   */
  public void paint(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    super.paint(g);
  }

  /**
   * Resolves LEADING and TRAILING to LEFT or RIGHT, then paints the icon and text.
   */
  protected void paintComponent(Graphics g)
  {
    if (alignment == LEADING)
      alignment = isLeftToRight ? LEFT : RIGHT;
    else if (alignment == TRAILING)
      alignment = isLeftToRight ? RIGHT : LEFT;
    paintTextAndIcon(g);
  }

  /**
   * Places the icon, then the text, by alignment inside the border insets and insets, centred
   * vertically.
   */
  protected void paintTextAndIcon(Graphics g)
  {
    Insets borderInsets = getInsets();
    dim = getSize(dim);
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    int iconWidth = (icon == null) ? 0 : icon.getIconWidth();
    int textWidth = (text == null) ? 0 : fm.stringWidth(text);
    int width = getContentWidth(iconWidth, textWidth);

    int left = borderInsets.left + insets.left;
    int right = dim.width - borderInsets.right - insets.right;
    int x = left;
    if (alignment == RIGHT)
      x = right - width;
    else if (alignment == CENTER)
      x = left + (right - left - width) / 2;

    if (icon != null)
    {
      icon.paintIcon(table, g, x, (dim.height - icon.getIconHeight()) / 2);
      x += width - textWidth;
    }
    if (textWidth > 0)
    {
      g.setColor(getForeground());
      g.drawString(text, x, (dim.height - fm.getHeight()) / 2 + fm.getAscent());
    }
  }

  /**
   * Icon width, the gap when there is both an icon and text, and the text width.
   */
  private int getContentWidth(int iconWidth, int textWidth)
  {
    return iconWidth + ((iconWidth > 0 && textWidth > 0) ? GAP : 0) + textWidth;
  }

  public Dimension getPreferredSize()
  {
    Insets borderInsets = getInsets();
    Font font = getFont();
    FontMetrics fm = getFontMetrics(font != null ? font : table.getFont());
    int iconWidth = (icon == null) ? 0 : icon.getIconWidth();
    int textWidth = (text == null) ? 0 : fm.stringWidth(text);
    int height = Math.max(fm.getHeight(), (icon == null) ? 0 : icon.getIconHeight());
    return new Dimension(
        borderInsets.left + borderInsets.right + insets.left + insets.right + getContentWidth(iconWidth, textWidth),
        borderInsets.top + borderInsets.bottom + insets.top + insets.bottom + height);
  }
}
