package com.peltalor.swingext;

import org.junit.Test;

/**
 * Each class loads its bundle in a static initialiser, so loading the class fails without it.
 */
public class ResourceBundlesTest
{
   @Test
   public void classesLoadTheirBundles() throws Exception
   {
      for (String name : new String[] { "com.peltalor.swingext.GuiUtils", "com.peltalor.swingext.desktop.Desktop",
            "com.peltalor.util.Message", "com.peltalor.util.dingo.MessageLogger" })
      {
         Class.forName(name, true, getClass().getClassLoader());
      }
   }
}
