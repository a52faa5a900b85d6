/*
 * Checks that Config, with the preferences factory set to XMLPreferencesFactory and the
 * application directory set to a temporary folder, reads an existing config/login.xml during init.
 * It also checks that one flush writes each node back to its own XML file in that folder. The
 * login file is written before init, so the value s1 can only come from disk. Afterwards the
 * system and user nodes get a value each, and a single flush of the user node is expected to
 * produce login.xml, system.xml and a file named after the user.
 */
package com.peltalor.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.PeltalorApplicationID;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML store as Config sets it up on Windows; here the factory property is set by hand.
 */
public class XMLPreferencesTest
{
   /**
    * One folder shared by the class; JUnit creates it before the test and deletes it after the
    * class finishes.
    */
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();

   private static String read(File file) throws Exception
   {
      // Decodes the whole file as UTF-8, the encoding the seeded XML declares.
      return new String(Files.readAllBytes(file.toPath()), "UTF-8");
   }

   @Test
   public void filesReadOnStartAndWrittenOnFlush() throws Exception
   {
      // Both properties are set before init and before any Preferences call, because the JDK picks
      // its preferences factory once, when it is first needed.
      System.setProperty("java.util.prefs.PreferencesFactory", XMLPreferencesFactory.class.getName());
      System.setProperty(Config.APPLICATION_DIRECTORY_PROPERTY, tmp.getRoot().getAbsolutePath());
      File config = new File(tmp.getRoot(), "config");
      config.mkdirs();
      // The seeded tree places the login node under promark/pts_test and gives it only the server
      // entry.
      Files.write(new File(config, "login.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n"
            + "<preferences EXTERNAL_XML_VERSION=\"1.0\"><root type=\"user\"><map/>"
            + "<node name=\"promark\"><map/><node name=\"pts_test\"><map/><node name=\"login\">"
            + "<map><entry key=\"server\" value=\"s1\"/></map>"
            + "</node></node></node></root></preferences>\n").getBytes("UTF-8"));

      Config.init(PeltalorApplicationID.PROMARK, "5.10", Config.getEnvironmentNode());
      assertTrue(Preferences.userRoot() instanceof XMLPreferences);
      // The server value can only have come from the file seeded above.
      assertEquals("s1", Config.getLoginNode().get("server", null));

      Config.setUserName("bob");
      Config.getSystemNode().put("feed", "on");
      Config.getUserNode().put("colour", "red");
      // Only the user node is flushed, yet all three files are asserted below, so this one flush
      // writes every node's file.
      Config.getUserNode().flush();

      String login = read(new File(config, "login.xml"));
      // The version passed to init is expected next to the seeded server value, so init stores it
      // in the login node and the flush persists it.
      assertTrue(login, login.contains("\"s1\"") && login.contains("\"5.10\""));
      assertTrue(read(new File(config, "system.xml")).contains("\"feed\""));
      // The user file is named after the name set by setUserName.
      assertTrue(read(new File(config, "bob.xml")).contains("\"colour\""));
   }
}
