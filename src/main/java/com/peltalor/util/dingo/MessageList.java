/*
 * An ArrayList of strings that tells registered listeners, in the order they were added, the index
 * where new elements begin. It reports only additions; removals and replacements are not reported.
 */
package com.peltalor.util.dingo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Special message list class to notify listeners of updates to the list
 */
@SuppressWarnings("serial")
public class MessageList extends ArrayList<String> {

	private ArrayList<MessageListListener> messageListListeners = new ArrayList<MessageListListener>();

	public void add(int index, String element) {
		super.add(index, element);
		notifyListeners(index);
	}

	public boolean add(String e) {
		// The size before the add is the new element's index; for example, size 3 gives index 3.
		int size = size();
		super.add(e);
		notifyListeners(size);
		return true;
	}

	public boolean addAll(Collection<? extends String> c) {
		int size = size();
		boolean changed = super.addAll(c);
		// Listeners are told even when c is empty and nothing changed; the index is then the
		// unchanged size.
		notifyListeners(size);
		return changed;
	}

	public boolean addAll(int index, Collection<? extends String> c) {
		boolean changed = super.addAll(index, c);
		if (changed) {
			notifyListeners(index);
		}
		return changed;
	}

	private void notifyListeners(int index) {
		for(MessageListListener l:messageListListeners) {
			l.messageAdded(index);
		}
	}

	public void addMessageListListener(MessageListListener messageListListener) {
		messageListListeners.add(messageListListener);
	}

}
