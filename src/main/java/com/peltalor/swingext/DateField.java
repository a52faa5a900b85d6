package com.peltalor.swingext;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * An editable date field that provides entry validation.
 */
public class DateField extends FormTextField {

    /**
     * The action name to be registered for incrementing the value
     */
    public static final String INCREMENT_ACTION_NAME = "increment";

    /**
     * The action name to be registered for decrementing the value
     */
    public static final String DECREMENT_ACTION_NAME = "decrement";

    private final static int FIELD_WIDTH = 7;

    /**
     * Captured once when the class loads, so every field built without a date, and every
     * getDefaultValue(), uses that same moment rather than the time of construction.
     */
    private final static Date TODAY = new Date();

    private DateFormat format;

    /**
     * Shared by all instances and independent of the field's own format, so the tooltip always
     * reads like "25 Dec 2023" whatever the edit pattern is.
     */
    private final static SimpleDateFormat tipFormat = new SimpleDateFormat("dd MMM yyyy");

    private String[] delimiters;

    private Integer[] keys;

    /**
     * the calendar field to adjust when the increment and decrement commands are fired without a date field selected.
     */
    private int defaultStep;

    /**
     * Parallel to calendarKeys: index i of one must match index i of the other, and both must keep
     * 17 entries. Several letters ('h', 'H', 'K') share a Calendar field.
     */
    private static final char[] patternKeys = { 'G', 'y', 'M', 'd', 'h', 'H', 'm', 's', 'S', 'E', 'D', 'F', 'w', 'W', 'a', 'k', 'K' };

    private static final int[] calendarKeys = { Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR, Calendar.HOUR,
            Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND, Calendar.DAY_OF_WEEK, Calendar.DAY_OF_YEAR, Calendar.DAY_OF_WEEK_IN_MONTH,
            Calendar.WEEK_OF_YEAR, Calendar.WEEK_OF_MONTH, Calendar.AM_PM, Calendar.HOUR_OF_DAY, Calendar.HOUR };

    /**
     * One calendar reused by every DateField; its state only matters inside a single
     * modifySelectedField call.
     */
    private static final GregorianCalendar cal = new GregorianCalendar();

    private static HashMap keyToCalendarMap;

    static {
        // Capacity is sized to the number of pattern letters.
        keyToCalendarMap = new HashMap(patternKeys.length, 1.0f);
        for (int i = 0; i < patternKeys.length; i++) {
            // Keys are one-character Strings because findDelimiters looks letters up with
            // String.valueOf(char).
            keyToCalendarMap.put(String.valueOf(patternKeys[i]), new Integer(calendarKeys[i]));
        }
    }

    private static final Action incrementAction = new IncrementAction();
    private static final Action decrementAction = new DecrementAction();

    /**
     * Constructs a DateField with the default format.
     */
    public DateField() {
        this(FIELD_WIDTH);
    }

    /**
     * Constructs a DateField with a specified number of columns.
     */
    public DateField(int cols) {
        this(cols, TODAY, null);
    }

    /**
     * Constructs a DateField with a specified value and the default format.
     */
    public DateField(Date date) {
        this(FIELD_WIDTH, date, null);
    }

    /**
     * Constructs a DateField with the default date and a specified format.
     */
    public DateField(int cols, DateFormat format) {
        this(cols, TODAY, format);
    }

    /**
     * Constructs a DateField with a specified value and a specified format.
     */
    public DateField(Date date, DateFormat format) {
        this(FIELD_WIDTH, date, format);
    }

    /**
     * Constructs a DateField with a specified value and a specified format and using a specified number of columns.
     */
    public DateField(int cols, Date date, DateFormat format) {
        super("", cols);
        if (date == null) {
            date = new Date();
        }
        if (format == null) {
            // A locale pattern starting with M or d is widened to two-digit day and month and a
            // four-digit year, e.g. "M/d/yy" becomes "MM/dd/yyyy". Any other SHORT pattern is used
            // as the locale gives it.
            format = DateFormat.getDateInstance(DateFormat.SHORT);
            if (format instanceof SimpleDateFormat) {
                String pattern = ((SimpleDateFormat) format).toLocalizedPattern();
                if (pattern.startsWith("M")) {
                    format = new SimpleDateFormat("MM/dd/yyyy");
                } else if (pattern.startsWith("d")) {
                    format = new SimpleDateFormat("dd/MM/yyyy");
                }
            }
        }
        // Must run before any caret lookup, because it builds the delimiters and keys that
        // getKeyForOffset reads.
        setFormat(format);
        setDefaultStep(Calendar.DAY_OF_MONTH);
        String textValue = format.format(date);
        setText(textValue);
        // The superclass state is seeded directly so that the initial text counts as a valid,
        // unchanged value.
        currentValue = date;
        previousValue = textValue;
        validValue = true;
        setValidator(this);
        installActionMap();
        installInputMap();
    }

    /**
     * Returns the Date value entered.
     * 
     * @return The Date value entered.
     */
    public Date getDate() throws ParseException {
        return (Date) getValue();
    }

    /**
     * Sets the Date value to be edited.
     * 
     * @param date The Date value to be edited.
     */
    public void setDate(Date date) {
        // Cloned so that later changes to the caller's Date object cannot alter the field. A null
        // date is passed through unchanged.
        setValue((date == null) ? date : (Date) date.clone());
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
            // The field's own format is tried first, strictly, so the text reads back as it is
            // shown; GuiUtils' patterns are the fallback. Blank text yields null, meaning empty.
            // Its year is read as "yy", so two digits fall within 80 years before and 20 after
            // today, while more digits are read as typed.
            DateFormat parser = (DateFormat) format.clone();
            if (parser instanceof SimpleDateFormat) {
                SimpleDateFormat pattern = (SimpleDateFormat) parser;
                pattern.applyPattern(pattern.toPattern().replaceAll("y{3,}", "yy"));
            }
            parser.setLenient(false);
            Date date;
            try {
                date = parser.parse(value);
            } catch (ParseException ex) {
                date = GuiUtils.getDateValue(value);
            }
            if ((date == null) && !value.trim().equals("")) {
                throw new ParseException("Invalid date", 0);
            }
            return date;
        } catch (Throwable t) {
            throw new ParseException("Invalid date", 0);
        }
    }

    /**
     * Returns the default value for the field when the user hasn't specified one. <br>
     * Default is TODAY.
     * 
     * @return the default value for the field
     */
    public Object getDefaultValue() {
        // A copy is returned so callers cannot change the shared TODAY instance.
        return (Date) TODAY.clone();
    }

    /**
     * Returns the string to be used as tooltip text.
     * 
     * @return The string to be used as tooltip text.
     */
    public String getToolTipText() {
        String retVal;
        try {
            Date date = (Date) getValue();
            // Empty or unparsable text gives a null tooltip, which Swing treats as no tooltip.
            retVal = (date == null) ? null : tipFormat.format(date);
        } catch (ParseException ex) {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Specifies the default field to be modified on increment and decrement if the user hasn't selected a field.<br>
     * The default step is used when the DateField's content is fully selected.
     * 
     * @param defaultStep The java.util.Calendar field to be modified on increment and decrement
     * @see java.util.Calendar
     */
    public void setDefaultStep(int defaultStep) {
        this.defaultStep = defaultStep;
    }

    /**
     * Returns the default step to be applied on increment and decrement.
     * 
     * @return The default step to be applied on increment and decrement.
     * @see java.util.Calendar
     */
    public int getDefaultStep() {
        return this.defaultStep;
    }

    /**
     * Increments or decrements the currently selected field.
     * 
     * @param increment true to increment the DateField
     */
    public void modifySelectedField(boolean increment) {
        if (isEnabled() && isEditable()) {
            int key;
            int start = getSelectionStart();
            int end = getSelectionEnd();
            // When the whole text is selected, the default step is changed; otherwise the field
            // under the start of the selection is changed.
            if ((start == 0) && (end >= getDocument().getLength())) {
                key = defaultStep;
            } else {
                key = getKeyForMark();
            }
            try {
                cal.setTime((Date) getDate());
                // Calendar.add carries into larger fields and clamps the day. For example,
                // 31/01/2024 plus one MONTH gives 29/02/2024, and plus one DAY_OF_MONTH gives
                // 01/02/2024.
                cal.add(key, increment ? 1 : -1);
                setDate(cal.getTime());
                // setDate replaces the text, so the user's selection is restored afterwards.
                select(start, end);
            } catch (Throwable ex) { // leave the value unchanged if it cannot be modified
            }
        }
    }

    public int getKeyForMark() {
        Caret caret = getCaret();
        // Takes the lower end, so the result is the same whichever direction the selection was
        // dragged.
        int mark = Math.min(caret.getMark(), caret.getDot());
        int key = getKeyForOffset(mark);
        return key;
    }

    /**
     * Counts the delimiters before the offset to find which pattern field it falls in. For
     * "dd/MM/yyyy" and "25/12/2023": offset 4 gives MONTH, and offsets 0 to 2 give DAY_OF_MONTH,
     * because a caret on a delimiter belongs to the preceding field.
     */
    public int getKeyForOffset(int offset) {
        String parsedValue = getText(false);
        int parsedLength = parsedValue.length();
        int delimiterIndex = 0;
        // An offset at or past the end of the text, or a format without pattern keys, uses the default step.
        if ((offset >= parsedLength) || (keys == null)) {
            return defaultStep;
        } else if (offset <= 0) {
            delimiterIndex = 0;
        } else {
            char[] parsedChars = parsedValue.toCharArray();
            int index = 0;
            while ((index <= offset) && (delimiterIndex < delimiters.length)) {
                String delimiter = delimiters[delimiterIndex];
                if (delimiter != null) {
                    index = parsedValue.indexOf(delimiter, index);
                    if ((index == -1) || (index > offset)) {
                        break;
                    }
                    index += delimiter.length();
                } else {
                    while ((index <= offset) && (!Character.isWhitespace(parsedChars[index]))) {
                        index++;
                    }
                }
                while ((index <= offset) && (Character.isWhitespace(parsedChars[index]))) {
                    index++;
                }
                if ((index <= offset) && (!Character.isWhitespace(parsedChars[index]))) {
                    delimiterIndex++;
                }
            }
        }
        Integer value = keys[delimiterIndex];
        // A null key arises when the pattern begins with delimiter text before any field letter.
        // In that case the following key is used.
        if (value == null) {
            value = keys[delimiterIndex + 1];
        }
        return ((value == null) ? defaultStep : value.intValue());
    }

    /**
     * Returns a string representing the date in the current date format.
     * 
     * @param value The date to be converted to a string.
     * @return The date in the current format.
     */
    protected String convertToText(Object value) {
        // Values that are not Dates are shown with String.valueOf.
        return ((value == null) ? "" : ((value instanceof Date) ? format.format((Date) value) : String.valueOf(value)));
    }

    /**
     * Installs the action map for this component.
     */
    protected void installActionMap() {
        getActionMap().put(INCREMENT_ACTION_NAME, incrementAction);
        getActionMap().put(DECREMENT_ACTION_NAME, decrementAction);
    }

    /**
     * Installs the input map for this component.
     */
    protected void installInputMap() {
        // The shared static actions locate their field through TextAction.getTextComponent, so one
        // instance serves every DateField.
        getInputMap().put(KeyStroke.getKeyStroke("UP"), INCREMENT_ACTION_NAME);
        getInputMap().put(KeyStroke.getKeyStroke("DOWN"), DECREMENT_ACTION_NAME);
    }

    private void setFormat(DateFormat format) {
        this.format = format;
        findDelimiters();
        try {
            // Re-renders the current value in the new format. If the text cannot be parsed, it is
            // left as it is.
            super.setText(convertToText(getValue()));
        } catch (ParseException ex) {
        }
    }

    private void findDelimiters() {
        delimiters = null;
        keys = null;
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toLocalizedPattern();
            char[] patternChars = pattern.toCharArray();
            ArrayList delimiterList = new ArrayList();
            ArrayList keyList = new ArrayList();
            int patternCount = patternChars.length;
            StringBuffer delimiterBuffer = null;
            Integer lastKey = null;
            // Repeated letters such as "yyyy" collapse into one key. Adjacent fields with no text
            // between them (such as "HHmm") merge into the last one.
            for (int i = 0; i < patternCount; i++) {
                char nextChar = patternChars[i];
                String next = String.valueOf(nextChar);
                Integer thisKey;
                if ((thisKey = (Integer) keyToCalendarMap.get(next)) != null) {
                    if (delimiterBuffer != null) {
                        delimiterList.add((delimiterBuffer.length() == 0) ? null : delimiterBuffer.toString());
                        delimiterBuffer = null;
                        keyList.add(lastKey);
                    }
                    lastKey = thisKey;
                } else {
                    if (delimiterBuffer == null) {
                        delimiterBuffer = new StringBuffer();
                    }
                    // Whitespace is dropped, so a gap made only of spaces records a null
                    // delimiter. For example, "dd MMM yyyy" gives delimiters [null, null].
                    if (!Character.isWhitespace(nextChar)) {
                        delimiterBuffer.append(nextChar);
                    }
                }
            }
            if (delimiterBuffer != null) {
                delimiterList.add((delimiterBuffer.length() == 0) ? null : delimiterBuffer.toString());
            }
            int size = delimiterList.size();
            delimiters = new String[size];
            delimiterList.toArray(delimiters);
            if (lastKey != null) {
                // keys ends up one longer than delimiters, e.g. "dd/MM/yyyy" gives keys
                // [DAY_OF_MONTH, MONTH, YEAR] and delimiters ["/", "/"].
                keyList.add(lastKey); // final guardian element
            }
            size = keyList.size();
            keys = new Integer[size];
            keyList.toArray(keys);
        }
    }

    /**
     * The DateField's increment action for UP arrow.
     */
    public static class IncrementAction extends TextAction {

        public IncrementAction() {
            super("Increment");
        }

        public void actionPerformed(ActionEvent evt) {
            JTextComponent comp = getTextComponent(evt);
            // Events from components other than a DateField are ignored.
            if (comp instanceof DateField) {
                ((DateField) comp).modifySelectedField(true);
            }
        }

    }

    /**
     * The DateField's decrement action for DOWN arrow.
     */
    public static class DecrementAction extends TextAction {

        public DecrementAction() {
            super("Decrement");
        }

        public void actionPerformed(ActionEvent evt) {
            JTextComponent comp = getTextComponent(evt);
            if (comp instanceof DateField) {
                ((DateField) comp).modifySelectedField(false);
            }
        }

    }
}
