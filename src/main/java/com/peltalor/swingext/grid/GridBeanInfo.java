/*
 * Bean description of Grid for JavaBeans introspection. It lists eight properties, supplies color
 * icons loaded as resources, and chains to the bean info of Grid's superclass. Introspection
 * errors are logged and answered with null, which leaves the Introspector to fall back on its own
 * analysis.
 */
package com.peltalor.swingext.grid;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

/**
 * BeanInfo describing the properties and icons of the Grid component.
 */
public class GridBeanInfo extends SimpleBeanInfo {
   private static Logger logger = Logger.getLogger(GridBeanInfo.class);
   /**
    * The class whose accessors the descriptors name. Its superclass is what getAdditionalBeanInfo
    * describes.
    */
   Class beanClass = Grid.class;

   // Bean icon images
   String iconColor16x16Filename = "beaninfo/Grid16.gif";
   String iconColor32x32Filename = "beaninfo/Grid32.gif";
   /**
    * No mono icon paths are set, so getIcon answers null for both mono kinds.
    */
   String iconMono16x16Filename;
   String iconMono32x32Filename;

   public GridBeanInfo() {
   }

   public PropertyDescriptor[] getPropertyDescriptors() {
      try {
         // Each descriptor names its getter and setter explicitly. PropertyDescriptor throws
         // IntrospectionException if a named method is missing from Grid, and that discards the
         // whole array.
         PropertyDescriptor _autoResizeMode = new PropertyDescriptor("autoResizeMode", beanClass, "getAutoResizeMode", "setAutoResizeMode");
         PropertyDescriptor _background = new PropertyDescriptor("background", beanClass, "getBackground", "setBackground");
         PropertyDescriptor _cellSelectionEnabled = new PropertyDescriptor("cellSelectionEnabled", beanClass, "isCellSelectionEnabled", "setCellSelectionEnabled");
         PropertyDescriptor _comparator = new PropertyDescriptor("comparator", beanClass, "getComparator", "setComparator");
         PropertyDescriptor _filter = new PropertyDescriptor("filter", beanClass, "getFilter", "setFilter");
         // A null read method makes font, and rowSelectionAllowed below, write-only to bean tools.
         PropertyDescriptor _font = new PropertyDescriptor("font", beanClass, null, "setFont");
         PropertyDescriptor _rowSelectionAllowed = new PropertyDescriptor("rowSelectionAllowed", beanClass, null, "setRowSelectionAllowed");
         PropertyDescriptor _selectionMode = new PropertyDescriptor("selectionMode", beanClass, "getSelectionMode", "setSelectionMode");
         PropertyDescriptor[] pds = new PropertyDescriptor[]{
            _autoResizeMode,
            _background,
            _cellSelectionEnabled,
            _comparator,
            _filter,
            _font,
            _rowSelectionAllowed,
            _selectionMode
         };
         return pds;
      } catch (IntrospectionException ex) {
         logger.error("error", ex);
         return null;
      }
   }

   public Image getIcon(int iconKind) {
      switch (iconKind) {
         case BeanInfo.ICON_COLOR_16x16:
            // loadImage resolves the path relative to this class, so the gif files must sit in a
            // beaninfo folder beside it on the classpath.
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
         case BeanInfo.ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
         case BeanInfo.ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
         case BeanInfo.ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
      }
      // Unknown icon kinds also yield null.
      return null;
   }

   /**
    * Returns super class bean info
    */
   public BeanInfo[] getAdditionalBeanInfo() {
      // The Introspector merges the superclass info returned here with the descriptors of this
      // class.
      Class superclass = beanClass.getSuperclass();
      try {
         BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
         return new BeanInfo[]{superBeanInfo};
      } catch (IntrospectionException ex) {
         logger.error("error", ex);
         return null;
      }
   }
}
