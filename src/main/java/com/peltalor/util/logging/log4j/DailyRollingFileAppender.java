/*
 * Log4j daily rolling appender that resolves the configured file name through LoggingUtils before
 * passing it on.
 */
package com.peltalor.util.logging.log4j;

import com.peltalor.util.logging.LoggingUtils;

public class DailyRollingFileAppender extends org.apache.log4j.DailyRollingFileAppender {
	@Override
	public void setFile(String file) {
		super.setFile(LoggingUtils.getInstance().getLogFilePath(file));
	}
}
