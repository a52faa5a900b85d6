/*
 * Tests that InsertSortedArray keeps its values in comparator order and holds no more than its
 * capacity.
 */
package com.peltalor.util.sort;

import static org.junit.Assert.assertEquals;

import java.util.Comparator;

import org.junit.Test;

public class InsertSortedArrayTest
{
   @Test
   public void insertsInComparatorOrderUpToItsCapacity()
   {
      // Capacity 3 with reverse order puts the largest value first. Once full, the later 4 is not
      // stored even though it would sort first, leaving 3, 2, 1.
      InsertSortedArray array = new InsertSortedArray(3, Comparator.reverseOrder());
      array.insert(1);
      array.insert(3);
      array.insert(2);
      array.insert(4);
      assertEquals(3, array.size());
      assertEquals(3, array.get(0));
      assertEquals(2, array.get(1));
      assertEquals(1, array.get(2));
   }
}
