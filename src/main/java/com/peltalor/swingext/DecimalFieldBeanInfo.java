/*
 * Publishes DecimalField's bean properties for builder tools: the auto-increment flag and step, a
 * read-only double value, and the DecimalFormat used for display. Icons come from resource files,
 * for the color kinds only. The superclass's BeanInfo is returned as additional info, so the
 * Introspector merges FormTextField's properties into this bean. Errors while building descriptors
 * or introspecting the superclass are logged and answered with null.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class DecimalFieldBeanInfo extends SimpleBeanInfo {

    private static Logger logger = Logger.getLogger(DecimalFieldBeanInfo.class);

    Class beanClass = DecimalField.class;

    String iconColor16x16Filename = "beaninfo/DecimalField16.gif";

    String iconColor32x32Filename = "beaninfo/DecimalField32.gif";

    String iconMono16x16Filename;

    String iconMono32x32Filename;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The "is" getter form fits this boolean property; the method names must match
            // DecimalField's exactly, or the constructor throws IntrospectionException.
            PropertyDescriptor _autoIncrementEnabled = new PropertyDescriptor("autoIncrementEnabled", beanClass, "isAutoIncrementEnabled", "setAutoIncrementEnabled");
            _autoIncrementEnabled.setDisplayName("Enable Autoincrement");
            _autoIncrementEnabled.setShortDescription("Set to allow + key to increment");

            PropertyDescriptor _autoIncrementValue = new PropertyDescriptor("autoIncrementValue", beanClass, "getAutoIncrementValue", "setAutoIncrementValue");
            _autoIncrementValue.setDisplayName("AutoIncrement Value");
            _autoIncrementValue.setShortDescription("Set to allow + key to decrement");

            // A null write method makes doubleValue read-only, matching DecimalField's lone
            // getDoubleValue. With no display name set, tools show the property name itself.
            PropertyDescriptor _doubleValue = new PropertyDescriptor("doubleValue", beanClass, "getDoubleValue", null);

            PropertyDescriptor _formatter = new PropertyDescriptor("formatter", beanClass, "getFormatter", "setFormatter");
            _formatter.setDisplayName("Number formatter");
            _formatter.setShortDescription("The formatter used to display the content of this field");

            // Other DecimalField properties, such as validCharacters, are not listed here;
            // inherited ones reach tools through getAdditionalBeanInfo.
            PropertyDescriptor[] pds = new PropertyDescriptor[] { _autoIncrementEnabled, _autoIncrementValue, _doubleValue, _formatter };
            return pds;
        } catch (IntrospectionException ex) {
            logger.error("error", ex);
            return null;
        }
    }

    public java.awt.Image getIcon(int iconKind) {
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            // loadImage resolves the name as a resource relative to this class's package, so the
            // GIF must sit in a beaninfo folder beside it.
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
        case BeanInfo.ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
        case BeanInfo.ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
        case BeanInfo.ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
        default:
            return null;
        }
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        Class superclass = beanClass.getSuperclass();
        try {
            BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
            return new BeanInfo[] { superBeanInfo };
        } catch (IntrospectionException ex) {
            logger.error("error", ex);
            return null;
        }
    }
}
