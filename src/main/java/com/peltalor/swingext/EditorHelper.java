package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * This class is the base class for any editor that wants to present a
 * helper dialog to help the user.  A button next to the text field
 * opens the helper.
 */
public abstract class EditorHelper extends JPanel implements ActionListener, FieldChangeListener, PropertyChangeListener {
    // event name
    public static final String VALUE_PROPERTY = "value";

    // GUI fields
    protected ExtendedTextComponent textField;
    /**
     * Set by createGUI() through createButton() while the constructor runs.
     */
    protected AbstractButton button;

    // instance fields
    private boolean wasEnabled;
    /**
     * True while the helper dialog is open. It blocks a second open and keeps the button disabled.
     */
    private boolean helperActive;
    /**
     * Lets callers veto the button independently of the panel's enabled and editable state.
     */
    private boolean helperEnabled = true;


    /**
     * Construct a EditorHelper with the given field.
     *
     * @param textField   The text component being edited
     */
    public EditorHelper(ExtendedTextComponent textField) {
        // Must be assigned before createGUI(), which reads it. The field is cast to JTextComponent
        // throughout, so it must be one.
        this.textField = textField;

        // create our fields
        createGUI();

        // listen to field change events
        textField.addFieldChangeListener(this);

        // listen to property changes on the button
        button.addPropertyChangeListener(this);

        // listen to button events
        button.addActionListener(this);
        // Clicking the button does not take focus away from the text field.
        button.setRequestFocusEnabled(false);
    }


    /**
     * Set the EditorHelper to be enabled or disabled.
     *
     * @param state   If true, the panel and the text field are enabled.
     *                If false, they are disabled.
     */
    public void setEnabled(boolean state) {
        // cast textField to JComponent
        JTextComponent component = (JTextComponent)textField;
        // The panel state must change before setHelperButtonState(), which reads isEnabled().
        super.setEnabled(state);
        component.setEnabled(state);
        setHelperButtonState();
    }


    /**
     * Set whether the helper button may be enabled.
     *
     * @param state   If true, the helper button can be used.
     *                If false, the helper button is disabled.
     */
    public void setHelperEnabled(boolean state) {
        // The button is recomputed at once so the new flag takes effect without waiting for
        // another state change.
        helperEnabled = state;
        setHelperButtonState();
    }


    /**
     * Set whether the user can enter data in the text component.
     *
     * @param state   If true, then data can be input into the
     *                text component.
     *                If false, then data cannot be input into
     *                the text component.
     */
    public void setEditable(boolean state) {
        ((JTextComponent)textField).setEditable(state);
        // A non-editable field always disables the helper button.
        setHelperButtonState();
    }


    /**
     * @return If the text component is editable.
     */
    public boolean isEditable() {
        return ((JTextComponent)textField).isEditable();
    }


    /**
     * Set the value in the text component.
     *
     * @param value   The value to display in the text component.
     */
    public void setValue(Object value) {
        // set the value in the text field
        textField.setValue(value, true);
    }


    /**
     * Get the value in the text component.
     *
     * @return      The value as an Object.
     * @throws ParseException if the input is invalid
     */
    public Object getValue() throws ParseException {
        return textField.getValue();
    }


    /**
     * Set the visibility of the helper button.
     *
     * @param state   If true, the helper button is visible.
     */
    public void setHelperVisible(boolean state) {
        button.setVisible(state);
    }


    /**
     * @return If the helper button is visible.
     */
    public boolean isHelperVisible() {
        return button.isVisible();
    }


    /**
     * Set the tool tip text for the button.
     *
     * @param toolTipText The tool tip text to display in the button.
     */
    public void setHelperButtonToolTipText(String toolTipText) {
        button.setToolTipText(toolTipText);
    }


    /**
     * Called when a property of the helper button has changed.
     *
     * @param evt     The PropertyChangeEvent describing the change.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // check to see if the font property for the button has changed
        if (evt.getSource() == button && evt.getPropertyName().equals("font")) {
            // redo the button size
            setButtonPreferredSize();
        }
    }


    /**
     * Called when the helper button is pressed.
     *
     * @param evt     The event that caused this method to be called.
     */
    public void actionPerformed(ActionEvent evt) {
        // Presses while a helper is open are ignored.
        if (!helperActive) {
            // get the value from the field
            Object value = null;

            try {
                // Unparsable input leaves value null, and the helper still opens with null.
                value = textField.getValue();
            }
            catch (ParseException e) {
                // don't care about this here
            }

            // remember the enabled state
            wasEnabled = isEnabled();

            // disable the buttons
            helperActive = true;
            // This disables the panel and text field while the helper is open. helperActive is set
            // first so the button stays off.
            setEnabled(false);

            // show the helper
            showHelper(value);
        }
    }


    /**
     * This method is called when the field is changed (i.e. "setValue()" was called).
     */
    public void fieldChanged(FieldChangeEvent evt) {
        // With a null old value the property change always fires, even if the value is unchanged.
        firePropertyChange(VALUE_PROPERTY, null, evt.getValue());
    }


    /**
     * Set the state of the helper button.
     */
    protected void setHelperButtonState() {
        // set the button to have the same enabled status as
        //  this panel
        // if editable is false, then no helper allowed
        JTextComponent component = (JTextComponent)textField;
        // All four must hold: helper allowed, panel enabled, field editable and no helper open.
        button.setEnabled(helperEnabled && isEnabled() && component.isEditable() && !helperActive);
    }


    /**
     * Lay out the text component and create the helper button.
     */
    protected void createGUI() {
        setLayout(new BorderLayout());

        // create the button
        button = createButton();
        // The size is fixed before the button is added to any panel.
        setButtonPreferredSize();

        // create a panel to combine textField and the button
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        add(panel);

        // turn the individual borders off in the JTextComponent
        //  and display the inner panel with a border
        panel.setBorder(((JTextComponent)textField).getBorder());
        ((JTextComponent)textField).setBorder(null);
        panel.add(((JTextComponent)textField), BorderLayout.CENTER);
        // AFTER_LINE_ENDS places the button on the right in left-to-right layouts.
        panel.add(button, BorderLayout.AFTER_LINE_ENDS);
    }


    /**
     * Create the button for this helper.
     *
     * @return  The created button.
     */
    protected AbstractButton createButton() {
        // create a default button for this helper
        AbstractButton button = new JButton("...");
        // A zero margin keeps the "..." button narrow.
        button.setMargin(new Insets(0, 0, 0, 0));
        return button;
    }


    /**
     * Set the button to the correct preferred size.
     */
    protected void setButtonPreferredSize() {
        // get a preferred ButtonSize
        button.setPreferredSize(null);
        // Clearing the size first lets the UI recompute it. Otherwise each font change would
        // subtract another 6 pixels.
        Dimension d = button.getPreferredSize();
        // decrease the height by six pixels
        button.setPreferredSize(new Dimension(d.width, d.height - 6));
    }


    /**
     * This method is called by actionPerformed() to show the helper dialog.
     * The editor object calls helperComplete() when the helper dialog is closed.
     *
     * @param value   The current value from the textField.
     */
    abstract protected void showHelper(Object value);


    /**
     * This method should be called by the helper dialog when
     * it closes.  If the value is not null, it is set in the
     * text component.  In both cases, the enabled state is
     * returned to its previous state.
     *
     * @param value   The new value to insert in the textField.
     */
    protected void helperComplete(Object value) {
        // Calls made while no helper is open are ignored, so a stray call cannot re-enable the
        // field.
        if (helperActive) {
            // something changed?
            if (value != null) {
                // setValue fires a field change, which fieldChanged() turns into a VALUE_PROPERTY
                // event.
                setValue(value);
            }

            // the helper dialog has been closed and we're done
            helperActive = false;
            // helperActive is cleared first so setHelperButtonState() can enable the button again.
            setEnabled(wasEnabled);
        }
    }
}
