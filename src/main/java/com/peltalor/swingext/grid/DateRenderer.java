/*
 * Cell renderer that writes a value through a DateFormat as the cell text. When it is built with a
 * play-item list, it shows disabled items in grey italics. Formatting reuses one StringBuffer and
 * FieldPosition per renderer, and retries with the shared default format when the configured
 * formatter throws.
 */
package com.peltalor.swingext.grid;

import com.peltalor.util.dingo.DingoPlayItem;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;

import javax.swing.DefaultListModel;
import javax.swing.JTable;

/**
 * Formats Objects as dates using a java.text.DateFormat.
 */
public class DateRenderer extends ExtendedCellRenderer implements Serializable {
   /**
    * Locale default date format, used when no pattern is given and as the fallback.
    */
   private final static DateFormat defaultFormatter = DateFormat.getDateInstance();

   protected DateFormat formatter;
   private StringBuffer sb = new StringBuffer();
   private FieldPosition fieldPos = new FieldPosition(0);
   private DefaultListModel playItems;

   public DateRenderer() {
      formatter = DateFormat.getDateInstance();
   }

   public DateRenderer(String format, DefaultListModel playItems) {
      formatter = (format == null) ? defaultFormatter : new SimpleDateFormat(format);
      this.playItems = playItems;
   }

   public DateRenderer(String format) {
      this(format, null);
   }

   public void setValue(Object value) {
      if (value == null) {
         setText("");
      } else {
         try {
            // DateFormat.format appends to the buffer, so without this reset the text would pile
            // up across cells.
            sb.setLength(0);
            setText(formatter.format(value, sb, fieldPos).toString());
         } catch (Throwable t) {
            sb.setLength(0);
            setText(defaultFormatter.format(value, sb, fieldPos).toString());
         }
      }
   }

   protected void setAttributes(final JTable tbl, final Object value, boolean isSelected, boolean hasFocus,
                                int row, int column) {
      super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
      if (playItems != null) {
         // The table row is used as the list index and the element is cast to DingoPlayItem, so
         // the list must line up with the rows.
         final DingoPlayItem item = (DingoPlayItem) playItems.getElementAt(row);
         Font f = getFont();
         if (!item.isEnabled()) {
            setForeground(Color.GRAY);
            setFont(f.deriveFont(Font.ITALIC));
         } else {
            setForeground(Color.BLACK);
            setFont(f.deriveFont(Font.PLAIN));
         }
      }
   }

   /**
    * Returns a clone so callers cannot alter the shared formatter.
    */
   public DateFormat getFormatter() { return (DateFormat) formatter.clone(); }
}
