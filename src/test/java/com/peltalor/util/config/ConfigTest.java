/*
 * Tests the configuration layer in two parts. The Config tests seed user preference nodes and call
 * Config.init with an application ID and a version. They then check the user node path, the
 * previous version init reports, what ends up in the login node, and how profile migration moves
 * old tab content. The FilePreferences tests read a system and a user properties file, map dotted
 * keys to child nodes, write user values back, and keep values containing backslashes and
 * newlines. Each test starts from removed preference nodes and a fresh temporary folder.
 */
package com.peltalor.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.PeltalorApplicationID;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private Preferences product;

   @Before
   public void clean() throws Exception
   {
      // IQTRADER keeps these nodes apart from other tests sharing the preference store.
      product = Preferences.userRoot().node("iqtrader");
      // Removing these nodes before each test keeps values saved by an earlier test from changing
      // what init sees.
      product.removeNode();
      Preferences.userRoot().node("com/peltalor/generalgui").removeNode();
      // Re-creates the node the tests seed, which the user node assertion shows is where the
      // environment node resolves.
      product = Preferences.userRoot().node("iqtrader/pts_test");
   }

   @Test
   public void initUserAndProfileMigration() throws Exception
   {
      // Old-layout content: a HotQuotes node and a ticket tab under quote.adaptor, which migration
      // folds into one tab.
      Preferences content = product.node("user/default/w/state/content");
      content.node("HotQuotes").put("rows", "5");
      content.node("quote.adaptor/tabs/ticket").put("rowHeight", "20");

      Config.init(PeltalorApplicationID.IQTRADER, "5.10", Config.getEnvironmentNode());
      Config.setUserName("bob");
      assertEquals("/iqtrader/pts_test/user/default", Config.getUserNode().absolutePath());
      // Init reports a previous version code even though none was seeded here, and it stores the
      // new version in the login node.
      assertEquals("50803", Config.getPreviouslyUsedVersion());
      assertEquals("5.10", Config.getLoginNode().get("version", null));

      // After migration, HotQuotes values sit in the tab "Default (Migrated)", the ticket tab's
      // values sit in its grid child, and the ticket node is gone.
      Config.performProfileMigration();
      Preferences tabs = content.node("quote.adaptor/tabs");
      assertEquals("5", tabs.node("Default (Migrated)").get("rows", null));
      assertEquals("20", tabs.node("Default (Migrated)/grid").get("rowHeight", null));
      assertFalse(tabs.nodeExists("ticket"));
   }

   @Test
   public void version30ConvertsTheSystemLogin() throws Exception
   {
      // A stored login version of 3.0 makes init take the login from the older system node, so its
      // server value appears in the new login node.
      product.node("login").put("version", "3.0");
      Preferences.userRoot().node("com/peltalor/generalgui/system/user/settings/login").put("server", "s1");

      Config.init(PeltalorApplicationID.IQTRADER, "5.10", Config.getEnvironmentNode());
      assertEquals("30000", Config.getPreviouslyUsedVersion());
      assertEquals("s1", Config.getLoginNode().get("server", null));
   }

   @Test
   public void filePreferencesReadAndWriteDottedKeys() throws Exception
   {
      File system = tmp.newFile("system.properties");
      Files.write(system.toPath(), "a.b=1\nc=2\n".getBytes());
      File user = tmp.newFile("user.properties");
      Files.write(user.toPath(), "c=3\n".getBytes());

      // The system file is passed as a URL and the user file as a URI, and the user value wins, so
      // c reads 3, not 2.
      FilePreferences root = new FilePreferences(null, system.toURI().toURL(), user.toURI());
      root.sync();
      // "a.b" in the file reads as key b of child node a.
      assertEquals("1", root.node("a").get("b", null));
      assertEquals("3", root.get("c", null));

      root.node("a").put("d", "4");
      // flush writes the whole tree to the user file as dotted keys, system values included, as
      // the three contains checks show.
      root.flush();
      String written = new String(Files.readAllBytes(user.toPath()));
      assertTrue(written, written.contains("a.d=4") && written.contains("a.b=1") && written.contains("c=3"));
   }

   @Test
   public void filePreferencesGetAndRemoveADottedKey() throws Exception
   {
      // With no parent and no files, the root still stores, reads and removes a dotted key.
      FilePreferences root = new FilePreferences(null, null, null);
      root.put("a.b", "v");
      assertEquals("v", root.get("a.b", null));
      root.remove("a.b");
      assertEquals(null, root.get("a.b", null));
   }

   @Test
   public void filePreferencesKeepUserValuesWithoutASystemFile() throws Exception
   {
      File user = tmp.newFile("user.properties");
      URL missing = new File(tmp.getRoot(), "missing.properties").toURI().toURL();
      // The system URL names a file that does not exist, and the user values must still be written
      // and read back.
      FilePreferences root = new FilePreferences(null, missing, user.toURI());
      // The backslash and the newline check that the value comes back exactly the same after flush
      // and sync.
      root.put("dir", "C:\\logs\nnext");
      root.flush();

      FilePreferences reloaded = new FilePreferences(null, missing, user.toURI());
      reloaded.sync();
      assertEquals("C:\\logs\nnext", reloaded.get("dir", null));
   }
}
