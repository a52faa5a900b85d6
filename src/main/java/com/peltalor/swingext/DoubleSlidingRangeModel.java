package com.peltalor.swingext;

/**
 * A SlidingRangeModel for Double values.
 */
public class DoubleSlidingRangeModel extends AbstractSlidingRangeModel {
    // instance variables
    protected double minValue;
    /**
     * Hard limits of the values. The window [lowerBound, upperBound] is kept inside them when
     * moved with moveWindowImpl().
     */
    protected double maxValue;
    protected double lowerBound;
    protected double upperBound;
    /**
     * Spacing between adjacent elements; the window always spans (size - 1) * delta.
     */
    protected double delta;


    /**
     * Construct a DoubleSlidingRangeModel.
     *
     * @param minVal  The minimum value of the initial Double object.
     * @param maxVal  The maximum value of the initial Double object.
     * @param delta   The distance between objects in the model.
     * @param size    The number of objects in the model.
     */
    public DoubleSlidingRangeModel(double minVal, double maxVal, double delta, int size) {
        super();

        // validate parms
        if (maxVal < minVal)
            throw new IllegalArgumentException("Max value must not be less than min value");

        // size >= 1 keeps (size - 1) non-negative in every window calculation.
        if (size < 1)
            throw new IllegalArgumentException("Size must not be less than 1");

        this.minValue = minVal;
        this.maxValue = maxVal;
        this.lowerBound = minVal;
        // Example: minVal 1.0, delta 0.5, size 5 gives a window from 1.0 to 3.0.
        this.upperBound = minVal + (delta * (size - 1));
        this.delta = delta;
        // size is inherited from AbstractSlidingRangeModel and is read by getSize().
        this.size = size;
    }


    /*
     * Get the object at the specified index.
     *
     * @param index   The index in the model to get a Double object for.
     */
    public Object getElementAt(int index) {
        // Elements run downward from upperBound. Example: upper 3.0, delta 0.5 gives index 0 = 3.0
        // and index 4 = 1.0.
        if (index < 0 || index > getSize() - 1)
            throw new IllegalArgumentException("index value is not valid.");

        // return the Double object for the given index
        return new Double(upperBound - (delta * index));
    }


    /**
     * Select the Double represented by the passed in object.
     *
     * @param obj     The selected Double object.
     */
    public void setSelectedValue(Object obj) {
        // setSelectedValue with no location specified
        setSelectedValue(obj, -1);
    }


    /**
     * Select the Double represented by the passed in object.
     * The location parameter specifies where to position the
     * selected object: 0 in the middle, 3 at the bottom, any
     * other value except -1 at the top.  With -1 the window is
     * only moved if the value lies outside it.
     *
     * @param obj     The selected Double object.
     * @param location  The location to display the selected object.
     */
    public void setSelectedValue(Object obj, int location) {
        // fail fast on invalid Double
        if (!(obj instanceof Double)) {
            // A null argument is rejected here as well.
            throw new IllegalArgumentException("Invalid object for this model");
        }
        double value = ((Double)obj).doubleValue();

        // check to see if it is a valid Double
        if (value < minValue || value > maxValue) {
            // not a valid Double
            setSelectedIndex(-1);
            // Values outside [minValue, maxValue] clear the selection and leave the window where
            // it is.
            return;
        }

        // determine the new model selection
        if (location != -1) {
            // reposition the window around the selected value
            switch (location) {
                case 0:
                    // Integer division puts the value in the middle. Example: size 5 gives index
                    // 2, and upperBound sits 2 * delta above the value.
                    upperBound = value + (((size - 1) / 2) * delta);
                    break;

                case 3:
                    // The value becomes the last (bottom) element, with upperBound (size - 1) *
                    // delta above it.
                    upperBound = value + ((size - 1) * delta);
                    break;

                default:
                    // The value becomes element 0, at the top of the window.
                    upperBound = value;
                    break;
            }

            // This keeps the window width fixed. moveWindowImpl(0) clamps the window to
            // minValue/maxValue as a move does, and fires the content changed event.
            lowerBound = upperBound - ((size - 1) * delta);
            moveWindowImpl(0);
            int index = (int)Math.round((upperBound - value) / delta);

            // set the selected index
            setSelectedIndex(index);
        }
        else {
            // no position, simply select the object
            // move the window if necessary
            if (value < lowerBound)
                moveWindowImpl(-Math.round((lowerBound - value) / delta));
            else if (value > upperBound)
                moveWindowImpl(Math.round((value - upperBound) / delta));

            // set the selected index
            setSelectedIndex((int)Math.round((upperBound - value) / delta));
        }
    }


    /**
     * Move this model's window a fixed offset.
     *
     * @param offset  The amount to move the model's window.
     */
    public void moveWindow(long offset) {
        // moveWindowImpl() fires only a contents change. The selection event is added here, so
        // setSelectedValue() can move the window without firing it.
        moveWindowImpl(offset);
        fireListSelectionChanged();
    }


    /**
     * Determine if the specified offset is valid.
     *
     * @param offset  The offset to check.
     * @return true if the specified offset is valid.
     */
    public boolean isValidOffset(long offset) {
        // This local shadows the field and holds the shift in value units. Example: offset -2 with
        // delta 0.5 gives -1.0.
        double delta = offset * this.delta;
        // The offset is valid only if both ends of the shifted window stay within [minValue,
        // maxValue].
        return (lowerBound + delta >= minValue && lowerBound + delta <= maxValue
                && upperBound + delta >= minValue && upperBound + delta <= maxValue);
    }


    /**
     * Internal method to move this model's window a fixed offset.
     *
     * @param offset  The amount to move the model's window.
     */
    protected void moveWindowImpl(long offset) {
        // A positive offset shifts the window toward higher values, a negative one toward lower
        // values.
        lowerBound = lowerBound + (offset * delta);
        upperBound = upperBound + (offset * delta);

        // adjust if past minValue
        if (lowerBound < minValue) {
            // stay on the first element
            lowerBound = minValue;
            // The window is pinned to start at minValue while keeping its width.
            upperBound = minValue + (delta * (size - 1));
        }

        // adjust if past maxValue
        if (upperBound > maxValue) {
            // stay on the last element
            upperBound = maxValue;
            // The max check runs last, so a window wider than the whole range ends at maxValue
            // with lowerBound below minValue.
            lowerBound = upperBound - (delta * (size - 1));
        }

        // fire content changed event
        fireContentsChanged(this, 0, size - 1);
    }
}
