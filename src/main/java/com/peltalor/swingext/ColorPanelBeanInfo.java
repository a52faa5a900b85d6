/*
 * Describes ColorPanel to JavaBeans introspection by exposing a single property, the selected
 * color, bound to ColorPanel's getter and setter, and by supplying icons by kind. Each icon kind
 * maps to a file name held in a field; the two mono names start out null, so those kinds yield
 * null unless the names are set.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class ColorPanelBeanInfo extends SimpleBeanInfo
{
	private static Logger logger = Logger.getLogger(ColorPanelBeanInfo.class);
	
    Class beanClass = ColorPanel.class;
    String iconColor16x16Filename = "beaninfo/ColorPanel16.gif";
    String iconColor32x32Filename = "beaninfo/ColorPanel32.gif";
    String iconMono16x16Filename;
    String iconMono32x32Filename;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
    	try
    	{	
	        // The property name must match the getSelectedColor and setSelectedColor pair on
	        // ColorPanel, or IntrospectionException is thrown and caught below.
	        PropertyDescriptor selectedColorDescriptor
	        	= new PropertyDescriptor(ColorPanel.SELECTED_COLOR_PROPERTY, 
	                                     beanClass,
	                                     "getSelectedColor", 
	                                     "setSelectedColor");
	        selectedColorDescriptor.setDisplayName("Selected Color");
	        selectedColorDescriptor.setShortDescription("The color chosen by the user");
	        
	        PropertyDescriptor[] pds = { selectedColorDescriptor };            
	        return pds;
    	}
    	catch(IntrospectionException ex)
    	{
    		// Returning null tells introspection to fall back to its own analysis of the class.
    		logger.error("error", ex);
    		return null;
    	}
    }
    
    public Image getIcon(int iconKind)
    {
        // A null file name returns null without calling loadImage, which loads the name as a
        // resource relative to this class.
        switch (iconKind)
        {
        case BeanInfo.ICON_COLOR_16x16:
            return (iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null);
        case BeanInfo.ICON_COLOR_32x32:
        	return (iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null);
        case BeanInfo.ICON_MONO_16x16:
        	return (iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null);
        case BeanInfo.ICON_MONO_32x32:
        	return (iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null);
        default:
        	return null;
        }
    }
}
