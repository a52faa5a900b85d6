/*
 * Tests the shared translations bundle. The first get must load a bundle, setting null must leave
 * that loaded bundle in place, and setting another bundle must make later gets return that same
 * instance.
 */
package com.peltalor.util.resourcebundle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class TranslationsBundleTest
{
   @Test
   public void sharedBundleLoadsAndCanBeReplaced()
   {
      ResourceBundle loaded = TranslationsBundle.getTranslations();
      assertNotNull(loaded);
      TranslationsBundle.setTranslations(null);
      assertSame(loaded, TranslationsBundle.getTranslations());
      ResourceBundle other = new ListResourceBundle() {
         protected Object[][] getContents()
         {
            return new Object[][] {{"k", "v"}};
         }
      };
      TranslationsBundle.setTranslations(other);
      assertSame(other, TranslationsBundle.getTranslations());
   }
}
