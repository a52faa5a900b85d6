package com.peltalor.swingext.grid;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Renders cells using the information in a ColumnDefinition.  Supports alternate row colors,
 * selection, focus and active cell colors, color rules and alignment derived from a ColumnDefinition
 * and GridDefinition.  Columns that are not ExtendedTableColumns are rendered by BasicCellRenderer.
 */
public class ExtendedCellRenderer extends BasicCellRenderer implements Serializable {
   /**
    * True if the selection colors are being displayed.  Painting layer may need this information.
    */
   protected boolean selectionFilled;

   /**
    * By default, uses the background of the row color.  Uses alternate background color
    * on alternate rows.
    */
   protected void setAttributes(JTable tbl, Object value,
                                boolean isSelected, boolean hasFocus,
                                int row, int column) {
      // Always set the font in case there are exceptions below
      setFont(tbl.getFont());

      // Only extended columns carry definitions; other columns fall through to the basic renderer.
      TableColumn col = tbl.getColumnModel().getColumn(column);
      if (col instanceof ExtendedTableColumn) {
         ExtendedTableColumn extendedCol = (ExtendedTableColumn) col;

         ColumnDefinition colDef = extendedCol.getColumnDefinition();
         GridDefinition gridDef = extendedCol.getGridDefinition();
         // Uses the column's resolved alignment, which is only LEFT or RIGHT after construction
         // unless changed through setAlignment.
         setAlignment(extendedCol.getAlignment());

         boolean isActive = false;
         // Active cells exist only on a GridTable; other tables never fill for the active state.
         if (tbl instanceof GridTable) {
            GridTable gridTable = (GridTable) tbl;
            isActive = gridTable.isCellActive(row, column);
         }

         // Any one state fills the cell if the column allows that state. selectionFilled records
         // this for the painting layer.
         if ((isSelected && colDef.getFillsWhenSelected()) ||
            (hasFocus && colDef.getFillsWhenFocused()) ||
            (isActive && colDef.getFillsWhenActive())) {
            selectionFilled = true;
            Color color = colDef.getSelectedBackgroundColor();
            setBackground(color != null ? color : tbl.getSelectionBackground());
            color = colDef.getSelectedForegroundColor();
            setForeground(color != null ? color : tbl.getSelectionForeground());
         } else {
            selectionFilled = false;

            Color bgColor = colDef.getBackgroundColor();
            Color fgColor = colDef.getForegroundColor();

            // Alternation is a bit test on the row index. Mask 1 marks odd rows; mask 2 marks rows
            // 2, 3, 6, 7 and so on.
            boolean useAltColor = (row & gridDef.getAltMask()) != 0;
            ColorRule colorRule = extendedCol.getColorRule();
            if (colorRule != null) {
               // The rule's colors win over the column's own. Index 0 is foreground, index 1 is
               // background, and a null entry keeps the column color.
               Color[] colors = colorRule.getCellColors(tbl, value, row, column, isSelected, hasFocus);
               if (colors[0] != null) {
                  fgColor = colors[0];
               }
               if (colors[1] != null) {
                  bgColor = colors[1];
               }
            }
            // Fallback order is the rule or column color, then the grid's normal or alternate
            // color, then the table's.
            if (bgColor == null) {
               bgColor = useAltColor ? gridDef.getAltBackground() : gridDef.getBackground();
               if (bgColor == null)
                  bgColor = tbl.getBackground();
            }
            if (fgColor == null) {
               fgColor = useAltColor ? gridDef.getAltForeground() : gridDef.getForeground();
               if (fgColor == null)
                  fgColor = tbl.getForeground();
            }
            setBackground(bgColor);
            setForeground(fgColor);
         }
         // Runs last so focus colors override selection and rule colors, but only for editable
         // cells in an editable grid.
         if (hasFocus && gridDef.isEditable() && tbl.isCellEditable(row, column)) {
            setFocusedCellColors(tbl, row, column);
         }
      } else {
         super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
      }
   }

}
