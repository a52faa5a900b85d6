package com.peltalor.swingext;

import javax.swing.SwingConstants;

/**
 * Holds a window of size consecutive long values inside [minValue, maxValue]. Row 0 is upperBound,
 * so the rows list the window in descending order.
 */
public class LongSlidingRangeModel extends AbstractSlidingRangeModel {
	protected long minValue;
	protected long maxValue;
	protected long lowerBound;
	protected long upperBound;

	public LongSlidingRangeModel(long minValue, long maxValue, int size)
	{
		super();
		if (maxValue < minValue) {
			throw new IllegalArgumentException("Max value must not be less than min value");
		}
		if (size < 1) {
			throw new IllegalArgumentException("Size must not be less than 1");
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.lowerBound = minValue;
		// The window starts at the bottom of the range. For example, min 10 and size 5 give a
		// window of 10 to 14.
		this.upperBound = minValue + size - 1L;
		this.size = size;
	}

	public Object getElementAt(int index)
	{
		if ((index >= 0) && (index <= getSize() - 1))
		{
			// Rows count down from upperBound. For example, with upperBound 14, index 2 is 12.
			return new Long(upperBound - index);
		}
		throw new IllegalArgumentException("index value is not valid.");
	}

	public void setSelectedValue(Object obj) {
		setSelectedValue(obj, -1);
	}

	public void setSelectedValue(Object obj, int location) {
		if ((obj instanceof Long) == false) {
			throw new IllegalArgumentException("Invalid object for this model");
		}
		long value = ((Long) obj).longValue();
		if ((value < minValue) || (value > maxValue)) {
			setSelectedIndex(-1);
		}
		else {
			if (location != -1) {
				switch (location) {
					case SwingConstants.CENTER:
						// CENTER puts value in the middle row. For example, size 5 gives
						// upperBound value + 2 and selected index 2.
						this.upperBound = value + ((size - 1) / 2);
						break;
					case SwingConstants.BOTTOM:
						this.upperBound = value + (size - 1);
						break;
					default:
						this.upperBound = value;
				}
				this.lowerBound = this.upperBound - (size - 1);
				// The window is clamped to the range as in moveWindowImpl; the upper clamp wins.
				// A bound that wrapped past Long.MIN/MAX lies on the wrong side of value.
				if (this.lowerBound < minValue || this.lowerBound > value) {
					this.lowerBound = minValue;
					this.upperBound = minValue + size - 1;
				}
				if (this.upperBound > maxValue || this.upperBound < value) {
					this.upperBound = maxValue;
					this.lowerBound = upperBound - size + 1;
				}
				int selectedIndex = (int) (this.upperBound - value);

				fireContentsChanged(this, 0, size - 1);
				setSelectedIndex(selectedIndex);
			}
			else {
				// With no location, the window moves only as far as needed to include value.
				if (value < this.lowerBound) {
					moveWindowImpl(value - this.lowerBound);
				}
				else if (value > this.upperBound) {
					moveWindowImpl(value - this.upperBound);
				}
				setSelectedIndex((int) (upperBound - value));
			}
		}
	}


	/**
	 * setSelectedValue calls moveWindowImpl directly, because it sets the selection itself
	 * straight after.
	 */
	public void moveWindow(long offset) {
		moveWindowImpl(offset);
		fireListSelectionChanged();
	}

	public boolean isValidOffset(long offset) {
		// addExact throws for a sum past Long.MIN/MAX, which lies outside any range.
		try {
			return ((Math.addExact(this.lowerBound, offset) >= this.minValue) &&
			 		(Math.addExact(this.lowerBound, offset) <= this.maxValue) &&
					(Math.addExact(this.upperBound, offset) >= this.minValue) &&
					(Math.addExact(this.upperBound, offset) <= this.maxValue));
		}
		catch (ArithmeticException e) {
			return false;
		}
	}

	protected void moveWindowImpl(long offset) {
		this.lowerBound += offset;
		this.upperBound += offset;

		// The window is clamped to the range. The upper clamp runs last, so it wins when both
		// apply. A move past Long.MIN/MAX wraps round and turns the window upside down; it is
		// clamped by the direction of the move.
		boolean wrapped = this.upperBound < this.lowerBound;
		if (this.lowerBound < minValue || (wrapped && offset < 0)) {
			this.lowerBound = minValue;
			this.upperBound = minValue + size - 1;
		}
		if (this.upperBound > maxValue || (wrapped && offset > 0)) {
			this.upperBound = maxValue;
			this.lowerBound = upperBound - size + 1;
		}
		fireContentsChanged(this, 0, size - 1);
	}
}
