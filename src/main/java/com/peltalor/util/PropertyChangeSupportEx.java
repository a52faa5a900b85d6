/*
 * Wraps a lazily created PropertyChangeSupport so that events name a chosen source and are
 * delivered on the Swing event thread unless synchronous is set. Adding a listener creates the
 * support with actualSource, or with this wrapper when none was given, and the unnamed remove
 * drops it again once no listeners remain. Each fire method queues a task that looks for the
 * support only when it runs, so with no listeners nothing is delivered.
 */
package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

public class PropertyChangeSupportEx implements PropertyChangeSource{
    
    private PropertyChangeSupport propertyChangeSupport = null;
    private Object actualSource = null;
    
    public PropertyChangeSupportEx(){
        this(null);
    }
    
    public PropertyChangeSupportEx(Object actualSource){
        this.actualSource = actualSource;
    }
    
    private Object getActualSource(){
        return actualSource == null ? this : actualSource ;
    }

	public boolean isSynchronous() {
		return synchronous;
	}


	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	/**
	 * When false, listeners run later on the event dispatch thread via invokeLater, in firing
	 * order; when true, they run on the caller's thread before the fire method returns.
	 */
	private boolean synchronous = false;
	
	private void run(Runnable r) {
		if (synchronous)
			r.run();
		else
			SwingUtilities.invokeLater(r);		
	}
    
    public void firePropertyChange(final PropertyChangeEvent event) {
    	run(new Runnable(){
			public void run() {
		        if(propertyChangeSupport == null) return;
		        propertyChangeSupport.firePropertyChange(event);
			}
    	});
    }

    /**
     * PropertyChangeSupport delivers nothing when the old and new values are equal, so firing true
     * to true is dropped.
     */
    public void firePropertyChange(final String name, final boolean oldValue, final boolean newValue) {
    	run(new Runnable(){
			public void run() {
		        if(propertyChangeSupport == null) return; 
		        propertyChangeSupport.firePropertyChange(name,oldValue,newValue);
			}
    	});
    }
	
    public void firePropertyChange(final String name, final int oldValue, final int newValue) {
    	run(new Runnable(){
			public void run() {
		        if(propertyChangeSupport == null) return;
		        propertyChangeSupport.firePropertyChange(name,oldValue,newValue);
			}
    	});
    }
    
    public void firePropertyChange(final String name, final Object oldValue, final Object newValue) {
    	run(new Runnable(){
			public void run() {
		        if(propertyChangeSupport == null) return;
		        propertyChangeSupport.firePropertyChange(name,oldValue,newValue);
			}
    	});
    }
    
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        if(propertyChangeSupport == null) propertyChangeSupport = new PropertyChangeSupport(getActualSource());
        propertyChangeSupport.addPropertyChangeListener(name,l);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if(propertyChangeSupport == null) propertyChangeSupport = new PropertyChangeSupport(getActualSource());
        propertyChangeSupport.addPropertyChangeListener(l);
    }
    
    /**
     * Unlike the unnamed remove, this keeps the support object even when no listeners remain.
     */
    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        if(propertyChangeSupport == null) return;
        propertyChangeSupport.removePropertyChangeListener(name,l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l) {
        if(propertyChangeSupport == null) return;
        propertyChangeSupport.removePropertyChangeListener(l);
        // getPropertyChangeListeners also returns listeners registered for a name, so the support
        // is kept while any named listener remains.
        if(propertyChangeSupport.getPropertyChangeListeners() == null || 
           propertyChangeSupport.getPropertyChangeListeners().length == 0) propertyChangeSupport = null;
    }
     
    /**
     * The listeners are captured now but removed inside the task, so with synchronous false,
     * events queued earlier still reach them; the field is cleared only if the same support is
     * still installed and empty.
     */
    public void removeAllPropertyChangeListeners(){
        final PropertyChangeSupport support = propertyChangeSupport;
        if(support == null) return;
        final PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
    	run(new Runnable(){
			public void run() {
		        for(int i = 0; i < listeners.length; i++) support.removePropertyChangeListener(listeners[i]);
		        if(propertyChangeSupport == support && support.getPropertyChangeListeners().length == 0) propertyChangeSupport = null;
			}
    	});
    }
}
