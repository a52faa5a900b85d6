package com.peltalor.util.dingo;

import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Logs messages to an output stream, appending each message with a header.<br/>
 * Records are written in the following colon separated format: <br/>
 * <p/>
 * <pre>
 * sequence:timestamp:tag:length:message
 * </pre>
 * <p/>
 */
public class MessageLogger
{

    private static final Logger logger = Logger.getLogger(MessageLogger.class);

    /**
     * Default log resource bundle
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.log_resources");


    // thread local SimpleDateFormat, since SimpleDateFormat is not thread safe
    public static final ThreadLocal<SimpleDateFormat> LOG_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat(LOG_TIME_FORMAT_STRING);
        }
    };

    public static final int LOG_TIME_FORMAT_STRING_LENGTH = 23;
    /**
     * This pattern always formats to 23 characters, e.g. 4+1+2+1+2 for the date, 1 space, 8 for
     * the time and 4 for ".SSS"; read() takes the timestamp by this fixed width.
     */
    public static final String LOG_TIME_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * The separator also occurs inside the timestamp (HH:mm:ss), so read() cannot split a record
     * on ':' and uses fixed widths for the timestamp and tag instead.
     */
    public static final String TIME_STAMP_SEPARATOR = ":";

    /**
     * Default log size in MB.
     */

    public static final int DEFAULT_LOG_SIZE = 500;
    /**
     * Upper bound in MB for setMaxLogSize.
     */
    public static final int MAX_LOG_SIZE = 9999;
    public static final String LOG_SIZE_KEY = "logSize";
    private static final int KILOBYTE = 1024;
    /**
     * 1,048,576 bytes.
     */
    private static final int MEGABYTE = KILOBYTE * KILOBYTE;

    /**
     * Map of log IDs to their logging levels.
     */
    private static Map<String, LogLevel> logs = new HashMap<String, LogLevel>();

    /**
     * Map of all message loggers.
     */
    private static Map<String, MessageLogger> loggers = new HashMap<String, MessageLogger>();

    /**
     * Max log size for all the loggers. Applied according to the front-end setting. (In bytes)
     */
    private static long maxLogSize = Long.MAX_VALUE;

    /**
     * Log ID identifying this logger.
     */
    private String logID;

    /**
     * Total number of bytes written to file including header
     */
    private long bytesWritten;

    /**
     * Record exceeded limit warning.
     */
    private boolean warningSent;

    /**
     * Output File Stream.
     */
    private OutputStreamWriter out;

    /**
     * message builder
     */
    private StringBuilder builder;


    /**
     * This enum is used to match the incoming string tag from the log to the message types
     */
    public enum LogMessageTag
    {
        /**
         * Every tag must be exactly TAG_LEN characters, because read() takes the tag as a fixed
         * 4-byte field with no delimiter search.
         */
        SENT_MESSAGE("sent"),
        RECEIVED_MESSAGE("recd"),
        USER("user"),
        SYSTEM("syst"),
        ERROR("erro"),
        INFO("info");
        private String tag;
        public static final int TAG_LEN = 4;

        LogMessageTag(String tag)
        {
            this.tag = tag;
        }

        @Override
        public String toString()
        {
            return this.tag;
        }

        /**
         * Matches the written tag text; returns null for an unknown tag, so a parsed header can
         * carry a null tag.
         */
        public static LogMessageTag getLogMessageTag(String tag)
        {
            for (LogMessageTag t : LogMessageTag.values())
            {
                if (t.toString().equals(tag))
                {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Closes all the opened message logs.
     */
    public static void closeLogs()
    {
        // A failure closing one logger is logged and the rest are still closed. Closed loggers
        // stay in the map.
        for (MessageLogger ml : loggers.values())
        {
            try
            {
                if (ml != null)
                {
                    ml.close();
                }
            } catch (final IOException iex)
            {
                logger.error(iex);
            }
        }
    }

    /**
     * Gets the list of all the message loggers that are handled by the Message Logging mechanism.
     *
     * @return the list of all the message loggers
     */
    public static Map<String, MessageLogger> getLoggers()
    {
        // Returns the live static map, not a copy.
        return loggers;
    }

    /**
     * Gets the map of log IDs to logging levels.
     *
     * @return the map of log IDs to logging levels.
     */
    public static Map<String, LogLevel> getLogs()
    {
        return logs;
    }

    /**
     * Get max log size.
     *
     * @return max log size in MB
     */
    public static int getMaxLogSize()
    {

        // Integer division truncates to whole MB.
        return (int) (maxLogSize / MEGABYTE);

    }

    /**
     * Sets max log size. This method is called on the basis of the value set on the UI.
     * The value that is set on the GUI in MB is converted to Bytes for further consideration in the application logic.
     * In case of invalid log size this method simply does nothing.
     *
     * @param size max size of logs in MB
     */
    public static void setMaxLogSize(int size)
    {
        // Sizes outside 1..MAX_LOG_SIZE are ignored and the previous limit stays.
        if (size > 0 && size <= MAX_LOG_SIZE)
        {
            // Widened to long before multiplying: 9999 * 1,048,576 = 10,484,711,424, beyond int
            // range.
            maxLogSize = (long) size * MEGABYTE;

            for (final MessageLogger logger : loggers.values())
            {
                // Only loggers still under the new limit get their warning re-armed, so they alert
                // again if they later cross it.
                if (maxLogSize > logger.bytesWritten)
                {
                    logger.resetWarning();
                }
            }
        }
    }

    /**
     * Load loggers
     *
     * @param prefs preferences
     * @throws BackingStoreException on preference retrieval Exception
     */
    public static void loadLoggers(Preferences prefs) throws BackingStoreException
    {
        // Every key becomes a LogLevel, including LOG_SIZE_KEY itself.
        for (String key : prefs.keys())
        {
            // A missing or non-integer value gives level 1, which means enabled.
            int level = prefs.getInt(key, 1);
            final LogLevel l = new LogLevel(key, level);
            logs.put(key, l);
        }

        // Absent size falls back to 500 MB; an out-of-range stored size is ignored by
        // setMaxLogSize.
        setMaxLogSize(prefs.getInt(LOG_SIZE_KEY, DEFAULT_LOG_SIZE));
    }

    /**
     * Save loggers
     *
     * @param prefs preferences
     * @throws BackingStoreException on preference save Exception
     */
    public static void saveLoggers(Preferences prefs) throws BackingStoreException
    {
        // Clearing first keeps the stored keys the same set as the logs map.
        prefs.clear();
        for (LogLevel l : logs.values())
        {
            prefs.putInt(l.id, l.level);
        }

        // Written after the loop so the size value wins over any LogLevel entry loaded under the
        // same key.
        prefs.putInt(LOG_SIZE_KEY, (int) (maxLogSize / MEGABYTE));

    }

    /**
     * Enable or disable logging of this logger
     *
     * @param logId   log ID
     * @param enabled enabled
     */
    public static void enableLogging(String logId, boolean enabled)
    {
        // logMessage writes only when level > 0, so 1 enables and 0 disables.
        logs.put(logId, new LogLevel(logId, (enabled) ? 1 : 0));
    }

    /**
     * Parse a line of dingo log and return a dingo log header.
     *
     * @param line line to be parsed
     * @return instance of {@link DingoLogHeader}
     * @throws IOException on parsing failed or if line does not match recognised formats
     */
    public static DingoLogHeader parseLine(String line) throws IOException
    {
        // The line must hold a whole record, header and body; it is encoded with the platform
        // default charset.
        ByteArrayInputStream inStream = new ByteArrayInputStream(line.getBytes());
        // Scratch space for the body; only the header is returned.
        byte[] buffer = new byte[20000];
        return read(buffer, 0, inStream);
    }

    /**
     * Read input from {@link InputStream}. Message data is returned in the byte array.
     *
     * @param message the message data buffer
     * @param offset  offset into message
     * @param in      input stream
     * @return a {@link DingoLogHeader} containing sequence number, timestamp, length and tag of message
     * @throws IOException on read failure
     */
    public static DingoLogHeader read(final byte[] message, final int offset, final InputStream in)
            throws IOException
    {
        DataInputStream reader = new DataInputStream(in);
        // Sized to the timestamp width (23) and reused for the 4-byte tag.
        byte[] tmpBuf = new byte[LOG_TIME_FORMAT_STRING.length()];

        //read sequence number
        byte b; //read in bytes
        int sequence = 0;
        // The first non-digit is consumed and ends the number; in a well-formed record that is the
        // ':' after the sequence, e.g. "42:" gives 42. End of stream throws EOFException.
        while ((b = reader.readByte()) >= '0' && b <= '9')
        {
            sequence *= 10;
            sequence += b - '0';
        }

        //next is timestamp. fixed length generated from LOG_TIME_FORMAT_STRING
        int len = LOG_TIME_FORMAT_STRING.length();
        // End of stream throws EOFException.
        reader.readFully(tmpBuf, 0, len);
        String timeStampString = new String(tmpBuf, 0, len);
        String tagString;

        //skip the separator
        reader.skip(TIME_STAMP_SEPARATOR.length());

        //the next part is the tag, a fixed length of TAG_LEN
        reader.readFully(tmpBuf, 0, LogMessageTag.TAG_LEN);
        tagString = new String(tmpBuf, 0, LogMessageTag.TAG_LEN);

        //skip another separator
        reader.skip(TIME_STAMP_SEPARATOR.length());

        //the length may not be fixed, so read digits up to the next separator
        boolean found = false;
        StringBuilder sb = new StringBuilder();
        // Digits up to the next ':' form the length, e.g. "17:" gives "17"; any other byte ends
        // the loop, and that byte is consumed.
        while (!found)
        {
            byte justRead = reader.readByte();
            if (justRead == TIME_STAMP_SEPARATOR.charAt(0))
            {
                found = true;
            } else
            {
                if (Character.isDigit(justRead))
                {
                    sb.append((char) justRead);
                } else
                {
                    break;
                }
            }
        }

        int length;
        String lenString = sb.toString();
        try
        {
            // No digits gives an empty string, which fails here and surfaces as IOException.
            length = Integer.parseInt(lenString);

            //skip the remaining characters for the separator minus the first one that was consumed
            reader.skip(TIME_STAMP_SEPARATOR.length() - 1);

            if (offset + length > message.length)
            {
                throw new IOException("This is wrong. Offset " + (offset + length) + ", Message length " + message.length);
            }

            reader.readFully(message, offset, length); //read from here to offset+length from message
            //skip newline at end
            reader.skip(1);
        } catch (NumberFormatException e)
        {
            throw new IOException("Could not read message length in dingo log", e);
        }
        // The tag is null if the text matched no LogMessageTag.
        return new DingoLogHeader(sequence, length, timeStampString, LogMessageTag.getLogMessageTag(tagString));
    }

    /**
     * Creates message logger with the given output stream and log ID, and registers it.
     *
     * @param outStream output stream
     * @param logID     This is a unique identifier for a logger and enables identification of its log
     */
    public MessageLogger(final OutputStream outStream, final String logID)
    {
        this.logID = logID;
        out = new OutputStreamWriter(outStream);
        builder = new StringBuilder(1000);
        // Replaces any logger registered under the same ID; the replaced one is not closed here.
        loggers.put(logID, this);
    }

    /**
     * Logs a message with the given tag. The message is composed of bytes.
     * The log header is created and logged.
     *
     * @param message        message
     * @param offset         offset from index 0
     * @param len            length from {@code offset}
     * @param logMessageTags enumerated tag for this message type
     * @throws IOException on file write failure
     */
    public synchronized void log(byte[] message, int offset, int len, LogMessageTag logMessageTags) throws IOException
    {
        DingoLogHeader header = new DingoLogHeader(len, new Date(), logMessageTags);
        header.takeNextSequence();
        log(message, offset, len, header);
    }


    /**
     * Logs a message with the given header. The message is composed of bytes.
     *
     * @param message message
     * @param offset  offset of data in message
     * @param len     length of data in message
     * @param header  log header for line
     * @throws IOException on file write failure
     */
    public synchronized void log(byte[] message, int offset, int len, DingoLogHeader header) throws IOException
    {
        // Bytes are decoded with the platform default charset.
        final String messageStr = new String(message, offset, len);
        logMessage(messageStr, header);
    }

    /**
     * Logs a message with the given tag.
     * The log header is created and logged.
     *
     * @param message String to be logged.
     * @param tag     tag to be written with message in header
     * @throws IOException on file write failure
     */
    public synchronized void log(String message, LogMessageTag tag) throws IOException
    {
        // Header length is the byte count of message, as read() reads it back.
        DingoLogHeader header = new DingoLogHeader(message.getBytes().length, new Date(), tag);
        header.takeNextSequence();
        log(message, header);
    }

    /**
     * Logs a message with the given header.
     * The log header is created outside this method and passed through to this method
     *
     * @param message   String to be logged.
     * @param headerVal represents the header information for this message, including length, timestamp and tag
     * @throws IOException on file write failure
     */
    public synchronized void log(String message, DingoLogHeader headerVal) throws IOException
    {
        logMessage(message, headerVal);
    }

    /**
     * A means to log error without losing the logger instance. The error message is
     * available in the log only. No record in the Message Handler is made.
     *
     * @param s error message to be logged
     */
    public synchronized void logError(String s)
    {
        byte[] array = s.getBytes();
        try
        {
            DingoLogHeader dingoLogHeader = new DingoLogHeader(array.length, new Date(), LogMessageTag.ERROR);
            dingoLogHeader.takeNextSequence();
            log(array, 0, array.length, dingoLogHeader);
        } catch (IOException e)
        {
            logger.error("Error initialising logger", e);
        }
    }

    /**
     * Do the actual logging to file, if logging is enabled for this log ID and the size limit is not exceeded.
     *
     * @param str message to be logged
     * @throws IOException on file write failure
     */
    private void logMessage(String str, DingoLogHeader header) throws IOException
    {
        // With no LogLevel entry for this ID nothing is written, so a logger is silent until
        // enableLogging or loadLoggers adds one.
        LogLevel ll = logs.get(logID);

        // Checked before writing, so the last record written can carry the total past the limit by
        // up to one record.
        if (bytesWritten > maxLogSize)
        {
            sizeLimitReached();
            return;
        }

        if (ll != null)
        {
            if (ll.level > 0)
            {
                // The header length written is the body's byte count in the writer's charset (the
                // default one), which read() takes back as bytes; the length stored in header is
                // not used here.
                int length = str.getBytes().length;
                writeHeader(header, length);
                out.write(str);
                out.write("\n");
                out.flush();
                // Counts bytes: header, body and 1 for the newline. E.g. sequence 7, tag "sent", 5-byte body:
                // header "7:" + 23 + ":sent:5:" = 33, total 33 + 5 + 1 = 39.
                bytesWritten += builder.length() + length + 1;
            }
        }
    }

    /**
     * Handles the maximum log file size being reached. This method alerts user once by adding a message to the Message Handler.
     *
     * @throws IOException on write error
     */
    private void sizeLimitReached() throws IOException
    {
        // Alerts once per logger; only setMaxLogSize re-arms it, when the new limit is above
        // bytesWritten.
        if (!warningSent)
        {
            out.write("FILE LIMIT REACHED");

            String msg = MessageFormat.format(bundle.getString("logSizeLimitReached"), getLogID());
            MessageHandler.getMessageHandler().addMessage(
                    new Message(Message.MessageSeverity.ALERT, logID, msg));
            warningSent = true;
        }
    }

    /**
     * Write log header to output. No need to terminate this, we will still write message content
     *
     * @param header log header
     * @param length length to be written to log
     * @throws IOException on write error
     */
    private void writeHeader(DingoLogHeader header, int length) throws IOException
    {
        //build the header: sequence:timestamp:tag:length:
        Date date = header.getTimeStamp();
        if (date == null)
        {
            date = new Date();
        }

        String timeStamp = LOG_TIME_FORMAT.get().format(date);

        // Must be non-null; toString() below throws NullPointerException otherwise, e.g. for a
        // parsed header whose tag was not recognised.
        LogMessageTag tag = header.getTag();

        // The builder is reused per instance, and logMessage reads its length after this call to
        // count header bytes, so it must hold exactly this header.
        builder.setLength(0);
        builder.append(header.getSequence());
        builder.append(TIME_STAMP_SEPARATOR);
        builder.append(timeStamp);
        builder.append(TIME_STAMP_SEPARATOR);
        builder.append(tag.toString());
        builder.append(TIME_STAMP_SEPARATOR);
        builder.append(length);
        builder.append(TIME_STAMP_SEPARATOR);

        out.write(builder.toString());

    }

    /**
     * Reset warning sent status for this logger.
     */
    public void resetWarning()
    {
        warningSent = false;
    }

    /**
     * @return log ID this logger is identified by
     */
    public String getLogID()
    {
        return logID;
    }

    /**
     * Check if limit is reached.
     *
     * @return true if limit is reached, false otherwise
     */
    public boolean isLimitReached()
    {
        return bytesWritten >= maxLogSize;
    }

    /**
     * Gets the number of bytes written by this logger, formatted for display.
     *
     * @return log size
     */
    public String getLogSize()
    {
        // Any non-zero size under 1 KB is shown as "1K".
        if (bytesWritten < KILOBYTE)
        {
            return bytesWritten > 0 ? "1K" : "0K";
        } else if (bytesWritten < MEGABYTE)
        {
            // Integer division truncates before rounding, e.g. 1,535 bytes shows "1K".
            return Math.round(bytesWritten / (KILOBYTE)) + "K";
        } else
        {
            return Math.round(bytesWritten / (MEGABYTE)) + "MB";
        }
    }

    /**
     * Close underlying resources.
     *
     * @throws IOException on write exception
     */
    public void close() throws IOException
    {
        if (out != null)
        {
            out.close();
        }
    }

}
