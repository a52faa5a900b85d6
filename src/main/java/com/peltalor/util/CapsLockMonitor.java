package com.peltalor.util;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;

/**
 * Helper class to flash and clear caps lock label text, the caps lock
 * monitor also sets the label foreground colour to red. When the caps
 * lock is switched off, the original label text and foreground colour
 * is restored.
 */
public class CapsLockMonitor implements Disposable
{
	/**
	 * where resources are stored
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.util_resources");

	/**
	 * the caps lock label that will be updated
	 */
	private JLabel caps;

	/**
	 * the last caps lock state detected
	 */
	private volatile boolean capsOn;

	/**
	 * flashing flag
	 */
	private boolean flash;

	/**
	 * the timer
	 */
	private Timer timer;

	/**
	 * the label text that was set before caps lock on
	 */
	private String text;

	/**
	 * the label colour set before caps lock on
	 */
	private Color colour;

	/**
	 * the text to use to notify "Caps Lock on"
	 */
	private String capsText;

	//-----------------------------------------------------------------------
	// constructors

	/**
	 * Construct the monitor for the specified caps lock label.
	 * The <i>caps</i> label text is backed up and restored when
	 * the caps lock key state changes. The <i>caps</i> label
	 * foreground is also backed up and the colour set to red
	 * while caps lock is on.
	 */
	public CapsLockMonitor(JLabel capsLabel)
	{
		this.caps = capsLabel;

		// Text and colour are captured only here. Changes made to the label later are overwritten
		// when caps lock goes off.
		text = caps.getText();
		// A missing bundle or key throws MissingResourceException.
		capsText = bundle.getString("CapsText");

		colour = caps.getForeground();

		// start the timer 500ms intervals
		int delay = 500;
		int period = 500;
		// java.util.Timer runs on its own non-daemon thread, which keeps the JVM alive until
		// dispose. Label updates are posted to the event dispatch thread for that reason.
		timer = new Timer();
		// At a fixed rate, ticks missed under load run in quick succession to catch up.
		timer.scheduleAtFixedRate(
				new TimerTask()
				{
					public void run()
					{
						checkState();
					}
				},
				delay,
				period);
	}

	//-----------------------------------------------------------------------
	// implementation

	/**
	 * Check the state of caps lock
	 */
	private void checkState()
	{
		// check state
		if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK))
		{
			// update caps label
			EventQueue.invokeLater(
					new Runnable()
					{
						// Each tick flips the text, so it shows for 500 ms and blanks for 500 ms,
						// starting blank.
						public void run()
						{
							// flashing text and red text
							caps.setText(flash ? capsText : "");
							caps.setForeground(Color.RED);
							// toggle flash mode
							flash = !flash;

							capsOn = true;
						}
					});
		}
		else if (capsOn)
		{
			// update caps label
			EventQueue.invokeLater(
					new Runnable()
					{
						// Runs once per switch-off, since capsOn then becomes false. After dispose
						// the label keeps whatever it last showed.
						public void run()
						{
							// restore label text and colour
							caps.setText(text);
							caps.setForeground(colour);

							capsOn = false;
						}
					});
		}
	}

	//-----------------------------------------------------------------------
	// Disposable Interface

	/**
	 * Release of resources used by this object.
	 * <p>
	 * A client must assume the object is disabled after disposal.
	 */
	public void dispose()
	{
		// disable
		timer.cancel();
	}
}
