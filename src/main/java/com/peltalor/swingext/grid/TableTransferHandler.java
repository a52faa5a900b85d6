package com.peltalor.swingext.grid;

import com.peltalor.util.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Transfer handler for use with a JTable
 */
public class TableTransferHandler extends StringTransferHandler {

  /**
   * default width of table column
   */
  private int columnWidth = 10;

  /**
   * Builds the string to use as the source for a data transfer: a header
   * line followed by the selected rows, with tab separated columns.
   *
   * @param c The component holding the data to be transfered.  This
   *  argument is provided to enable sharing of TransferHandlers by
   *  multiple components.
   * @return  The representation of the data to be transfered.
   *
   */
  protected String exportString(JComponent c) {
    JTable table = (JTable) c;
    int[] rows = table.getSelectedRows();
    int colCount = table.getColumnCount();
    TableColumnModel tableColumnModel = table.getColumnModel();

    Map maxColumnWidthMap = new HashMap();

    StringBuffer buff = new StringBuffer();

    for (int i = 0; i < colCount; i++) {
      TableColumn tableColumn = tableColumnModel.getColumn(i);
      // Each column's width is worked out once and reused for the header and every row, so all
      // lines of one column pad to the same width.
      Integer maxColumnWidth = getMaxColumnWidth(table,i);
      maxColumnWidthMap.put(new Integer(i), maxColumnWidth);
      buff.append(Utils.getFormattedLabel(getTableHeaderValue(tableColumn), maxColumnWidth.intValue()));
      if (i != colCount - 1)
        buff.append("\t");
    }

    buff.append("\n");

    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < colCount; j++) {
        Object val = table.getValueAt(rows[i], j);
        buff.append(Utils.getFormattedLabel((val == null ? "" : String.valueOf(val)), ((Integer)maxColumnWidthMap.get(new Integer(j))).intValue()));
        if (j != colCount - 1)
          buff.append("\t");
      }
      // There is no newline after the last row, but with no selected rows the result is the header
      // line followed by "\n".
      if (i != rows.length - 1)
       buff.append("\n");
    }

    return buff.toString();
  }

  /**
   * Returns the header label of a column
   *
   * @param tableColumn
   * @return String
   */
  private String getTableHeaderValue(TableColumn tableColumn) {
    Object headerValue = tableColumn.getHeaderValue();
    // An Icon header carries no text, so the column identifier is used instead; a null identifier
    // prints as "null".
    if (headerValue instanceof Icon)
      headerValue = tableColumn.getIdentifier();
    return String.valueOf(headerValue);
  }

  /**
   * Returns the width needed for a column over the selected rows
   *
   * @param table Table from which function needs to be used
   * @param columnNo no of column selected
   * @return Maximum length of column or default width
   */
  private Integer getMaxColumnWidth(JTable table,int columnNo) {
     // Widths never go below the default of 10; for example, selected values "ES" and a
     // 14-character string give 14.
     int width = columnWidth;
     int[] rows = table.getSelectedRows();
     for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
       Object val = table.getValueAt(rows[rowIndex], columnNo);
       // Only String values widen the column; other values are still exported through
       // String.valueOf but are not measured.
       if(val instanceof String) {
         String valString = (String)val;
         if(width < valString.length()) {
           width = valString.length();
         }
       }
     }
     return new Integer(width);
  }
}
