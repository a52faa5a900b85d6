/*
 * Finds the name of a public static final int field declared on a class whose value equals the
 * given number, returning the marker "!NO MATCH!" when none does.
 */
package com.peltalor.util.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ConstantExposer {
   public static String get_public_static_final_int_Name(final Class c, final int value) {
      String sResult = "!NO MATCH!";
      try {
         final Field[] fields = c.getDeclaredFields();
         for (Field f : fields) {
            int module = f.getModifiers();
            if(Modifier.isPublic(module) && Modifier.isStatic(module) && Modifier.isFinal(module) && f.getType().equals(Integer.TYPE)) {
               // Static fields ignore the target object, so passing the class itself works.
               if(f.getInt(c) == value) {
                  sResult = f.getName();
                  break;
               }
            }
         }
      } catch (Throwable t) {
      }
      // A reflection error is caught silently, leaving the no-match marker as the result.
      return sResult;
   }
}
