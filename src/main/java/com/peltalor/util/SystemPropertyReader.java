/*
 * Looks up a system property under its "jnlp."-prefixed name first and falls back to the plain
 * name.
 */
package com.peltalor.util;

/**
 * Read system properties - returns JNLP properties before normal ones
 */
public final class SystemPropertyReader
{
   public static String getJNLPProperty(String propertyName)
   {
      String value = System.getProperty("jnlp." + propertyName);

      if (value == null)
         value = System.getProperty(propertyName);

      return value;
   }

   public static String getJNLPProperty(String propertyName, String def)
   {
      String value = System.getProperty("jnlp." + propertyName);

      // The default applies only when neither name is set.
      if (value == null)
         value = System.getProperty(propertyName, def);

      return value;
   }
}
