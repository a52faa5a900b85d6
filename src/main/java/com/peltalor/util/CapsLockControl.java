package com.peltalor.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A component that can be used to detect the pressing of the
 * caps lock key.
 * <p>
 * When caps lock is on this component draws a
 * caps marker. By default 'CAPS' is displayed; use {@link #setLabel}
 * to modify.
 * <p>
 */
public class CapsLockControl extends JComponent implements Disposable
{

	/**
	 * the current caps state
	 */
	boolean isCapsLockOn;

	/**
	 * Default label.
	 */
	private JLabel defaultLabel = new CapsLabel();

	/**
	 * the caps marker
	 */
	private JLabel caps = defaultLabel;

	/**
	 * the timer
	 */
	private Timer timer;

	//-----------------------------------------------------------------------
	// constructors

	/**
	 * Construct the component
	 */
	public CapsLockControl()
	{
		// Non-opaque so the parent's background shows around the marker.
		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// build the caps lock marker
		caps.setVisible(false);
		// The default marker stays hidden until caps lock is first seen on.
		add(caps);

		// start timer at 500ms
		timer = new Timer(500,
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						checkState();
					}
				});
		// Lock-key state raises no event, so it is polled. The Swing timer fires on the event
		// dispatch thread and runs until dispose; it is started again whenever the control
		// becomes showing.
		timer.start();
		addHierarchyListener(new HierarchyListener()
				{
					public void hierarchyChanged(HierarchyEvent e)
					{
						if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
							timer.start();
					}
				});
	}

	//-----------------------------------------------------------------------
	// implementation

	/**
	 * Check if parent has been disposed
	 */
	private void checkParent()
	{
		// Polling stops while the control is in no container or its window is hidden; the
		// hierarchy listener starts the timer again once the control is showing.
		if (getParent() == null)
			dispose();

		// check for windows that have been closed
		JRootPane root = SwingUtilities.getRootPane(this);
		if (root != null && !root.isShowing())
			dispose();
	}

	/**
	 * Check the state of caps lock
	 */
	private void checkState()
	{
		// The previous state is kept so the parent is repainted only on a change.
		// getLockingKeyState throws UnsupportedOperationException on platforms that cannot report
		// it.
		boolean previousValue = isCapsLockOn;

		// check state

		isCapsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);

		// This runs after the state is read, so the tick that disposes still updates the label.
		checkParent();

		// update caps label
		if (caps != defaultLabel && isCapsLockOn)
		{
			// While caps lock is on, a custom label gets the text "Caps" on every tick. Its
			// visibility stays with the caller.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					caps.setText("Caps");
				}
			});
		}

		// check if state changed
		if (previousValue == isCapsLockOn)
			// no
			return;

		// no change for custom labels
		if (caps == defaultLabel)
			caps.setVisible(isCapsLockOn);

		// repaint the parent
		Container cont = getParent();
		// The parent is invalidated so it lays out again when the marker appears or vanishes.
		if (cont != null)
		{
			cont.invalidate();
			cont.repaint();
		}
	}

	//-----------------------------------------------------------------------
	// properties

	/**
	 * Set the label to be used. A label of the caps lock
	 * key will be created if one is not provided.
	 * <p>
	 * <b>NOTE:</b> Custom labels are not controlled for
	 * visible state. It is up to the user to control the
	 * visible state of a custom label.
	 * <p>
	 */
	public void setLabel(JLabel label)
	{
		// The new label is not added to this component, so placing it is up to the caller. The
		// default label stays a child but is no longer toggled.
		caps = label;
	}

	/**
	 * Get the preferred size for the component
	 */
	public Dimension getPreferredSize()
	{
		// Adds 10 pixels of padding each way; a 30 by 12 label gives 40 by 22.
		Dimension preferred = caps.getPreferredSize();
		preferred.width += 10;
		preferred.height += 10;
		return preferred;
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
		timer.stop();
	}

	//-----------------------------------------------------------------------
	// classes

	/**
	 * the logical caps lock marker
	 */
	private class CapsLabel extends JLabel
	{
		CapsLabel()
		{
			setFont(
					new Font(
							"Dialog",
							Font.BOLD,
							7));

			setOpaque(false);
			setText("CAPS");
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(BOTTOM);
			setForeground(Color.BLACK);
			setToolTipText("Warning, Caps Lock is on!");
		}

		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			Rectangle r = getBounds();
			// Triangle from bottom-left up to top-centre and down to bottom-right, inset about a
			// pixel from the edges.
			Polygon polygon = new Polygon(new int[]{1, r.width / 2, r.width - 1},
					new int[]{r.height - 2, 1, r.height - 1}, 3);

			g2.setColor(Color.YELLOW);
			g2.fillPolygon(polygon);

			g2.setColor(Color.red);
			g2.setStroke(new BasicStroke(2.0f));
			g2.drawPolygon(polygon);

			// The text is painted last so it sits on top of the triangle.
			super.paintComponent(g);
		}

		public Dimension getPreferredSize()
		{
			Dimension dimension = super.getPreferredSize();
			// Height is taken from the width to leave room for the triangle; text 20 wide gives 30
			// by 20.
			return new Dimension(dimension.width + 10, dimension.width);
		}
	}
}
