/*
 * Combo box filled with a fixed set of values and bound to a play item. When the selection changes
 * while an item is bound, the subclass applies the selection through selectionSetTo and a "dingo"
 * property change goes to listeners on a private support object. setLogPlayItem binds the item and
 * preselects the value read through the property's getter.
 */
package com.peltalor.util.dingo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComboBox;

public abstract class EnumComponent<ENUM extends Enum> extends JComboBox implements DingoPropertyComponent{

    private PropertyChangeSupport support;

    protected DingoPlayItem logItem;

    protected EnumComponent(Object[] values){
        for(Object value : values){
            // The cast is unchecked and erased at run time, so any object is added as given.
            addItem((ENUM)value);
        }
        support = new PropertyChangeSupport(this);
        // The listener is added after the items, so selecting the first added item fires nothing
        // here.
        addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                if(logItem != null){
                    selectionSetTo(getSelectedItem());
                    // Old and new values are both null, so PropertyChangeSupport always delivers
                    // this event.
                    support.firePropertyChange("dingo", null, null);
                }
            }
        });
    }

    protected abstract void selectionSetTo(Object selection);

    public void setLogPlayItem(DingoPlayItem value, String propertyName) {
        // Assigned before setSelectedItem, so any action event it fires reaches selectionSetTo
        // with the bound item. The property's value is read through its getter.
        logItem = value;
        setName(propertyName);
        try {
            setSelectedItem(value.getObject().getClass().getMethod("get" + propertyName).invoke(value.getObject()));
        } catch (Exception e) {
            // no readable property: the selection stays as it is
        }
    }

    /**
     * Named listeners go to the private support, which actionPerformed fires on. The one-argument
     * form stays with the component's own list.
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        support.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        support.removePropertyChangeListener(property,listener);
    }

    public Object getDisplayValue() {
        return getSelectedItem();
    }

    public void setDisplayValue(Object value) {
        setSelectedItem(value);
    }

    public DingoPlayItem getLogPlayItem() {
        return logItem;
    }

    @Override
    public void setDingoAnnotiation(dingo annotations) {
    }
}
