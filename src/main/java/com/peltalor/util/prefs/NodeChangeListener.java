package com.peltalor.util.prefs;

import java.util.EventListener;
import java.util.prefs.NodeChangeEvent;

/**
 * Notified when monitored nodes gain or lose children; implement both methods.
 */
public interface NodeChangeListener extends EventListener{    
 /**  
  *  Fired when a new Node is created and added as a child of a monitored  
  *  Node.   
  */    
 void childAdded(NodeChangeEvent e);    
    
 /**  
  *  Fired when a Node is removed from a monitored Node.   
  */    
 void childRemoved(NodeChangeEvent e); 
}
