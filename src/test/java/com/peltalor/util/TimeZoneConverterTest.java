package com.peltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.util.config.Config;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.table.DefaultTableModel;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeZoneConverterTest
{
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();

   private static int utcHour(Date date)
   {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      cal.setTime(date);
      return cal.get(Calendar.HOUR_OF_DAY);
   }

   @Test
   public void loadsWithoutAndThenWithAConfigFolder() throws Exception
   {
      // No product is set, so Config does not create the config folder: the file can't be written
      // and the bundled defaults are used.
      System.setProperty(Config.APPLICATION_DIRECTORY_PROPERTY, tmp.getRoot().getAbsolutePath());
      TimeZoneConverter converter = TimeZoneConverter.getTimeZoneConverter();
      TimeZoneConverter.loadTimeZones();
      assertEquals(18, utcHour(converter.getTimeZoneAjustedDate("cme", "20240102", "120000")));

      // First load on a new machine: the defaults are copied to the file and loaded.
      File file = new File(Config.getConfigDirectory(), TimeZoneConverter.TIME_ZONE_FILE);
      file.getParentFile().mkdirs();
      TimeZoneConverter.loadTimeZones();
      assertTrue(file.exists());
      assertEquals(9, utcHour(converter.getTimeZoneAjustedDate("SGX", "20240102", "170000")));

      // The table edits are saved to the file and read back.
      DefaultTableModel model = converter.getTimeZoneModel();
      assertEquals("Exchange", model.getColumnName(0));
      model.setValueAt(TimeZone.getTimeZone("Asia/Tokyo"), 0, 1);
      String exchange = (String) model.getValueAt(0, 0);
      converter.saveTimeZones(model);
      assertEquals(3, utcHour(converter.getTimeZoneAjustedDate(exchange, "20240102", "120000")));
   }

   @Test
   public void equalInputsGiveEqualDates() throws Exception
   {
      TimeZoneConverter converter = TimeZoneConverter.getTimeZoneConverter();
      Date first = converter.getTimeZoneAjustedDate("CME", "20240102", "120000");
      Thread.sleep(5);
      assertEquals(first, converter.getTimeZoneAjustedDate("CME", "20240102", "120000"));
   }
}
