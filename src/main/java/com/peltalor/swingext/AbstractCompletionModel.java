package com.peltalor.swingext;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base class for completion models: holds the case-sensitivity setting and the change
 * listeners. Lookups are left to the subclass.
 */
public abstract class AbstractCompletionModel implements CompletionModel {

   /**
    * Matching ignores case unless this is set.
    */
   protected boolean isCaseSensitive;

   protected EventListenerList listenerList = new EventListenerList();

   public boolean isCaseSensitive () {
      return isCaseSensitive;
   }

   /**
    * A real change of the setting fires a state change, since lookups may now differ.
    */
   public void setCaseSensitive ( boolean caseSensitive ) {
      if ( caseSensitive != isCaseSensitive ) {
         isCaseSensitive = caseSensitive;
         fireStateChanged ();
      }
   }

   public void addChangeListener ( ChangeListener changeListener ) {
      listenerList.add ( ChangeListener.class, changeListener );
   }

   public void removeChangeListener ( ChangeListener changeListener ) {
      listenerList.remove ( ChangeListener.class, changeListener );
   }

   /**
    * Tells every change listener, last added first, that the model changed.
    */
   protected void fireStateChanged () {
      Object[] listeners = listenerList.getListenerList ();
      ChangeEvent evt = new ChangeEvent ( this );
      for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
         if ( listeners[i] == ChangeListener.class ) {
            ( ( ChangeListener ) listeners[i + 1] ).stateChanged ( evt );
         }
      }
   }
}
