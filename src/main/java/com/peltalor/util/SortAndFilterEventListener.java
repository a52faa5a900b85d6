package com.peltalor.util;

/**
 * This interface is to inform listeners of a sort/filter change...
 */
public interface SortAndFilterEventListener
{
   /**
    * Implementations are told that a sort or filter changed.
    */
   String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2006";

  /**
   * Used to inform listeners that the filter or sort has changed.
   */
   void filterOrSortChange();
}
