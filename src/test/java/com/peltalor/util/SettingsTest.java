/*
 * Checks Settings: a key is read from the user node and falls back to the defaults node, values
 * equal to the default are not stored, change events are grouped while updating is set, and colour
 * objects follow later puts. Each test removes its preference subtree first, so values stored by
 * an earlier run cannot leak in, and builds a second Settings on the same nodes to see what was
 * persisted.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

public class SettingsTest
{
   @Test
   public void userValuesOverDefaultsWithGroupedEvents() throws Exception
   {
      Preferences.userRoot().node("settings_test").removeNode();
      Preferences user = Preferences.userRoot().node("settings_test/user");
      Preferences defaults = Preferences.userRoot().node("settings_test/defaults");
      defaults.put("k", "d");
      // The default colour is stored as hex text and is expected to read back as pure red.
      defaults.put("c", "0xff0000");
      Settings settings = new Settings(user, defaults);
      assertEquals("d", settings.get("k", null));

      List<String> groups = new ArrayList<String>();
      settings.addPropertyChangeListener(e -> groups.add(e.getPropertyName()));
      // While updating is on, puts take effect at once but listeners hear nothing; switching it
      // off sends one event named after the group "g".
      settings.setUpdating(true);
      settings.put("k", "g", "v");
      assertEquals("v", settings.get("k", null));
      assertTrue(groups.isEmpty());
      settings.setUpdating(false);
      assertEquals(Arrays.asList("g"), groups);
      // Putting the default value back must remove the key from the user node.
      settings.put("k", "g", "d");
      assertNull(user.get("k", null));

      DynamicColor colour = settings.getColor("c", Color.BLACK);
      assertEquals(Color.RED.getRGB(), colour.getRGB());
      // One DynamicColor instance is kept per key, so a later putColor changes a colour already
      // handed out.
      assertSame(colour, settings.getColor("c", Color.BLACK));
      settings.putColor("c", null, Color.BLUE);
      assertEquals(Color.BLUE.getRGB(), colour.getRGB());
      Font font = new Font("Dialog", Font.BOLD, 12);
      settings.putFont("f", null, font);

      // A fresh Settings on the same nodes sees only what was written to the preferences.
      Settings restarted = new Settings(user, defaults);
      assertEquals(Color.BLUE.getRGB(), restarted.getColor("c", Color.BLACK).getRGB());
      assertEquals(font, restarted.getFont("f", null));
      // Back to the default, the colour is no longer stored.
      settings.putColor("c", null, Color.RED);
      assertNull(user.get("c", null));
   }

   @Test
   public void coloursAndLargeNumbersAreStoredWithoutAnEarlierGet() throws Exception
   {
      Preferences.userRoot().node("settings_store_test").removeNode();
      Preferences user = Preferences.userRoot().node("settings_store_test/user");
      Preferences defaults = Preferences.userRoot().node("settings_store_test/defaults");
      defaults.put("c", "0xff0000");
      Settings settings = new Settings(user, defaults);
      // No getColor comes first, so the put must store the colour without a cached instance for
      // the key.
      settings.putColor("c", null, Color.BLUE);
      settings.putFloat("f", null, 1e9f);
      settings.putDouble("d", null, 1e17);
      Settings restarted = new Settings(user, defaults);
      assertEquals(Color.BLUE.getRGB(), restarted.getColor("c", Color.BLACK).getRGB());
      // A delta of 0 demands that both values come back exactly after the restart.
      assertEquals(1e9f, restarted.getFloat("f", 0), 0);
      assertEquals(1e17, restarted.getDouble("d", 0), 0);
      // A null colour goes back to the default, also after a restart.
      DynamicColor colour = settings.getColor("c", Color.BLACK);
      // A null colour must drop the stored value, so both the existing colour and a fresh Settings
      // show the default red.
      settings.putColor("c", null, null);
      assertEquals(Color.RED.getRGB(), colour.getRGB());
      assertEquals(Color.RED.getRGB(), new Settings(user, defaults).getColor("c", Color.BLACK).getRGB());
   }
}
