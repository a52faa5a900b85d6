package com.peltalor.swingext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultButtonModel;
import javax.swing.Timer;

/**
 * Extends the default swing DefaultButtonModel class to allow for repeated
 * events when the Button is pressed.
 * <P>
 * When the button is pressed, an event will fire and a timer task
 * will be launched.  If the button is held down long enough, more events will
 * fire.  If it is held down longer, shorter intervals between events
 * will occur until a maximum rate is reached.
 * <P>
 * <B>Requirements</B>
 * <BR><LI>The button using this model must also have an action listener.
 * <BR><LI>The button must be a JButton, or a component that can implement a button.
 * <BR>Naturally, any component that implements a button should be inheriting
 * from AbstractButton.  You can have your cake and eat it, too.
 */
public class RepeatingButtonModel extends DefaultButtonModel
{
    /**
     * Delays are in milliseconds: a held button repeats every 300 ms until the threshold is
     * reached, then every 50 ms.
     */
    private static final int LONG_DELAY = 300;
    private static final int SHORT_DELAY = 50;

    // After this many events have fired, the speed will change.
    private static final int DELAY_THRESHOLD = 3;

    /**
     * One timer is shared by every instance, so only the most recently pressed button repeats. The
     * initial delay stays at 300 ms. The first repeat comes 300 ms after the press, the delay
     * drops after the third timer event (about 900 ms), and repeats are 50 ms apart from then on.
     */
    private static Timer buttonTimer = new Timer(LONG_DELAY, new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            if (activeButtonModel != null)
            {
                activeButtonModel.generateEvent();
                if (++eventCount == DELAY_THRESHOLD)
                {
                    buttonTimer.setDelay(SHORT_DELAY);
                }
            }
        }
    });

    // A reference to the active button model.
    private static RepeatingButtonModel activeButtonModel = null;

    // The number of events which have fired since the 
    // button was pressed.
    private static int eventCount = 0;

    /**********************************************************************
     *
     * See DefaultButtonModel.
     *
     *********************************************************************/
    public void setPressed(boolean b)
    {
        // Repeated states are ignored, and so is everything while disabled, so a disabled button
        // never starts the timer.
        if ((isPressed() == b) || !isEnabled())
        {
            return;
        }

        // Unlike the superclass, the action fires on press, and release fires nothing.
        if (b)
        {
            stateMask |= PRESSED;
            activeButtonModel = this;
            generateEvent();

            // Reset on every press, since an earlier hold may have left the 50 ms delay in place.
            buttonTimer.setDelay(LONG_DELAY);
            eventCount = 0;
            buttonTimer.start();
        }
        else
        {
            stateMask &= ~PRESSED;
            buttonTimer.stop();
            activeButtonModel = null;
        }
        fireStateChanged();
    }

    /**********************************************************************
     *
     * See DefaultButtonModel.
     *
     *********************************************************************/
    public void setEnabled(boolean b)
    {
        if (isEnabled() == b)
        {
            return;
        }

        if (b)
        {
            stateMask |= ENABLED;
        }
        else
        {
            // Release must come before ENABLED is cleared, because setPressed ignores a disabled
            // model and the timer would keep running.
            setPressed(false);
            setArmed(false);
            stateMask &= ~ENABLED;
        }

        fireStateChanged();
    }

    /**********************************************************************
     *
     * Generates an action event.
     *
     *********************************************************************/
    protected void generateEvent()
    {
        // While the pointer is off the button (disarmed), timer ticks fire no action, but the
        // timer runs until release.
        if (isPressed() && isArmed()) 
        {
	    fireActionPerformed(new ActionEvent(this, 
                ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }
    }
}
