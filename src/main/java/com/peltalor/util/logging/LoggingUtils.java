/*
 * Manages per-day log directories under the application directory's logs folder and opens output
 * streams for named logs inside them. A day's directory is claimed by creating a .lock file and
 * keeping a stream open on it; if an existing lock can't be deleted, numbered subdirectories are
 * tried instead. Opening a log first purges entries older than five days and renames the previous
 * file of that name to the next .bak number. A single lazily created instance keeps the chosen
 * directory, the lock file and the lock stream between calls.
 */
package com.peltalor.util.logging;

import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class LoggingUtils {

    private Logger logger;

    private static LoggingUtils instance;

    private FileOutputStream fos;

    private String logDir;

    private File lockFile;

    public static LoggingUtils getInstance() {
        if (instance == null) {
            instance = new LoggingUtils();
        }
        return instance;
    }

    private Logger getLogger() {
        if (logger == null) {
            logger = Logger.getLogger(LoggingUtils.class);
        }
        return logger;
    }

    public String getLogBaseDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(Config.getApplicationDirectoryPath());
        sb.append(File.separatorChar);
        sb.append("logs");
        return sb.toString();
    }

    public String getLogDir() {
        return getLogDir(false);
    }

    /**
     * The directory is resolved once and cached; refresh forces a new lookup under the current
     * date and re-runs the locking.
     */
    public String getLogDir(boolean refresh) {
        if (logDir == null || refresh) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            StringBuilder sb = new StringBuilder();
            sb.append(getLogBaseDir());
            sb.append(File.separatorChar);
            sb.append(f.format(new Date()));
            logDir = lockLogDir(sb.toString(), refresh);
        }
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public String getLogFilePath(String fileName) {
        StringBuilder sb = new StringBuilder();
        String dir = getLogDir();
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        sb.append(dir);
        sb.append(File.separatorChar);
        sb.append(fileName);
        return sb.toString();
    }

    public void removeOldLogs(int days) {
        File f = new File(getLogBaseDir());
        if (f.exists() && f.isDirectory()) {
            Date now = new Date();
            File[] logDirs = f.listFiles();
            for (File logDir : logDirs) {
                // Age comes from each entry's last-modified time, in whole days rounded down: an
                // entry 4.9 days old gives 4 and survives removeOldLogs(5).
                long timePassed = now.getTime() - logDir.lastModified();
                long daysPassed = timePassed / (1000 * 60 * 60 * 24);
                if (daysPassed >= days) {
                    Utils.deleteDirectory(logDir);
                }
            }
        }
    }

    private String lockLogDir(String baseLogDirName, boolean refresh) {
        String LOCK_FILE = File.separator + ".lock";
        String logDir = baseLogDirName;
        boolean locked = false;
        // i advances only when a lock can't be taken, so the paths base/1, base/2 and so on are
        // tried in turn.
        for (int i = 1; !locked;) {
            lockFile = new File(logDir + LOCK_FILE);
            // A lock file that exists but can't be deleted is treated as held elsewhere; one that
            // can be deleted is replaced.
            if (lockFile.exists() && !lockFile.delete()) {
                // On refresh the current directory is returned as it is, without trying a numbered
                // one.
                if (refresh) {
                    locked = true;
                    continue;
                }
                logDir = baseLogDirName + File.separatorChar + (i++);
                continue;
            }

            try {
                lockFile.getParentFile().mkdirs();
                lockFile.createNewFile();
                lockFile.deleteOnExit();
                // Closing the previous stream gives up the lock on the earlier directory before
                // the new one is held.
                if (fos != null) {
                    fos.close();
                }
                fos = new FileOutputStream(lockFile);
                // The stream stays open and keeps the lock until releaseLockFile is called or the
                // program exits.
                locked = true;
            } catch (IOException e) {
                getLogger().error("Unable to lock logs directory", e);
                // On failure the loop stops and the current path is returned without a lock.
                break;
            } catch (SecurityException e) {
                getLogger().error("Unable to create logs directory", e);
                break;
            }
        }
        return logDir;
    }

    public void releaseLockFile() {
        if (fos != null) {
            try {
                fos.close();
                fos = null;

                lockFile.delete();
                // Clearing the cached directory makes the next getLogDir resolve and lock a
                // directory again.
                logDir = null;
            } catch (IOException e) {
                getLogger().error("Unable to release log file", e);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            releaseLockFile();
        } finally {
            super.finalize();
        }
    }

    public void backUpPreviousLog(String logName) {
        File logDirectory = new File(getLogDir());
        File[] files = logDirectory.listFiles();
        // Numbering continues after existing backups: with prices.bak1 and prices.bak2 present,
        // prices.log becomes prices.bak3.
        int bakFileCount = 1;
        if(files != null && files.length > 0){
            for (File f:files) {
                if(f.getName().contains(logName+".bak")){
                    bakFileCount++;
                }
            }
        }
        try{
            File previousLog = new File(logDirectory,logName+".log");
            File backupLog = new File(logDirectory,logName+".bak"+bakFileCount);
            // renameTo just returns false when there is no previous log, so a first run has
            // nothing to back up.
            previousLog.renameTo(backupLog);
        }
        catch(Throwable t){
            getLogger().error(t);
        }
    }
    
    public OutputStream getStasLog() {
        backUpPreviousLog("comms");
        return getLog("comms.log");
    }

    public OutputStream getPriceLog() {
        backUpPreviousLog("prices");
        return getLog("prices.log");
    }    
    
    public OutputStream getFixGateWayLog(String name) {
        backUpPreviousLog("fixgateway."+name);
        return getLog("fixgateway."+name+".log");
    }
          
    private OutputStream getLog(String name) {
        // If directories are older than 5 days delete them
        removeOldLogs(5);
       
        // Get logs for today
        String fileName = getLogFilePath(name);
        try {
            // Returns null if the file can't be opened, so in that case callers get no stream.
            return new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            getLogger().error("Could not create log file " + fileName, e);
            return null;
        }
    }
}
