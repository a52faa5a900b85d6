/*
 * Tests that an int value is named by the public static final field of the class that holds it,
 * and that a value with no such field gives "!NO MATCH!".
 */
package com.peltalor.util.reflection;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingConstants;

import org.junit.Test;

public class ConstantExposerTest
{
   @Test
   public void namesAPublicStaticFinalInt()
   {
      assertEquals("CENTER", ConstantExposer.get_public_static_final_int_Name(SwingConstants.class, 0));
      assertEquals("!NO MATCH!", ConstantExposer.get_public_static_final_int_Name(SwingConstants.class, 99));
   }
}
