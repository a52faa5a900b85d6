package com.peltalor.util.audit;

import com.peltalor.util.crypto.EncryptOutputStream;
import com.peltalor.util.logging.LoggingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * AuditWriter maintains an encrypted record of audit messages, written to rolling audit files.
 * 
 */
public final class AuditWriter
{
	private static Logger logger = Logger.getLogger(AuditWriter.class);

	/** Maximum length of a single audit file is 2MB. */
	private static final long MAX_FILE_LENGTH = 2 * 1024 * 1024;

	/**
	 * Replaced on every roll-over. It stays null if the first open failed.
	 */
	private static EncryptOutputStream encryptOutputStream;
	/** Declare private constructor to stop instantiation */
	private AuditWriter()
	{
	}

	/** Lock on access to outputFile. */
	private static final Object outputLock = new Object();

	/** OutputFile to which message flow is pushed */
	private static File outputFile;

	/** EOL terminator. */
	private static final String END_OF_MESSAGE = "\n";

	/**
	 * Holds only what was written since the last initialize, so it resets when a new file starts.
	 */
	private static StringBuffer currentAuditContent = new StringBuffer();

	/** flag indicating if output is functional */
	private static boolean hasIOFailed = false;

	/**
	 * Runs on first use of the class: it opens a fresh audit file and purges old ones.
	 */
	static
	{
		initialize();
	}

	/**
	 * Initialize the audit internals
	 */
	private static void initialize()
	{
		String filename = "promark";
		currentAuditContent = new StringBuffer();
		int i = 1;
		// Takes the first unused index, e.g. promark[1].audit, then promark[2].audit, so an
		// existing file is never reopened.
		do
		{
			outputFile = new File(LoggingUtils.getInstance().getLogFilePath(filename + "[" + i++ + "].audit"));
		}
		while (outputFile.exists());
		try
		{
			encryptOutputStream = new EncryptOutputStream(new FileOutputStream(outputFile));
		}
		catch (IOException ex)
		{
			// Once set, push0 drops every later message.
			hasIOFailed = true;
			logger.error("error", ex);
		}

		// delete the audit log files which have exceeded 14 days
		final int DAYS = 14;
		// 86,400,000 ms per day times 14 is 1,209,600,000, which still fits in an int before
		// widening to long.
		final Date cutOffDate = new Date(new Date().getTime() - (24 * 60 * 60 * 1000) * DAYS);
		File parentFolder = outputFile.getParentFile();
		// Only names like dd-MM-yyyy.audit or dd-MM-yyyy[n].audit qualify, so promark[n].audit
		// files are never purged here.
		final File[] outDatedAuditLogFiles = parentFolder.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				StringBuilder auditFileNamePattern = new StringBuilder();
				auditFileNamePattern.append("\\d{2}-"); // day
				auditFileNamePattern.append("\\d{2}-"); // month
				auditFileNamePattern.append("\\d{4}"); // year
				auditFileNamePattern.append("(\\[\\d+\\])?"); // [number] - index
				auditFileNamePattern.append("\\.audit");
				if (!name.matches(auditFileNamePattern.toString()))
				{
					return false;
				}
				try
				{
					// parse stops after the leading date and ignores the rest of the name.
					Date createdDate = new SimpleDateFormat("dd-MM-yyyy").parse(name);
					return createdDate.before(cutOffDate);
				}
				catch (ParseException e)
				{
					logger.error("Error parsing file name " + name);
					return false;
				}
			}
		});

		// listFiles returns null if the folder cannot be read.
		if (outDatedAuditLogFiles != null)
		{
			for (File f : outDatedAuditLogFiles)
			{
				logger.info("Deleting audit file " + f);
				if (!f.delete())
				{
					logger.info("Unknown error deleting audit file " + f);
				}
			}
		}
	}

	/**
	 * Push a message to the audit file.
	 * 
	 * @param message
	 *            to be added to the audit stream.
	 */
	public static void push(String message)
	{
		push0(message);
	}

	/**
	 * Push tab separated messages to the audit file.
	 * 
	 * @param messages
	 *            to be added to the audit stream.
	 */
	public static void push(String... messages)
	{
		StringBuilder sb = new StringBuilder();

		for (String message : messages)
			sb.append(message).append("\t");

		// Drops the trailing tab. With no arguments the message is empty.
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		push0(sb.toString());
	}

	/**
	 * Write a time stamped message to the audit file.
	 * 
	 * @param message
	 *            to be added to the audit stream.
	 */
	private static void push0(String message)
	{
		if (hasIOFailed)
		{
			return;
		}
		GregorianCalendar now = new GregorianCalendar();
		StringBuilder sb = new StringBuilder();
		appendInt(now.get(Calendar.HOUR_OF_DAY), sb);
		appendInt(now.get(Calendar.MINUTE), sb);
		appendInt(now.get(Calendar.SECOND), sb);
		int ms = now.get(Calendar.MILLISECOND);
		// Pads milliseconds to three digits, e.g. 7 becomes 007, giving HH:MM:SS:mmm followed by a
		// tab.
		if (ms < 10)
		{
			sb.append("00");
		}
		else if (ms < 100)
		{
			sb.append("0");
		}
		sb.append(ms).append("\t").append(message).append(END_OF_MESSAGE);
		synchronized (outputLock)
		{
			try
			{
				// The size is checked before writing, so a file can exceed 2 MB by one message.
				if (outputFile.length() > MAX_FILE_LENGTH)
				{
					closeEncryptOutputStream();
					initialize();
				}
				encryptOutputStream.write(sb.toString().getBytes("UTF-8"));
				// Flushing each message keeps outputFile.length() current for the roll-over check.
				encryptOutputStream.flush();
				currentAuditContent.append(sb.toString());
			}
			catch (IOException ex)
			{
				hasIOFailed = true;
				logger.error("error", ex);
			}
		}
	}

	private static void appendInt(int val, StringBuilder sb)
	{
		if (val < 10)
			sb.append("0");
		sb.append(val).append(":");
	}

	public static String getLatestAuditContent()
	{
		return currentAuditContent.toString();
	}

	/**
	 * Method used to check if it's the latest audit output file
	 * 
	 * @param f
	 *            the file to check
	 * @return true if f is the current audit output file
	 */
	public static boolean isLatestAuditOutputFile(File f)
	{
		// Paths are compared case-insensitively.
		return f.getAbsolutePath().equalsIgnoreCase(outputFile.getAbsolutePath());
	}

	public static void closeEncryptOutputStream()
	{
		if (encryptOutputStream != null)
		{
			try
			{
				encryptOutputStream.close();
			}
			catch (IOException e)
			{
				logger.error("exception when close then encrypt output stream:", e);
			}
		}
	}
}
