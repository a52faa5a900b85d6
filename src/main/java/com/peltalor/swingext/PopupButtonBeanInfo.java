/*
 * Describes PopupButton to JavaBeans tools with five explicit properties, color icons loaded from
 * class-relative resources, and the introspected info of its JToggleButton superclass.
 */
package com.peltalor.swingext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class PopupButtonBeanInfo extends SimpleBeanInfo {
  private static Logger logger = Logger.getLogger(PopupButtonBeanInfo.class);

  //~ Instance fields --------------------------------------------------------

  Class beanClass = PopupButton.class;
  String iconColor16x16Filename = "beaninfo/PopupButton16.gif";
  String iconColor32x32Filename = "beaninfo/PopupButton32.gif";
  /**
   * The mono filenames are never assigned, so the mono icon kinds yield null.
   */
  String iconMono16x16Filename;
  String iconMono32x32Filename;

  //~ Methods ----------------------------------------------------------------

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // autoResize, popupComponent and popupPlacement are read-write through the named getter and
      // setter; the names must match PopupButton methods, or the descriptor throws
      // IntrospectionException.
      PropertyDescriptor autoResize = new PropertyDescriptor("autoResize", beanClass, "getAutoResize", "setAutoResize");
      // enabled and popupVisible get a null read method, so tools can set them but not read them
      // here; setEnabled is the PopupButton override that also hides an open popup.
      PropertyDescriptor enabled = new PropertyDescriptor("enabled", beanClass, null, "setEnabled");
      PropertyDescriptor popupComponent = new PropertyDescriptor("popupComponent", beanClass, "getPopupComponent", "setPopupComponent");
      PropertyDescriptor popupPlacement = new PropertyDescriptor("popupPlacement", beanClass, "getPopupPlacement", "setPopupPlacement");
      PropertyDescriptor popupVisible = new PropertyDescriptor("popupVisible", beanClass, null, "setPopupVisible");

      PropertyDescriptor[] pds = new PropertyDescriptor[] {
        autoResize, enabled, popupComponent, popupPlacement, popupVisible,
      };
      return pds;
    }
    catch (IntrospectionException ex) {
      // Logs the error and returns null, which leaves property discovery to the reflection of the
      // Introspector.
      logger.error("error", ex);
      return null;
    }
  }

  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        // loadImage resolves the name as a resource relative to this class and yields null if it
        // cannot be loaded.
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
      // Adds the properties introspected from JToggleButton alongside the five described above.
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
