/*
 * Describes NonCollapsingLabel to JavaBeans tools: one write-only text property, color icons
 * loaded from class-relative resources, and the introspected info of its superclass, so that
 * inherited properties are listed too.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class NonCollapsingLabelBeanInfo extends SimpleBeanInfo {
    private static Logger logger = Logger.getLogger(NonCollapsingLabelBeanInfo.class);

    //~ Instance fields --------------------------------------------------------

    Class beanClass = NonCollapsingLabel.class;
    String iconColor16x16Filename = "beaninfo/NonCollapsingLabel16.gif";
    String iconColor32x32Filename = "beaninfo/NonCollapsingLabel32.gif";
    /**
     * The mono filenames are never assigned, so the mono icon kinds yield null.
     */
    String iconMono16x16Filename;
    String iconMono32x32Filename;

    //~ Methods ----------------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // A null read method makes text write-only in the descriptor, and setText is looked up
            // on beanClass.
            PropertyDescriptor text = new PropertyDescriptor("text", beanClass, null, "setText");
    
            PropertyDescriptor[] pds = new PropertyDescriptor[] {
                text
            };
            return pds;
        }
        catch (IntrospectionException ex) {
            // Returning null after logging tells the Introspector to fall back to its own
            // reflection for properties.
            logger.error("error", ex);
            return null;
        }
    }

    public Image getIcon(int iconKind) {
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                // loadImage resolves the name as a resource relative to this class and returns
                // null if it cannot be loaded.
                return ((iconColor16x16Filename != null) ? loadImage(iconColor16x16Filename) : null);
            case BeanInfo.ICON_COLOR_32x32:
                return ((iconColor32x32Filename != null) ? loadImage(iconColor32x32Filename) : null);
            case BeanInfo.ICON_MONO_16x16:
                return ((iconMono16x16Filename != null) ? loadImage(iconMono16x16Filename) : null);
            case BeanInfo.ICON_MONO_32x32:
                return ((iconMono32x32Filename != null) ? loadImage(iconMono32x32Filename) : null);
            default:
                return null;
        }
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        Class superclass = beanClass.getSuperclass();
        try {
            // The superclass info carries the properties of JLabel, which the Introspector merges
            // with the one described above.
            BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
            return new BeanInfo[] {
                superBeanInfo
            };
        }
        catch (IntrospectionException ex) {
            logger.error("error", ex);
            return null;
        }
    }
}
