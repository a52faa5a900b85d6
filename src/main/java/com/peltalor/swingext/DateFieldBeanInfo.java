/*
 * Describes DateField to JavaBeans builder tools. It exposes a single "date" property backed by
 * getDate and setDate, and supplies color icons loaded as resources. It also returns the
 * superclass's BeanInfo so the Introspector merges inherited properties. On an
 * IntrospectionException each method logs the error and returns null, which the BeanInfo contract
 * treats as a signal to fall back to automatic analysis.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class DateFieldBeanInfo extends SimpleBeanInfo {

    private static Logger logger = Logger.getLogger(DateFieldBeanInfo.class);

    Class beanClass = DateField.class;

    String iconColor16x16Filename = "beaninfo/DateField16.gif";

    String iconColor32x32Filename = "beaninfo/DateField32.gif";

    /**
     * Never assigned, so getIcon returns null for both monochrome icon kinds.
     */
    String iconMono16x16Filename;

    String iconMono32x32Filename;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Throws IntrospectionException if DateField lacks a getter or setter with these names
            // and matching types.
            PropertyDescriptor _date = new PropertyDescriptor("date", beanClass, "getDate", "setDate");
            _date.setDisplayName("Date");
            _date.setShortDescription("The initial date value");

            PropertyDescriptor[] pds = new PropertyDescriptor[] { _date };
            return pds;
        } catch (IntrospectionException ex) {
            logger.error("error", ex);
            return null;
        }
    }

    public java.awt.Image getIcon(int iconKind) {
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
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
        // For DateField this is FormTextField, whose properties then appear alongside "date".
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
