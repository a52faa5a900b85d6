/*
 * Routes text messages by topic name from posters to display labels, using a PropertyChangeSupport
 * in which each topic name serves as a property name. postMessage fires a change on a topic, and a
 * TopicMonitor label subscribes to its topics plus the broadcast topic and shows each new text.
 * The last text posted to a single topic is kept, so a listener added later receives it at once.
 */
package com.peltalor.swingext;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.BorderFactory;

/**
* This class provides a simple interface for creating a GUI component that
* will "listen on a particular topic", and a means for any other part of the
* application to post messages to such a topic and have them displayed.  It is
* much like a monitor, posting data to the topics displays it in the component.
*/
public class MessageManager {
	  /**
	   * Every TopicMonitor also listens on this topic, so a post here shows on all monitors of the
	   * same manager.
	   */
	  public static final String BROADCAST_TOPIC_NAME = "BroadcastTopicName";
	  public static final String ACTION_TOPIC_NAME = "ActionTopicName";
	  private static MessageManager globalMessageManager;

	  private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	  /**
	   * Maps a topic name to the last text posted by the single-topic postMessage; a new post
	   * replaces the old entry.
	   */
	  private HashMap lastMessageMap = new HashMap();

	  /**
	   * The manager is created on the first call, and later calls return that same instance.
	   */
	  public static MessageManager getGlobalMessageManager() {
		if (globalMessageManager == null) {
		  globalMessageManager = new MessageManager();
		}
		return globalMessageManager;
	  }

	  public MessageManager() {
	  }

	  public static void releaseTopicMonitor(TopicMonitor comp) {
		comp.dispose();
	  }

	  public void postMessage(String topicName, String text) {
		lastMessageMap.put(topicName, text);
		firePropertyChange(topicName, text);
	  }

	  /**
	   * Fires to each topic but records nothing in lastMessageMap, so listeners added later get no
	   * replay of this text.
	   */
	  public void postMessage(String[] topicNames, String text) {
		for (int i = 0; i < topicNames.length; i++) {
		  firePropertyChange(topicNames[i], text);
		}
	  }

	  public TopicMonitor getTopicMonitor(String topicName) {
		return new TopicMonitor(topicName);
	  }

	  public TopicMonitor getTopicMonitor(String[] topicNames) {
		return new TopicMonitor(topicNames);
	  }

	  public void addPropertyChangeListener(String topicName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(topicName, listener);
		// The replay runs synchronously, right after registering, with a null old value, and
		// reaches only this new listener.
		String lastMessage = (String) lastMessageMap.get(topicName);
		if (lastMessage != null) {
		  listener.propertyChange(new PropertyChangeEvent(this, topicName, null, lastMessage));
		}
	  }

	  public void removePropertyChangeListener(String topicName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(topicName, listener);
	  }

	  public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	  }

	  public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	  }

	  protected void firePropertyChange(String topicName, String text) {
		// With a null old value, PropertyChangeSupport fires even when the same text is posted
		// twice, and only listeners of that topic or of all topics hear it.
		changeSupport.firePropertyChange(topicName, null, text);
	  }

	  public class TopicMonitor extends NonCollapsingLabel implements PropertyChangeListener {
		  private String[] topicNames;
		  private boolean forceUpdates;

	         TopicMonitor(String topicName) {
			this(new String[] { topicName });
		  }

		  TopicMonitor(String[] topicNames) {
			this.topicNames = topicNames;
			for (int i = 0; i < topicNames.length; i++) {
			  // Registering can call propertyChange at once with a stored message; forceUpdates is
			  // still false then, so that first text is set without an immediate repaint.
			  MessageManager.this.addPropertyChangeListener(topicNames[i], this);
			}
			MessageManager.this.addPropertyChangeListener(BROADCAST_TOPIC_NAME, this);

			setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));

			setForceUpdates(true);
		  }

		  public void setForceUpdates(boolean cond) {
			forceUpdates = cond;
		  }

		  public void dispose() {
			for (int i = 0; i < topicNames.length; i++) {
			  MessageManager.this.removePropertyChangeListener(topicNames[i], this);
			}
			MessageManager.this.removePropertyChangeListener(BROADCAST_TOPIC_NAME, this);
		  }

		  public void propertyChange(PropertyChangeEvent evt) {
			// String.valueOf turns a null text into the word null.
			setText(String.valueOf(evt.getNewValue()));
			// Paints at once rather than waiting for a queued repaint; a hidden label is skipped.
			if (forceUpdates == true && isVisible() == true) {
			  Dimension d = getSize();
			  paintImmediately(0, 0, d.width, d.height);
			}
		  }
	}

}
