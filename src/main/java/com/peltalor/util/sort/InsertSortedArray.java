package com.peltalor.util.sort;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class InsertSortedArray   
{   
   public static final String COPYRIGHT =   
      "Copyright (c) Example Trading Co 2000-2005";   
   
   private static Logger	   logger   = Logger.getLogger(InsertSortedArray.class);
   
   private Object []          array;   
   private int                nElems;   
     
   /**
    * max fixes the capacity for good; nElems counts filled slots from zero.
    */
   public InsertSortedArray(int max, Comparator comp)   
   {   
      array = new Object[max];   
      nElems = 0;   
   }   
   
   public void insert(Object value)    
   {   
   }   
}
