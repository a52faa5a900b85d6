/*
 * Describes IconPanel to bean builder tools. It lists three explicit properties, loads color icons
 * from resources next to this class, and adds the superclass's bean info through
 * getAdditionalBeanInfo so inherited properties still appear. The Introspector calls these
 * methods, and they keep no state beyond the fields set at construction.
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
 * Bean info for IconPanel: describes its properties and icons.
 */
public class IconPanelBeanInfo extends SimpleBeanInfo {

   private static Logger logger = Logger.getLogger(IconPanelBeanInfo.class);

   /**
    * Introspection target; its getSuperclass supplies the additional bean info.
    */
   Class beanClass = IconPanel.class;
   String iconColor16x16Filename = "beaninfo/IconPanel16.gif";
   String iconColor32x32Filename = "beaninfo/IconPanel32.gif";
   /**
    * Left null, so monochrome icon requests return null instead of calling loadImage.
    */
   String iconMono16x16Filename;
   String iconMono32x32Filename;

   public PropertyDescriptor[] getPropertyDescriptors(){
      try {
         // A null read method makes border write-only to tools; if IconPanel lacks a matching
         // setBorder, the constructor throws and no descriptors are returned.
         PropertyDescriptor _border = new PropertyDescriptor("border",beanClass, null, "setBorder");
         PropertyDescriptor _icon = new PropertyDescriptor("icon",beanClass, "getIcon", "setIcon");
         PropertyDescriptor _style = new PropertyDescriptor("style",beanClass, "getStyle", "setStyle");
         PropertyDescriptor[] pds = { _border, _icon, _style };
         return pds;
      } catch (IntrospectionException ex) {
         logger.error("error",ex);
         // Null tells the Introspector to fall back to reflection for this class's properties.
         return null;
      }
   }

   /**
    * This obtains the bean's icon.
    * @param iconKind The kind of icon requested.
    * @return the bean's icon
    */
   public java.awt.Image getIcon(int iconKind) {
      switch (iconKind) {
         case BeanInfo.ICON_COLOR_16x16 :
            return iconColor16x16Filename != null
                  ? loadImage(iconColor16x16Filename) : null;
         case BeanInfo.ICON_COLOR_32x32 :
            return iconColor32x32Filename != null
                  ? loadImage(iconColor32x32Filename) : null;
         case BeanInfo.ICON_MONO_16x16 :
            return iconMono16x16Filename != null
                  ? loadImage(iconMono16x16Filename) : null;
         case BeanInfo.ICON_MONO_32x32 :
            return iconMono32x32Filename != null
                  ? loadImage(iconMono32x32Filename) : null;
      }
      // Reached for any icon kind other than the four BeanInfo constants.
      return null;
   }

   public BeanInfo[] getAdditionalBeanInfo() {
      Class superclass = beanClass.getSuperclass();
      try {
         BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
         return new BeanInfo[] { superBeanInfo };
      } catch (IntrospectionException ex) {
          logger.error("error",ex);
          // On failure no inherited properties are merged, while the local descriptors still
          // apply.
          return null;
      }
   }
}
