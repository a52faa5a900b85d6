package com.peltalor.swingext;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image icon loaded from a local resource, bytes or an image.
 */
public class LocalImageIcon extends ImageIcon
{
   private static final long serialVersionUID = 1L;

   public LocalImageIcon(URL location)
   {
      super(location);
   }

   public LocalImageIcon(byte[] imageData)
   {
      super(imageData);
   }

   public LocalImageIcon(Image image)
   {
      super(image);
   }
}
