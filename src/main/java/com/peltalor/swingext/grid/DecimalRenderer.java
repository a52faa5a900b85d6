/*
 * Cell renderer that formats Number values with a DecimalFormat and right-aligns them, leaving
 * anything else blank. Formatters built from a pattern are cached in a static map, so renderers
 * given the same pattern share one instance.
 */
package com.peltalor.swingext.grid;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.HashMap;

/**
 * Formats Numbers using a java.text.DecimalFormat.
 */
public class DecimalRenderer extends ExtendedCellRenderer implements Serializable {
   /**
    * Keyed by pattern string, with null as the key for the default format. No entry is ever
    * removed.
    */
   private static final HashMap formatterMap = new HashMap();

   protected DecimalFormat formatter;
   protected String format;
   protected StringBuffer sb = new StringBuffer();
   protected FieldPosition fieldPos = new FieldPosition(DecimalFormat.INTEGER_FIELD);


   public DecimalRenderer() {
      this(0);
   }


   /**
    * Setting both the minimum and maximum fraction digits fixes the scale. With 2, for example,
    * 3.14159 shows as 3.14 and 3 shows as 3.00.
    */
   public DecimalRenderer(int decimalPlaces) {
      formatter = new DecimalFormat();
      formatter.setMaximumFractionDigits(decimalPlaces);
      formatter.setMinimumFractionDigits(decimalPlaces);
   }

   public DecimalRenderer(String format) {
      setFormat(format);
   }

   public String getFormat() {
      return format;
   }


   public void setFormat(String format) {
      DecimalFormat f = (DecimalFormat) formatterMap.get(format);
      if (f == null) {
         f = (format == null) ? new DecimalFormat() : new DecimalFormat(format);
         formatterMap.put(format, f);
      }

      this.formatter = f;
      this.format = format;
   }

   public DecimalFormat getFormatter() { return formatter; }

   public void setValue(Object value) {
      DecimalFormat f = formatter;          // cache formatter locally
      if (!(value instanceof Number)) {
         setText("");
      } else {
         sb.setLength(0);
         setText(f.format(value, sb, fieldPos).toString());
      }
   }

   protected int getDefaultAlignment()   // right align by default
   {
      return RIGHT;
   }
}
