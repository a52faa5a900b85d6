package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * An editable field that format and allows only decimal numbers to be entered.
 */
public class DecimalField extends FormTextField implements InputFieldValidator {

    /**
     * Shared by every field using the default. It groups thousands and keeps up to six fraction
     * digits, e.g. 1234.5 is shown as "1,234.5" and 0.1234567 as "0.123457".
     */
    private static final DecimalFormat DEFAULT_FORMATTER = new DecimalFormat("###,##0.######");

    private DecimalFormat format;

    /**
     * Double is immutable, so one zero instance serves all fields.
     */
    private static Double defaultValue = new Double(0.0d);

    private boolean autoIncrementEnabled;

    private double autoIncrementValue = 0.0d;

    private char groupingSeparator;

    private char decimalSeparator;

    private char[] validChars = null; // null means use all characters

    /**
     * Constructs a DecimalField with the default format and no default value (the field starts out empty) using the default number of columns.
     */
    public DecimalField() {
        this(8);
    }

    /**
     * Constructs a DecimalField with the default format and no default value (the field starts out empty) using a specified number of columns.
     */
    public DecimalField(int columns) {
        this(0d, columns, DEFAULT_FORMATTER);
    }

    /**
     * Constructs a DecimalField using a specified number of columns and a specified default value.
     */
    public DecimalField(double value, int columns) {
        this(value, columns, DEFAULT_FORMATTER);
    }

    /**
     * Constructs a DecimalField using a specified number of columns, a specified default value, and a specified DecimalFormat.
     */
    public DecimalField(double value, int columns, DecimalFormat f) {
        super(columns);
        // Must come before setValue, because convertToText formats with this formatter.
        setFormatter(f);
        setValue(value);
        setHorizontalAlignment(LEFT);
        setAllowsEmptyField(true);
        // A starting value of zero is shown as an empty field rather than "0".
        if (value == 0) {
            setValue(null);
        }
        setValidator(this);
        // Needed so that processKeyEvent receives typed keys for filtering and auto-increment.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Specifies whether empty field values are allowed.
     * 
     * @param cond true if empty field values are allowed.
     */
    public void setAllowsEmptyField(boolean cond) {
        super.setAllowsEmptyField(cond);
        // getDoubleValue also returns 0 for empty or unparsable text, so those cases clear the
        // text too.
        if (cond && (getDoubleValue() == 0)) {
            setText("");
        }
    }

    /**
     * Returns the double value entered.
     * 
     * @return The double value entered.
     */
    public double getDoubleValue() {
        try {
            Object value = getValue();
            return (value == null) ? 0d : ((Number) value).doubleValue();
        } catch (ParseException ex) {
            return 0d;
        }
    }

    /**
     * Sets the double value to be edited.
     * 
     * @param value The double value to be edited.
     */
    public void setValue(double value) {
        // Every numeric overload ends up here, so the stored number is always a Double.
        super.setValue(new Double(value));
    }

    /**
     * Sets the integer value to be edited.
     * 
     * @param value The integer value to be edited.
     */
    public void setValue(int value) {
        setValue((double) value);
    }

    /**
     * Sets the long value to be edited.
     * 
     * @param value The long value to be edited.
     */
    public void setValue(long value) {
        setValue((double) value);
    }

    /**
     * Sets the float value to be edited.
     * 
     * @param value The float value to be edited.
     */
    public void setValue(float value) {
        setValue((double) value);
    }

    /**
     * Sets the Number value to be edited.
     * 
     * @param value The Number value to be edited.
     */
    public void setValue(Number value) {
        if (value == null) {
            super.setValue(null);
        } else {
            setValue(value.doubleValue());
        }
    }

    /**
     * Sets the value to be edited.
     * 
     * @param object The value to be edited.
     */
    public void setValue(Object object) {
        // Runtime dispatch: any Number object is converted to a Double, and other objects are
        // passed to the superclass unchanged.
        if (object instanceof Number) {
            setValue((Number) object);
        } else {
            super.setValue(object);
        }
    }

    /**
     * Specifies whether auto-incrementing is enabled.
     * 
     * @param cond true if auto-incrementing is enabled.
     */
    public void setAutoIncrementEnabled(boolean cond) {
        this.autoIncrementEnabled = cond;
    }

    /**
     * Returns whether auto-incrementing is enabled.
     * 
     * @return true if auto-incrementing is enabled.
     */
    public boolean isAutoIncrementEnabled() {
        return this.autoIncrementEnabled;
    }

    /**
     * Sets the auto-increment value.
     * 
     * @param value The auto-increment value.
     */
    public void setAutoIncrementValue(double value) {
        this.autoIncrementValue = value;
    }

    /**
     * Returns the auto-increment value.
     * 
     * @return The auto-increment value.
     */
    public double getAutoIncrementValue() {
        return this.autoIncrementValue;
    }

    /**
     * Specifies valid characters other than digits.
     * 
     * @param validChars A list of valid characters. Specify null to allow all characters.
     */
    public void setValidCharacters(char[] validChars) {
        this.validChars = validChars;
    }

    /**
     * Returns a list of valid character other than digis.
     * 
     * @return A list of valid characters or null if all characters are allowed.
     */
    public char[] getValidCharacters() {
        return this.validChars;
    }

    /**
     * Specifies the string formatter to be used to render the contents of the field.
     * 
     * @param formatter The format to be used to render the contents of the field.
     */
    public void setFormatter(DecimalFormat formatter) {
        // Separators are copied now. Later changes to the formatter's symbols do not affect key
        // filtering.
        groupingSeparator = formatter.getDecimalFormatSymbols().getGroupingSeparator();
        decimalSeparator = formatter.getDecimalFormatSymbols().getDecimalSeparator();
        this.format = formatter;
    }

    /**
     * Returns the string format used to render the contents of the field.
     * 
     * @return format The string format used to render the contents of the field.
     */
    public DecimalFormat getFormatter() {
        return this.format;
    }

    /**
     * Returns the current value in the field given the current string value. This method is called prior to setting a new value in the field.
     * 
     * @return the parsed value of the object
     * @exception ParseException if the current text value cannot be converted to the data type value
     * @see #getText
     */
    public Object validate(String value) throws ParseException {
        try {
            int exponentPos;
            Number retVal;
            // Only a lowercase 'e' with whole-number mantissa and exponent is accepted. "12e3"
            // gives 12000.0 and "5e-2" gives 0.05, while "1.5e3" is rejected.
            if ((exponentPos = value.indexOf('e')) != -1) {
                int multiplier = Integer.parseInt(value.substring(exponentPos + 1, value.length()));
                int number = Integer.parseInt(value.substring(0, exponentPos));
                retVal = new Double(number * Math.pow(10, multiplier));
            } else {
                ParsePosition pos = new ParsePosition(0);
                retVal = (Number) format.parseObject(value, pos);
                int index = pos.getIndex();
                // The whole string must be consumed. "12abc" stops at index 2 and is rejected, and
                // empty text stops at 0 and is rejected.
                if ((index == 0) || (index != value.length())) {
                    throw new ParseException("Parse failed", index);
                }
                if (retVal instanceof Long) { // since the format could parse longs
                    // Whole numbers are normalised to Double, the same as every other value.
                    retVal = new Double(((Long) retVal).doubleValue());
                }
            }
            return retVal;
        } catch (Exception exc) {
            throw new ParseException("Illegal number", 0);
        }
    }

    /**
     * Returns the default value for the field when the user hasn't specified one. <br>
     * Default is zero.
     * 
     * @return the default value for the field
     */
    public Object getDefaultValue() {
        // Returns the shared zero instance.
        return defaultValue;
    }

    /**
     * Returns a string representing the number in the current number format pattern.
     * 
     * @param object The number to be converted to a string.
     * @return The number in the current format.
     */
    protected String convertToText(Object object) {
        return ((object == null) ? "" : ((object instanceof Double) ? format.format(((Double) object).doubleValue()) : object.toString()));
    }

    /**
     * Processes events occurring on this component by dispatching them to any registered listener objects. NOTE: This method will not be called unless key, key motion, focus, or component events are enabled for this component.
     * 
     * @param evt the KeyEvent.
     */
    protected void processKeyEvent(KeyEvent evt) {
        if (evt.getID() == KeyEvent.KEY_TYPED) {
            char c = evt.getKeyChar();
            // Filtering applies only when validChars is set. Digits, backspace and the two
            // separators are always accepted. Any other character must be listed, including '+'
            // and '-' if auto-increment is wanted, or it is consumed here.
            if (!Character.isDigit(c) && (c != KeyEvent.VK_BACK_SPACE) && (c != groupingSeparator) && (c != decimalSeparator) && (validChars != null)) {
                boolean found = false;
                int count = validChars.length;
                for (int i = 0; i < count; i++) {
                    if (c == validChars[i]) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    evt.consume();
                    return;
                }
            }
        }
        if (autoIncrementEnabled) {
            char keyChar = evt.getKeyChar();
            // While auto-increment is on, '+' and '-' adjust the value and are consumed, so they
            // are never typed into the text.
            if (((evt.getID() == evt.KEY_TYPED) && (keyChar == '+'))) {
                increment();
                evt.consume();
            } else if (((evt.getID() == evt.KEY_TYPED) && (keyChar == '-'))) {
                decrement();
                evt.consume();
            }
        }
        super.processKeyEvent(evt);
    }

    /**
     * Increments the current value by the auto-increment value.
     */
    protected void increment() {
        // Empty or unparsable text counts as 0, so a step of 0.5 turns an empty field into 0.5.
        setValue(getDoubleValue() + autoIncrementValue);
    }

    /**
     * Decrements the current value by the auto-increment value.
     */
    protected void decrement() {
        setValue(getDoubleValue() - autoIncrementValue);
    }
}
