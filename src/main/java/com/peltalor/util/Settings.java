/*
 * Reads and writes typed settings in two java.util.prefs trees: a user node that keeps only values
 * differing from a defaults node, and the defaults node used as the fallback on reads. Most
 * getters pass the defaults node's value, or the caller's default, as the fallback for the user
 * lookup, at the root or under a relative offset path. Each put compares the value with the
 * default, stores or removes the user entry, and records a group name. Listeners registered for a
 * group hear of changes only when setUpdating(false) brings the nesting level to zero. Fonts and
 * colors are decoded once and cached per name.
 */
package com.peltalor.util;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * User settings backed by a user preferences node, falling back to a defaults node.
 */
public class Settings
{
   private static Logger logger = Logger.getLogger(Settings.class);

   public static final String FONT_GROUP = "FontGroup";
   public static final String COLORS_GROUP = "ColorsGroup";
   public static final String NUMBERS_GROUP = "NumbersGroup";
   public static final String MISC_GROUP = "MiscGroup";

   private Preferences userNode;
   private Preferences defaultsNode;
   /**
    * Caches one DynamicColor per name; later reads return the same instance, and putColor changes
    * it in place.
    */
   private HashMap colorMap = new HashMap();
   /**
    * Caches decoded fonts per name; getFont fills it and putFont overwrites it.
    */
   private HashMap fontMap = new HashMap();
   /**
    * Group names touched by puts since the last flush; because it is a set, a group changed many
    * times fires only once.
    */
   private HashSet updatedGroups = new HashSet();
   private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

   /**
    * Nesting depth of setUpdating(true) calls; it is clamped so it never goes below zero.
    */
   private int updateLevel;

   public Settings(Preferences userNode, Preferences defaultsNode)
   {
      if ((userNode == null) || (defaultsNode == null))
         throw new IllegalArgumentException("Settings node may not be null");
      this.userNode = userNode;
      this.defaultsNode = defaultsNode;
   }

   public String getSystem(String name, String defValue)
   {
      // Reads only the defaults tree, so user overrides are ignored.
      return defaultsNode.get(name, defValue);
   }

   public String getSystem(String offsetPath, String name, String defValue)
   {
      try
      {
         // The path is checked first so that reading a missing path does not create it, unlike the
         // offset-path getters below, which call node directly.
         if (defaultsNode.nodeExists(offsetPath) == false)
            return defValue;

         Preferences defaults = defaultsNode.node(offsetPath);
         return defaults.get(name, defValue);
      }
      catch (BackingStoreException e)
      {
         return defValue;
      }
   }

   public String get(String name, String defValue)
   {
      // The defaults node's value is the fallback for the user lookup, so the caller's defValue
      // applies only when neither node has the key.
      return userNode.get(name, defaultsNode.get(name, defValue));
   }

   public Map<String, String> get(String name)
   {
      HashMap<String,String> result = new HashMap<String,String>();
      try
      {
        // Only the user tree is read, so keys that exist only in the defaults tree are left out; a
        // missing node or a storage failure gives an empty map.
        if(userNode.nodeExists(name))
        {
          Preferences node = userNode.node(name);
          for( String key : node.keys()) result.put(key, node.get(key, null));
        }
      }
      catch(BackingStoreException bse)
      {
      }
      return result;
   }
   public int getInt(String name, int defValue)
   {
      return userNode.getInt(name, defaultsNode.getInt(name, defValue));
   }

   public boolean getBoolean(String name, boolean defValue)
   {
      return userNode.getBoolean(name, defaultsNode.getBoolean(name, defValue));
   }

   public boolean getDefaultBoolean(String name, boolean defValue)
   {
      return defaultsNode.getBoolean(name,defValue);
   }

   public float getFloat(String name, float defValue)
   {
      return userNode.getFloat(name, defaultsNode.getFloat(name, defValue));
   }

   public double getDouble(String name, double defValue)
   {
      return userNode.getDouble(name, defaultsNode.getDouble(name, defValue));
   }

   /**
    * get An entry given with an offset path
    */
   public String get(String offsetPath, String name, String defValue)
   {
      // Preferences.node creates missing nodes, so reading an unknown path adds empty nodes to
      // both trees.
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      return user.get(name, defaults.get(name, defValue));
   }

   public String[] getKeysInNode(String offsetPath) throws BackingStoreException {
     Preferences currentNode = userNode.node(offsetPath);

     // Because node creates a missing path, an unknown path gives the keys of a new empty node,
     // which is an empty array.
     return currentNode==null?new String[0]:currentNode.keys();
   }

   public String getDefault(String offsetPath, String name, String defValue) {
           Preferences defaults = defaultsNode.node(offsetPath);
           return defaults.get(name, defValue);
         }
         /**
           * get An entry given with an offset path
           */
   public int getInt(String offsetPath, String name, int defValue)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      return user.getInt(name, defaults.getInt(name, defValue));
   }

   public int getDefaultInt(String offsetPath, String name, int defValue) {
           Preferences defaults = defaultsNode.node(offsetPath);
           return defaults.getInt(name, defValue);
         }

   /**
    * get An entry given with an offset path
    */
   public boolean getBoolean(String offsetPath, String name, boolean defValue)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      return user.getBoolean(name, defaults.getBoolean(name, defValue));
   }

   public boolean getDefaultBoolean(String offsetPath, String name, boolean defValue) {
           Preferences defaults = defaultsNode.node(offsetPath);
           return defaults.getBoolean(name, defValue);
         }

   /**
    * get An entry given with an offset path
    */
   public float getFloat(String offsetPath, String name, float defValue)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      return user.getFloat(name, defaults.getFloat(name, defValue));
   }

   /**
    * get An entry given with an offset path
    */
   public double getDouble(String offsetPath, String name, double defValue)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      return user.getDouble(name, defaults.getDouble(name, defValue));
   }

   public Font getFont(String name, Font defValue)
   {
      // A cached null, as left by putFont(name, null), counts as a miss and is read again.
      Font font = (Font) fontMap.get(name);

      if (font == null)
      {
         String fontEncoding = get(name, null);
         // With no stored string, the caller's default is cached, so later calls for this name
         // return it even when they pass a different default.
         font = (fontEncoding == null) ? defValue
                                       : Utils.decodeFont(fontEncoding);
         fontMap.put(name, font);
      }

      return font;
   }

   public DynamicColor getColor(String name, Color defValue)
   {
      // A cached color is returned whatever defValue is passed.
      DynamicColor color = (DynamicColor) colorMap.get(name);

      if (color != null)
         return color;

      String encodedColor = get(name, null);
      if (encodedColor != null)
      {
         try
         {
            // Color.decode also reads the decimal RGB integers that putColor writes; a
            // NumberFormatException leaves color null, so defValue is used.
            color = new DynamicColor(Color.decode(encodedColor));
         }
         catch (NumberFormatException e)
         {
         }
      }

      if (color == null)
         color = new DynamicColor(defValue);

      colorMap.put(name, color);

      return color;
   }

  public Color getDefaultColor(String name, Color defValue)
  {
    Color color = null;
    String defColorValue = defaultsNode.get(name, null);
    if(defColorValue!=null)
    {
      // Unlike getColor, this method does not catch a NumberFormatException from a malformed
      // default.
      color = Color.decode(defColorValue);
    }

    if(null==color)
     color = defValue;
    return color;
  }

  public int getDefaultInt(String name, int defValue)
  {
    return defaultsNode.getInt(name, defValue);
  }

   public void addPropertyChangeListener(PropertyChangeListener l)
   {
      changeSupport.addPropertyChangeListener(l);
   }

   public void addPropertyChangeListener(String name, PropertyChangeListener l)
   {
      changeSupport.addPropertyChangeListener(name, l);
   }

   public void removePropertyChangeListener(PropertyChangeListener l)
   {
      changeSupport.removePropertyChangeListener(l);
   }

   public void removePropertyChangeListener(String name, PropertyChangeListener l) {
           changeSupport.removePropertyChangeListener(name, l);
         }

/**
 * Call with true if updating settings - will wait until you call it with false before firing any updates.
 */
   public void setUpdating(boolean inProgress)
   {
      if (inProgress)
         updateLevel++;
      else
      {
         updateLevel--;

         if (updateLevel < 0)
            updateLevel = 0;

         // Groups fire only when the outermost update ends. For example, true, true, false leaves
         // the level at 1 and fires nothing, and the next false fires each recorded group once.
         // Calling with false at level zero also flushes any pending groups.
         if (updateLevel == 0)
         {
            Object[] groups = updatedGroups.toArray();

            // Old and new values are both null, which PropertyChangeSupport still delivers, so
            // both the group's listeners and the global listeners are called.
            for (int i = 0, n = groups.length; i < n; i++)
               changeSupport.firePropertyChange((String) groups[i], null, null);

            updatedGroups.clear();
         }
      }
   }

   /**
    * The puts without a path write at the root of both trees; listeners hear of the change only
    * after a later setUpdating(false).
    */
   public void put(String name, String group, String value)
   {
      put(userNode, defaultsNode, name, group, value);
   }

   public void putInt(String name, String group, int value)
   {
      putInt(userNode, defaultsNode, name, group, value);
   }

   public void putBoolean(String name, String group, boolean value)
   {
      putBoolean(userNode, defaultsNode, name, group, value);
   }

   public void putFloat(String name, String group, float value)
   {
      putFloat(userNode, defaultsNode, name, group, value);
   }

   public void putDouble(String name, String group, double value)
   {
      putDouble(userNode, defaultsNode, name, group, value);
   }

   public void put(String offsetPath, String name, String group, String value)
   {
      try
      {
         // A null value on a path that does not exist needs no removal, so returning early avoids
         // creating the node; if the existence check fails, the write goes ahead anyway.
         if (value == null && !userNode.nodeExists(offsetPath))
         {
            return;
         }
      }
      catch (BackingStoreException e)
      {
         logger.error("problem checking if node exists", e);
      }
      
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);

      put(user, defaults, name, group, value);
   }

   public void putInt(String offsetPath, String name, String group, int value)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      putInt(user, defaults, name, group, value);
   }

   public void putBoolean(String offsetPath, String name, String group,
                          boolean value)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      putBoolean(user, defaults, name, group, value);
   }

   public void putFloat(String offsetPath, String name, String group,
                        float value)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      putFloat(user, defaults, name, group, value);
   }

   public void putDouble(String offsetPath, String name, String group,
                         double value)
   {
      Preferences user = userNode.node(offsetPath);
      Preferences defaults = defaultsNode.node(offsetPath);
      putDouble(user, defaults, name, group, value);
   }

   /**
    * Stores the value in the user node, or removes it there when it matches the default.
    */
   protected void put(Preferences user, Preferences defaults, String name,
                      String group, String value)
   {
      String defValue = defaults.get(name, null);

      // The user node keeps only differences: a null value, or one equal to the default, removes
      // the user entry so that reads fall back to the default.
      if ((value != null) && ((defValue == null) || !defValue.equals(value)))
         user.put(name, value);
      else
         user.remove(name);

      updatedGroups.add(group);
   }

   protected void putInt(Preferences user, Preferences defaults, String name,
                         String group, int value)
   {
      // When no default exists, value - 1 is returned in its place, so a missing default always
      // differs from value. For example, value 5 with no default gives 4, so 5 is stored, while a
      // default of 5 removes the user entry. At Integer.MIN_VALUE the subtraction wraps to
      // Integer.MAX_VALUE, which still differs.
      int defValue = defaults.getInt(name, value - 1);

      if (defValue != value)
         user.putInt(name, value);
      else
         user.remove(name);

      updatedGroups.add(group);
   }

   protected void putBoolean(Preferences user, Preferences defaults, String name,
                             String group, boolean value)
   {
      // When no default exists, !value is returned in its place, so a missing default always
      // differs from value.
      boolean defValue = defaults.getBoolean(name, !value);

      if (defValue != value)
         user.putBoolean(name, value);
      else
         user.remove(name);

      updatedGroups.add(group);
   }

   protected void putFloat(Preferences user, Preferences defaults, String name,
                           String group, float value)
   {
      // NaN never compares equal, so with no default the value is always stored, and a NaN value
      // is also always stored.
      float defValue = defaults.getFloat(name, Float.NaN);

      if (defValue != value)
         user.putFloat(name, value);
      else
         user.remove(name);

      updatedGroups.add(group);
   }

   protected void putDouble(Preferences user, Preferences defaults, String name,
                            String group, double value)
   {
      double defValue = defaults.getDouble(name, Double.NaN);

      if (defValue != value)
         user.putDouble(name, value);
      else
         user.remove(name);

      updatedGroups.add(group);
   }

   public void putFont(String name, String group, Font value)
   {
      // The cache is updated before the write, so getFont returns this value even when the user
      // entry is removed.
      fontMap.put(name, value);
      boolean remove = false;
      String defFontName = defaultsNode.get(name, null);
      // The default is decoded with Font.decode, while stored values go through Utils.encodeFont.
      // The user entry is dropped only when a default exists and value is null or equal to it.
      if (defFontName != null)
      {
         Font defValue = Font.decode(defFontName);
         if (value == null || defValue.equals(value))
           remove = true;
      }

      if(remove)
      {
         userNode.remove(name);
      }
      else
      {
         String fontValue = Utils.encodeFont(value);
         userNode.put(name, fontValue);         
      }

      if (group != null)
         updatedGroups.add(group);

      // FONT_GROUP is recorded in every case, in addition to the caller's group.
      updatedGroups.add(FONT_GROUP);
   }

   public void putColor(String name, String group, Color value)
   {
     if (group != null)
        updatedGroups.add(group);

     updatedGroups.add(COLORS_GROUP);
     // A DynamicColor already cached by getColor for this name is updated in place.
     DynamicColor color = (DynamicColor) colorMap.get(name);
     if (color != null && value != null)
     {
       color.setColor(value);
     }

     // Nothing is written when no color is cached, no value is given and no default exists.
     String defColorValue = defaultsNode.get(name, null);
     if (color != null || value != null || defColorValue != null)
     {
        if (defColorValue != null)
        {
          try
          {
            // Color.decode reads the default as getColor does, with the opaque alpha of getRGB.
            int defRGB = Color.decode(defColorValue).getRGB();
            // With a default present, a value with the same RGB removes the user entry and a
            // different one is stored as its getRGB integer. A null value removes the entry and
            // resets any cached color to the default.
            if (value != null)
            {
               int rgbValue = value.getRGB();
               if (defRGB == rgbValue)
               {
                 userNode.remove(name);
               }
               else
               {
                 userNode.putInt(name, rgbValue);
               }
             }
             else
             {
                userNode.remove(name);
                if (color != null)
                {
                  color.setColor(defRGB);
                }
             }
           }
           catch (NumberFormatException ex)
           {
             logger.error("Unable to save the colour selection as the passed over colour caused and error", ex);
           }
         }
         else
         {
           // Without a default, a value is stored as its getRGB integer; a null value is only
           // logged, and any cached color keeps its current value.
           if (value != null)
           {
             userNode.putInt(name, value.getRGB());
           }
           else
           {
             logger.error("Unable to save the colour selection as the passed over colour is null");
           }
         }
       }
     }

     /**
      * Replacing a node leaves fontMap and colorMap as they are, so names already read keep their
      * cached values.
      */
     protected void setDefaultsNode(Preferences defaultsNode)
     {
       this.defaultsNode = defaultsNode;
     }

     protected void setUserNode(Preferences userNode)
     {
       this.userNode = userNode;
     }
}
