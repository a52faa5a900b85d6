/*
 * Loads resource bundles through the shared CustomClassLoader first and falls back to the standard
 * lookup when that loader finds none.
 */
package com.peltalor.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleUtil{
	
	private static final CustomClassLoader classLoader = CustomClassLoader.getCustomClassLoader();
	
	public final static ResourceBundle getBundle(String baseName){
		ResourceBundle bundle = null;
        try{
        	bundle = ResourceBundle.getBundle(baseName, Locale.getDefault(), classLoader);
        }
        catch(MissingResourceException ex){}
                
        // getBundle never returns null, so null here means the first lookup threw; a
        // MissingResourceException from the fallback reaches the caller.
        if( bundle == null ){
        	bundle = ResourceBundle.getBundle(baseName);
        }
        return bundle;
	}
	
	public final static ResourceBundle getBundle(String baseName, Locale locale){
		ResourceBundle bundle = null;
        try{
        	bundle = ResourceBundle.getBundle(baseName, locale, classLoader);
        }
        catch(MissingResourceException ex){}
                
        if( bundle == null ){
        	bundle = ResourceBundle.getBundle(baseName, locale);
        }
        return bundle;
	}	
}
