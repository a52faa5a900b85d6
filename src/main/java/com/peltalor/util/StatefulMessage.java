/*
 * A message that starts ACTIVE with ALERT severity and tracks a MessageState. acknowledge acts
 * only in AWAITING_ACKNOWLEDGEMENT, where it sets INFO severity and NOT_ACTIVE, the state that
 * hasExpired reports as expired.
 */
package com.peltalor.util;

public class StatefulMessage extends Message
{
   private MessageState state = MessageState.ACTIVE;

   protected String longText;

   public StatefulMessage(String messageSubtype, String message)
   {
      super(MessageSeverity.ALERT, messageSubtype, message);
   }

   public MessageState getState()
   {
      return state;
   }

   public void acknowledge()
   {
      if (getState() == MessageState.AWAITING_ACKNOWLEDGEMENT)
      {
         setSeverity(MessageSeverity.INFO);
         setState(MessageState.NOT_ACTIVE);
      }
   }

   public enum MessageState
   {
      ACTIVE, AWAITING_ACKNOWLEDGEMENT, NOT_ACTIVE;

            private MessageState()
      {
      }
   }

   public void setState(MessageState state)
   {
      MessageState old = this.state;
      this.state = state;
      // Old and new are passed as null, so listeners must call getState to see the new state.
      firePropertyChange("state", null, null);
   }

   public String getLongText()
   {
      // longText takes the place of messageText when it is set.
      if (longText != null)
         return longText;

      return messageText;
   }

   public boolean hasExpired()
   {
      return state == MessageState.NOT_ACTIVE;
   }
}
