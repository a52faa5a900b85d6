package com.peltalor.util.dingo;

import com.peltalor.util.AbstractListTableModel;
import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * The TableModel that controls the playing of dingo scripts.
 * This is the model for the list of msgs in a dingo replay session.
 * The model contains the list of items to play, a marker showing the next
 * item to be played and methods to play to a break point or step the next line.
 * Each DingoPlayItem knows its sequence number, the log record to play
 * and the LogPlayer that will play the log record.
 * When an item fails to play, execution continues with the next.
 * The list of DingoPlayItems is held in the model that is passed into the constructor.
 * DingoPlayItems can be resequenced; breakpoints remain in place after a resequence.
 * The breakpoint column returns a BreakPointValue holding the flags the renderer needs
 * (breakpoint, past, current and success).
 */
public class DingoTableModel extends AbstractListTableModel implements PropertyChangeSource {

    /** The logger. */
    private static Logger logger = Logger.getLogger(DingoTableModel.class);

    /**
     * index of the next LogPlayItem to be played.
     * We don't actually maintain 'selected' item in the model.
     */
    private volatile int nextRowToBePlayed = 0;

    /** The lastPlayedSequence number. This should be the sequence number of a
     * DingoPlayItem that was the nextRowToBePlayed before playCurrentItem was called.
     */
    private volatile long lastPlayedSequence = -1;

    /**
     * Whether the playback is currently 'playing'
     */
    private volatile boolean isPlaying;

    private PropertyChangeSupport changeSupport;

    private Date firstTimeStamp;

    private Date firstHeaderTimeStamp;

    private boolean realTimeExecution = false;

    private DefaultListModel failures = new DefaultListModel();

    /**
     * Gets the change support.
     *
     * @return the change support
     */
    private PropertyChangeSupport getChangeSupport() {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /**
     * Instantiates a new dingo table model.
     *
     * @param model the model
     */
    DingoTableModel(ListModel model) {
        super(model);
    }

    /**
     * Gets the count of columns in the table.
     *
     * @return the column count
     */
    @Override
    public int getColumnCount() {
        return 6;
    }

    /**
     * Value at the specified row and column.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @return the object
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows outside the list, and null elements, show as empty cells instead of throwing.
        if (rowIndex < 0 || rowIndex >= getModel().getSize()) {
            return null;
        }

        DingoPlayItem item = (DingoPlayItem)getModel().getElementAt(rowIndex);

        if (item == null) {
            return null;
        }

        // Column layout: 0 breakpoint flags, 1 sequence, 2 timestamp, 3 item text, 4 log player, 5
        // tag. getColumnCount must match these cases.
        switch (columnIndex) {
        case 0:
            // We return the breakpoint
            BreakPointValue result = new BreakPointValue();
            // The current-row marker is shown only while a run is in progress.
            if (isPlaying && rowIndex == nextRowToBePlayed) {
                result.isCurrent = true;
            }

            // Past is decided by sequence number, not row, so it relies on sequences rising with
            // row order, which resequence restores as 0 to n-1.
            if (item.getHeader().getSequence() <= lastPlayedSequence) {
                result.isPast = true;

                // Success means the item is not in the failures list, which only resetSequence
                // clears.
                result.success = !failures.contains(item);// was it a success?
            }

            if(breakpoints.contains(item.getHeader().getSequence())) {
                result.isBreakPoint = true;
            }

            return result;
        case 1:
            return item.getHeader().getSequence();
        case 2:
            return item.getHeader().getTimeStamp();
        case 3:
            return item.toString();
        case 4:
            return item.getLogPlayer().toString();
        case 5:
            return item.getHeader().getTag().toString();
        default:
            return null;
        }
    }


    /**
     * Play current item and fire update.
     *
     * @return true, if attempt to play was successful
     */
    private boolean playCurrentItem() {
        // Find the item to be played.
        // assumes it has a logPlayer etc
        DingoPlayItem item = (DingoPlayItem)getModel().getElementAt(nextRowToBePlayed);

        boolean result = false;
        if (item != null) {
            try {
                // Set before playing, so an item that throws still counts as played.
                lastPlayedSequence = item.getHeader().getSequence();

                if (realTimeExecution) {
                    delayIfNecessary(item.getHeader());
                }

                result = item.play();
            }catch (RuntimeException e){
                result = false;
                item.setFailureReason(e.getLocalizedMessage());
                logger.error("Dingo replay exception", e);
            } finally {
                // The row advances in finally, so a failing item is skipped rather than retried.
                nextRowToBePlayed++;
                fire(nextRowToBePlayed);
            }
        } else {
            // A null element is skipped so the run moves on.
            nextRowToBePlayed++;
            fire(nextRowToBePlayed);
            return false;
        }

        // Flag failures.
        if (!result) {
            // Both a false return from play() and a RuntimeException record the item as a failure.
            addFailure(item);
        }
        return result;
    }

    private void addFailure(final DingoPlayItem item) {
        if (SwingUtilities.isEventDispatchThread()) {
            failures.addElement(item);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    failures.addElement(item);
                }
            });
        }
    }

    /**
     * The first item of a run anchors both the wall clock and the log clock. Later items wait
     * until real elapsed time catches up with log elapsed time. For example, with an item logged
     * 1500 ms after the first and 400 ms gone by, the wait is 1100 ms.
     */
    private void delayIfNecessary(DingoLogHeader header) {
        if(firstTimeStamp == null) {
            firstTimeStamp = new Date();
            firstHeaderTimeStamp = header.getTimeStamp();
        } else {
            Date now = new Date();
            Date timestamp = header.getTimeStamp();
            long elapsed = now.getTime() - firstTimeStamp.getTime();
            long logElapsed = timestamp.getTime() - firstHeaderTimeStamp.getTime();
            if(elapsed < logElapsed) {
                try {
                    synchronized (this) {
                        // The argument is always positive here, so this never becomes an unbounded
                        // wait(0). It waits on this monitor so that setRealTimeExecution(false)
                        // can cut it short.
                        wait(logElapsed - elapsed);
                    }
                } catch (InterruptedException e) {
                    // carry on playing without the remaining delay
                }
            }
        }
    }

    /**
     * Exclusive upper row bound for the current run.
     */
    private int runUntil = 0;
    public void play() {
        if (!isPlaying) {
            isPlaying = true;
            // Clearing the anchors makes each run time itself from its own first item.
            firstTimeStamp = firstHeaderTimeStamp = null;
            runUntil = getNextBreakpoint();
            execute();
        }
    }

    public void step() {
        if (!isPlaying) {
            isPlaying = true;
            firstTimeStamp = firstHeaderTimeStamp = null;
            // A bound one past the current row plays exactly one item.
            runUntil = nextRowToBePlayed+1;
            execute();
        }
    }

    /**
     * Execute.
     */
    private void execute() {
        SwingWorker sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                try {
                    // Failed items do not stop the run; only the end or a breakpoint does.
                    do {
                        // Checked before playing, so a run starting at or past its bound plays
                        // nothing.
                        if (nextRowToBePlayed >= runUntil) {
                            break;
                        }
                        // The breakpoint test comes after playing, so resuming from a row that has
                        // a breakpoint still plays it instead of stopping at once.
                        playCurrentItem();
                    } while (!breakpoint(nextRowToBePlayed));
                } catch (Exception e) {
                    // Log it and carry on so that playing is always set back to false.
                    logger.error("Dingo replay exception", e);
                }
                // Reached on normal end and after any exception, so play() and step() accept a new
                // run again.
                isPlaying = false;
                return null;
            }};

        sw.execute();
    }

    private boolean breakpoint(int nextRowToBePlayed) {
        // Rows past the end never count as breakpoints.
        if (nextRowToBePlayed <getRowCount()) {
            DingoPlayItem item = (DingoPlayItem)getModel().getElementAt(nextRowToBePlayed);
            return ((item != null) &&  breakpoints.contains(item.getHeader().getSequence()));
        }

        return false;
    }

    /**
     * Gets the next breakpoint.
     *
     * @return the next breakpoint
     */
    private int getNextBreakpoint() {
        // for now the next breakpoint is the end of the current list.
        return getRowCount();
    }

    /**
     * Fire.
     */
    private void fire(final int row) {
        // Called from the worker thread, so the table event is posted to the Swing event thread.
        SwingUtilities.invokeLater(
                new Runnable( ) {
                    public void run() {
                        // Covers the row just played (row-1), the new current row and the one
                        // after it.
                        fireTableRowsUpdated(row -1, row+1);
                    }
                }
        );
    }

    /**
     * Gets the row which is the next item to be played.
     * Used for the 'go to current IE'
     *
     * @return the row to be played
     */
    public int getRowToBePlayed() {
        return nextRowToBePlayed;
    }

    /**
     * Gets a boolean indicating whether playback is running.
     *
     * @return true, if playing
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Gets the last lastPlayedSequence message.
     *
     * @return the last lastPlayedSequence
     */
    public long getLastPlayed() {
        return lastPlayedSequence;
    }

    /**
     * Resets playback to the first row and clears the recorded failures.
     */
    public void resetSequence() {
        nextRowToBePlayed = 0;
        lastPlayedSequence = -1;
        failures.clear();
    }

    /**
     * Gets the breakpoints indexes.
     *
     * @return the breakpoints
     */
    public List<Long> getBreakpoints() {
        // Returns the live list, so changes made through it fire no table or property events.
        return breakpoints;
    }

    /**
     * Gets the row number corresponding to the logSequence.
     *
     * @param seq the sequence number.
     * @return the row from sequence number
     */
    public int getRowFromSequenceNumber(Long seq) {
        // Returns the first row whose sequence matches, or -1.
        for (int i=0; i < getModel().getSize(); i++) {
            DingoPlayItem item = (DingoPlayItem)getModel().getElementAt(i);
            if (item.getHeader().getSequence() == seq) {
                return i;
            }
        }

        return -1;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name,PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(name,l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String name,PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(name,l);
    }

    private void firePropertyChange(String prop) {
        getChangeSupport().firePropertyChange(prop, null, null);
    }

    public void removeAllBreakPoints() {
        breakpoints.clear();
        firePropertyChange("breakpoints");
        fireTableDataChanged();
    }

    /**
     * @return the realTimeExecution
     */
    public boolean isRealTimeExecution() {
        return realTimeExecution;
    }

    /**
     * @param realTimeExecution the realTimeExecution to set
     */
    public synchronized void setRealTimeExecution(boolean realTimeExecution) {
        this.realTimeExecution = realTimeExecution;
        if(!realTimeExecution) {
            // Wakes a worker waiting in delayIfNecessary, so switching real time off drops the
            // remaining delay. The method is synchronized because notify needs the monitor.
            notify();
        }
    }

    public ListModel getFailures() {
        return failures;
    }

    /**
     * Plays one item outside the sequence. It leaves the row and sequence counters unchanged and
     * fires no table event.
     */
    public void play(DingoPlayItem item) {
        boolean result = false;
        try {
            result = item.play();
        }catch (RuntimeException e){
            logger.error("Dingo replay exception", e);
            result = false;
            item.setFailureReason(e.getLocalizedMessage());
        }

        if (!result) {
            addFailure(item);
        }
    }

    /**
     * Represents the values that may be shown as the calculated property at breakPoint column for a row.
     */
    public class BreakPointValue {
        public boolean isBreakPoint;
        public boolean isPast;
        public boolean isCurrent;

        public boolean success;
    }

    private List<Long> breakpoints = new CopyOnWriteArrayList<Long>();

    public void toggleBreakpoint(long seq) {
        if(breakpoints.contains(seq)) {
            // Boxed explicitly so the value is removed, not an element at that index.
            breakpoints.remove(Long.valueOf(seq));
        } else {
            breakpoints.add(seq);
        }

        this.fireTableDataChanged();

        firePropertyChange("breakpoints");
    }


    /**
     * Only adds a breakpoint, never toggles one off. Out-of-range rows and null items are ignored.
     */
    public void setBreakPointAtRow(int row) {
        if (row < 0 || row >= getModel().getSize()) {
            return;
        }

        DingoPlayItem item = (DingoPlayItem)getModel().getElementAt(row);

        if (item == null) {
            return;
        }

        long seq = item.getHeader().getSequence();

        if(breakpoints.contains(seq)) {
            return;
        } else {
            breakpoints.add(seq);
        }

        this.fireTableDataChanged();

        firePropertyChange("breakpoints");
    }

    /**
     * Searches strictly after startAtRow, without wrapping. Pass -1 to start at the first row.
     * Returns -1 when nothing matches.
     */
    public int getNextRowMatching(Pattern p, int startAtRow) {
        int i = startAtRow+1;

        if (getModel().getSize() <= i) {
            return -1;
        }

        for(; i < getModel().getSize(); i++) {
            DingoPlayItem lpi = (DingoPlayItem)getModel().getElementAt(i);

            if (lpi.match(p)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Renumbers sequences to match rows and keeps breakpoints on the same items. It then
     * recomputes the counters from the last played item, so the play position follows that item to
     * its new row.
     */
    public void resequence() {
        // get ref to last item played
        DingoPlayItem lastPlayItem = null;
        if(nextRowToBePlayed > 0) {
            // Captured before renumbering, while the row still identifies the last item played.
            lastPlayItem = (DingoPlayItem)getModel().getElementAt(nextRowToBePlayed-1);
        }

        List<Long> movedBreakpoints = new ArrayList<Long>();
        // loop through each item in log.
        for (int i = 0; i < getModel().getSize(); i++) {
            boolean setBreakPoint = false;
            DingoPlayItem item = (DingoPlayItem)getModel().getElementAt(i);
            //   if a breakpoint then make note of it and clear it
            if(breakpoints.contains(item.getHeader().getSequence())) {
                setBreakPoint = true;
                // Boxed explicitly so the value is removed, not an element at that index.
                breakpoints.remove(Long.valueOf(item.getHeader().getSequence()));
            }
            //   reset sequence to match index so it is from 0 to n
            item.getHeader().setSequence(i);

            //   if item is last played then set => counter to it.
            if (lastPlayItem == item) {
                lastPlayedSequence = lastPlayItem.getHeader().getSequence();
                nextRowToBePlayed = i + 1;
            }
            //   if was a break point then note the new sequence value; re-added after the loop.
            if(setBreakPoint) {
                movedBreakpoints.add(item.getHeader().getSequence());
            }
        }
        breakpoints.addAll(movedBreakpoints);

        fireTableDataChanged();
    }
}
