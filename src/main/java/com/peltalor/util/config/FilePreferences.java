/*
 * Keeps a preferences tree in memory and persists it as a properties-style text file of dotted
 * keys. Each node stores plain keys in valueMap and hands any key containing a dot to a child
 * named by the part before the first dot, creating that child if needed, so "a.b.c" lands as key
 * "c" in node "b" under child "a". syncSpi reads an optional system URL first and then the user
 * file, so user values replace system values for the same key. flushSpi writes the subtree back to
 * the user file, and saveValues rebuilds the dotted prefixes.
 */
package com.peltalor.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

public class FilePreferences extends AbstractPreferences
{
	private HashMap<String, String> valueMap;
	private HashMap<String, FilePreferences> children;
	private FilePreferences parent;
	private URL systemURL;
	private URI userURL;
	private boolean isDirecory;

	/**
	 * Child-node constructor with no URLs, so this node's own syncSpi and flushSpi do no file
	 * input or output.
	 */
	protected FilePreferences(FilePreferences parent, String name)
	{
		super(parent, name);
		valueMap = new HashMap<String, String>();
		children = new HashMap<String, FilePreferences>();
		this.parent = parent;
	}

	/**
	 * Root constructor. The name is empty, as AbstractPreferences requires for a root. The system
	 * URL is only read, while the user URI is read and written.
	 */
	protected FilePreferences(FilePreferences parent, URL system, URI user)
	{
		super(parent, "");
		valueMap = new HashMap<String, String>();
		children = new HashMap<String, FilePreferences>();
		this.parent = parent;
		systemURL = system;
		userURL = user;
	}

	@Override
	protected void putSpi(String key, String value)
	{
		int index = key.indexOf('.');
		// index > 0 means a key with a leading dot, such as ".x", is stored literally in this node
		// rather than split.
		if (index > 0)
		{
			String childName = key.substring(0, index);
			String childKey = key.substring(index + 1, key.length());
			FilePreferences child = children.get(childName);
			if (child == null)
			{
				child = new FilePreferences(this, childName);
				children.put(childName, child);
			}
			// The recursion splits any further dots, so a key of any depth ends up in the deepest
			// child.
			child.putSpi(childKey, value);
		}
		else
		{
			valueMap.put(key, value);
		}
	}

	@Override
	protected String getSpi(String key)
	{
		// A dotted key is looked up in the child node where putSpi stored it.
		int index = key.indexOf('.');
		if (index > 0)
		{
			FilePreferences child = children.get(key.substring(0, index));
			// A missing child yields null, which AbstractPreferences turns into the caller's
			// default value.
			return child == null ? null : child.getSpi(key.substring(index + 1));
		}
		return valueMap.get(key);
	}

	@Override
	protected void removeSpi(String key)
	{
		int index = key.indexOf('.');
		if (index > 0)
		{
			FilePreferences child = children.get(key.substring(0, index));
			if (child != null)
				child.removeSpi(key.substring(index + 1));
		}
		else
			valueMap.remove(key);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException
	{
		// A non-root node detaches from its parent's child map and deletes its own user file if it
		// has one; the root refuses removal.
		if (parent != null)
		{
			parent.children.remove(name());
			if (userURL != null)
			{
				File f = new File(userURL);
				f.delete();
			}
		}
		else
			throw new BackingStoreException("cannot remove root node " + name());
	}

	protected void removeChild(String name) throws BackingStoreException
	{
		children.remove(name);
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException
	{
		// Lists only this node's own keys; dotted keys live in children and are reached through
		// childrenNamesSpi.
		return valueMap.keySet().toArray(new String[valueMap.size()]);
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException
	{
		return children.keySet().toArray(new String[children.size()]);
	}

	@Override
	protected AbstractPreferences childSpi(String name)
	{
		// Reuses a child that a dotted put may already have created, so both paths share one node
		// per name.
		FilePreferences child = children.get(name);
		if (child == null)
		{
			child = new FilePreferences(this, name);
			children.put(name, child);
		}
		return child;
	}

	private void readFile(InputStream file) throws IOException
	{
		// PropertyResourceBundle parses the stream as a properties file, which undoes the escapes
		// written by escapeValue. Each key then goes through putSpi so its dots rebuild the tree.
		ResourceBundle bundle = new PropertyResourceBundle(file);
		for (Enumeration enumeration = bundle.getKeys(); enumeration.hasMoreElements();)
		{
			String key = (String) enumeration.nextElement();
			String value = bundle.getString(key);
			putSpi(key, value);
		}
	}

	@Override
	protected void syncSpi() throws BackingStoreException
	{
		try
		{
			// System values load first so that user values read afterwards overwrite them.
			if (systemURL != null)
			{
				try
				{
					InputStream inputStream = systemURL.openStream();
					try
					{
						readFile(inputStream);
					}
					finally
					{
						inputStream.close();
					}
				}
				catch (FileNotFoundException e)
				{
					// its okay
				}
			}
			if (userURL != null)
			{
				// A missing user file lands in the outer FileNotFoundException catch and is
				// treated as an empty file.
				FileInputStream stream = new FileInputStream(new File(userURL));
				try
				{
					readFile(stream);
				}
				finally
				{
					stream.close();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// its okay
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any other read error is wrapped in BackingStoreException.
			throw new BackingStoreException(e);
		}

	}

	@Override
	protected void flushSpi() throws BackingStoreException
	{
		if (userURL != null)
		{
			try
			{
				FileOutputStream file = new FileOutputStream(new File(userURL));
				try
				{
					// Starts with an empty prefix, so root keys are written bare and each child
					// level adds "name.".
					saveValues(file, "");
					file.flush();
				}
				finally
				{
					file.close();
				}
			}
			catch (Exception e)
			{
				throw new BackingStoreException(e);
			}
		}
	}

	protected void saveValues(FileOutputStream file, String prefix) throws IOException
	{
		for (String key : valueMap.keySet())
		{
			// Example: key "w" in child "grid" of the root is written as "grid.w=value". Only the
			// value is escaped; the key is not.
			String out = prefix + key + "=" + escapeValue(valueMap.get(key)) + "\n";
			System.out.println(out);
			file.write(out.getBytes());
		}
		for (String key : children.keySet())
		{
			FilePreferences child = children.get(key);
			child.saveValues(file, prefix + key + ".");
		}
	}

	private static String escapeValue(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray())
		{
			// A value such as "a=b" is written as "a\=b", and newlines become "\n", so the value
			// reads back unchanged through the properties parser.
			if (c == '\\' || c == '=' || c == ':')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else
				sb.append(c);
		}
		return sb.toString();
	}

}
