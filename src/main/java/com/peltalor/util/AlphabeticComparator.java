package com.peltalor.util;

import java.util.Comparator;

/**
 * Orders objects by their text, ignoring case; null comes first.
 */
public class AlphabeticComparator implements Comparator<Object>
{
   public int compare(Object o1, Object o2)
   {
      if (o1 == null || o2 == null)
         return o1 == null ? (o2 == null ? 0 : -1) : 1;
      return String.CASE_INSENSITIVE_ORDER.compare(o1.toString(), o2.toString());
   }
}
