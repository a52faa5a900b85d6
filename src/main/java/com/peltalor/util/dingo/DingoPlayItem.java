/*
 * Contract for one log entry that can be played, matched against a pattern, filtered, copied and
 * rebuilt, and that carries a header, failure reason and enabled flag.
 */
package com.peltalor.util.dingo;

import java.util.Date;
import java.util.regex.Pattern;

public interface DingoPlayItem {

	boolean play();

	boolean match(Pattern p);

	Date getTimeStamp();

	DingoLogHeader getHeader();

	Object getObject();

	String getOriginalMessage();

	void reCreateMessage();

	DingoPlayer getLogPlayer();

	boolean isFilteredOut(DingoFilter filter);

	DingoPlayItem copy();

	String getFailureReason();

	void setFailureReason(String reason);

	boolean isEnabled();

	void setEnabled(boolean aFlag);
}
