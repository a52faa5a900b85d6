package com.peltalor.util;

/**
 * This interface is so that the implementing object will notify registered listeners of any filter or sort changes...
 */
public interface SortAndFilterEvents
{
   /**
    * Implementers keep a list of listeners and call filterOrSortChange on each of them when
    * sorting or filtering changes.
    */
   String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2006";

   /**
    * Adds a sort and filter event listener to this object
    * @param listener
    */
   void addSortAndFilterEventListener(SortAndFilterEventListener listener);

   /**
    * Removes a sort and filter event listener
    * @param listener
    */
   void removeSortAndFilterEventListener(SortAndFilterEventListener listener);

   /**
    * Each registered listener should be informed via it's filterOrSortChange method
    */
   void notifySortAndFilterListeners();

 }
