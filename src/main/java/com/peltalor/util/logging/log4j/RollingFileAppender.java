/*
 * Log4j size-rolling appender that passes each configured file name through
 * LoggingUtils.getLogFilePath before the superclass opens it.
 */
package com.peltalor.util.logging.log4j;

import com.peltalor.util.logging.LoggingUtils;

public class RollingFileAppender extends org.apache.log4j.RollingFileAppender {
	public RollingFileAppender() {}

	@Override
	public void setFile(String file) {
		super.setFile(LoggingUtils.getInstance().getLogFilePath(file));
	}
}
