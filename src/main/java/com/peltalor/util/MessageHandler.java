package com.peltalor.util;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class MessageHandler {

	/**
	 * volatile lets the double-checked lock publish only a fully constructed instance.
	 */
	private static volatile MessageHandler instance;

	private final DefaultListModel listModel;

	private int nextIndex = 1;

	private MappedListModel statefulMessages;

	private MappedListModel messagesNeedAck;

	/**
	 * Thread safe singleton pattern for message handler
	 * @return the single instance of the message handler
	 */
	public static MessageHandler getMessageHandler()
	{
		if (instance == null)
		{
			synchronized (MessageHandler.class)
			{
				if (instance == null)
				{
					instance = new MessageHandler();
				}
			}
		}
		return instance;
	}

	private MessageHandler() {
		listModel = new DefaultListModel();
	}

	/**
	 * Adds a new message to the handler.
	 */
	public void addMessage(Message message)
	{
		// Indexes start at 1 and increase. Each new message goes to position 0, so the list is
		// newest first.
		message.index = nextIndex++;
		listModel.add(0, message);
	}

	/**
	 * The default objects message list.  There is no sort or filter on this.
	 */
	public ListModel getMessages()
	{
		return listModel;
	}

	/**
	 * duration is in seconds and makes the message TIMED.
	 */
	public static void alert(String text, String subType, int duration) {
		Message message = new Message(Message.MessageSeverity.ALERT, subType, text);
		message.setDuration(duration);
		MessageHandler.getMessageHandler().addMessage(message);
	}

	public static void info(String text, String subType, int duration) {
		Message message = new Message(Message.MessageSeverity.INFO, subType, text);
		message.setDuration(duration);
		MessageHandler.getMessageHandler().addMessage(message);
	}

	/**
	 * No duration is set, so the message stays NORMAL and hasExpired always reports true.
	 */
	public static void warn(String text, String subType) {
		Message message = new Message(Message.MessageSeverity.WARN, subType, text);
		MessageHandler.getMessageHandler().addMessage(message);
	}

	/**
	 * Returns the list of messages that indicate there is currently
	 * an on going active situation.
	 * Note: This triggers the creation so must use with caution.
	 */
	public ListModel getStatefulMessages()
	{
		// Created on first call as a filtered view of all messages. It stays attached to the
		// message list from then on.
		if (statefulMessages == null)
		{
			ListModel allMessage = MessageHandler.getMessageHandler().getMessages();
			statefulMessages = new MappedListModel(allMessage);
			// setFilter notifies and remaps at once. The filter accepts only a StatefulMessage
			// whose state is not NOT_ACTIVE.
			statefulMessages.setFilter( new Filter() {
				public boolean accepts(Object obj) {
					if (obj instanceof StatefulMessage) {
						StatefulMessage sm = (StatefulMessage)obj;
						return (sm.getState() != StatefulMessage.MessageState.NOT_ACTIVE);
					}
					return false;
				}
			});
		}

		return statefulMessages;
	}

	/**
	 * Returns the list of messages that indicate there is currently
	 * an action requiring acknowledgment
	 * Note: This triggers the creation so must use with caution.
	 */
	public ListModel getMessagesToAcknowledge()
	{
		if (messagesNeedAck == null)
		{
			ListModel allMessage = MessageHandler.getMessageHandler().getMessages();
			messagesNeedAck = new MappedListModel(allMessage);
			// Accepts only a StatefulMessage awaiting acknowledgement. Every other message type is
			// excluded.
			messagesNeedAck.setFilter( new Filter() {
				public boolean accepts(Object obj) {
					if (obj instanceof StatefulMessage) {
						StatefulMessage sm = (StatefulMessage)obj;
						return (sm.getState() == StatefulMessage.MessageState.AWAITING_ACKNOWLEDGEMENT);
					}
					return false;
				}
			});
		}

		return messagesNeedAck;
	}
}
