package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.OptionPaneUI;

/** DialogPane extends JOptionPane and provides a number of additional
  * features.
  *
  * The main features are:
  *
  * - Additional 'No' and 'Cancel' style options.
  * - Easy implementation of 'Remain Displayed' style dialogs.
  * - Non-OK/Cancel style button combinations.
  * - Custom components for user input.
  * - Additional customization of buttons.
  */

public class DialogPane extends JOptionPane {
    /** Option constant used to provide two buttons 'Agree' and 'Disagree'
      * for use in OptionDialog. You can use the constants AGREE_OPTION and
      * DISAGREE_OPTION as responses from the dialog.
      */
    public static final int AGREE_DISAGREE_OPTION = 64;

    /** Option constant used to provide three buttons 'Retry', 'Ignore'
      * and 'Cancel' for use in OptionDialog. You can use the constants
      * RETRY_OPTION, IGNORE_OPTION and CANCEL_OPTION as responses
      * from the dialog.
      */
    public static final int RETRY_IGNORE_CANCEL_OPTION = 65;

    /** Returned when the user chooses the 'Agree' button provided with the
      * DialogPane.AGREE_DISAGREE_OPTION option.
      */
    public static final int AGREE_OPTION = 0;

    /** Returned when the user chooses the 'Disagree' button provided with the
      * DialogPane.AGREE_DISAGREE_OPTION option.
      */
    public static final int DISAGREE_OPTION = 1;

    /** Returned when the user chooses the 'Retry' button provided with the
      * DialogPane.RETRY_IGNORE_CANCEL_OPTION option.
      */
    public static final int RETRY_OPTION = 0;

    /** Returned when the user chooses the 'Ignore' button provided with the
      * DialogPane.RETRY_IGNORE_CANCEL_OPTION option.
      */
    public static final int IGNORE_OPTION = 1;

    /** Constant passed to setMouseLocation().  The cursor will move to
      * the centre of the area covered by the dialog's buttons.
      */
    public static final Object CENTER_MOUSE = new Object();

    /**
     * Static fields initialize top to bottom, so the bundle and the three icons must stay above
     * the button constants. getMnemonicKey reads resourceBundle while those constants are built,
     * and it would still be null if declared lower.
     */
    private static final ResourceBundle resourceBundle = GuiUtils.getResourceBundle();

    /**
     * The button constants below take these icons when they are constructed, so the icons must be
     * assigned first.
     */
    private static final Icon defaultOKIcon = ImageManager.getLocalizedOKIcon();
    private static final Icon defaultCancelIcon = ImageManager.getLocalizedCancelIcon();
    private static final Icon defaultApplyIcon = ImageManager.getLocalizedApplyIcon();

    /** Standard OK button */
    public static final StandardButton OK_BUTTON = new StandardButton(resourceBundle.getString("OK"), defaultOKIcon, getMnemonicKey("OKMnemonicKey"));

    /** Standard No button */
    public static final StandardButton NO_BUTTON = new StandardButton(resourceBundle.getString("No"), defaultCancelIcon, getMnemonicKey("NoMnemonicKey"), 0);

    /** Standard Cancel button */
    public static final StandardButton CANCEL_BUTTON = new StandardButton(resourceBundle.getString("Cancel"), defaultCancelIcon, getMnemonicKey("CancelMnemonicKey"));

    /** Standard Yes button */
    public static final StandardButton YES_BUTTON = new StandardButton(resourceBundle.getString("Yes"), defaultOKIcon, getMnemonicKey("YesMnemonicKey"), 0);

    /** Standard Agree button */
    public static final StandardButton AGREE_BUTTON = new StandardButton(resourceBundle.getString("Agree"), defaultOKIcon, getMnemonicKey("AgreeMnemonicKey"));

    /** Standard Disagree button */
    public static final StandardButton DISAGREE_BUTTON = new StandardButton(resourceBundle.getString("Disagree"), defaultCancelIcon, getMnemonicKey("DisagreeMnemonicKey"));

    /** Standard Retry button */
    public static final StandardButton RETRY_BUTTON = new StandardButton(resourceBundle.getString("Retry"), defaultApplyIcon, getMnemonicKey("RetryMnemonicKey"));

    /** Standard Ignore button */
    public static final StandardButton IGNORE_BUTTON = new StandardButton(resourceBundle.getString("Ignore"), null, getMnemonicKey("IgnoreMnemonicKey"));

    /** Constant returned from the actionApproved() method indicating that
      * the action is approved and the dialog should return the value of
      * the button.
      */
    public static final int RETURN_OK = 0;

    /** Constant returned from the actionApproved() method indicating that
      * the action is aborted and the dialog should be cancelled.
     */
    public static final int RETURN_CANCEL = 1;

    /** Constant returned from the actionApproved() method indicating that
      * the action is complete, i.e. something was done but the dialog
      * should remain displayed.
      */
    public static final int REMAIN_DISPLAYED = 2;

    /**
     * Static and shared by every DialogPane. DialogPaneUI reads them only when it builds buttons,
     * so a change affects only buttons created afterwards.
     */
    protected static boolean buttonIconsEnabled = true;
    protected static boolean rolloverButtonIconsEnabled = true;

    /**
     * 0 means no explicit placement; any other value is passed to GuiUtils.placeWindow.
     */
    protected int displayLocation = 0;
    /**
     * Compared by identity with CENTER_MOUSE; any other non-null value is looked up among the
     * buttons like the argument of setButtonEnabled.
     */
    protected Object mouseLocation;

    // The following two fields are used temporarily when mouseLocation
    // is not null
    protected ComponentListener componentListener;
    protected WindowListener windowListener;

    /** Displays an input dialog box with the specified message.
      *
      * @param message the message to display
      */
    public static String showInputDialog(Object message) {
        return showInputDialog(null, message);
    }

    /** Displays an input dialog box with the specified message in the
      * specified parent.
      *
      * @param parentComponent the parent component
      * @param message the message to display
      */
    public static String showInputDialog(Component parentComponent, Object message) {
        return showInputDialog(parentComponent, message, resourceBundle.getString("Input"), QUESTION_MESSAGE);
    }

    /** Displays an input dialog box with the specified message in the
      * specified parent, title and message type.
      *
      * @param parentComponent the parent component
      * @param message the message to display
      * @param title the title of the input dialog
      * @param messageType the message type: ERROR_MESSAGE, INFORMATION_MESSAGE
      *                    WARNING_MESSAGE or QUESTION_MESSAGE.
      */
    public static String showInputDialog(Component parentComponent, Object message, String title, int messageType) {
        return (String)showInputDialog(parentComponent, message, title, messageType, null, null, null);
    }

    /** Displays an input dialog box with the specified message in the
      * specified parent, title, message type, icon, possible values and
      * initial input value.
      *
      * @param parentComponent the parent component
      * @param message the message to display
      * @param title the title of the input dialog
      * @param messageType the message type: ERROR_MESSAGE, INFORMATION_MESSAGE
      *                    WARNING_MESSAGE or QUESTION_MESSAGE.
      * @param icon the Icon to display
      * @param selectionValues an array of values to choose from to select an
      *                         input value
      * @param initialSelectionValue the initially selected value, which has to be
      *                              a member of selectionValues
      */
    public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
        // Input dialogs always use OK/Cancel without custom options, so pressing OK goes through
        // setValue and actionApproved.
        DialogPane pane = new DialogPane(message, messageType, OK_CANCEL_OPTION, icon, null, null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);

        JDialog dialog = pane.createDialog(parentComponent, title);
        pane.selectInitialValue();

        dialog.setVisible(true);
        // createDialog(parent, title) makes the dialog modal, so setVisible blocks until the
        // dialog closes and it can be disposed straight away.
        dialog.dispose();

        Object value = pane.getInputValue();
        // UNINITIALIZED_VALUE means no input was committed, for example after Cancel or closing
        // the window; it is reported as null.
        if (value == UNINITIALIZED_VALUE)
            return null;

        return value;
    }

    /** Displays an information-message dialog with the specified message.
      *
      * @param message the message to display
      */
    public static void showMessageDialog(Component parentComponent, Object message) {
        showMessageDialog(parentComponent, message, resourceBundle.getString("Message"), INFORMATION_MESSAGE);
    }

    /** Displays a dialog with the specified message with a title and a
      * message type.
      *
      * @param message the message to display
      * @param title the title of the message dialog
      * @param messageType the message type: ERROR_MESSAGE, INFORMATION_MESSAGE
      *                    WARNING_MESSAGE, QUESTION_MESSAGE or PLAIN_MESSAGE.
      */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    /** Displays a dialog with the specified message with a title, a
      * message type and a user-defined icon.
      *
      * @param message the message to display
      * @param title the title of the message dialog
      * @param messageType the message type: ERROR_MESSAGE, INFORMATION_MESSAGE
      *                    WARNING_MESSAGE, QUESTION_MESSAGE or PLAIN_MESSAGE.
      * @param icon the icon to display
      */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {
        showOptionDialog(parentComponent, message, title, DEFAULT_OPTION, messageType, icon, null, null);
    }

    /** Displays a dialog with the specified message and possible yes/no/cancel
      * values.
      *
      * @param message the message to display
      */
    public static int showConfirmDialog(Component parentComponent, Object message) {
        return showConfirmDialog(parentComponent, message, resourceBundle.getString("SelectAnOption"), YES_NO_CANCEL_OPTION);
    }

    /** Displays a dialog with the specified message and yes/no/cancel like
      * values, which is determined by the given option type.
      *
      * @param message the message to display
      * @param title the title of the dialog
      * @param optionType the type of the option: either YES_NO_OPTION or
      *                   YES_NO_CANCEL_OPTION
      */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
    }

    /** Displays a dialog with the specified message and yes/no/cancel like
      * values, which is determined by the given option type and message type.
      *
      * @param message the message to display
      * @param title the title of the dialog
      * @param optionType the type of the option: either YES_NO_OPTION or
      *                   YES_NO_CANCEL_OPTION
      * @param messageType the type of the message to display: ERROR_MESSAGE,
      *                    INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE
      *                    or PLAIN_MESSAGE
      */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
    }

    /** Displays a dialog with the specified message and yes/no/cancel like
      * values, which is determined by the given option type, message type and
      * user-defined icon.
      *
      * @param message the message to display
      * @param title the title of the dialog
      * @param optionType the type of the option: either YES_NO_OPTION or
      *                   YES_NO_CANCEL_OPTION
      * @param messageType the type of the message to display: ERROR_MESSAGE,
      *                    INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE
      *                    or PLAIN_MESSAGE
      * @param icon the icon to display
      */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon) {
        return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
    }

    /** Asks the user to choose one out of a number of options, which text is
      * determined by the array options and the selection is preselected by
      * the given initial value.
      *
      * @param message the message to display
      * @param title the title of the dialog
      * @param optionType the type of the option
      * @param messageType the type of the message to display: ERROR_MESSAGE,
      *                    INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE
      *                    or PLAIN_MESSAGE
      * @param icon the icon to display
      * @param options the text to display on the individual buttons, the
      *                order of the buttons is from left to right
      * @param initialValue one element out of options which will be selected
      *                     by default
      */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        DialogPane pane = new DialogPane(message, messageType, optionType, icon, options, initialValue);

        pane.setInitialValue(initialValue);

        JDialog dialog = pane.createDialog(parentComponent, title);
        pane.selectInitialValue();

        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = pane.getValue();

        // Null means the window was closed or actionApproved returned RETURN_CANCEL.
        if (selectedValue == null)
            return CLOSED_OPTION;

        // Without custom options the value is expected to be an Integer; anything else counts as
        // closed.
        if (options == null) {
            if (selectedValue instanceof Integer)
                return ((Integer)selectedValue).intValue();
            return CLOSED_OPTION;
        }

        int maxCounter = options.length;

        // With custom options the result is the position of the first equal option, so duplicates
        // report the lower index. A value matching no option gives CLOSED_OPTION.
        for (int counter = 0; counter < maxCounter; counter++)
            if (options[counter].equals(selectedValue))
                return counter;

        return CLOSED_OPTION;
    }

    /** Enables or disables icons displayed on buttons.
      *
      * @param cond if true, icons will be enabled, otherwise disabled
      */
    public static void setButtonIconsEnabled(boolean cond) {
        buttonIconsEnabled = cond;
    }

    /** Whether or not icons will be displayed on buttons.
      */
    public static boolean isButtonIconsEnabled() {
        return buttonIconsEnabled;
    }

    /** Enables or disables rollover of icons displayed on buttons.
      *
      * Note that rollover has no effect unless button icons have been
      * enabled by setButtonIconsEnabled().
      *
      * @param cond if true, buttons show a greyed icon which changes to the
      *             normal icon when the mouse rolls over them, otherwise no
      *             rollover will occur.
      */
    public static void setRolloverButtonIconsEnabled(boolean cond) {
        rolloverButtonIconsEnabled = cond;
    }

    /** Whether or not button images will change when the mouse rolls
      * over them.
      */
    public static boolean isRolloverButtonIconsEnabled() {
        return rolloverButtonIconsEnabled;
    }

    /**
     * The resource holds the key code as decimal text, and text that is not a number yields -1. A
     * missing key makes getString throw MissingResourceException while the class is being
     * initialized.
     */
    private static int getMnemonicKey(String resourceKey) {
        String value = resourceBundle.getString(resourceKey);
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    /** Creates a DialogPane instance, the option type is
      * JOptionPane.DEFAULT_OPTION
      */
    public DialogPane() {
        super();
    }

    public DialogPane(Object message) {
        super(message);
    }

    public DialogPane(Object message, int messageType) {
        super(message, messageType);
    }

    public DialogPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon) {
        super(message, messageType, optionType, icon);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
        super(message, messageType, optionType, icon, options);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /**
      * Allows additional values in addition to OK_CANCEL_OPTION etc.
      *
      */
    public void setOptionType(int newType) {
        // JOptionPane's constructors call setOptionType, so this check also decides which types a
        // constructor accepts. The two extra types are understood only by DialogPaneUI.getButtons.
        if (newType != JOptionPane.DEFAULT_OPTION &&
            newType != JOptionPane.YES_NO_OPTION &&
            newType != JOptionPane.YES_NO_CANCEL_OPTION &&
            newType != JOptionPane.OK_CANCEL_OPTION &&
            newType != AGREE_DISAGREE_OPTION &&
            newType != RETRY_IGNORE_CANCEL_OPTION)
            throw new RuntimeException("DialogPane: option type is invalid");

        int oldType = optionType;
        optionType = newType;
        // The property change lets the installed UI rebuild its buttons for the new type.
        firePropertyChange(OPTION_TYPE_PROPERTY, oldType, optionType);
    }

    /**
     * The button, font and mouse methods cast ui to DialogPaneUI, so any other UI is rejected here
     * rather than failing later. The same UI is not reinstalled.
     */
    public void setUI(OptionPaneUI ui) {
        if (this.ui != ui) {
            if (!(ui instanceof DialogPaneUI)) {
                throw new IllegalArgumentException("DialogPane requires a DialogPaneUI");
            }
            super.setUI(ui);
            invalidate();
        }
    }

    public OptionPaneUI getUI() {
        return (OptionPaneUI)ui;
    }

    public void updateUI() {
        // Always installs DialogPaneUI whatever the look and feel, so a look-and-feel change keeps
        // the extended buttons.
        setUI((OptionPaneUI)DialogPaneUI.createUI(this));
    }

    /** Sets the font on buttons displayed by this dialog.
      */
    public void setButtonFont(Font font) {
        ((DialogPaneUI)ui).setButtonFont(font);
    }

    /** Enables or disables the button indicated by the index.  Indices are
      * numbered from left to right.
      */
    public void setButtonEnabled(int buttonIndex, boolean enabled) {
        ((DialogPaneUI)ui).setButtonEnabled(buttonIndex, enabled);
    }

    /** Enables or disables the button indicated by the value, obj.
      * This value is usually one of the DialogPane.StandardButton
      * constants or an action, but may be any of the values supplied
      * as options.  If obj is an action, the action itself is enabled
      * or disabled.  Otherwise the value of obj will be used to search the
      * list of buttons currently on this dialog; if the
      * value is not found on any of them, an exception is thrown.
      *
      * The searching operation looks for the specified value either
      * by testing against the object stored in the user property of
      * the button, or against the button itself.
      *
      */
    public void setButtonEnabled(Object obj, boolean enabled) {
        ((DialogPaneUI)ui).setButtonEnabled(obj, enabled);
    }

    /** Gets the current enabled property for the button indicated by
      * the index.
      */
    public boolean isButtonEnabled(int buttonIndex) {
        // Indices follow the buttons left to right, and the UI must already have built its
        // buttons.
        return ((DialogPaneUI)ui).isButtonEnabled(buttonIndex);
    }

    /** Gets the current enabled property for the button indicated by the value,
      * obj.
      *
      * This value is usually one of the DialogPane.StandardButton
      * constants or an action, but may be any of the values supplied
      * as options.  The value of obj will be used to search the
      * list of buttons currently on this dialog, and, if found, the
      * enabled value on the appropriate button will be returned.
      * If the value cannot be found, an exception is thrown.
      *
      * The searching operation looks for the specified value either
      * by testing against the object stored in the user property of
      * the button, or against the button itself.
      *
      */
    public boolean isButtonEnabled(Object obj) {
        // Matches the button itself, or the option it was built from, by identity or equals.
        return ((DialogPaneUI)ui).isButtonEnabled(obj);
    }

    /** Sets where the dialog should be placed, use the constants defined
      * for GuiUtils.placeWindow().  The value defaults to 0, which leaves
      * the dialog where JOptionPane places it, unless you want to explicitly
      * position where the dialog will appear.
      * The point used as a reference for the location will be the parent
      * of the dialog if the parent is a Component - if the parent is a
      * dialog this is better than using the current mouse position, if
      * you are trying to place the dialog relative to a textfield or button,
      * the mouse position can still be used by moving the mouse to the
      * appropriate location, see also setMouseLocation()
      */
    public void setDisplayLocation(int constraint) {
        // Read only in createDialog, so it must be set before the dialog is created.
        displayLocation = constraint;
    }

    /** Sets the position the mouse should be moved to whilst the dialog
      * appears on the screen, valid values are CENTER_MOUSE, or any of
      * the values used in the obj parameter for setButtonEnabled().
      * The mouse is moved to this location after any attempts have been
      * made to place the dialog; the location will be within this dialog,
      * so if a remain-displayed dialog is cancelled, the last position
      * will be within this dialog, and if the mouse pointer is then moved
      * onto the parent a mouse enter event will be generated even though
      * it was never seen starting outside of the dialog.
      */
    public void setMouseLocation(Object position) {
        // Must be non-null when createDialog runs, because the listeners that move the pointer are
        // installed only then.
        mouseLocation = position;
    }

    /** Creates and returns a new JDialog wrapping this centered on the
      * parentComponent in the parentComponent's frame.  This method
      * is overridden to allow locating the dialog at some other place.
      */
    public JDialog createDialog(Component parentComponent, String title) {
        // Defaults to a modal dialog that stays on top.
        return createDialog(parentComponent, title, true, true);
    }

    /** Creates and returns a new JDialog wrapping this without a parent
      * component, with the given modality and always-on-top setting.
      */
    public JDialog createDialog(String title, boolean modal, boolean alwaysOnTop) {
        // No parent is given, so displayLocation is never applied to this dialog.
        JDialog dlg = super.createDialog(title);

        addDialogProperties(null, modal, alwaysOnTop, dlg);

        return dlg;
    }

    /** Creates and returns a new JDialog wrapping this centered on the
      * parentComponent in the parentComponent's frame.  This method
      * is overridden to allow locating the dialog at some other place.
      */
    public JDialog createDialog(Component parentComponent, String title, boolean modal, boolean alwaysOnTop) {
        JDialog dlg = super.createDialog(parentComponent, title);

        addDialogProperties(parentComponent, modal, alwaysOnTop, dlg);

        return dlg;
    }

    protected void addDialogProperties(Component parentComponent, boolean modal, boolean alwaysOnTop, JDialog dlg) {
        // super.createDialog has already chosen a modality; this overrides it with the caller's
        // choice.
        dlg.setModal(modal);
        dlg.setAlwaysOnTop(alwaysOnTop);
        dlg.setResizable(false);

        GuiUtils.configureJDialogWorkarounds(dlg);

        // Placement needs a parent as reference. With no parent, or a location of 0, the position
        // JOptionPane chose is kept.
        if (parentComponent != null && displayLocation != 0)
            GuiUtils.placeWindow(dlg, parentComponent, displayLocation);

        // Listeners are installed only if a mouse location was set before this call.
        if (mouseLocation != null) {
            // Either listener may fire first when the dialog goes away. Each removes both
            // listeners and clears both fields, so restoreMouseLocation is reached once per
            // dialog. The fields hold only the latest dialog's listeners, so one pane should drive
            // one dialog at a time.
            windowListener = new WindowAdapter() {
                public void windowClosed(WindowEvent evt) {
                    dlg.removeWindowListener(this);
                    dlg.removeComponentListener(componentListener);
                    componentListener = null;
                    windowListener = null;
                    ((DialogPaneUI)ui).restoreMouseLocation();
                }
            };

            componentListener = new ComponentAdapter() {
                public void componentShown(ComponentEvent evt) {
                    // mouseLocation is read again here rather than captured, so
                    // setMouseLocation(null) after createDialog still stops the move. The pointer
                    // moves only once the dialog is shown, after any placement, so the buttons
                    // have screen positions.
                    if (mouseLocation != null)
                        ((DialogPaneUI)ui).setMouseLocation(mouseLocation, false);
                }

                public void componentHidden(ComponentEvent evt) {
                    dlg.removeComponentListener(this);
                    dlg.removeWindowListener(windowListener);
                    componentListener = null;
                    windowListener = null;
                    ((DialogPaneUI)ui).restoreMouseLocation();
                }
            };

            dlg.addWindowListener(windowListener);
            dlg.addComponentListener(componentListener);
        }

        // Setting the value to null ensures that a previously set value
        // does not confuse any subsequent use of the same dialog instance

        value = null;
    }

    /** Sets the value with which the dialog is closed.
      * This function will be called if the button is pressed; this implementation
      * tests the value against the ok and yes buttons and calls a method
      * actionApproved() to determine if the dialog should be closed.
      */
    public void setValue(Object value)
    {
        // The parameter shadows the inherited value field, so setting it to null below changes
        // only what is passed on. OK_OPTION is the Integer 0, the same number as AGREE_OPTION and
        // RETRY_OPTION, so an Integer 0 from those dialogs is approved the same way.
        if (
                ((value instanceof Integer) && (((Integer)value).intValue() == JOptionPane.OK_OPTION))
                ||
                value == OK_BUTTON
                ||
                value == YES_BUTTON

            )
        {
            // Only OK, Yes and an Integer 0 reach actionApproved; any other value is passed on
            // unchecked.
            switch (actionApproved())
            {
                case RETURN_CANCEL :
                    // A null value fires no change to close the dialog, so the window is hidden
                    // here as if it were dismissed; showOptionDialog maps a null value to
                    // CLOSED_OPTION.
                    value = null;
                    super.setValue(value);
                    Window window = SwingUtilities.getWindowAncestor(this);
                    if (window != null)
                        window.setVisible(false);
                    return;
                case REMAIN_DISPLAYED :
                    // Returning before super.setValue fires no value property change, so the
                    // dialog from createDialog stays open and the caller is not told.
                    return;
            }
        }
        super.setValue(value);
    }

    /** The extending class will be called with this method whenever the user
      * presses an OK or Yes button, this allows, for example, the dialog to
      * repeatedly be redisplayed if validation fails or if additional boxes
      * are ticked.  They also have the opportunity to flush the values of any
      * of the shown fields to wherever they want.  This function should return
      * one of constants RETURN_OK, RETURN_CANCEL or REMAIN_DISPLAYED:
      *
      * RETURN_OK - the dialog should be closed and showOptionDialog() will
      *             return the value of the key that was pressed.
      * RETURN_CANCEL - the dialog should be closed and showOptionDialog() will
      *                 return CLOSED_OPTION.
      * REMAIN_DISPLAYED - the dialog should remain displayed without informing
      *                    the caller.
      *
      * The default implementation does nothing and always returns RETURN_OK.
      */
    public int actionApproved()
    {
        // Subclasses override this to validate input or keep the dialog open; this default
        // approves every press.
        return RETURN_OK;
    }

    /**
     * Holds the text, icon, mnemonic and modifiers for a default button. Modifiers of -1 add no
     * extra key binding. A value of 0 or more makes DialogPaneUI bind the mnemonic key with those
     * modifiers across the window, so YES_BUTTON and NO_BUTTON, built with 0, respond to their
     * bare mnemonic key.
     */
    public static class StandardButton {
        private String text;
        private Icon icon;
        private int mnemonic;
        private int modifiers = -1;

        public StandardButton(String text, Icon icon, int mnemonic) {
            this(text, icon, mnemonic, -1);
        }

        public StandardButton(String text, Icon icon, int mnemonic, int modifiers) {
            this.text = text;
            this.icon = icon;
            this.mnemonic = mnemonic;
            this.modifiers = modifiers;
        }

        public String getText() {
            return text;
        }

        public Icon getIcon() {
            return icon;
        }

        public int getMnemonic() {
            return mnemonic;
        }

        public int getModifiers() {
            return modifiers;
        }
    }
}
