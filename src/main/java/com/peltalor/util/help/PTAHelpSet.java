/*
 * Chooses the classpath path of the help set to load, from the default locale's language and
 * whether the configuration marks the jtrader variant; each locale group has one path for each
 * variant.
 */
package com.peltalor.util.help;

import com.peltalor.util.config.Config;

import java.util.Locale;

import org.apache.log4j.Logger;

public class PTAHelpSet
{
   private static final String ZH = "zh";
   private static final String JA = "ja";

   private static final String DEFAULT_HELP_SET = "pta/pta-promark-help.hs";
   private static final String DEFAULT_JT_HELP_SET = "pta/pta-jtrader-help.hs";

   private static final String ZH_CN_HELP_SET = "pta-zh_CN/pta-promark-zh_CN.hs";
   private static final String ZH_CN_JT_HELP_SET = "pta-zh_CN/pta-jtrader-zh_CN.hs";

   private static final String ZH_HELP_SET = "pta-zh/pta-promark-zh.hs";
   private static final String ZH_JT_HELP_SET = "pta-zh/pta-jtrader-zh.hs";

   private static final String JA_HELP_SET = "pta-ja/pta-promark-ja.hs";
   private static final String JA_JT_HELP_SET = "pta-ja/pta-jtrader-ja.hs";

   private static final Logger logger = Logger.getLogger(PTAHelpSet.class);

   public static String getHelpSet()
   {
      // Read on every call, so a changed configuration or default locale takes effect on the next
      // call.
      boolean isJtrader = Config.isJTrader();
      Locale locale = Locale.getDefault();
      logger.info("HelpSet Locale :" + locale);

      // Language is compared case-insensitively; any language other than zh or ja falls through to
      // the default pair.
      if (Locale.getDefault().getLanguage().equalsIgnoreCase(ZH))
      {
         // Locale.equals compares language, country and variant, so zh_CN gives the zh_CN set
         // while zh_TW or plain zh gives the generic zh set.
         if (Locale.SIMPLIFIED_CHINESE.equals(locale))
         {
            if (isJtrader)
            {
               return ZH_CN_JT_HELP_SET;
            }
            else
            {
               return ZH_CN_HELP_SET;
            }
         }
         else
         {
            if (isJtrader)
            {
               return ZH_JT_HELP_SET;
            }
            else
            {
               return ZH_HELP_SET;
            }
         }
      }
      else if (Locale.getDefault().getLanguage().equalsIgnoreCase(JA))
      {
         if (isJtrader)
         {
            return JA_JT_HELP_SET;
         }
         else
         {
            return JA_HELP_SET;
         }
      }
      else
      {
         if (isJtrader)
         {
            return DEFAULT_JT_HELP_SET;
         }
         else
         {
            return DEFAULT_HELP_SET;
         }
      }
   }

}
