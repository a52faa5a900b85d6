package com.peltalor.util;

import com.peltalor.util.config.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Singleton mapping exchange names to time zones. The map is read from a properties file in the
 * config directory, which is seeded from the copy bundled beside this class.
 */
public class TimeZoneConverter
{

	private static Logger logger = Logger.getLogger(TimeZoneConverter.class);

	/** Filename of the time zones properties */
	public static String TIME_ZONE_FILE = "time_zone.properties";

	/** Map of all valid time zones wrapped for the UL */
	private final HashMap<String, TimeZone> timeZoneMap = new HashMap<String, TimeZone>();

	/** The singleton pattern object */
	private static TimeZoneConverter timeZoneConverter = new TimeZoneConverter();

	/** Indicate that time zones have been successfully loaded */
	private boolean timeZonesLoaded = false;

	/** Flag to only warn once if the time zones have not been loaded */
	private boolean warningMessageLogged;


	/** The exchange for STAS rate server time zone */
	public static final String STAS_TIME_ZONE = "STAS";

	/** The system specific location of the properties data file */
	private static String filePath = Config.getConfigDirectory().getAbsolutePath() + File.separator
			+ TimeZoneConverter.TIME_ZONE_FILE;
			
		protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.util_resources");
		
		/**
		 * To reload the bundle resources
		 */
		public static void reloadBundle()
		{
		    bundle = ResourceBundle.getBundle("com.peltalor.util.util_resources");
		}
		
	private static boolean writeNewFile = false;

	/**
	 * Singleton pattern so the constructor is private
	 */
	private TimeZoneConverter()
	{
	}

	/**
	 * 
	 * @return the TimeZoneConverter
	 */
	public static TimeZoneConverter getTimeZoneConverter()
	{
		return timeZoneConverter;
	}

	/**
	 * Load the exchanges time zones from the properties file
	 */
	public static void loadTimeZones() 
	{
		Properties timeZones = new Properties();
		// Turns the package name into a classpath path, e.g.
		// com/peltalor/util/time_zone.properties.
		String resourcePath = TimeZoneConverter.class.getName();
		resourcePath = resourcePath.substring(0, resourcePath.lastIndexOf(".") + 1).replace('.', '/')
				+ TIME_ZONE_FILE;
		InputStream in = TimeZoneConverter.class.getClassLoader().getResourceAsStream(resourcePath);
		File timeZoneFile = new File(filePath);
		try 
		{
			// setToDefault sets writeNewFile so the local file is ignored and overwritten with the
			// bundled defaults.
			if (timeZoneFile.exists() && !writeNewFile )
			{
				loadAndClose(timeZones, new BufferedInputStream(new FileInputStream(filePath)));
			}
			// An empty set covers three cases: no local file, a skipped local file, or a local
			// file with no entries.
			if (timeZones.isEmpty())
			{
				FileOutputStream out = null;
				try 
				{
					out = new FileOutputStream(timeZoneFile);
					byte buf[] = new byte[1024];
					int i;
					while ((i = in.read(buf)) != -1) 
					{
						out.write(buf, 0, i);
					}
				} 
				finally
				{
					in.close();
					if (out != null) 
					{
   					out.flush();
						out.close();
					}
				}
				// Cleared so later loads read the local file again.
				writeNewFile = false;
				loadAndClose(timeZones, new BufferedInputStream(new FileInputStream(filePath)));
			}
			else if (in != null)
			{
				in.close();
			}
		} 
		catch (IOException ioe) 
		{
			logger.error("Can't load time zone properties from local file - using defaults");
			try 
			{
				if (in != null) in.close();
				loadAndClose(timeZones, TimeZoneConverter.class.getClassLoader().getResourceAsStream(resourcePath));
			} 
			catch (IOException ioe2) 
			{
				logger.error("Can't load default time zone properties - local time not available");
				return;
			}
		}
		// This runs even when timeZones is empty, which clears the map.
		timeZoneConverter.loadTimeZones(timeZones);
	}

	/**
	 * Loads the properties from the stream and closes the stream
	 */
	private static void loadAndClose(Properties properties, InputStream stream) throws IOException
	{
		try
		{
			properties.load(stream);
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Loads the exchanges and their associated time zones
	 * 
	 * @param timeZones
	 *            the exchange and time zones as key value pairs
	 */
	private void loadTimeZones(Properties timeZones)
	{
		// The flag stays false unless at least one entry is read.
		timeZonesLoaded = false;
		timeZoneMap.clear(); // This has to be cleared if it has previously been
		// loaded and it is being reloaded.
		// Called from method saveTimeZones
		Enumeration exchanges = timeZones.keys();
		while (exchanges.hasMoreElements())
		{
			String exchange = (String) exchanges.nextElement();
			// TimeZone.getTimeZone returns GMT for an unrecognised ID, so a misspelt zone silently
			// becomes GMT.
			TimeZone timeZone = TimeZone.getTimeZone((String) timeZones.get(exchange));
			// Keys are upper-cased and trimmed. Lookups upper-case the exchange ID but do not trim
			// it.
			timeZoneMap.put(exchange.toUpperCase().trim(), timeZone);
			timeZonesLoaded = true;
		}
	}

	/**
	 * Create a model of the exchanges and their associated time zones
	 * 
	 * @return The default table model of the exchanges and their associated time
	 *         zones
	 */
	public DefaultTableModel getTimeZoneModel()
	{
		// Reloads from disk so the table reflects the saved file.
		loadTimeZones();

		// Rows are sorted by exchange. Column 1 holds the TimeZone object itself, which
		// saveTimeZones casts back.
		Object[][] objects = new Object[timeZoneMap.size()][2];
		String[] keys = new String[timeZoneMap.size()];
		Iterator<String> it = timeZoneMap.keySet().iterator();
		int i = 0;
		while (it.hasNext())
		{
			keys[i++] = it.next();
		}
		Arrays.sort(keys);
		i = 0;
		for (String key : keys)
		{
			objects[i][0] = key;
			objects[i++][1] = timeZoneMap.get(key);
		}
		
		// A missing bundle key throws MissingResourceException.
		return new DefaultTableModel(objects, new Object[] { bundle.getString("exchangName"), bundle.getString("timeZoneName") });
	}

	/**
	 * Returns a <tt>Date</tt> object that corresponds to a specified date and
	 * time in the specified exchange time zone.
	 * 
	 * @param exchangeID
	 *            the exchange whose time zone is required.
	 * @param date
	 *            the day required
	 * @param time
	 *            the time required
	 * @return a <tt>Date</tt> object based on date and time specified.
	 */
	public Date getTimeZoneAjustedDate(String exchangeID, String date, String time)
	{
		Calendar dateCal = Calendar.getInstance();

		// With no zone found, the calendar keeps the default time zone.
		if (timeZonesLoaded)
		{
			String exchangeKey = exchangeID.toUpperCase();

			TimeZone timeZone = timeZoneMap.get(exchangeKey);
			if (timeZone != null)
			{
				dateCal.setTimeZone(timeZone);
			}
			else if (!timeZoneMap.containsKey(exchangeKey))
			{
				// Storing null for the key logs this warning once per exchange; later lookups find
				// the key and stay silent.
				logger.warn("Failed to find time zone of " + exchangeID);
				synchronized (timeZoneMap)
				{
					timeZoneMap.put(exchangeKey, null);
				}
			}
		}
		else
		{
			logger.warn("TimeZones not loaded");
		}

		int hour = 0;
		int minute = 0;
		int second = 0;
		// The date is read as yyyyMMdd and the time as HHmmss. Month, year, hour and minute must
		// parse. Day and second default to 0, and a day of 0 rolls back to the last day of the
		// previous month.
		if (date.length() >= 8)
		{
			int month = getInt(date.substring(4, 6), -1);
			if (month == -1)
			{
				return null;
			}

			int year = getInt(date.substring(0, 4), -1);
			if (year == -1)
			{
				return null;
			}

			int day = getInt(date.substring(6, 8), 0);

			// A time shorter than six characters leaves 00:00:00.
			if (time.length() >= 6)
			{
				minute = getInt(time.substring(2, 4), -1);
				if (minute == -1)
				{
					return null;
				}

				hour = getInt(time.substring(0, 2), -1);
				if (hour == -1)
				{
					return null;
				}

				second = getInt(time.substring(4, 6), 0);
			}

			// Calendar months are zero-based, so "01" becomes 0. Milliseconds are set to zero.
			dateCal.set(year, month - 1, day, hour, minute, second);
			dateCal.set(Calendar.MILLISECOND, 0);
			return dateCal.getTime();
		}
		else
			return null;
	}

	/**
	 * Convert a string representation of an integer to an integer or a default
	 * value if this is not possible.
	 * 
	 * @param value
	 *            required integer as string
	 * @param defValue
	 *            default value if ext cannot be converted to integer
	 * @return integer value or defValue
	 */
	protected static int getInt(String value, int defValue)
	{
		try {
			// Any failure, including a null value, returns defValue.
			return Integer.parseInt(value);
		} catch (Exception ex) {
			return defValue;
		}
	}

	/**
	 * 
	 * @param exchangeID
	 *            the exchange whose time zone is required.
	 * @param dateFormat
	 *            format used for textual display of date time
	 * @param value
	 *            date time string
	 * @return date time associated with value
	 * @throws java.text.ParseException
	 *             if textual value does not correspond to dateFormat
	 */
	public Date getTimeZoneAjustedDate(String exchangeID, DateFormat dateFormat, String value)
			throws ParseException
	{
		// The zone is set on the caller's DateFormat and stays set after the call.
		if (timeZonesLoaded)
		{
			String exchangeKey = exchangeID.toUpperCase();

			TimeZone timeZone = timeZoneMap.get(exchangeKey);
			if (timeZone != null)
			{
				dateFormat.setTimeZone(timeZone);
			}
			else if (!timeZoneMap.containsKey(exchangeKey))
			{
				logger.warn("Failed to find time zone of " + exchangeID);
				synchronized (timeZoneMap)
				{
					timeZoneMap.put(exchangeKey, null);
				}
			}
		}
		else if (!warningMessageLogged)
		{
			// Unlike the other overload, this warns only once per converter.
			logger.warn("TimeZones not loaded");
			warningMessageLogged = true;
		}

		return dateFormat.parse(value);
	}
	
	/**
	 * Set the time zones file values back to original
	 * 
	 */
	public void setToDefault()
	{
		// Forces loadTimeZones to skip the local file and rewrite it from the bundled copy.
		writeNewFile = true;
		loadTimeZones();
	}
	
	/**
	 * Saves the time zones to the properties file and local memory
	 * 
	 * @param tableModel the model from the exchange time zone pane
	 */
	public void saveTimeZones(TableModel tableModel)
	{
		Properties newProperties = new Properties();

		int size = tableModel.getRowCount();
		try 
		{
			for (int i = 0; i < size; i++) 
			{
				// Column 0 must be a String and column 1 a TimeZone; anything else throws
				// ClassCastException, which is not caught here.
				newProperties.put(((String) tableModel.getValueAt(i, 0)).toUpperCase(), ((TimeZone) tableModel
						.getValueAt(i, 1)).getID());
			}
		}
		catch (MissingResourceException e)
		{
				logger.error("Timezone change problem ", e);
		}
		try 
		{
		   FileOutputStream propertiesOut = new FileOutputStream(filePath);
		   try
		   {
		      newProperties.store(propertiesOut, bundle.getString("timeZonesFileHeader"));
		   }
		   finally
		   {
		      propertiesOut.close();
		   }
		} 
		catch (IOException ioe) 
		{
			logger.error("Can't save time zone properties to local file. " + ioe.getMessage());
		}
		catch (MissingResourceException e)
		{
				logger.error("Timezone change problem ", e);
		}
		// Reloads so the in-memory map matches the file just written.
		loadTimeZones();
	}
}
