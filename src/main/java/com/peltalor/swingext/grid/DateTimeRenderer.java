/*
 * Date renderer that shows both date and time in the locale's default date-time format.
 */
package com.peltalor.swingext.grid;

import java.text.DateFormat;

/**
 * Formats Dates using DateFormat.getDateTimeInstance().
 */
public class DateTimeRenderer extends DateRenderer {
   public DateTimeRenderer()
   {
      formatter = DateFormat.getDateTimeInstance();
   }
}
