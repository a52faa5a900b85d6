/*
 * Describes FormComboBox to JavaBeans introspection through a fixed list of eight property
 * descriptors bound to its accessor names, icons chosen by kind from resource paths, and the
 * superclass's bean info supplied as additional info. Introspection failures are logged and
 * returned as null rather than thrown.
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
 * Bean info for FormComboBox that supplies icons and
 * properties for the editor bean.
 */
public class FormComboBoxBeanInfo extends SimpleBeanInfo {

	private static Logger logger = Logger.getLogger(FormComboBoxBeanInfo.class);

	/**
	 * Every descriptor and the superclass lookup are built from this class; the two mono icon
	 * paths stay null, so mono icon requests get null.
	 */
	Class beanClass = FormComboBox.class;
	String iconColor16x16Filename = "beaninfo/FormCombo16.gif";
	String iconColor32x32Filename = "beaninfo/FormCombo32.gif";
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	/**
	 * Get the property descriptors.
	 * @return this bean's property descriptors.
	 */
	public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor _active = null;
		PropertyDescriptor _allowsEmptyField = null;
		PropertyDescriptor _allowsVariablePopupWidth = null;
		PropertyDescriptor _completionEnabled = null;
		PropertyDescriptor _editable = null;
		PropertyDescriptor _editorWidth = null;
		PropertyDescriptor _enabled = null;
		PropertyDescriptor _strictCompletionEnabled = null;
	try {
			// Each constructor checks that the named getter and setter exist on beanClass; one
			// missing or misspelled method throws IntrospectionException and the whole array is
			// lost.
			_active = new PropertyDescriptor ( "active", beanClass, "isActive", "setActive" );

			_allowsEmptyField = new PropertyDescriptor ( "allowsEmptyField", beanClass, "getAllowsEmptyField", "setAllowsEmptyField" );

			_allowsVariablePopupWidth = new PropertyDescriptor ( "allowsVariablePopupWidth", beanClass, "getAllowsVariablePopupWidth", "setAllowsVariablePopupWidth" );

			_completionEnabled = new PropertyDescriptor ( "completionEnabled", beanClass, "isCompletionEnabled", "setCompletionEnabled" );

			// A null read method makes editable and enabled write-only here, while editorWidth
			// below is read-only through its null write method.
			_editable = new PropertyDescriptor ( "editable", beanClass, null, "setEditable" );

			_editorWidth = new PropertyDescriptor ( "editorWidth", beanClass, "getEditorWidth", null );

			_enabled = new PropertyDescriptor ( "enabled", beanClass, null, "setEnabled" );

			_strictCompletionEnabled = new PropertyDescriptor ( "strictCompletionEnabled", beanClass, "isStrictCompletionEnabled", "setStrictCompletionEnabled" );

		PropertyDescriptor[] pds = new PropertyDescriptor[]{_active, _allowsEmptyField, _allowsVariablePopupWidth, _completionEnabled, _editable, _editorWidth, _enabled, _strictCompletionEnabled};
		return pds;
		}
		catch( IntrospectionException ex) {
			// A null result tells the introspector there are no explicit descriptors, so it falls
			// back to its own reflection.
			logger.error("error", ex);
			return null;
		}
	}

	/**
	 * Get icon for this bean.
	 * @param iconKind the kind of icon requested.
	 * @return an icon.
	 */
	public java.awt.Image getIcon(int iconKind) {
		switch( iconKind ) {
			case BeanInfo.ICON_COLOR_16x16   : 
				// loadImage resolves the path as a resource relative to this class, so
				// beaninfo/FormCombo16.gif is looked up under com/peltalor/swingext.
				return iconColor16x16Filename != null ? loadImage( iconColor16x16Filename ) : null;
			case BeanInfo.ICON_COLOR_32x32   : 
				return iconColor32x32Filename != null ? loadImage( iconColor32x32Filename ) : null;
			case BeanInfo.ICON_MONO_16x16   : 
				return iconMono16x16Filename != null ? loadImage( iconMono16x16Filename ) : null;
			case BeanInfo.ICON_MONO_32x32   : 
				return iconMono32x32Filename != null ? loadImage( iconMono32x32Filename ) : null;
			// Any kind outside the four BeanInfo icon constants gets no icon.
			default : return null;
		}
	}

	/**
	 * This method returns an array of other bean infos.
	 * @return an array of bean infos.
	 */
	public java.beans.BeanInfo[] getAdditionalBeanInfo() {
		// The superclass is JComboBox, so its inherited properties still reach bean tools
		// alongside the eight listed here.
		Class superclass = beanClass.getSuperclass();
		try {
			BeanInfo superBeanInfo = Introspector.getBeanInfo( superclass );
			return new BeanInfo[] {superBeanInfo};
		}
		catch( IntrospectionException ex ) {
			logger.error("error", ex);
			return null;
		}
	}	
}
