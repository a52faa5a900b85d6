/*
 * Holds one process-wide ResourceBundle of translations, loaded when the class initialises and
 * replaceable later through the setter.
 */
package com.peltalor.util.resourcebundle;

import java.util.ResourceBundle;

public class TranslationsBundle {
   private static ResourceBundle translations;

   static {
      // A missing bundle throws MissingResourceException here, which makes class initialisation
      // fail.
      translations = ResourceBundle.getBundle("com.peltalor.api.japi.translations");
   }

   private TranslationsBundle() {
   }

   public static ResourceBundle getTranslations() {
      return translations;
   }

   public static void setTranslations(final ResourceBundle translationBundle) {
      // A null argument is ignored, so the loaded bundle stays in place.
      if(translationBundle != null) {
         translations = translationBundle;
      }
   }
}
