package com.peltalor.swingext.render;

import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Renders the name column of a grid of compound objects. The name is indented by the entry's
 * compound level, and compound entries get an expand (+) or collapse (-) mark in front of it.
 * Clicks on the mark are found with getExpansionArea.
 */
public class CompoundObjectNameRenderer extends ExtendedCellRenderer {
   /**
    * Width and height of the mark, and the indent per compound level.
    */
   protected static final int MARK_SIZE = 9;
   protected static final int LEVEL_INDENT = 12;

   private AbstractCompoundObjectTableModel.TableRowEntry entry;

   /**
    * Paints the mark of the entry last set up, at its level's indent; the icon's width carries
    * the indent, so the name follows it.
    */
   private final Icon mark = new Icon() {
      public int getIconWidth() {
         return getLevel() * LEVEL_INDENT + MARK_SIZE;
      }

      public int getIconHeight() {
         return MARK_SIZE;
      }

      public void paintIcon(Component c, Graphics g, int x, int y) {
         if (entry == null || !entry.isCompound()) {
            return;
         }
         x += getLevel() * LEVEL_INDENT;
         int mid = MARK_SIZE / 2;
         g.setColor(getForeground());
         g.drawRect(x, y, MARK_SIZE - 1, MARK_SIZE - 1);
         g.drawLine(x + 2, y + mid, x + MARK_SIZE - 3, y + mid);
         if (!entry.isExpanded()) {
            g.drawLine(x + mid, y + 2, x + mid, y + MARK_SIZE - 3);
         }
      }
   };

   private int getLevel() {
      return entry == null ? 0 : entry.getCompoundEntryLevel();
   }

   /**
    * Looks up the row's entry through the grid's MappedTableModel; the mark always sits at the
    * left.
    */
   protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus,
                                int row, int column) {
      super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
      setAlignment(LEFT);
      TableModel model = tbl.getModel();
      if (model instanceof MappedTableModel) {
         row = ((MappedTableModel) model).mappedRowToRealRow(row);
         model = ((MappedTableModel) model).getModel();
      }
      entry = (model instanceof AbstractCompoundObjectTableModel)
         ? ((AbstractCompoundObjectTableModel) model).getTableRowEntry(row) : null;
   }

   protected void setValue(Object value) {
      super.setValue(value);
      setIcon(mark);
   }

   /**
    * The mark's rectangle in cell coordinates, for a cell of the given height and an entry of the
    * given level, as painted with the unfocused border.
    */
   public Rectangle getExpansionArea(int rowHeight, int compoundEntryLevel) {
      int x = noFocusBorder.getBorderInsets(this).left + insets.left + compoundEntryLevel * LEVEL_INDENT;
      return new Rectangle(x, (rowHeight - MARK_SIZE) / 2, MARK_SIZE, MARK_SIZE);
   }
}
