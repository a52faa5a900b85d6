package com.peltalor.swingext;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

/**
 *
 * <code>SlidingRangeModel</code> is a {@link javax.swing.ListModel}
 * which contains a sliding window of elements.
 * <P>
 * The range of elements available to this list model may be huge,
 * but the display may display a smaller list of elements
 * called the <em>window</em>.
 * <p>
 * These methods exist to move the list a certain amount of elements
 * up or down:
 * <br>{@link #moveWindow}.
 * <p>
 * These methods exist to test if an offset is valid:
 * <br>{@link #isValidOffset}.
 * <p>
 *
 */
public interface SlidingRangeModel extends ListModel
{
    /**
     * Returns the value at the specified index.
     * <P>
     * @param index  the requested index
     * @return Value at the specified index.
     */
    public Object getElementAt(int index);

    /**
     * Sets the value which should be currently selected.
     * <P>
     * If the value is not in the currently displayed window,
     * the window should be shifted so that the selected
     * value can be put in the middle of it.
     * <P>
     * @param value A value which is currently available in this model.
     *
     */
    public void setSelectedValue(Object value);

    /**
     * Sets the value which should be currently selected.
     * <P>
     * If the value is not in the currently displayed window,
     * the window should be shifted so that the selected
     * value can be put in the middle of it.
     * <P>
     * @param value A value which is currently available in this model.
     * @param location The place in the window for this element
     *
     */
    public void setSelectedValue(Object value, int location);

    /**
     * Returns the current selected value.
     * <P>
     * @return The current selected value.
     */
    public Object getSelectedValue();

    /**
     * Sets the value which should be currently selected.
     * <P>
     * This method takes its parameters as the displayed window.
     * <P>
     * @param index A value in the range of (0 &lt;= index &lt;= displayed window).
     *
     */
    public void setSelectedIndex(int index);

    /**
     * Returns the current selected index in the displayed window.
     * <P>
     * @return The current selected index.
     */
    public int getSelectedIndex();

    /**
     * Moves the displayed window.
     * <P>
     * @param moveAmount The increment by which the displayed
     * window should be moved.
     */
    public void moveWindow(long moveAmount);

    /**
     * Checks whether the given offset amount between -1 and 1
     * is valid.
     * <P>
     * @param offset The offset you wish to check
     * @return true if valid, false if invalid.
     */
    public boolean isValidOffset(long offset);

    /**
     * Adds a ListSelectionListener.
     * <P>
     * @param listener a ListSelectionListener which will be notified
     * on a change in the selection
     */
    public void addListSelectionListener(ListSelectionListener listener);

    /**
     * Removes a ListSelectionListener.
     * <P>
     * @param listener a ListSelectionListener to remove
     */
    public void removeListSelectionListener(ListSelectionListener listener);
}
