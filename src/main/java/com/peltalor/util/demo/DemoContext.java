package com.peltalor.util.demo;

import com.peltalor.util.config.Config;

/**
 * Tells whether the program runs as a demo, as the configuration says.
 */
public enum DemoContext
{
   INSTANCE;

   public boolean isDemo()
   {
      return Config.isDemo();
   }
}
