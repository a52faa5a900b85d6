/*
 * Collects checks on small utilities: property lookup with a jnlp prefix, country and state lists,
 * a reader that returns a file's lines last first, GUID text and serialisation, a map holding
 * values softly, a validator, a memory warning thread and a tree node built from a FastList. Tests
 * set system properties and the default locale and leave them changed, so later tests in the same
 * VM see those values.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void jnlpPropertyComesFirst()
   {
      System.setProperty("jnlp.util.test", "1");
      System.setProperty("util.test", "2");
      // With both set, the "jnlp."-prefixed property wins; with neither set, the given default is
      // returned.
      assertEquals("1", SystemPropertyReader.getJNLPProperty("util.test"));
      assertEquals("d", SystemPropertyReader.getJNLPProperty("util.none", "d"));
   }

   private static List<String> names(List<LocationProvider.CodeItem> items)
   {
      List<String> names = new ArrayList<String>();
      for (LocationProvider.CodeItem item : items)
         names.add(item.toString());
      return names;
   }

   @Test
   public void countriesStatesAndDefaultLocation()
   {
      List<LocationProvider.CodeItem> countries = LocationProvider.getCountryCodes(LocationProvider.ViewType.NAME);
      // The list starts with a placeholder entry before the country names.
      assertEquals(Arrays.asList("Select a country", "Canada", "Germany", "United Kingdom", "United States"), names(countries));
      assertEquals(Arrays.asList("Select a state", "California", "Illinois", "New York"),
            names(LocationProvider.getCountryStateCodes("US,United States", LocationProvider.ViewType.NAME)));

      // Without user.country the default locale's country is used.
      System.clearProperty("user.country");
      Locale.setDefault(Locale.GERMANY);
      assertEquals("DE", LocationProvider.getDefaultLocation().getCode());
   }

   @Test
   public void stateOfACountryWithoutStatesIsKept()
   {
      LocationProvider.getCountryCodes(LocationProvider.ViewType.NAME);
      // The country code is expanded to "DE,Germany" while "BY" is kept as given.
      assertEquals(Arrays.asList("DE,Germany", "BY"), Arrays.asList(LocationProvider.getCountryAndState("DE,BY")));
   }

   @Test
   public void reverseReaderReturnsLinesFromTheEnd() throws Exception
   {
      File small = tmp.newFile();
      Files.write(small.toPath(), "a\nb\nc\n".getBytes());
      ReverseFileReader reader = new ReverseFileReader(small);
      // Each line comes back with its newline, last line first, and null once the start of the
      // file is passed.
      assertEquals("c\n", reader.readLine());
      assertEquals("b\n", reader.readLine());
      assertEquals("a\n", reader.readLine());
      assertNull(reader.readLine());
      reader.close();

      StringBuilder text = new StringBuilder();
      // The 1000 lines take 8,890 bytes (10 of 7, 90 of 8 and 900 of 9), so reading goes a long
      // way back from the end.
      for (int i = 0; i < 1000; i++)
         text.append("line ").append(i).append('\n');
      File large = tmp.newFile();
      Files.write(large.toPath(), text.toString().getBytes());
      reader = new ReverseFileReader(large);
      for (int i = 999; i >= 0; i--)
         assertEquals("line " + i + "\n", reader.readLine());
      assertNull(reader.readLine());
      reader.close();
   }

   @Test
   public void reverseReaderKeepsACharacterSplitBetweenBlocks() throws Exception
   {
      // The last block starts in the middle of a two-byte character.
      StringBuilder line = new StringBuilder("x");
      for (int i = 0; i < 1500; i++)
         line.append('\u00e9');
      File file = tmp.newFile();
      Files.write(file.toPath(), ("first\n" + line + "\n").getBytes());
      ReverseFileReader reader = new ReverseFileReader(file);
      assertEquals(line + "\n", reader.readLine());
      assertEquals("first\n", reader.readLine());
      reader.close();
   }

   @Test
   public void guidRoundTrips() throws Exception
   {
      GUID guid = GUID.fromString("ffffffff0000000100000000deadbeef");
      assertEquals("ffffffff0000000100000000deadbeef", guid.toString());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Serialising and reading back must give an equal object with the same hash code.
      new ObjectOutputStream(bytes).writeObject(guid);
      Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertEquals(guid, copy);
      assertEquals(guid.hashCode(), copy.hashCode());
   }

   @Test
   public void softValuedMapDropsOnlyAValueHeldNowhereElse()
   {
      SoftValuedHashMap map = new SoftValuedHashMap();
      Object held = new Object();
      map.put("held", held);
      map.put("dropped", new Object());
      // A map copied through the constructor must hold its values softly too, so the copied value
      // is cleared as well.
      SoftValuedHashMap copy = new SoftValuedHashMap(new HashMap<Object, Object>(Collections.singletonMap("dropped", new Object())));
      // The VM clears every soft reference to an object held nowhere else before it throws an
      // OutOfMemoryError, so ask for more than the heap holds.
      List<long[]> hog = new ArrayList<long[]>();
      try
      {
         // Integer.MAX_VALUE - 8 longs is about 16 GiB per array, so an early request fails and
         // ends the loop.
         while (true)
            hog.add(new long[Integer.MAX_VALUE - 8]);
      }
      catch (OutOfMemoryError expected)
      {
      }
      assertNull(map.get("dropped"));
      assertSame(held, map.get("held"));
      // Clearing the value must also remove its entry, leaving only "held".
      assertEquals(1, map.size());
      assertNull(copy.get("dropped"));
   }

   @Test(expected = IllegalArgumentException.class)
   public void validatorRejectsEmptyText()
   {
      Validator.checkNotEmpty("");
   }

   @Test
   public void memoryMonitorWarnsAListenerAddedAfterTheConstructor() throws Exception
   {
      // The constructor starts a polling thread, which the test finds by its name.
      MemoryWarningSystem monitor = new MemoryWarningSystem();
      Thread poller = null;
      for (Thread thread : Thread.getAllStackTraces().keySet())
         if (thread.getName().equals("MemoryWarningSystem"))
            poller = thread;
      assertTrue(poller.isDaemon());
      // The caller sets up only once the thread is already waiting.
      for (int i = 0; i < 500 && poller.getState() != Thread.State.TIMED_WAITING; i++)
         Thread.sleep(10);
      // Double.MIN_VALUE is the smallest positive double, so any memory use crosses it, and the
      // listener, though added after construction, must be warned within 40 seconds.
      monitor.setWarningPercentage(Double.MIN_VALUE);
      CountDownLatch warned = new CountDownLatch(1);
      monitor.addListener(new MemoryWarningSystem.Listener() {
         public void memoryUsageLowWarning()
         {
            warned.countDown();
         }

         public void memoryUsageLowError()
         {
         }
      });
      assertTrue(warned.await(40, TimeUnit.SECONDS));
      try
      {
         // 1.5 must be rejected with IllegalArgumentException; fail() marks the case where it is
         // accepted.
         monitor.setErrorPercentage(1.5);
         fail();
      }
      catch (IllegalArgumentException expected)
      {
      }
   }

   @Test
   public void treeNodeTakesAFastListOfChildren()
   {
      FastMutableTreeNode parent = new FastMutableTreeNode("root");
      FastList list = new FastList(3);
      for (int i = 0; i < 3; i++)
         list.add(new FastMutableTreeNode(i));
      // setChildren must make the node the parent of each child, as the check on the last child
      // shows.
      parent.setChildren(list);
      assertEquals(3, parent.getChildCount());
      assertSame(parent, parent.getChildAt(2).getParent());
      assertFalse(parent.isLeaf());
   }

   @Test
   public void fastListFillsANewArrayWhenTheGivenOneIsTooShort()
   {
      // A zero-length String array cannot hold two elements, so toArray must make a new String
      // array and fill it.
      FastList list = new FastList(new Object[] {"a", "b"});
      assertEquals(Arrays.asList("a", "b"), Arrays.asList(list.toArray(new String[0])));
   }
}
