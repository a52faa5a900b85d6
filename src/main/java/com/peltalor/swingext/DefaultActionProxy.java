package com.peltalor.swingext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * The base class of most ActionProxy implementations. Supports most common behavior desired in ActionProxy implementations.
 */
public class DefaultActionProxy implements BasicAction.ActionProxy, ActionListener {

    // constants for status message hierarchy
    private static int NO_MESSAGE = 0;

    /**
     * Priorities: an action message outranks an armed (hover) message, which outranks none.
     */
    private static int ARMED_MESSAGE = 1;

    private static int ACTION_MESSAGE = 2;

    // the type of the last status message shown
    private int statusMessageType;

    private Timer timer;

    // the args for the actionPerformed() call to be made on timer timeout.
    private ActionEvent targetEvent;

    private BasicAction targetAction;

    // the GUI component to have its busy flag cleared on resumption.
    private Component guiSource;

    public DefaultActionProxy() {
        // A single-shot Swing Timer runs the deferred action once on the event thread, 50 ms after
        // the window has been marked busy.
        timer = new Timer(50, this);
        timer.setRepeats(false);
        statusMessageType = NO_MESSAGE;
    }

    /**
     * Sets the busy flag for the GUI window in which the specified action was invoked, then delegates the event handling to the action's actionPerformed() method.
     * 
     * @param action The BasicAction causing the call.
     * @param evt The ActionEvent that triggered the action.
     */
    public void handleEvent(BasicAction action, ActionEvent evt) {
        setStatusDisplay(action, "StatusMessageKey", ACTION_MESSAGE);
        Object source = evt.getSource();
        // Only Component sources go through the busy flag and the timer. Other sources run the
        // action at once on the caller's thread.
        if (source instanceof Component) { // Make GUI unavailable.
            guiSource = (Component) source;
            GuiUtils.setWindowBusy(guiSource, true);
            targetAction = action;
            targetEvent = evt;
            timer.start();
        } else { // do it!
            guiSource = null;
            try {
                action.actionPerformed(evt);
            } finally {
                resetStatusDisplay(action, "StatusMessageKey", ACTION_MESSAGE);
            }
        }
    }

    /**
     * Called when the corresponding action is armed.<br>
     * Displays the short description property of the specified action.
     * 
     * @param action The BasicAction causing the call.
     */
    public void actionArmed(BasicAction action) {
        setStatusDisplay(action, "ShortDescription", ARMED_MESSAGE);
    }

    /**
     * Called when the corresponding action is disarmed.<br>
     * Clears the short description property of the specified action.
     * 
     * @param action The BasicAction causing the call.
     */
    public void actionDisarmed(BasicAction action) {
        resetStatusDisplay(action, "ShortDescription", ARMED_MESSAGE);
    }

    /**
     * Calls the action's actionPerformed() method, then resets the busy flag for the GUI window in which the specified action was invoked from within a finally clause.
     * 
     * @param evt The ActionEvent that triggered the action.
     */
    public void actionPerformed(ActionEvent evt) {
        try {
            targetAction.actionPerformed(targetEvent);
        } finally {
            // Runs even if the action throws, so the window is never left busy and isBusy()
            // returns false afterwards.
            if (guiSource != null) {
                GuiUtils.setWindowBusy(guiSource, false);
                resetStatusDisplay(targetAction, "StatusMessageKey", ACTION_MESSAGE);
                guiSource = null;
                targetAction = null;
                targetEvent = null;
            }
        }
    }

    /**
     * Returns true if an action is currently being performed.
     * 
     * @return true if an action is currently being performed.
     */
    public boolean isBusy() {
        return targetAction != null;
    }

    /**
     * Returns a clone of this ActionProxy. New instance created with this constructor.
     * 
     * @see #DefaultActionProxy()
     */
    public Object clone() {
        // Each clone gets its own timer and has no pending action or message state.
        return new DefaultActionProxy();
    }

    /**
     * Displays the status message associated with the specified action property unless a more important message is already displayed.
     * 
     * @param action The BasicAction to get the status string from.
     * @param key The action property key.
     * @param type The priority of this message type.
     */
    protected void setStatusDisplay(BasicAction action, String key, int type) {
        // Equal or higher priority replaces the current message; lower priority is ignored.
        // Non-String property values post nothing.
        if (type >= statusMessageType) {
            Object value = action.getValue(key);
            if (value instanceof String) {
                MessageManager.getGlobalMessageManager().postMessage("ActionTopicName", (String) value);
                statusMessageType = type;
            }
        }
    }

    /**
     * Clears the status display, if filled by a message of the specified type.
     * 
     * @param action The BasicAction to get the status string from.
     * @param key The action property key.
     * @param type The priority of this message type.
     */
    protected void resetStatusDisplay(BasicAction action, String key, int type) {
        // A message is cleared only by the type that posted it, so disarming during an action
        // leaves the action message in place.
        if (type == statusMessageType) {
            statusMessageType = NO_MESSAGE;
            Object value = action.getValue(key);
            if (value instanceof String) {
                MessageManager.getGlobalMessageManager().postMessage("ActionTopicName", "");
            }
        }
    }
}
