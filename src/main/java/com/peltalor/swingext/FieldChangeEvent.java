package com.peltalor.swingext;

import java.awt.AWTEvent;

/**
 * Class to handle an event where a value has changed in a field.
 */
public class FieldChangeEvent extends AWTEvent {
    private Object value;

    /**
     * The only event id this class uses, passed to AWTEvent as the id.
     */
    public final static int FIELD_CHANGED = 1;


/**
 * Construct a FieldChangeEvent with the given value.
 *
 * @param source  The object that generated the event.
 * @param value   The new value.
 */
public FieldChangeEvent(Object source, Object value) {
    super(source, FIELD_CHANGED);
    // May be null; it is passed through unchanged.
    this.value = value;
}


/**
 * @return The value associated with this event.
 */
public Object getValue() {
    return value;
}
}
