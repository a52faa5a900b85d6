/*
 * Describes FormTextField to JavaBeans tools such as GUI builders. It declares eight properties by
 * their accessor method names and supplies color icons loaded from gif resources. It also hands
 * the Introspector the superclass's bean info so that inherited properties are merged in. The
 * Introspector calls these methods itself. On an IntrospectionException, getPropertyDescriptors
 * and getAdditionalBeanInfo log it and return null.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

/**
 * FormTextFieldBeanInfo - extends the default BeanInfo
 * for the FormTextField class
 */
public class FormTextFieldBeanInfo extends SimpleBeanInfo {
    private static Logger logger = Logger.getLogger(FormTextFieldBeanInfo.class);

    /**
     * Every descriptor is built against this class, so each named getter and setter must exist on
     * FormTextField with matching types.
     */
    Class          beanClass            = FormTextField.class;
    String         iconColor16x16Filename;
    String         iconColor32x32Filename;
    String         iconMono16x16Filename;
    String         iconMono32x32Filename;

    public FormTextFieldBeanInfo() {
        super();
    	// loadImage resolves these paths as resources relative to this class, so the gifs must sit
    	// in a beaninfo folder under this package.
    	iconColor16x16Filename = "beaninfo/FormTextField16.gif";
    	iconColor32x32Filename = "beaninfo/FormTextField32.gif";
    }

    @Override
	public PropertyDescriptor[] getPropertyDescriptors() {
        // All descriptors share one try block, so a single missing or mistyped accessor discards
        // the whole table, not just that property.
        try {
        	
        	    /* insert extra PropertyDescriptors in local pds table... */
                PropertyDescriptor _allowsEmptyField = new PropertyDescriptor(
                                                       "allowsEmptyField", beanClass, 
                                                       "getAllowsEmptyField", 
                                                       "setAllowsEmptyField");
                PropertyDescriptor _completionEnabled = new PropertyDescriptor(
            	                                          "completionEnabled", beanClass, 
            	                                          "isCompletionEnabled", 
            	                                          "setCompletionEnabled");
                // A null write method makes the property read-only in a builder's property sheet;
                // focusTraversable below is handled the same way.
                PropertyDescriptor _defaultValue = 
                	                      new PropertyDescriptor("defaultValue",
                                                       beanClass, 
                                                       "getDefaultValue", 
                                                       null);
                PropertyDescriptor _focusTraversable = 
        	                             new PropertyDescriptor("focusTraversable",
                                          beanClass, 
                                          "isFocusTraversable", 
                                          null);
                PropertyDescriptor _postsDialogOnError = 
	                                 new PropertyDescriptor("postsDialogOnError",
                                         beanClass, 
                                         "getPostsDialogOnError", 
                                         "setPostsDialogOnError");
                PropertyDescriptor _selectsWhenFocused = 
            	                     new PropertyDescriptor("selectsWhenFocused",
                                           beanClass, 
                                           "getSelectsWhenFocused", 
                                           "setSelectsWhenFocused");
                PropertyDescriptor _strictCompletionEnabled = 
            	                     new PropertyDescriptor("strictCompletionEnabled",
                                           beanClass, 
                                           "isStrictCompletionEnabled", 
                                           "setStrictCompletionEnabled");
                PropertyDescriptor _value = new PropertyDescriptor("value",
                                          beanClass, 
                                          "getValue", 
                                          "setValue");
                
                // create default table
            	PropertyDescriptor pds[] = { _allowsEmptyField, _completionEnabled,
						_defaultValue, _focusTraversable, _postsDialogOnError,
						_selectsWhenFocused, _strictCompletionEnabled, _value };
                
                return pds;

        } catch (IntrospectionException ex) {
        	// The Introspector gives no signal of this failure, so this log entry is the only
        	// trace of a misnamed accessor.
        	logger.error("error", ex);
        }        
        // By the BeanInfo contract, null means the Introspector derives the properties by
        // reflection itself, so the explicit list above is dropped.
        return null;
    }
    
    @Override
	public Image getIcon(int iconKind) {
        // Each case returns null when its filename is unset, so a tool falls back to its own
        // default icon rather than failing on a missing resource.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename)
                                                  : null;
        case BeanInfo.ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename)
                                                  : null;
        case BeanInfo.ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename)
                                                 : null; 
        case BeanInfo.ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename)
                                                 : null;
        }
        // Any iconKind outside the four BeanInfo constants also yields null.
        return null;
    }
	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		/*  inherit the bean info of the superclass */
		BeanInfo superBeanInfo;

		// beanClass's direct superclass is the only source of inherited properties, events and
		// methods that this class adds.
		Class superclass = beanClass.getSuperclass();

		try {
			// The superclass's own BeanInfo class is used if one exists; otherwise the
			// Introspector builds one by reflection.
			superBeanInfo = Introspector.getBeanInfo(superclass);
			BeanInfo beanInfoArray[] = { superBeanInfo };
			return beanInfoArray;
		} catch (IntrospectionException ex) {
			logger.error("error", ex);
		}

		// With null, no inherited bean info is merged, so a builder shows only the properties
		// declared above.
		return null;
	}

}
