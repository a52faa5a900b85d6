package com.peltalor.util.dingo;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Class IntegerSpinner.
 * An integer spinner that is used to receive dingo property data.
 */
public class IntegerSpinner extends JSpinner  implements DingoPropertyComponent,ChangeListener{

    private DingoPlayItem logItem;

    /**
     * Instantiates a new integer spinner.
     */
    public IntegerSpinner(){
        // JSpinner has no alignment setter, so align the editor's text field directly.
        JFormattedTextField tf = ((JSpinner.DefaultEditor)getEditor()).getTextField();
        tf.setHorizontalAlignment(SwingConstants.LEFT);
        // The spinner listens to its own value changes.
        addChangeListener(this);
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.dingo.DingoPropertyComponent#getLogPlayItem()
     */
    public DingoPlayItem getLogPlayItem() {
        return logItem;
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.dingo.DingoPropertyComponent#setDingoAnnotiation(com.peltalor.util.dingo.dingo)
     */
    public void setDingoAnnotiation(dingo annotations) {
        if(annotations != null) {
            // View-only properties are disabled. A null annotation leaves the enabled state
            // unchanged.
            setEnabled(!annotations.viewOnly());
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.dingo.DingoPropertyComponent#setLogPlayItem(com.peltalor.util.dingo.DingoPlayItem, java.lang.String)
     */
    public void setLogPlayItem(DingoPlayItem value, String name) {
        logItem = value;
        setName(name);
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.dingo.DingoPropertyComponent#getDisplayValue()
     */
    public Object getDisplayValue() {
        return getValue();
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.dingo.DingoPropertyComponent#setDisplayValue(java.lang.Object)
     */
    public void setDisplayValue(Object value) {
        // Null and non-Integer values are ignored, and the spinner keeps its previous value.
        if(value instanceof Integer) {
            setValue(value);
        }
    }

    /**
     * Handles state change events.
     *
     * @param e the change event.
     */
    public void stateChanged(ChangeEvent e) {
        // Null old and new values still fire, because equality suppression applies only to
        // non-null values. A setValue from setDisplayValue also triggers this.
        if(logItem != null) {
            // only notify once bound to a play item
            firePropertyChange("dingo", null, null);
        }
    }
}
