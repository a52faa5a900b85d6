package com.peltalor.util;

import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Static helpers shared by the library.
 */
public final class Utils
{
   /**
    * Local copies of sound files, keyed by the address they were copied from.
    */
   private static final Map<String, URL> localSounds = new HashMap<String, URL>();

   private Utils()
   {
   }

   /**
    * Reads a font written by encodeFont, in Font.decode's "family-STYLE-size" form.
    */
   public static Font decodeFont(String encoded)
   {
      return Font.decode(encoded);
   }

   /**
    * Writes a font as "family-STYLE-size", the form Font.decode reads.
    */
   public static String encodeFont(Font font)
   {
      String style;
      switch (font.getStyle())
      {
         case Font.BOLD:
            style = "BOLD";
            break;
         case Font.ITALIC:
            style = "ITALIC";
            break;
         case Font.BOLD | Font.ITALIC:
            style = "BOLDITALIC";
            break;
         default:
            style = "PLAIN";
      }
      return font.getFamily() + "-" + style + "-" + font.getSize();
   }

   public static Integer internInt(int value)
   {
      return Integer.valueOf(value);
   }

   /**
    * Tells every WindowPaneVisibilityChangeHandler inside the window and its child windows that
    * the window is now active or not. Windows already in visited are skipped.
    */
   public static void activateOrDeactivate(AbstractManagedWindow window, boolean activate, Set<ManagedWindow> visited)
   {
      if (!visited.add(window))
         return;
      notifyHandlers(window, activate);
      for (Object child : window.getChildWindows())
      {
         if (child instanceof AbstractManagedWindow)
            activateOrDeactivate((AbstractManagedWindow) child, activate, visited);
      }
   }

   private static void notifyHandlers(Component comp, boolean activate)
   {
      if (comp instanceof WindowPaneVisibilityChangeHandler)
      {
         WindowPaneVisibilityChangeHandler handler = (WindowPaneVisibilityChangeHandler) comp;
         handler.setActive(activate);
         if (activate)
            handler.windowActivated();
         else
            handler.windowDeactivated();
      }
      if (comp instanceof Container)
      {
         for (Component child : ((Container) comp).getComponents())
            notifyHandlers(child, activate);
      }
   }

   public static String rectToString(Rectangle rect)
   {
      return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
   }

   public static Rectangle stringToRect(String text)
   {
      StringTokenizer tokens = new StringTokenizer(text, ",");
      return new Rectangle(Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim()),
                           Integer.parseInt(tokens.nextToken().trim()), Integer.parseInt(tokens.nextToken().trim()));
   }

   /**
    * Saves each PreferenceConfigurable component inside the container into a child node of its
    * own, named after the component or, without a name, its place in the walk.
    */
   public static void saveState(Component comp, Preferences node) throws BackingStoreException
   {
      walkState(comp, node, true, new int[1]);
   }

   /**
    * Loads what saveState wrote back into the same components.
    */
   public static void loadState(Component comp, Preferences node) throws BackingStoreException
   {
      walkState(comp, node, false, new int[1]);
   }

   private static void walkState(Component comp, Preferences node, boolean save, int[] count) throws BackingStoreException
   {
      if (!(comp instanceof Container))
         return;
      for (Component child : ((Container) comp).getComponents())
      {
         if (child instanceof PreferenceConfigurable)
         {
            String name = child.getName() != null ? child.getName() : "component" + count[0];
            count[0]++;
            if (save)
               ((PreferenceConfigurable) child).saveState(node.node(name));
            else if (node.nodeExists(name))
               ((PreferenceConfigurable) child).loadState(node.node(name));
         }
         else
         {
            walkState(child, node, save, count);
         }
      }
   }

   /**
    * Deletes the directory and everything below it.
    */
   public static boolean deleteDirectory(File dir)
   {
      File[] files = dir.listFiles();
      if (files != null)
      {
         for (File file : files)
            deleteDirectory(file);
      }
      return dir.delete();
   }

   public static boolean getAllowsBoldFonts()
   {
      return false;
   }

   /**
    * The label padded with spaces to the width, in characters.
    */
   public static String getFormattedLabel(String label, int width)
   {
      return String.format("%-" + width + "s", label);
   }

   /**
    * Sets the calendar to the start of its day.
    */
   public static void updateCalendar(Calendar cal)
   {
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
   }

   /**
    * A local (file) URL as it is; another is copied once to a local file, whose URL is returned.
    */
   public static synchronized URL getLocalSoundURL(URL url) throws IOException
   {
      if ("file".equals(url.getProtocol()))
         return url;
      URL local = localSounds.get(url.toString());
      if (local == null)
      {
         String name = new File(url.getPath()).getName();
         File file = File.createTempFile("sound", name.isEmpty() ? ".tmp" : "-" + name);
         file.deleteOnExit();
         try (InputStream in = url.openStream())
         {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
         }
         local = file.toURI().toURL();
         localSounds.put(url.toString(), local);
      }
      return local;
   }
}
