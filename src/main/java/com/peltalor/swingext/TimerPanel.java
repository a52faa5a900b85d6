package com.peltalor.swingext;

import com.peltalor.util.WindowPaneVisibilityChangeHandler;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A JPanel that runs a timer while it is showing.
 */
public class TimerPanel extends JPanel implements WindowPaneVisibilityChangeHandler {
	private static final long serialVersionUID = -9041795577422801942L;
	
	public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();
	
	private boolean active;

	private int timerInterval;

	private Timer timer;

	private ActionListener listener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent evt) {
			timerExpired();
		}
	};

	/**
	 * Construct a TimerPanel with a timer interval of one second.
	 */
	public TimerPanel() {
		this(1000);
	}

	public TimerPanel(final int timerInterval) {
		// Enabling the hierarchy event mask delivers these events to processHierarchyEvent without
		// a registered listener.
		enableEvents(AWTEvent.HIERARCHY_EVENT_MASK);
		this.timerInterval = timerInterval;
	}

	@Override
	protected void processHierarchyEvent(final HierarchyEvent evt) {
		super.processHierarchyEvent(evt);

		final long flags = evt.getChangeFlags();
		// Each flag is tested on its own, so an event carrying several of them is handled for each.
		if ((flags & HierarchyEvent.PARENT_CHANGED) != 0) {
			// The timer is discarded when the panel moves to a new parent. A parent that already
			// shows gets a fresh one at once, as its showing change came before this event.
			disposeTimer();
		}
		if ((flags & (HierarchyEvent.PARENT_CHANGED | HierarchyEvent.SHOWING_CHANGED)) != 0) {
			if (isShowing()) {
				startTimer();
			}
			else {
				stopTimer();
			}
		}
	}
	
	private void startTimer() {
		if (timer == null) {
			timer = new Timer(timerInterval, listener);
			// Coalescing merges ticks that queue up while the event thread is busy into one.
			timer.setCoalesce(true);
		}
		timer.start();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.stop();
		}
	}

	private void disposeTimer() {
		if (timer != null) {
			stopTimer();
			timer.removeActionListener(listener);
			timer = null;
		}
	}

	protected void timerExpired() {
		repaint();
	}

	@Override
	public void windowActivated() {
	}

	@Override
	public void windowDeactivated() {
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	public int getTimerInterval() {
		return timerInterval;
	}
}
