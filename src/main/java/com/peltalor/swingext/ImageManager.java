package com.peltalor.swingext;

import com.peltalor.util.SoftValuedHashMap;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * This class contains generic operations for loading and storing images.
 * NOTE: except for the get...Icon operations, the objects 
 * returned are standard java.awt.Image objects, NOT com.peltalor.swingext.LocalImageIcon objects.
 */
public class ImageManager {


   /**
    * The key to the LOCALIZED Strings for the OK Button.
    */
   public static final String OK_IMAGE_KEY = "OK_image";
   /**
    * The key to the LOCALIZED Strings for the Cancel Button.
    */
   public static final String CANCEL_IMAGE_KEY = "Cancel_image";
   /**
    * The key to the LOCALIZED Strings for the Apply Button.
    */
   public static final String APPLY_IMAGE_KEY = "Apply_image";
   /**
    * The key to the LOCALIZED Strings for the Up Arrow Button.
    */
   public static final String UP_ARROW_IMAGE_KEY = "Up_arrow_image";
   /**
    * The key to the LOCALIZED Strings for the Down Arrow Button.
    */
   public static final String DOWN_ARROW_IMAGE_KEY = "Down_arrow_image";

   /**
    * Created lazily by createDisabledIcon and shared; only that synchronized method touches it.
    */
   private static MediaTracker tracker = null;
   /**
    * Keyed by URL. Holds icons after any 4K scaling, so a cache hit is never scaled again.
    */
   private static SoftValuedHashMap imageMap = new SoftValuedHashMap();
   private static SoftValuedHashMap disabledImageMap = new SoftValuedHashMap();

   /**
    * Static fields initialise in textual order. These must stay below imageMap, because loading by
    * URL puts into imageMap and would otherwise find it null.
    */
   public static final Icon SELECTED_ICON = getImageIcon ( ImageManager.class,
                                                           "/com/peltalor/util/images/checkBoxSelected1.gif");

   public static final Icon NOT_SELECTED_ICON = getImageIcon ( ImageManager.class,
                                   "/com/peltalor/util/images/checkBoxUnselected1.gif" );


   /**
    * This obtains an image icon relative to a Class object.
    * The image must be in the same jar file (or under the same directory
    * for compiled classes)
    * @param clazz The Class object containing the offsetName reference.  If null
    * the search is relative to this class (ImageManager.class).
    * @param offsetName an offset name relative to the clazz object.  This is
    * probably a string starting with a '/' at the same level as package name
    * 
    * @return the image referenced by clazz.getResource(offsetName).
    */
   public static LocalImageIcon getImageIcon
  ( final Class clazz, String offsetName )
  {  
    Class theClass =  clazz;
    if ( clazz == null ) theClass = ImageManager.class;
    // A null offsetName throws NullPointerException here. A leading '/' makes Class.getResource
    // absolute; otherwise the name is relative to the class's package.
    offsetName = offsetName.trim();
    URL imageURL = theClass.getResource(offsetName);
    // Lower-case retry: "Icons/OK.gif" is tried again as "icons/ok.gif".
    if (imageURL == null) {
      // try loose match
      imageURL = theClass.getResource(offsetName.toLowerCase());
    }
    if ( imageURL == null  )  {
      // try an Input Stream (works for class files)
      try {
         InputStream streamResource = theClass.getResourceAsStream(offsetName);
         if ( streamResource == null ){
            streamResource = theClass.getResourceAsStream(offsetName.toLowerCase());
         }
         // If both stream lookups fail, a null stream is passed on and getImageIcon(InputStream)
         // returns null.
         return getImageIcon ( streamResource );
      } catch (Throwable t) {
         // Any failure gives null, so callers must check the result.
         return null;
      }
    } else {
      // Only URL hits are cached; icons read from a stream are built anew on every call.
      return (getImageFromURL(imageURL));
    }
  } // end of getImageIcon ( Class, String )



  /**
   * The cached instance is shared. getScaledIcon changes it in place, so scaling a cached icon
   * changes it for every holder.
   */
  private static LocalImageIcon getImageFromURL(URL imageURL) {
    LocalImageIcon imageIcon = (LocalImageIcon) imageMap.get ( imageURL );
    if ( imageIcon == null ) {  // not cached
      imageIcon = new LocalImageIcon( imageURL );
      if ( imageIcon != null ) { // only if good
        if (ScreenAdapter.is4kDispaly()) {
          imageIcon = getOneHalfTimesScaledIcon(imageIcon);
        }
        imageMap.put ( imageURL, imageIcon );
      }   
    }
    return ( imageIcon );
  }

  private static String removeSlash(String offsetName) {
    offsetName = new String(offsetName);
    // ClassLoader resource names take no leading slash: "/img/a.gif" becomes "img/a.gif".
    if (offsetName.startsWith("/")) {
      offsetName = offsetName.replaceFirst("/", "");
    }
    return offsetName;
  }

   /**
    * This obtains an image icon relative to a Class and ClassLoader object.
    * The image must be in the same jar file (or under the same directory
    * for compiled classes) or referenced by the ClassLoader
    * @param clazz The Class object used as a fallback when the ClassLoader
    * finds nothing.  If null the search is relative to this class (ImageManager.class).
    * @param classLoader the ClassLoader to search first.  If null the
    * ClassLoader of this class is used.
    * @param offsetName an offset name relative to the clazz object.  This is
    * probably a string starting with a '/' at the same level as package name
    *
    * @return the image referenced by classLoader.getResource(offsetName).
    */
  public static LocalImageIcon getImageIcon
(final Class clazz, ClassLoader classLoader, String offsetName )
   {
        // Lookup order: exact name, name without the slash, lower case, then lower case without
        // the slash. Streams follow, then the Class-based lookup.
        if (classLoader == null) {
          classLoader = ImageManager.class.getClassLoader();
        }
        Class theClass =  clazz;
        offsetName = offsetName.trim();
        URL imageURL = classLoader.getResource(offsetName);
        if (imageURL == null) {
          //Try without initial slash
          imageURL = classLoader.getResource(removeSlash(offsetName));
        }
        if (imageURL == null)  {
          // try loose match
          imageURL = classLoader.getResource(offsetName.toLowerCase());
          if (imageURL == null) {
            //Try lower case without initial slash
            imageURL = classLoader.getResource(removeSlash(offsetName.toLowerCase()));
          }
        }
        LocalImageIcon imageIcon = null;
        if ( imageURL == null  )  {
      // try an Input Stream (works for class files)
      InputStream streamResource = null;
      try {
         streamResource = classLoader.getResourceAsStream(offsetName);
         if ( streamResource == null ) {
             streamResource = classLoader.getResourceAsStream(removeSlash(offsetName));
            if ( streamResource == null ) {
               streamResource = classLoader.getResourceAsStream(offsetName.toLowerCase());
            }
             if ( streamResource == null ) {
               streamResource = classLoader.getResourceAsStream(removeSlash(offsetName.toLowerCase()));
            }
         }
      } catch (Throwable e) {
        // If failed above, just be silent and try classes.
      }
      if ( streamResource == null ) {
          // theClass may be null here; that overload then searches relative to ImageManager.class.
          imageIcon = getImageIcon(theClass, offsetName );
      } else {
        imageIcon = getImageIcon ( streamResource );
      }
    } else {
      imageIcon = getImageFromURL(imageURL);
    }
    return ( imageIcon );
  } // end of getImageIcon ( Class, ClassLoader, String )


   /**
    * This obtains an image image relative to a Class object.
    * The image must be in the same jar file (or under the same directory
    * for compiled classes)
    * @param clazz The Class object containing the offsetName reference.  If null
    * the search is relative to this class (ImageManager.class).
    * @param offsetName an offset name relative to the clazz object.
    * @return the image referenced by clazz.getResource(offsetName).
    */
   public static Image getImage
         (final Class clazz,String offsetName)
         {
            LocalImageIcon icon = getImageIcon( clazz,offsetName );
            return icon == null ? null : icon.getImage();
         }

   /**
    * This returns the icon from an InputStream.
    * It reads the InputStream and extracts the image
    * @param is the InputStream with the image as binary data
    * @return the LocalImageIcon.
    */
   public static LocalImageIcon getImageIcon
	 ( InputStream is )
         {
   
            try {
               BufferedInputStream in =
                  new BufferedInputStream(is);
               ByteArrayOutputStream out =
                  new ByteArrayOutputStream(1024);
               byte[] buffer = new byte[1024];
               int n = 0;
               // Reads the whole stream into memory in 1 KB chunks, stopping when read returns 0
               // or -1.
               while ((n = in.read(buffer)) > 0) {
                 out.write(buffer, 0, n);
               }
               // This closes the caller's stream as well.
               in.close();
               out.flush();      
               LocalImageIcon imgIcon = new LocalImageIcon(out.toByteArray());
               if (ScreenAdapter.is4kDispaly()) {
               imgIcon = getOneHalfTimesScaledIcon(imgIcon);
               }
               return ( imgIcon );
               }
            catch (Throwable t) {
               // Any failure, including a null stream or undecodable bytes, gives null.
               try { if (is != null) is.close(); } catch (Throwable ignored) { }
               return null;
               }
         } // end of getImageIcon ( InputStream )


   /**
    * This returns the image from an InputStream.
    * It reads the InputStream and extracts the image
    * @param is the InputStream with the image as binary data
    * @return the image.
    */
   public static Image getImage
   ( InputStream is )
         {
            LocalImageIcon icon = getImageIcon( is );
            return icon == null ? null : icon.getImage();
         }

   /**
    * This returns the image from an URL.
    * It reads the InputStream and extracts the image
    * @param url the URL.
    * @return the LocalImageIcon.
    */
    public static LocalImageIcon getImageIcon(URL url){
      try {
         // A null url throws inside the try and gives null. The result is not cached by URL.
         return getImageIcon(url.openStream());
         } 
      catch (Throwable t) {
         return null;
         }
    } // end of getImageIcon ( URL )

   /**
    * This returns the image from an URL.
    * It reads the InputStream and extracts the image
    * @param url the URL.
    * @return the image.
    */
    public static Image getImage(URL url){
         LocalImageIcon icon = getImageIcon( url );
         return icon == null ? null : icon.getImage();
         }

   
   public static LocalImageIcon getLocalizedImageIcon(ResourceBundle resourceBundle,String key){
        // A missing key makes getString throw MissingResourceException, which reaches the caller.
        // Only a null value gives null.
        String resourceName = resourceBundle.getString ( key );
        // The bundle value is looked up relative to ImageManager.class, so it should normally be
        // an absolute path starting with '/'.
        return resourceName == null ? null : getImageIcon ( null, resourceName ); 
   }

   public static LocalImageIcon getLocalizedImageIcon(String key) {
      return getLocalizedImageIcon(GuiUtils.getResourceBundle(),key);

   }

   public static Image getLocalizedImage(ResourceBundle resourceBundle,String key){
      LocalImageIcon icon = getLocalizedImageIcon( resourceBundle,key );
      return icon == null ? null : icon.getImage();
   }

   public static Image getLocalizedImage(String key) {
      return getLocalizedImage( GuiUtils.getResourceBundle(),key);

   }


   /**
    * Returns the OK icon with the localized label.
    * The ResourceBundle is from GuiUtils.getResourceBundle()
    * @return the localized OK icon
    */
   public static Icon getLocalizedOKIcon ( ) {
       return getLocalizedOKIcon ( GuiUtils.getResourceBundle() );
   } // end of getLocalizedOKIcon (  )

   /**
    * Returns the OK icon with the localized label
    * @param resourceBundle the ResourceBundle with the localized names
    * @return the localized OK icon
    */
   public static Icon getLocalizedOKIcon ( ResourceBundle resourceBundle ) {
      return getLocalizedImageIcon(resourceBundle,OK_IMAGE_KEY);
   } // end of getLocalizedOKIcon ( ResourceBundle )


   /**
    * Returns the Cancel icon with the localized label.
    * The ResourceBundle is from GuiUtils.getResourceBundle()
    * @return the localized Cancel icon
    */
   public static Icon getLocalizedCancelIcon ( ) {
      return getLocalizedCancelIcon ( GuiUtils.getResourceBundle() );
   } // end of getLocalizedCancelIcon (  )

   /**
    * Returns the Cancel icon with the localized label
    * @param resourceBundle the ResourceBundle with the localized names
    * @return the localized Cancel icon
    */
   public static Icon getLocalizedCancelIcon ( ResourceBundle resourceBundle ) {
      return getLocalizedImageIcon(resourceBundle,CANCEL_IMAGE_KEY);
   } // end of getLocalizedCancelIcon ( ResourceBundle )


   /**
    * Returns the Apply icon with the localized label.
    * The ResourceBundle is from GuiUtils.getResourceBundle()
    * @return the localized Apply icon
    */
   public static Icon getLocalizedApplyIcon ( ) {
      return getLocalizedApplyIcon ( GuiUtils.getResourceBundle() );
   } // end of getLocalizedApplyIcon (  )

   /**
    * Returns the Apply icon with the localized label
    * @param resourceBundle the ResourceBundle with the localized names
    * @return the localized Apply icon
    */
   public static Icon getLocalizedApplyIcon ( ResourceBundle resourceBundle ) {
      return getLocalizedImageIcon(resourceBundle,APPLY_IMAGE_KEY);
   } // end of getLocalizedApplyIcon ( ResourceBundle )


/**
    * This returns a disabled version of the icon.  This caches the icon
    * for later use.
    * @param icon the icon to disable
    * @return the new disabled icon or this icon if the image is not an ImageIcon or LocalImageIcon
    */
   public static synchronized Icon createDisabledIcon ( Icon icon ) {
      // Repeated calls with the same icon return the same cached disabled icon.
      Icon disabledImageIcon = (Icon) disabledImageMap.get ( icon );
      if ( disabledImageIcon != null ) {
         return ( disabledImageIcon );
      }
      Image srcImage = null;
      if ( icon instanceof ImageIcon ) {
         srcImage = ((ImageIcon)icon).getImage();
      } else if (icon instanceof LocalImageIcon) {
         srcImage = ((LocalImageIcon)icon).getImage();
      } else {
         // invalid image type: merely return this icon
         return ( icon );
      }
      Image disabledImage = GrayFilter.createDisabledImage ( srcImage );
      // add the disabledImage to the tracker so it is created
      if ( tracker == null ) {
         // MediaTracker needs a Component; an empty anonymous JComponent serves only as that
         // handle.
         tracker = new MediaTracker( new JComponent(){} );
      }
      // Waits at most 500 ms. On timeout or interrupt the icon is still built and cached from
      // whatever the image holds by then.
      tracker.addImage ( disabledImage, 0 );
      try {
         // wait for the image to be loaded
         tracker.waitForID ( 0, 500L );
      } catch (InterruptedException e) {
         // just ignore
      }
      // Removing the image keeps the shared tracker from holding every disabled image.
      tracker.removeImage ( disabledImage ); // since image is loaded
      disabledImageIcon = new LocalImageIcon ( disabledImage );
      disabledImageMap.put ( icon, disabledImageIcon );
      return ( disabledImageIcon );
   } // end of createDisabledIcon ( Icon )


  public static LocalImageIcon getScaledIcon(String imageLocation, int width, int height) {
    // imageLocation must resolve relative to ImageManager.class. Otherwise the icon is null and
    // the next call throws NullPointerException.
    LocalImageIcon imageIcon = getImageIcon(ImageManager.class.getResource(imageLocation));
    return getScaledIcon(imageIcon, width, height);
  }

  /**
   * Replaces the image inside the given icon and returns that same icon; no copy is made.
   */
  public static LocalImageIcon getScaledIcon(LocalImageIcon imageIcon, int width, int height) {
    Image scaledImg = imageIcon.getImage().getScaledInstance(width, height,
                java.awt.Image.SCALE_SMOOTH);
    imageIcon.setImage(scaledImg);
    return imageIcon;
  }

  public static LocalImageIcon getScaledIcon(LocalImageIcon imageIcon, double scale) {
    // The casts truncate: a 15x15 icon at scale 1.5 becomes 22x22 (22.5 rounded down).
    Image scaledImg = imageIcon.getImage().getScaledInstance((int)(imageIcon.getIconWidth()*scale),
      (int)(imageIcon.getIconHeight()*scale), java.awt.Image.SCALE_SMOOTH);
    imageIcon.setImage(scaledImg);
    return imageIcon;
  }

  public static LocalImageIcon getOneHalfTimesScaledIcon(LocalImageIcon imageIcon) {
    // A 16x16 icon becomes 24x24.
    return getScaledIcon(imageIcon, 1.5);
  }

} // end of class ImageManager
