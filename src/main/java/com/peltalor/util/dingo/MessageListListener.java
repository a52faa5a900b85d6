package com.peltalor.util.dingo;

/**
 * Interface to be notified of updates to the structured message log
 *
 */
public interface MessageListListener {

	/**
	 * Called when a message is added to the structured message log. The index indicates the index of the log message
	 * that has just been added.
	 *
	 * @param index the index of the log message that has been added.
	 */
	public void messageAdded(int index);
}
