package com.peltalor.util.dingo;

/**
 * The creator a dingoHeader names when it names none. It knows no log class, so it can make no
 * item: the log class names its own creator to have items created.
 */
public class DefaultLogPlayerItemCreator implements LogPlayerItemCreator {

	@Override
	public DingoPlayItem createReceived(long sequence) {
		throw new UnsupportedOperationException("No creator is named for this log class");
	}
}
