/*
 * Drives the form text fields without a real keyboard or focus: focus and key events are fed
 * straight into the fields, and key bindings are run from the action map. Change events are
 * gathered into lists and compared in order, so each test checks how many notifications there were
 * as well as their values. The password test is the exception: it needs a showing, focused frame
 * and does its work on the event thread. Dates and numbers are checked against US formatting.
 */
package com.peltalor.swingext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormFieldsTest {

    @BeforeClass
    public static void usLocale() {
        // The expected texts below rely on US conventions, such as "1,234.5" with a comma for
        // grouping and month-first dates like "01/31/2023".
        Locale.setDefault(Locale.US);
    }

    /**
     * The listener records the value of each field change event in the order it fires, so the list
     * holds only changes made after this call.
     */
    private static List<Object> changes(ExtendedTextComponent field) {
        List<Object> changes = new ArrayList<>();
        field.addFieldChangeListener(e -> changes.add(e.getValue()));
        return changes;
    }

    /** Runs the action the field binds to the key, as a key press does. */
    private static void press(JTextComponent field, String key) {
        field.getActionMap().get(field.getInputMap().get(KeyStroke.getKeyStroke(key)))
                .actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
    }

    /**
     * Selecting everything before replacing means the new text replaces the whole content in one
     * edit, instead of being inserted at the caret.
     */
    private static void type(JTextComponent field, String text) {
        field.selectAll();
        field.replaceSelection(text);
    }

    @Test
    public void textFieldValidatesRevertsAndReportsChanges() throws Exception {
        FormTextField field = new FormTextField();
        List<Object> changes = changes(field);
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        type(field, "abc");
        assertEquals("abc", field.getValue());
        // Both the focus loss and the action event come after "abc" was typed, yet only one change
        // is expected, so an unchanged value must not be reported a second time.
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        field.postActionEvent();
        assertEquals(List.of("abc"), changes);

        // This validator rejects any text starting with "bad" and passes everything else through
        // unchanged.
        field.setValidator(new InputFieldValidator() {
            public Object validate(String s) throws ParseException {
                if (s.startsWith("bad"))
                    throw new ParseException(s, 0);
                return s;
            }
            public Object getDefaultValue() { return ""; }
        });
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        type(field, "bad");
        // Failed validation puts the last good text, "abc", back in the field and reports no
        // change. The error dialog shows up separately, so awaitDialog polls for it.
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals("abc", field.getText());
        assertEquals(List.of("abc"), changes);
        JDialog dialog = awaitDialog();
        assertEquals("Invalid Entry", dialog.getTitle());
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertTrue(pane.getMessage().toString().contains("bad"));
        // The dialog is disposed on the event thread and waited for, so that later tests do not
        // find it still showing.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), for any showing JDialog, whoever
     * owns it. If none appears it fails with an AssertionError.
     */
    private static JDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no error dialog");
    }

    @Test
    public void setValueReplacesTextTypedSinceTheLastSet() {
        FormTextField field = new FormTextField();
        // setValue("") must clear the typed "abc", even though the text was never set through
        // setValue. The same holds for the number field, where "7" goes back to "5".
        field.setText("abc");
        field.setValue("");
        assertEquals("", field.getText());

        IntegerField number = new IntegerField(5, 5);
        number.setText("7");
        number.setValue(5);
        assertEquals("5", number.getText());
        assertEquals(5L, number.getLongValue());
    }

    @Test
    public void textFieldCompletesFromItsModel() {
        FormTextField field = new FormTextField();
        // After "L" and then "O" the text is completed to LONDON. The completed part is selected,
        // from 2 (after the two typed letters) to 6, so the next keystroke replaces it.
        field.setCompletionModel(new ListCompletionModel(new Object[] { "LONDON", "PARIS" }));
        field.replaceSelection("L");
        field.replaceSelection("O");
        assertEquals("LONDON", field.getText());
        assertEquals(2, field.getSelectionStart());
        assertEquals(6, field.getSelectionEnd());

        // UP moves from LONDON to PARIS, and DOWN returns to LONDON.
        press(field, "UP");
        assertEquals("PARIS", field.getText());
        press(field, "DOWN");
        assertEquals("LONDON", field.getText());

        // With strict completion on, "X" matches no entry and is refused, so the text stays
        // LONDON.
        field.setStrictCompletionEnabled(true);
        type(field, "X");
        assertEquals("LONDON", field.getText());
    }

    @Test
    public void integerFieldParsesDigitsAndRevertsBadText() {
        IntegerField field = new IntegerField(5, 5);
        // "042" is read as 42 and shown without the leading zero. "4x" is refused, and both the
        // value and the text stay at 42.
        field.setText("042");
        assertEquals(42L, field.getLongValue());
        assertEquals("42", field.getText());
        field.setText("4x");
        assertEquals(42L, field.getLongValue());
        assertEquals("42", field.getText());
    }

    @Test
    public void decimalFieldParsesFiltersAndSteps() throws Exception {
        DecimalField field = new DecimalField();
        // Under the US locale 1234.5 is shown with grouping as "1,234.5". Exponent text such as
        // "12e3" is accepted as 12000.0, and empty text gives a null value.
        field.setText("1234.5");
        assertEquals(1234.5, field.getDoubleValue(), 0);
        assertEquals("1,234.5", field.getText());
        field.setText("12e3");
        assertEquals(12000.0, field.getValue());
        field.setText("");
        assertNull(field.getValue());

        // With '+' allowed as a step key and a step of 0.5, a letter is consumed and so refused.
        // One '+' turns the null value from the empty text into 0.5, so stepping starts from zero.
        field.setValidCharacters(new char[] { '+' });
        field.setAutoIncrementEnabled(true);
        field.setAutoIncrementValue(0.5);
        KeyEvent letter = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x');
        field.processKeyEvent(letter);
        assertTrue(letter.isConsumed());
        field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '+'));
        assertEquals(0.5, field.getDoubleValue(), 0);
    }

    @Test
    public void dateFieldStepsThePartUnderTheCaret() throws Exception {
        // The month part (0..2) of 31 January steps up to 02/28/2023, so the day is held to the
        // length of the new month. Then the day part (3..5) steps down from 28 to 27.
        DateField field = new DateField(new GregorianCalendar(2023, 0, 31).getTime());
        assertEquals("01/31/2023", field.getText());
        assertNotNull(field.getActionMap().get(DateField.INCREMENT_ACTION_NAME));
        field.select(0, 2);
        press(field, "UP");
        assertEquals("02/28/2023", field.getText());
        field.select(3, 5);
        press(field, "DOWN");
        assertEquals("02/27/2023", field.getText());
        // "25/12/2023" cannot be month-first, since 25 is no month, so it is read as 25 December.
        // The tooltip shows that date spelled out.
        field.setText("25/12/2023");
        assertEquals(new GregorianCalendar(2023, 11, 25).getTime(), field.getDate());
        assertEquals("25 Dec 2023", field.getToolTipText());
    }

    /** With a format that is not a SimpleDateFormat, the arrow keys step the default field. */
    @Test
    public void dateFieldStepsWithAPlainDateFormat() throws Exception {
        // This format hands everything to a SimpleDateFormat but is not one itself. As the
        // assertion shows, UP with the day part selected then moves 31 January to 1 February.
        DateFormat plain = new DateFormat() {
            private final DateFormat shown = new SimpleDateFormat("MM/dd/yyyy");

            public StringBuffer format(Date date, StringBuffer to, FieldPosition pos) {
                return shown.format(date, to, pos);
            }

            public Date parse(String text, ParsePosition pos) {
                return shown.parse(text, pos);
            }
        };
        DateField field = new DateField(new GregorianCalendar(2023, 0, 31).getTime(), plain);
        field.select(3, 5);
        press(field, "UP");
        assertEquals(new GregorianCalendar(2023, 1, 1).getTime(), field.getDate());
    }

    @Test
    public void dateFieldReadsItsOwnMonthFirstText() throws Exception {
        // The ambiguous "01/05/2023" is read month-first as 5 January, matching the field's own
        // format, and the text is kept as typed.
        DateField field = new DateField();
        field.setText("12/25/2023");
        assertEquals(new GregorianCalendar(2023, 11, 25).getTime(), field.getDate());
        field.setText("01/05/2023");
        assertEquals(new GregorianCalendar(2023, 0, 5).getTime(), field.getDate());
        assertEquals("01/05/2023", field.getText());
    }

    @Test
    public void dateFieldReadsATwoDigitYearInItsCentury() throws Exception {
        DateField field = new DateField();
        // A two-digit year "23" is taken as 2023, not as year 23.
        field.setText("1/5/23");
        assertEquals(new GregorianCalendar(2023, 0, 5).getTime(), field.getDate());
    }

    @Test
    public void passwordFieldFiresOnceOnEnterAndOnFocusLoss() throws Exception {
        FormPasswordField field = new FormPasswordField(8);
        List<Object> actions = new ArrayList<>();
        field.addActionListener(actions::add);
        List<Object> changes = changes(field);
        JFrame frame = new JFrame();
        frame.add(field);
        frame.pack();
        SwingUtilities.invokeAndWait(() -> {
            frame.setVisible(true);
            field.requestFocusInWindow();
        });
        try {
            // Waits up to 100 × 20 ms for the field to take focus in the new frame.
            for (int i = 0; i < 100 && !field.isFocusOwner(); i++)
                Thread.sleep(20);
            Runnable enter = () -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            // Enter is pressed three times: before setEndEditOnReturn, after it, and after typing
            // "a". Each press gives an action event, three in all, but only the one after new text
            // gives a change.
            SwingUtilities.invokeAndWait(() -> {
                enter.run();
                field.setEndEditOnReturn(true);
                enter.run();
                type(field, "a");
                enter.run();
            });
            assertEquals(3, actions.size());
            assertEquals(List.of("a"), changes);
            // The password value comes back as a char array, so it is turned into a String to
            // compare.
            assertEquals("a", new String((char[]) field.getValue()));

            SwingUtilities.invokeAndWait(() -> {
                // Typing "ab" and then losing focus gives both a fourth action event and a change
                // to "ab".
                type(field, "ab");
                field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            });
            assertEquals(4, actions.size());
            assertEquals(List.of("a", "ab"), changes);
        } finally {
            // Disposed in finally, on the event thread, so the frame closes even when an assertion
            // fails.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void passwordSetValueWithEventNotifies() {
        FormPasswordField field = new FormPasswordField(8);
        List<Object> changes = changes(field);
        // With the event flag set, each setValue notifies listeners. After setUpperCaseOnly(true),
        // "abc" is reported as "ABC".
        field.setValue("secret", true);
        field.setUpperCaseOnly(true);
        field.setValue("abc", true);
        assertEquals(List.of("secret", "ABC"), changes);
    }

    /**
     * Records the value handed to showHelper instead of showing any window, so the test can read
     * it.
     */
    static class Helper extends EditorHelper {
        Object shown;
        Helper(ExtendedTextComponent field) { super(field); }
        protected void showHelper(Object value) { shown = value; }
    }

    @Test
    public void editorHelperHandsTheValueOverAndBack() {
        FormTextField field = new FormTextField();
        Helper helper = new Helper(field);
        List<Object> values = new ArrayList<>();
        helper.addPropertyChangeListener(EditorHelper.VALUE_PROPERTY, e -> values.add(e.getNewValue()));
        type(field, "abc");

        // Clicking the button hands the typed "abc" to showHelper and disables both the field and
        // the button while the helper is in use.
        helper.button.doClick();
        assertEquals("abc", helper.shown);
        assertFalse(field.isEnabled());
        assertFalse(helper.button.isEnabled());

        // Completing the helper writes "xyz" back into the field, enables both again and fires
        // exactly one VALUE_PROPERTY change carrying "xyz".
        helper.helperComplete("xyz");
        assertEquals("xyz", field.getText());
        assertTrue(field.isEnabled());
        assertTrue(helper.button.isEnabled());
        assertEquals(List.of("xyz"), values);
    }
}
