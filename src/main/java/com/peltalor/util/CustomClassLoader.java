/*
 * Builds a single class loader whose search path is the system class loader's URLs plus
 * configuration zips fetched from the Java Web Start code base. The shared instance is created
 * when the class initialises, and its constructor runs init, which finds the code base and calls
 * copyResourceFile for the branding zip and, when needed, the login zip. For remote code bases,
 * each zip is kept as a local copy in the config directory and fetched again only when its
 * last-modified time differs from the server's. readClientDisclaimer then reads a disclaimer
 * resource through this loader, so it can see entries from the added zips.
 */
package com.peltalor.util;

import com.peltalor.util.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

/**
 * This class maintains a list of URLs which is a combination of the URLs of the system class loader (its
 * parent) and whatever additional browser extensions are added to it.
 */
public final class CustomClassLoader
extends URLClassLoader
{

    private static final String FILE_PROTOCOL = "file:";

    private static final String BRANDING_CONFIG_FILE = "configurationsFileName";

    /**
     * Name of the branding zip, taken from a JNLP property with a default and given a leading
     * slash so it can be joined to a path.
     */
    private static final String BRANDING_RESOURCE_FILE =
    "/"+SystemPropertyReader.getJNLPProperty(BRANDING_CONFIG_FILE,"configurations.zip");

    /**
     * Resolved against the code base, this points one directory up from it, into a config
     * directory.
     */
    private static final String BRANDING_RESOURCE_FILE_LOCATION = "../config"+BRANDING_RESOURCE_FILE;

    private static final String LOGIN_CONFIG_FILE = "loginConfigFileName";

    private static final String LOGIN_CONF_PROPERTY = "loginConfigurations";

    /**
     * Entry name searched for inside the branding zip; when it is found there, the separate login
     * zip is not fetched.
     */
    private static final String LOGIN_CONFIG_PROPERTY_FILE_NAME = 
        SystemPropertyReader.getJNLPProperty(LOGIN_CONF_PROPERTY, LOGIN_CONF_PROPERTY) + ".properties";

    private static final String LOGIN_CONFIG_RESOURCE_FILE =
        "/" + SystemPropertyReader.getJNLPProperty(LOGIN_CONFIG_FILE, "loginConfigurations.zip");

    private static final String LOGIN_CONFIG_RESOURCE_FILE_LOCATION = "../peltalor" + LOGIN_CONFIG_RESOURCE_FILE;
    
    private static final String CLIENT_DISCLAIMER_PROPERTY = "clientDisclaimer.properties";

    /**
     * The byte order mark character that can open a UTF-8 file; removed when reading the
     * disclaimer.
     */
    private static final String UTF8_BOM = "\uFEFF";

    private static ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

    private static Logger logger = Logger.getLogger(CustomClassLoader.class);

    private static final String CODE_BASE = "codebase";
    
    /**
     * Static fields initialise in the order written, and the constructor uses the logger, the
     * system loader and the path constants, so this line must stay below all of them.
     */
    private static final CustomClassLoader instance = new CustomClassLoader();

    private CustomClassLoader()
    {
        // Starts from the parent's URLs, so classes and resources it can reach are also listed in
        // this loader's own path.
        super(getParentURLs(), systemClassLoader);
        
        init();
    }

    private void init()
    {
        URL codeBase = getCodeBase();

        if (codeBase != null)
        {
            try
            {
                logger.warn("Config Directory : " + Config.getConfigDirectory());

                // The branding zip is always added first; its returned local file is then opened
                // to decide whether the login zip is also needed.
                File localFile = copyResourceFile(codeBase, BRANDING_RESOURCE_FILE_LOCATION, BRANDING_RESOURCE_FILE);

                // If the zip can't be opened, searchFile throws, and the catch below logs it, so
                // the login zip is not fetched.
                if(!localFile.exists() || !searchFile(localFile, LOGIN_CONFIG_PROPERTY_FILE_NAME))
                {
                    copyResourceFile(codeBase, LOGIN_CONFIG_RESOURCE_FILE_LOCATION, LOGIN_CONFIG_RESOURCE_FILE);
                }
            }
            catch (IOException e)
            {
                logger.error("Error while loading resource bundle : ", e);
            }
        }
    }

    private URL getCodeBase()
    {
        URL codeBase = null;

        try
        {
            
            BasicService basicService = (BasicService)
            ServiceManager.lookup("javax.jnlp.BasicService");

            if (basicService != null)
            {
               codeBase = basicService.getCodeBase();
               
               if(codeBase == null)
               {
                   // Fallback when the JNLP service gives no code base; a slash is appended so
                   // that relative locations resolve beneath it rather than beside it.
                   String strCodeBase = SystemPropertyReader.getJNLPProperty(CODE_BASE);

                   if(strCodeBase != null)
                   {
                       strCodeBase += "/";
                       codeBase = new URL(strCodeBase);
                   }                   
                  
               }
            }
        }
    	catch (MalformedURLException me)
    	{
            logger.error("Error while creating url : " + me.getMessage());
        }
        catch (UnavailableServiceException e)
        {
            logger.error("Service not available : " + e.getMessage());
        }

        return codeBase;
    }

    private File copyResourceFile(URL codeBase, String location, String fileName) throws IOException
    {
        File configDirectory = Config.getConfigDirectory();

        // The location is relative to the code base, so the leading ".." moves up one directory
        // from it.
        URL brandingCodeBase = new URL(codeBase, location);

        String path = brandingCodeBase.toString();

        // A file: URL already names a local file, so that file is returned and the URL is added
        // unchanged without copying anything.
        File localFile = isRemoteFile(brandingCodeBase) ? null : new File(URI.create(path));
        URL urlToAdd = brandingCodeBase;

        if (isRemoteFile(brandingCodeBase))
        {
            // Remote files are cached under the config directory, using the file name as given.
            localFile = new File(configDirectory, fileName);

            long remoteFileLastModified = getRemoteFileLastModified(brandingCodeBase);

            boolean fileExist = localFile.exists();
            boolean fileCopyNeeded = !fileExist;

            if (fileExist)
            {
                // Only a difference counts: an older or a newer server time both cause a fresh
                // copy, and a zero time from a failed lookup does too unless the local copy also
                // has time zero.
                fileCopyNeeded = (remoteFileLastModified != localFile.lastModified());
                urlToAdd = getLocalFileURL(localFile);
            }

            boolean copySuccess = false;

            if (fileCopyNeeded)
            {

                ReadableByteChannel inputStreamChannel = null;
                FileChannel outputStreamChannel = null;

                try
                {
                    InputStream inputStream = brandingCodeBase.openStream();

                    inputStreamChannel = Channels.newChannel(inputStream);
                    outputStreamChannel = new FileOutputStream(localFile).getChannel();

                    ByteBuffer buffer = ByteBuffer.allocateDirect(32 * 1024);

                    // The loop keeps running after end of stream while the buffer still holds
                    // bytes, and compact keeps any bytes the channel didn't write, so partial
                    // writes lose nothing.
                    while(inputStreamChannel.read(buffer) != -1 || buffer.position() > 0)
                    {
                        buffer.flip();
                        outputStreamChannel.write(buffer);
                        buffer.compact();
                    }

                    copySuccess = true;
                }
                catch(IOException ie)
                {
                    logger.error("Exception while copying remote file : " + brandingCodeBase);
                }
                finally
                {
                    if(inputStreamChannel != null)
                        inputStreamChannel.close();
                    if(outputStreamChannel != null)
                        outputStreamChannel.close();
                }

                // Once the output file has been opened, a failed copy may leave a partial zip, so
                // it is deleted and the remote URL is used instead; if opening failed first, an
                // existing local copy is still used.
                if (!copySuccess && outputStreamChannel != null)
                {
                    localFile.delete();
                    urlToAdd = brandingCodeBase;
                }
            }

            if (copySuccess)
            {
                // Setting the local time to the server's value makes the next start's comparison
                // equal, so the file is not downloaded again.
                localFile.setLastModified(remoteFileLastModified);
                urlToAdd = getLocalFileURL(localFile);
            }
        }

        addURL(urlToAdd);

        logger.warn("Resource url added to custom class loader " + urlToAdd);

        return localFile;
    }

    private boolean isRemoteFile(URL brandingCodeBase)
    {
        // Every URL that does not start with "file:" is treated as remote, including non-HTTP
        // schemes.
        return (brandingCodeBase != null && !brandingCodeBase.toString().startsWith(FILE_PROTOCOL));
    }

    private long getRemoteFileLastModified(URL brandingCodeBase)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)brandingCodeBase.openConnection();
            return connection.getLastModified();
        }
        catch (IOException e)
        {
            logger.error("Error while retrieving remote file Last Modified Time", e);
            // Zero stands for an unknown time; the caller then compares it with the local file's
            // time.
            return 0;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    private URL getLocalFileURL(File localFile)
    {
        URL url = null;

        try
        {
            url = localFile.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            // No need to do anything..
        }
        return url;
    }

    private static URL[] getParentURLs()
    {
        URL[] urls = new URL[0];

        // Parent URLs can be read only from a URLClassLoader; otherwise the loader starts empty
        // and holds only the added zips.
        if (systemClassLoader instanceof URLClassLoader)
        {
            urls = ((URLClassLoader) systemClassLoader).getURLs();
        }

        return urls;
    }

    public static CustomClassLoader getCustomClassLoader()
    {
        return instance;
    }
    
    /**
     * Compares full entry names exactly, so a properties file inside a folder of the zip does not
     * match.
     */
    private boolean searchFile(File zipFileToSearch, String fileNameToSearch) throws IOException
    {
        boolean exists = false;
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(zipFileToSearch);
            
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            
            while (entries.hasMoreElements())
            {
                ZipEntry zipEntry = entries.nextElement();
                
                if (zipEntry.getName().equals(fileNameToSearch))
                {
                    exists = true;
                    break;
                }
            }
            
        }
        catch (IOException e)
        {
           throw e;
        }
        finally
        {
            if (zipFile != null)
                zipFile.close();
        }

        
        return exists;
    }

    public String readClientDisclaimer()
    throws IOException
    {
        String line = "";

        InputStream input = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer disclaimerContent = new StringBuffer();

        try
        {
            // Looked up through this loader, so the file can come from an added zip; when it is
            // missing, an empty string is returned.
            input = getResourceAsStream(CLIENT_DISCLAIMER_PROPERTY);

            if (input != null)
            {
                streamReader = new InputStreamReader(input, "UTF-8");
                bufferedReader = new BufferedReader(streamReader);

                boolean firstLine = true;

                while ((line = bufferedReader.readLine()) != null)
                {
                    // The marker is removed from the start of a line until one has been removed,
                    // so a marker on the first line does not reach the text.
                    if ((firstLine) && (line.startsWith(UTF8_BOM)))
                    {
                        line = line.substring(1);
                        firstLine = false;
                    }
                    // Lines are joined with no separator, so line breaks from the file are
                    // dropped.
                    disclaimerContent.append(line);
                }
            }
        }
        catch (IOException e)
        {
            logger.error("Exception when read client disclaimer:", e);
            throw e;
        }
        finally
        {
            if (input != null)
                input.close();

            if (streamReader != null)
                streamReader.close();

            if (bufferedReader != null)
                bufferedReader.close();
        }

        return disclaimerContent.toString();
    }

}
