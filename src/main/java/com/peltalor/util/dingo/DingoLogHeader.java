/*
 * Holds the header of one log entry: payload length, log time as text in the logger's time format,
 * message tag and sequence number. A Date is formatted to text on the way in and parsed back on
 * each getTimeStamp call. The sequence can be given to a constructor, set later, or drawn from a
 * shared counter.
 */
package com.peltalor.util.dingo;

import java.text.ParseException;
import java.util.Date;

public class DingoLogHeader {

	private int len;
	private String logTime;
	private MessageLogger.LogMessageTag tag;
	private long sequence;

	public DingoLogHeader(int len, String logTime, MessageLogger.LogMessageTag tag) {
		this.tag = tag;
		this.logTime = logTime;
		this.len = len;
	}

	public DingoLogHeader(int len, Date logTime, MessageLogger.LogMessageTag tag) {
		this(len, MessageLogger.LOG_TIME_FORMAT.get().format(logTime), tag);
	}

	DingoLogHeader(int sequence, int length, String timeStampString, MessageLogger.LogMessageTag logMessageTag) {
		this(length, timeStampString, logMessageTag);
		this.sequence = sequence;
	}

	public DingoLogHeader(long sequence, int len, String logTime, MessageLogger.LogMessageTag receivedMessage) {
		this(len, logTime, receivedMessage);
		this.sequence = sequence;
	}

	public DingoLogHeader(long sequence, int len, Date timeStamp, MessageLogger.LogMessageTag loggerTag) {
		this(len, timeStamp, loggerTag);
		this.sequence = sequence;
	}

	/**
	 * The time passes through getTimeStamp and is formatted again, so the copy's text is in the log
	 * time format. Text that gives no time stamp (empty or unparseable) is copied as it is.
	 */
	public DingoLogHeader(DingoLogHeader header) {
		this(header.sequence, header.len, header.getTimeStamp() == null ? header.logTime
				: MessageLogger.LOG_TIME_FORMAT.get().format(header.getTimeStamp()), header.getTag());
	}


	public int getLen() {
		return len;
	}

	public String getLogTime() {
		return logTime;
	}

	public Date getTimeStamp() {
		// Missing, empty or unparseable text yields null rather than an exception.
		if (logTime == null || logTime.isEmpty()) {
			return null;
		} else {
			try {
				return MessageLogger.LOG_TIME_FORMAT.get().parse(logTime);
			} catch (NumberFormatException e) {
				return null;
			} catch (ParseException e) {
				return null;
			}
		}
	}

	public MessageLogger.LogMessageTag getTag() {
		return tag;
	}

	public int compareTo(DingoLogHeader header) {
		// Both headers need a parseable time. A null time stamp on this side, or as the argument,
		// ends in a NullPointerException.
		return getTimeStamp().compareTo(header.getTimeStamp());
	}

	public long getSequence() {
		return sequence;
	}

	private static long nextSequence;

	public void takeNextSequence() {
		synchronized (getClass()) {
			// Sequences come from one static counter that starts at 0 and rises by one per call,
			// so three calls give 0, 1 and 2.
			sequence =  nextSequence++;
		}
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
}
