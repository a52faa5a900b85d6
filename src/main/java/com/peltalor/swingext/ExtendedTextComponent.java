package com.peltalor.swingext;

import java.text.ParseException;

/**
 * This interface defines the methods of an extended text component.
 */
public interface ExtendedTextComponent {
/**
 * Set the value in the text component.
 *
 * @param value   The value to display in the text component.
 */
public void setValue(Object value);


/**
 * Set the value in the text component.
 *
 * @param value   The value to display in the text component.
 * @param fireEvent   If true, then a FIELD_CHANGED event is fired when
 * the value is set in the text component.
 */
public void setValue(Object value, boolean fireEvent);


/**
 * Get the value in the text component.
 *
 * @return      The value as an Object.
 * @throws ParseException if the input is invalid
 */
public Object getValue() throws ParseException;


/**
 * Set whether this text component is to be uppercase only or not.
 *
 * @param state   If true, then the text component is uppercase only.
 *                If false, then the text component is not uppercase only.
 */
public void setUpperCaseOnly(boolean state);


/**
 * @return  If this text component is uppercase only.
 */
public boolean isUpperCaseOnly();


/**
 * Add a FieldChangeListener to this field.
 *
 * @param listener    The FieldChangeListener.
 */
public void addFieldChangeListener(FieldChangeListener listener);


/**
 * Remove a FieldChangeListener from this field.
 *
 * @param listener    The FieldChangeListener.
 */
public void removeFieldChangeListener(FieldChangeListener listener);
}
