/*
 * Keeps objects in a fixed-capacity array ordered by a comparator, placing each new value with a
 * single insertion-sort pass; readers use size and get by index.
 */
package com.peltalor.util.sort;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class InsertSortedArray   
{   
   public static final String COPYRIGHT =   
      "Copyright (c) Example Trading Co 2000-2005";   
   
   private static Logger	   logger   = Logger.getLogger(InsertSortedArray.class);
   
   private Object []          array;   
   /**
    * Count of filled slots; slots at or above it hold null.
    */
   private int                nElems;   
   private Comparator         comp;
     
   public InsertSortedArray(int max, Comparator comp)   
   {   
      array = new Object[max];   
      nElems = 0;   
      this.comp = comp;
   }   
   
   /**
    * Inserts value in comparator order; a value past the capacity is logged and dropped.
    */
   public void insert(Object value)    
   {   
      if (nElems == array.length)
      {
         logger.error("Array is full, value not inserted: " + value);
         return;
      }
      int j = nElems;
      // Shift larger elements one slot right; stopping at equal ones keeps equal values in
      // insertion order. Example: inserting 4 into [1,3,5] moves 5, and 4 lands at index 2.
      while (j > 0 && comp.compare(array[j - 1], value) > 0)
      {
         array[j] = array[j - 1];
         j--;
      }
      array[j] = value;
      nElems++;
   }   

   public int size()
   {
      return nElems;
   }

   public Object get(int index)
   {
      // Not checked against nElems: an index from size() up to capacity returns null.
      return array[index];
   }
}
