package com.peltalor.util;

import java.beans.PropertyChangeListener;

/**
 * An object that reports changes of its properties to registered listeners.
 */
public interface PropertyChangeSource
{
   public void addPropertyChangeListener(PropertyChangeListener listener);

   public void removePropertyChangeListener(PropertyChangeListener listener);

   public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

   public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
