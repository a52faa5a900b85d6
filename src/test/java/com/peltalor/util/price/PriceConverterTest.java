/*
 * Tests the converters the factory returns for scales 800 and 100 when reading and writing price
 * strings, and checks that an unknown scale of 7 gives null.
 */
package com.peltalor.util.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PriceConverterTest
{
   @Test
   public void eighthOfCentPricesReadAndWrite() throws Exception
   {
      PriceConverter converter = new PriceConverterFactory().getPriceConverter(800);
      // Under scale 800 the third decimal is eighths of a cent: "12.345" reads as 12.34 + 5 ×
      // 0.00125 = 12.34625, and writing reverses this.
      assertEquals(12.34625, converter.getPriceValueFromPDD("12.345"), 1e-9);
      assertEquals("12.345", converter.getPDDPriceString(12.34625));
      assertEquals("-0.50", converter.getPDDPriceString(-0.5));
      // A price with no eighth part is written with two decimals only.
      assertEquals("12.34", converter.getPDDPriceString(12.34));
      assertEquals(-0.5, converter.getPriceValueFromPDD("-0.50"), 1e-9);
   }

   @Test
   public void decimalPricesAndUnknownScales() throws Exception
   {
      PriceConverter converter = new PriceConverterFactory().getPriceConverter(100);
      assertEquals(1.25, converter.getPriceValueFromPDD("1.25"), 1e-9);
      assertEquals("1.25", converter.getPDDPriceString(1.25));
      assertNull(new PriceConverterFactory().getPriceConverter(7));
   }
}
