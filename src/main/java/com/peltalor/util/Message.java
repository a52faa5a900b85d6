package com.peltalor.util;

import com.peltalor.util.compound.CompoundObject;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * This is the prime class which holds the line level information relevant
 * to this message.  This should be extended to include functionality particular
 * to an application.  This also provides the enum for the message
 * severity.
 *
 */
@SuppressWarnings("unchecked")
public class Message extends PropertyChangeSupportEx implements CompoundObject<Message> {

	public enum MessageObjectType {
		TIMED,
		STATEFUL,
		ACKNOWLEDGE,
		NORMAL;
	};

	/**
	 * The duration the message must appear for.
	 * Only utilised when the MessageObjectType set to TIMED
	 */
	private long duration;

	/**
	 * Whether to prevent the display of any popups part of this message
	 */
	private boolean prevent_popups;
	/**
	 * Loaded once when the class initialises. It supplies the labels for MessageSeverity.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.util.util_resources");
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2006";
	private String messageSubtype;
	protected String messageText;

	private MessageSeverity severity = MessageSeverity.INFO;
	private MessageObjectType type = MessageObjectType.NORMAL;

	/**
	 * Index in the list of messages.
	 */
	public int index;

	// The time the message was created
	private final Date timestamp = new Date();

	public MessageSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(MessageSeverity severity) {
		this.severity = severity;
	}

	public MessageObjectType getType() {
		return type;
	}

	public void setType(MessageObjectType type) {
		this.type = type;
	}

	/**
	 * Untimed messages count as expired at once. A TIMED message expires once more than duration
	 * seconds have passed since creation, so a duration of 5 means 5000 ms.
	 */
	public boolean hasExpired() {
		if (type != MessageObjectType.TIMED) {
			// untimed messages are always treated as expired
			return true;
		}

		if (timestamp.getTime() == 0) { // timestamp not set
			return false;
		}

		if (java.util.Calendar.getInstance().getTimeInMillis() - timestamp.getTime() > duration * 1000) {
			// message has expired
			return true;
		}
		return false;
	}

	/**
	 * Setting a duration always makes the message TIMED. The duration is in seconds.
	 */
	public void setDuration(long duration) {
		type = MessageObjectType.TIMED;
		this.duration = duration;
	}

	public boolean isPrevent_popups() {
		return prevent_popups;
	}

	public void setPreventPopups(boolean prevent_popups) {
		this.prevent_popups = prevent_popups;
	}

	public enum MessageSeverity {
		ALERT, WARN, INFO, SUCCESS, FAILURE;

	  @Override
	  public String toString() {
	      // The label is looked up by constant name, so every constant needs a key in the bundle.
	      return BUNDLE.getString(name());
	  }
	}

	/**
	 * @param messageType the enum type of this message
	 * @param messageSubtype the sub type of this message
	 * @param bundle      the Resource Bundle to extract the message from
	 * @param textKey	  the key into the bundle
	 * @param objects     objects to insert into the text string
	 */
	public Message(MessageSeverity messageType, String messageSubtype, ResourceBundle bundle, String textKey, Object[] objects) {
		// messageType is stored as the severity. The object type stays NORMAL.
		severity = messageType;
		this.messageSubtype = messageSubtype;
		setMessageText(bundle, textKey, objects);
	}

	/**
	 * @param messageType the enum type of this message
	 * @param messageSubtype the sub type of this message
	 * @param bundle
	 * @param textKey
	 */
	public Message(MessageSeverity messageType, String messageSubtype, ResourceBundle bundle, String textKey) {
		this(messageType, messageSubtype, bundle, textKey, null);
	}

	/**
	 * @param severity the enum type of this message
	 * @param messageSubtype the sub type of this message
	 * @param message     the actual message string
	 */
	public Message(MessageSeverity severity, String messageSubtype, String message) {
		this.severity = severity;
		this.messageSubtype = messageSubtype;
		messageText = message;
	}

	public int getIndex() {
		return index;
	}

	public String getMessageSubtype() {
		return messageSubtype;
	}

	/**
	 * Gets the message text represented by this object.
	 */
	public String getMessageText()
	{
		return messageText;
	}

	/**
	 * With a null bundle the key itself is used as the text. With objects, MessageFormat fills
	 * {0}, {1} and so on, and single quotes in the pattern must be doubled.
	 */
	private void setMessageText(ResourceBundle bundle, String textKey, Object[] objects)
	{
		if (objects != null) {
			messageText = MessageFormat.format(bundle == null ? textKey : bundle.getString(textKey), objects);
		} else {
			messageText = bundle == null ? textKey : bundle.getString(textKey);
		}
	}

	/**
	 * returns the time when this event was generated
	 */
	public Date getTimeStamp()
	{
		return timestamp;
	}

	/**
	 * A message is a leaf. getSubObjects returns null rather than an empty list.
	 */
	public boolean isCompound() {
		return false;
	}

	public boolean isDrillable() {
		return false;
	}

	public int getSubObjectCount() {
		return 0;
	}

	public AbstractList<Message> getSubObjects() {
		return null;
	}
}
