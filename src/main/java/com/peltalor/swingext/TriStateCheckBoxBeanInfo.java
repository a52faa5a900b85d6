/*
 * Describes TriStateCheckBox to bean builder tools. It lists selectionType as an explicit
 * property, supplies colour icons from resource paths, and hands on JCheckBox's BeanInfo as
 * additional info so that inherited properties are merged in. Failures are logged and give null.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class TriStateCheckBoxBeanInfo extends SimpleBeanInfo {
	private static Logger logger = Logger.getLogger(TriStateCheckBoxBeanInfo.class);
	
	Class beanClass = TriStateCheckBox.class;
	String iconColor16x16Filename = "beaninfo/TriStateCheckBox16.gif";
	String iconColor32x32Filename = "beaninfo/TriStateCheckBox32.gif";
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// If either accessor name does not match a method, this throws and null is returned,
			// which leaves the properties to reflective analysis.
			PropertyDescriptor _selectionType = new PropertyDescriptor( "selectionType", beanClass, "getSelectionType", "setSelectionType" );

			PropertyDescriptor[] pds = new PropertyDescriptor[] { _selectionType };
			return pds;
		}
		catch( IntrospectionException ex ) {
			logger.error( "error", ex );
			return null;
		}
	}

	@Override
	public Image getIcon( int iconKind ) {
		switch( iconKind ) {
		case ICON_COLOR_16x16:
			// Only the colour kinds have files; the mono filenames stay null, so those kinds and
			// any unknown kind return null.
			return iconColor16x16Filename != null ? loadImage( iconColor16x16Filename ) : null;
		case ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage( iconColor32x32Filename ) : null;
		case ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage( iconMono16x16Filename ) : null;
		case ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage( iconMono32x32Filename ) : null;
		}

		return null;
	}

	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		// The superclass is JCheckBox, so its properties reach tools through this additional
		// BeanInfo.
		Class superclass = beanClass.getSuperclass();

		try {
			BeanInfo superBeanInfo = Introspector.getBeanInfo( superclass );
			return new BeanInfo[] { superBeanInfo };
		}
		catch( IntrospectionException ex ) {
			logger.error( "error", ex );
			return null;
		}
	}
}
