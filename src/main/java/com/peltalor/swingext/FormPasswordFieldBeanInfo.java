/*
 * Describes FormPasswordField to bean tools. It publishes four properties, three of them
 * write-only, and colour icons loaded relative to this class. It adds the superclass's BeanInfo so
 * inherited properties still appear. An introspection failure is logged and null is returned,
 * which java.beans treats as a request for automatic analysis.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class FormPasswordFieldBeanInfo extends SimpleBeanInfo {
	private static Logger logger = Logger.getLogger(FormPasswordFieldBeanInfo.class);
	Class beanClass = FormPasswordField.class;
	String iconColor16x16Filename = "beaninfo/FormPasswordField16.gif";
	String iconColor32x32Filename = "beaninfo/FormPasswordField32.gif";
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	public PropertyDescriptor[] getPropertyDescriptors(){
		try {
			// A null read method makes the property write-only; only endEditOnReturn is given a
			// getter.
			PropertyDescriptor _editable = new PropertyDescriptor ("editable", beanClass, null, "setEditable");
			PropertyDescriptor _enabled = new PropertyDescriptor ("enabled", beanClass, null, "setEnabled");
			PropertyDescriptor _endEditOnReturn = new PropertyDescriptor ("endEditOnReturn", beanClass, "getEndEditOnReturn", "setEndEditOnReturn");
			PropertyDescriptor _text = new PropertyDescriptor ("text", beanClass, null, "setText");
			PropertyDescriptor[] pds = new PropertyDescriptor[] { _editable, _enabled, _endEditOnReturn, _text };
			return pds;
		} catch (IntrospectionException ex) {
			logger.error("error", ex);
			return null;
		}
	}

	/**
	 * The mono file names are never set, so the mono kinds and any unknown kind return null;
	 * loadImage resolves the colour paths against this class's location.
	 */
	public Image getIcon(int iconKind) {
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16: return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
		case BeanInfo.ICON_COLOR_32x32: return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
		case BeanInfo.ICON_MONO_16x16:  return iconMono16x16Filename  != null ? loadImage(iconMono16x16Filename)  : null;
		case BeanInfo.ICON_MONO_32x32:  return iconMono32x32Filename  != null ? loadImage(iconMono32x32Filename)  : null;
		}
		return null;
	}

	public BeanInfo[] getAdditionalBeanInfo() {
		// For FormPasswordField this is JPasswordField, whose introspected properties tools merge
		// with the four listed above.
		Class superclass = beanClass.getSuperclass();
		try {
			BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);		
			return new BeanInfo[]{ superBeanInfo };
		} catch (IntrospectionException ex) {
			logger.error("error", ex);
			return null;
		}
	}

}
