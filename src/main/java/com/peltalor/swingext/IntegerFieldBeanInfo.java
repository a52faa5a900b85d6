/*
 * Describes IntegerField to bean builder tools. It exposes defaultValue and longValue as read-only
 * and value as write-only, supplies color icons from resources next to this class, and merges
 * FormTextField's bean info through getAdditionalBeanInfo. Each method builds its result fresh on
 * every Introspector call.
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
 * Bean info for IntegerField: describes its properties and icons.
 */
public class IntegerFieldBeanInfo extends SimpleBeanInfo {

   private static Logger logger = Logger.getLogger(IntegerFieldBeanInfo.class);

   /**
    * Introspection target; its superclass supplies the merged bean info.
    */
   Class beanClass = IntegerField.class;
   String iconColor16x16Filename = "beaninfo/IntegerField16.gif";
   String iconColor32x32Filename = "beaninfo/IntegerField32.gif";
   /**
    * Left null, so monochrome icon kinds return null.
    */
   String iconMono16x16Filename;
   String iconMono32x32Filename;

   public PropertyDescriptor[] getPropertyDescriptors(){
      try {
         // Both getters have no setter here, so tools show these values but cannot edit them.
         PropertyDescriptor _defaultValue = new PropertyDescriptor("defaultValue",beanClass, "getDefaultValue", null);
         PropertyDescriptor _longValue = new PropertyDescriptor("longValue",beanClass, "getLongValue", null);
         // Null read method: tools can write value but not read it back through this descriptor.
         PropertyDescriptor _value = new PropertyDescriptor("value",beanClass, null, "setValue");
         PropertyDescriptor[] pds = { _defaultValue, _longValue, _value };
         return pds;
      } catch (IntrospectionException ex) {
         logger.error("error",ex);
         // Null makes the Introspector fall back to reflection for IntegerField's own properties.
         return null;
      }
   }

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
      // Any icon kind other than the four BeanInfo constants returns null.
      return null;
   }

   public BeanInfo[] getAdditionalBeanInfo() {
      Class superclass = beanClass.getSuperclass();
      try {
         BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
         return new BeanInfo[] { superBeanInfo };
      } catch (IntrospectionException ex) {
          logger.error("error",ex);
          return null;
      }
   }
}
