/*
 * Describes SlidingRangePanel to bean builder tools: seven explicitly named properties, colour
 * icons loaded from resource paths, and the superclass's BeanInfo as additional info so that
 * inherited properties are merged in. Each lookup that can fail logs the IntrospectionException
 * and returns null rather than a partial answer.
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
 * BeanInfo class for the SlidingRangePanel class.
 */
public class SlidingRangePanelBeanInfo extends SimpleBeanInfo {
	private static Logger logger = Logger.getLogger(SlidingRangePanelBeanInfo.class);
	
	Class beanClass = SlidingRangePanel.class;
	String iconColor16x16Filename = "beaninfo/SlidingRangePanel16.gif";
	String iconColor32x32Filename = "beaninfo/SlidingRangePanel32.gif";
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Each descriptor names its accessor methods explicitly, so a single misspelt or
			// missing method throws here, and none of the seven properties are returned.
			PropertyDescriptor _background = new PropertyDescriptor( "background", beanClass, "getBackground", "setBackground" );
			PropertyDescriptor _foreground = new PropertyDescriptor( "foreground", beanClass, "getForeground", "setForeground" );
			PropertyDescriptor _selectedIndex = new PropertyDescriptor( "selectedIndex", beanClass, "getSelectedIndex", "setSelectedIndex" );
			PropertyDescriptor _selectedValue = new PropertyDescriptor( "selectedValue", beanClass, "getSelectedValue", "setSelectedValue" );
			PropertyDescriptor _selectionBackground = new PropertyDescriptor( "selectionBackground", beanClass, "getSelectionBackground", "setSelectionBackground" );
			PropertyDescriptor _selectionForeground = new PropertyDescriptor( "selectionForeground", beanClass, "getSelectionForeground", "setSelectionForeground" );
			// A null setter name makes visibleRowCount read-only to builder tools.
			PropertyDescriptor _visibleRowCount = new PropertyDescriptor( "visibleRowCount", beanClass, "getVisibleRowCount", null );

			PropertyDescriptor[] pds = new PropertyDescriptor[] { _background, _foreground, _selectedIndex, _selectedValue, _selectionBackground, _selectionForeground,
					_visibleRowCount };
			return pds;
		}
		catch( IntrospectionException ex ) {
			logger.error( "error", ex );
			// Under the BeanInfo contract, a null result makes the Introspector fall back to its
			// own reflective analysis for properties.
			return null;
		}
	}

	@Override
	public Image getIcon( int iconKind ) {
		// Both mono filenames are never assigned, so the mono kinds and any unknown kind give
		// null; loadImage resolves the colour paths as resources relative to this class.
		switch( iconKind ) {
		case ICON_COLOR_16x16:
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
		Class superclass = beanClass.getSuperclass();

		try {
			// Asking the Introspector for the superclass's info lets the inherited properties
			// appear alongside the ones listed above.
			BeanInfo superBeanInfo = Introspector.getBeanInfo( superclass );
			return new BeanInfo[] { superBeanInfo };
		}
		catch( IntrospectionException ex ) {
			logger.error( "error", ex );
			return null;
		}
	}
}
