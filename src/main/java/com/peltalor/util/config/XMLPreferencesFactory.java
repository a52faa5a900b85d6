package com.peltalor.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

import org.apache.log4j.Logger;

/**
 * The preferences factory Config names on Windows. User and system root are one XMLPreferences
 * tree over Config's login, system and disclaimer files; on first use the files that
 * XMLPreferences.flushSpi wrote are imported back into it.
 */
public class XMLPreferencesFactory implements PreferencesFactory
{
	private static final Logger logger = Logger.getLogger(XMLPreferencesFactory.class);

	private static XMLPreferences root;

	public Preferences userRoot()
	{
		return getRoot();
	}

	public Preferences systemRoot()
	{
		return getRoot();
	}

	private static synchronized XMLPreferences getRoot()
	{
		if (root == null)
		{
			File loginFile = null, systemFile = null, disclaimerFile = null;
			try
			{
				loginFile = Config.getLoginSettingsFile();
				systemFile = Config.getSystemSettingsFile();
				disclaimerFile = Config.getDisclaimerSettingsFile();
			}
			catch (Exception e)
			{
				logger.error("Can't locate the settings files", e);
			}
			// Set before importing, because the import asks the factory for this root again.
			root = new XMLPreferences(null, "", loginFile, systemFile, disclaimerFile);
			importFile(loginFile);
			importFile(systemFile);
			importFile(disclaimerFile);
		}
		return root;
	}

	private static void importFile(File file)
	{
		if (file != null && file.exists())
		{
			try (InputStream input = new FileInputStream(file))
			{
				Preferences.importPreferences(input);
			}
			catch (Exception e)
			{
				logger.error("Can't import preferences from " + file, e);
			}
		}
	}
}
