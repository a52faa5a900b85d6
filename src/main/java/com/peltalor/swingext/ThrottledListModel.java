/*
 * Wraps a ListModel and, instead of passing each change straight on, records only the lowest
 * changed index. A Swing Timer then sends one batch of removed, added and changed events at each
 * tick. size and minChange are shared between the listener methods and the timer and are guarded
 * by the instance lock. dispose must be called to stop the timer and detach from the source.
 */
package com.peltalor.swingext;

import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * A list model which collects the changes on the source list and passes them on to the view on a timer. This stops the GUI from being overloaded with
 * events which result in repaints etc.
 */
public class ThrottledListModel extends AbstractListModel implements ListDataListener, ActionListener, Disposable {
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
	private static Logger logger = Logger.getLogger(ThrottledListModel.class);
	private Timer timer;
	private ListModel listModel;
	/**
	 * This is the lowest index changed since the last flush. It equals size when nothing is
	 * pending, so the contents-changed test in sendEvents fails.
	 */
	private int minChange;
	/**
	 * The source's size as of the last flush; sendEvents compares it with the current size to work
	 * out rows added or removed.
	 */
	private int size;

	public ThrottledListModel(final ListModel listModel) {
		this(listModel, 100);
	}

	public ThrottledListModel(final ListModel listModel, final int milliseconds) {
		this.listModel = listModel;
		this.size = this.minChange = listModel.getSize();
		// The timer starts at once and ticks for the life of the model, even when no change is
		// pending.
		this.timer = new Timer(milliseconds, this);
		this.timer.start();
		listModel.addListDataListener(this);
	}

	private synchronized void mergeEvent(final ListDataEvent event) {
		// Only index0 is recorded, so a removal just lowers the start of the range that is later
		// reported as changed.
		if (event.getIndex0() < minChange) {
			minChange = event.getIndex0();
		}
	}

	public void intervalAdded(final ListDataEvent e) {
		mergeEvent(e);
	}

	public void intervalRemoved(final ListDataEvent e) {
		mergeEvent(e);
	}

	public void contentsChanged(final ListDataEvent e) {
		mergeEvent(e);
	}

	public int getSize() {
		return listModel.getSize();
	}

	public Object getElementAt(final int index) {
		return listModel.getElementAt(index);
	}

	public void actionPerformed(final ActionEvent e) {
		sendEvents();
	}

	private synchronized void sendEvents() {
		// A shrink from 5 to 3 rows fires the removal of rows 3 to 4, and a growth from 3 to 5
		// fires the addition of rows 3 to 4.
		if (size > listModel.getSize()) {
			fireIntervalRemoved(this, listModel.getSize(), size - 1);
		}

		if (size < listModel.getSize()) {
			fireIntervalAdded(this, size, listModel.getSize() - 1);
		}

		// With minChange 1 and sizes 5 and 3, rows 1 to 2 are reported as changed, covering only
		// rows present both before and after.
		if (minChange < Math.min(size, listModel.getSize())) {
			fireContentsChanged(this, minChange, Math.min(size, listModel.getSize()) - 1);
		}
		// Resetting both fields to the current size ends the batch and clears the pending marker.
		minChange = size = listModel.getSize();
	}

	public void dispose() {
		this.timer.stop();
		this.timer = null;
		listModel.removeListDataListener(this);
	}

}
