/*
 * Implements an in-memory preferences tree whose state is exported to and imported from Java
 * preferences XML files. Nodes keep entries and children in maps guarded by the
 * AbstractPreferences lock. Every change marks a single dirty flag kept on the root, and flushSpi
 * writes only when that flag is set: it exports the login and system nodes, the disclaimer node
 * when Config.isPTA() holds, and the current user's node, each to its own file. syncSpi loads a
 * user's settings file on the node directly under "/<product>/<environment>/user". It first
 * creates or migrates that file when it is missing or an import was requested, then passes it to
 * Preferences.importPreferences.
 */
package com.peltalor.util.config;

import com.peltalor.util.PeltalorApplicationID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class XMLPreferences extends AbstractPreferences
{
	private static final Logger logger = Logger.getLogger(XMLPreferences.class);
	/**
	 * These file fields are static, so the files given to the most recently constructed node apply
	 * to every node; childSpi passes the same files on to each new child.
	 */
	private static File loginSettingsFile;
	private static File systemSettingsFile;
	private static File disclaimerSettingsFile;
	/**
	 * The user settings file, chosen during sync by the read methods; while it is null, flushSpi
	 * skips the user export.
	 */
	private static File settingsFile;
	/**
	 * Only the root's flag is read or written, through setDirty and isDirty.
	 */
	private boolean dirty;

	private XMLPreferences parent;
	/**
	 * Kept separately from the superclass name: name() returns this value and setNodeName can
	 * change it, while removeNodeSpi still uses super.name() as the key in the parent's map.
	 */
	private String nodeName;
	private Map<String, String> entries = new HashMap<String, String>();
	private Map<String, XMLPreferences> children = new HashMap<String, XMLPreferences>();

	public XMLPreferences(XMLPreferences parent, String name, File loginSettingsFile, File systemSettingsFile,
			File disclaimerSettingFile)
	{
		super(parent, name);
		this.loginSettingsFile = loginSettingsFile; 
		this.systemSettingsFile = systemSettingsFile;
		this.disclaimerSettingsFile = disclaimerSettingFile;
		dirty = false;
		this.parent = parent;
		nodeName = name;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public String name()
	{
		return nodeName;
	}

	protected void putSpi(String key, String value)
	{
		synchronized (lock)
		{
			String oldValue = entries.get(key);
			// The value is never null here because AbstractPreferences.put rejects null. An
			// unchanged value does not mark the tree dirty, so repeating a put causes no write on
			// flush.
			if (!value.equals(oldValue))
			{
				entries.put(key, value);
				setDirty(true);
			}
		}
	}

	protected String getSpi(String key)
	{
		String value;
		synchronized (lock)
		{
			value = entries.get(key);
		}
		return value;
	}

	protected void removeSpi(String key)
	{
		synchronized (lock)
		{
			// Removing an absent key leaves the dirty flag untouched.
			if (entries.get(key) != null)
			{
				entries.remove(key);
				setDirty(true);
			}
		}
	}

	protected void removeNodeSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			if (parent != null)
			{
				// Removing a child changes its parent's contents, so the tree is marked dirty. A
				// root has no parent and is left as it is.
				parent.children.remove(super.name());
				parent.setDirty(true);
			}
		}
	}

	protected String[] keysSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			String[] result = new String[entries.size()];
			return entries.keySet().toArray(result);
		}
	}

	protected String[] childrenNamesSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			String[] result = new String[children.size()];
			return children.keySet().toArray(result);
		}
	}

	public void copyNode(XMLPreferences preferences)
	{
		// Copies only map entries: the child node objects are shared with the source rather than
		// duplicated, and their parent field still points at the source.
		children.putAll(preferences.children);
		entries.putAll(preferences.entries);
	}

	protected AbstractPreferences childSpi(String name)
	{
		synchronized (lock)
		{
			XMLPreferences child = children.get(name);
			if (child == null)
			{
				Preferences uNode = Config.getUserNode();
				if (isUserNameParentNode() && uNode != null && !uNode.name().equals(name) && uNode.name().equalsIgnoreCase(name))
				{
					// System usernames are case insensitive. If user types in 'Abc' and system username is 'abc' then Settings/promark/prod/abc instead of Settings/promark/prod/Abc
					name = uNode.name();
					child = children.get(name);
				}
				else
				{
					child = new XMLPreferences(this, name, loginSettingsFile, systemSettingsFile,
					                           disclaimerSettingsFile);
					// A newly created child counts as a change, so the next flush rewrites the
					// files.
					children.put(name, child);
					setDirty(true);
				}
			}
			return child;
		}
	}

	public void sync() throws BackingStoreException
	{
		// Bypasses AbstractPreferences.sync, so only this node's syncSpi runs and its descendants
		// are not synced; syncSpi takes the lock itself.
		syncSpi();
	}

	protected void syncSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			try
			{
				// Exceptions from either read path are logged and not rethrown, so a failed read
				// leaves the tree as it was before.
				if (Config.isPTA())
				{
					readPTAUserPreferences();
				}
				else
				{
					readUserPreferences();
				}
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	public String getProductNodeName()
	{
		// Maps the configured product to the first segment of the node paths used by flushSpi and
		// the user-node checks. Any other product falls back to the default segment.
		PeltalorApplicationID product = Config.getProduct(); 
		if(product == PeltalorApplicationID.JTRADER)
		{
			return "jtrader";
		}
		else if (product == PeltalorApplicationID.PTA)
		{
			return "pta";
		}
		return "promark"; 
	}

	protected void flushSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			try
			{
				// A clean tree skips all file writes. Because the flag belongs to the root, a
				// change anywhere in the tree causes every file to be exported.
				if (isDirty())
				{
					XMLPreferences root = getRootNode();
					String productNode = getProductNodeName();
					String environmentNode =  Config.getEnvironmentNode();
					//Save login and system prefernce information. 
					boolean loginPrefsExist = root.nodeExists(productNode + "/" + environmentNode + "/" + "login");
					// The login, system and disclaimer exports happen only when the login node
					// exists under "/<product>/<environment>". Each file is overwritten with the
					// full exported subtree.
					if (loginPrefsExist)
					{
						FileOutputStream loginSettingsStream = new FileOutputStream(loginSettingsFile);
						try
						{
							Preferences loginNode = Config.getLoginNode();
							loginNode.exportSubtree(loginSettingsStream);
						}
						finally
						{
							loginSettingsStream.close();
						}
						
						FileOutputStream systemSettingsStream = new FileOutputStream(systemSettingsFile);
						try
						{
							Preferences systemNode = Config.getSystemNode();
							systemNode.exportSubtree(systemSettingsStream);
						}
						finally
						{
							systemSettingsStream.close();
						}
						if(Config.isPTA())
						{
							FileOutputStream disclaimerSettingsStream = new FileOutputStream(disclaimerSettingsFile);
							try
							{
								Preferences disclaimerNode = Config.getDisclaimerNode();
								disclaimerNode.exportSubtree(disclaimerSettingsStream);
							}
							finally
							{
								disclaimerSettingsStream.close();
							}
						}
						
					}
					boolean userPrefsExist = root.nodeExists(productNode + "/" + environmentNode + "/" + "user");
					// settingsFile stays null until a read method has chosen it, so the user
					// subtree is not written before the first sync of a user node.
					if (userPrefsExist && settingsFile != null)
					{
						FileOutputStream settingsStream = new FileOutputStream(settingsFile);
						try
						{
							Preferences userNode = Config.getUserNode();
							userNode.exportSubtree(settingsStream);
						}
						finally
						{
							settingsStream.close();
						}
					}
					// Cleared only after every export has succeeded. If an export fails, the tree
					// stays dirty and the exception is wrapped.
					root.dirty = false;
				}

			}
			catch (Exception e)
			{
				throw new BackingStoreException(e);
			}
		}
	}

	private XMLPreferences getRootNode()
	{
		XMLPreferences root = this;
		// Walks parent links up to the node that has no parent.
		while (root.parent != null)
		{
			root = root.parent;
		}
		return root;
	}

	/**
	 * Overrides AbstractPreferences.flush, so only this node's flushSpi runs and child nodes are
	 * not flushed separately.
	 */
	public void flush() throws BackingStoreException
	{
		synchronized (lock)
		{
			flushSpi();
		}
	}

	protected void setDirty(boolean dirty)
	{
		synchronized (lock)
		{
			getRootNode().dirty = dirty;
		}

	}

	protected boolean isDirty()
	{
		synchronized (lock)
		{
			return getRootNode().dirty;
		}
	}

	private void readUserPreferences() throws Exception
	{
		// The default file name is the user name plus ".xml". It is replaced by an existing file
		// whose name matches ignoring case, so for user "abc" an existing "Abc.xml" is reused.
		String userFileName = Config.userName + ".xml";
		// Match the user's settings file name case-insensitively.
		if (isUserNameNode())
		{
			// The file is chosen only on the node directly below the user node, and only when the
			// folder of the login settings file is a directory.
			File fileDir = new File(Config.getLoginSettingsFile().getParentFile().getPath());
			if (fileDir != null && fileDir.isDirectory())
			{
				for (File file : fileDir.listFiles())
				{
					if (userFileName.equalsIgnoreCase(file.getName()))
					{
						userFileName = file.getName();
						break;
					}
				}
				settingsFile = new File(Config.getLoginSettingsFile().getParentFile(), userFileName);
			}
		}
		
		// A file is written when none exists or when the import property is "true". If no file
		// exists and default preferences exist, the default content is written with firstLogin
		// switched to true; otherwise the current user node is exported.
		if (settingsFile != null && shouldCreateNewUserPreferences(settingsFile))
		{
			if (!settingsFile.exists() && Config.isDefaultPreferencesFileExist())
			{
				settingsFile.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(settingsFile));
				try
				{
					String fileContent = Config.getDefaultPreferencesFileContent();
					// Only an exact match of this entry text is switched from false to true; any
					// other spelling stays unchanged.
					fileContent = fileContent.replace("<entry key=\"firstLogin\" value=\"false\"/>",
							"<entry key=\"firstLogin\" value=\"true\"/>");
					bw.write(fileContent);
				}
				finally
				{
					bw.close();
				}
			}
			else
			{
				settingsFile.createNewFile();
				FileOutputStream stream = new FileOutputStream(settingsFile);
				try
				{
					Config.getUserNode().exportSubtree(stream);
					stream.flush();
				}
				finally
				{
					stream.close();
				}
			}
			// now that we have handled the import we do not want to import again
			System.setProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "");
		}

		// The chosen file is then always imported, so the tree ends up holding what the file
		// holds.
		if (settingsFile != null)
		{
			InputStream input = new FileInputStream(settingsFile);
			try
			{
				Preferences.importPreferences(input);
			}
			finally
			{
				input.close();
			}
		}
	}
	
	/**
	 * Looks in the config directory, rather than the profile directory, for the user's file,
	 * matching the name ignoring case. Returns null when this is not a user-name node or when the
	 * directory is missing.
	 */
	private File getOldUserProfile() throws Exception
	{
		File oldUserProfile = null;
		String userFileName =  Config.userName + ".xml";
        if(isUserNameNode())
        {
        	File fileDir =  Config.getConfigDirectory();
        	if(fileDir != null && fileDir.isDirectory())
        	{
	        	for(File file : fileDir.listFiles())
	    	    {
	        		if(userFileName.equalsIgnoreCase(file.getName()))
	        		{
	        			userFileName = file.getName();
	        			break;
	        		}
	    	    }
	        	oldUserProfile = new File(Config.getConfigDirectory(),userFileName);
	        	return oldUserProfile;
        	}
        }
		return oldUserProfile;
	}
	
	/**
	 * Copies bytes in 1 KB chunks until read returns -1. FileOutputStream truncates the
	 * destination first.
	 */
	private void copyFileToFile(File srcFile, File destFile) throws Exception
	{
        InputStream input = new FileInputStream(srcFile);
        try
        {
            OutputStream output = new FileOutputStream(destFile);
            try
            {
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = input.read(b))!=-1) 
                	output.write(b,0,len);
                output.flush();
            }
            finally
            {
                output.close();
            }
        }
        finally
        {
            input.close();
        }
	}
	
	private void readPTAUserPreferences() throws Exception
	{
		// Only the node directly below "/product/environment/user" holds a user's settings
		if(!isUserNameNode())
		{
			return;
		}
		
		if(Config.userName !=null && (Config.getUserGui() == 1 || Config.getUserGui() ==2))//userGUI=1 promark user profile to import.  userGUI=2 jtrader user profile to import.
		{
		    String userProfile = Config.userName + ".xml";
			// In this branch, settings live in the user profile directory instead of beside the
			// login settings file.
			settingsFile = new File(Config.getUserProfileDir(), userProfile);
			
			/** When user settings have been imported, write them out to the settings file */
			if(isImportedUserPrefAvailable())
			{
				// When an import was requested, the current user node is exported over any
				// existing file, so the imported values win.
				OutputStream stream = new FileOutputStream(settingsFile);
				try
				{
					Config.getUserNode().exportSubtree(stream);
					stream.flush();
				}
				finally
				{
					stream.close();
				}
			}
			else
			{
				/** Access the old pta user profile saved in the config directory */
	            File oldUserProfile = getOldUserProfile();
	            
	            // When there is already existed PTA user profile but no PTA setting file(new feature:folder based) then copy old user profile info to folder based setting file and remove the old one; 
	            if(oldUserProfile!=null && oldUserProfile.exists())
	            {
	            	// Migration runs only when the new file does not exist yet, so an existing
	            	// file in the profile directory is not replaced. The old file is deleted after
	            	// copying.
	            	if(!settingsFile.exists())
	            	{
	            		settingsFile.createNewFile();
            			// copy the old user profile content to new one 
	            		copyFileToFile(oldUserProfile,settingsFile);
	            		// delete the old user profile that save in the config directory
	            		oldUserProfile.delete();
	            		
	            		// Need to do same task for prism and bestx connection details.
	            		File oldPrismFile = new File(Config.getConfigDirectory(), Config.userName + "_prism.xml");
	            		// The two per-user companion files are moved the same way, each only if it
	            		// is present in the config directory.
	            		if(oldPrismFile.exists())
                		{
	            			File newPrismFile = new File(Config.getUserProfileDir(), Config.userName + "_prism.xml");
	            			newPrismFile.createNewFile();
	            			copyFileToFile(oldPrismFile,newPrismFile);
                			oldPrismFile.delete();
                		}
	            		File oldBestxFile = new File(Config.getConfigDirectory(), Config.userName + "_bestx.xml");
	            		
	            		if(oldBestxFile.exists())
                		{
	            			File newBestxFile = new File(Config.getUserProfileDir(), Config.userName + "_bestx.xml");
	            			newBestxFile.createNewFile();
	            			copyFileToFile(oldBestxFile,newBestxFile);
	            			oldBestxFile.delete();
                		}
	            	}
	            }
	            else
	            {
					/** If the old PTA profile does not exist then copy data from promark/jtrader to PTA */
					// Condition to restrict when oldUserProfile is exists no need to override old settings with default settings
					if(!settingsFile.exists())
					{
						// With no old profile and no file yet, the new file is seeded from the
						// other product's profile chosen by the user GUI value, with its product
						// node renamed. Otherwise it is seeded from an export of the current user
						// node.
						settingsFile.createNewFile();
						// userGui = 1, import promark profile otherwise jtrader profile.
						if(Config.getUserGui() ==1 && Config.promarkUserProfile != null)
						{
							copyFileToFile(Config.promarkUserProfile,settingsFile);
							// Replace the product node name with "pta" instead of "promark".
							updateProductNodeNameToPTA(settingsFile);
						}
						else if (Config.getUserGui() == 2 && Config.jtraderUserProfile != null)
						{
							copyFileToFile(Config.jtraderUserProfile,settingsFile);
							// Replace the product node name with "pta" instead of "jtrader".
							updateProductNodeNameToPTA(settingsFile);
						}
						else
						{
							OutputStream stream = new FileOutputStream(settingsFile);
							try
							{
								Config.getUserNode().exportSubtree(stream);
								stream.flush();
							}
							finally
							{
								stream.close();
							}
						}
					}
	            }
			}
			// Whichever branch ran, the file is imported here; without a user name or with a GUI
			// value other than 1 or 2, nothing is read.
			InputStream input = new FileInputStream(settingsFile);
			try
			{
				Preferences.importPreferences(input);
			}
			finally
			{
				input.close();
			}
		}
	}
	
	/**
	 * Rewrites the file line by line into a sibling "<name>_temp" file, replacing either other
	 * product's node tag with the target tag. It then deletes the original and renames the temp
	 * file into its place. Only tags written exactly as the strings below, on one line, are
	 * changed.
	 */
	private File updateProductNodeNameToPTA(File f) throws Exception
	{
		String pta_node = "<node name=\"pta\">";
		String promark_node = "<node name=\"promark\">";
		String jtrader_node = "<node name=\"jtrader\">";
        File tempFile = new File(f.getParentFile(), f.getName() + "_temp");
        BufferedReader reader = new BufferedReader(new FileReader(f));
        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
            try
            {
                String line = null;

                while ((line = reader.readLine()) != null )
                {
                    if (line.indexOf(promark_node)!= -1 )
                    {
                        line = line.replace(promark_node, pta_node);
                    }
                    if (line.indexOf(jtrader_node)!= -1 )
                    {
                        line = line.replace(jtrader_node, pta_node);
                    }
                    writer.write(line);
                    writer.newLine();
                }
                writer.flush();
            }
            finally
            {
                writer.close();
            }
        }
        finally
        {
            reader.close();
        }
        f.delete();
        tempFile.renameTo(f);
		return tempFile;

	}
	

	private boolean shouldCreateNewUserPreferences(File settingsFile)
	{
		// The import flag is a system property compared ignoring case. readUserPreferences resets
		// it to empty after one import, so on later syncs only a missing file causes a new one to
		// be created.
		String preferencesImported = System.getProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "");
		return !settingsFile.exists() || preferencesImported.equalsIgnoreCase("true");
	}
	
	private boolean isImportedUserPrefAvailable()
	{
		String preferencesImported = System.getProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "");
		return preferencesImported.equalsIgnoreCase("true");
	}
	
	// Check that the parent node path matches "/product/environment/user".
	private boolean isUserNameNode()
	{
		// Example: for environment "prod", node "/<product>/prod/user/abc" qualifies because its
		// parent's absolute path equals the built string.
		String userNodePath = "/" + getProductNodeName() + "/" + Config.getEnvironmentNode() + "/" + "user";
		if(parent() != null && userNodePath.equals(parent().absolutePath()))
		{
			return true;
		}
		return false;
	}
	
	// Check that the node path matches "/product/environment/user".
	private boolean isUserNameParentNode()
	{
		String userNodePath = "/" + getProductNodeName() + "/" + Config.getEnvironmentNode() + "/" + "user";
		// True for the user node itself; childSpi uses this to redirect a user name that differs
		// only in case.
		if(userNodePath.equals(absolutePath()))
		{
			return true;
		}
		return false;
	}
}
