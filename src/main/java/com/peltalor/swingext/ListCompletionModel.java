package com.peltalor.swingext;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** 
 * Auto-completion model that uses the information in a list model. 
 * This allows something above and beyond the ComboBoxModel (although one could
 * use the same underlying data model for simple completion models).
 */

public class ListCompletionModel extends AbstractCompletionModel {

   /**
    * May be null; findMatchIndex then returns -1.
    */
   protected ListModel listModel;
   protected ListDataListener listDataListener;

   /** 
    * Creates a new underlying data model for auto-complete facilities using
    * the provided list model.
    * @param listModel the model information to use
    */
   public ListCompletionModel ( ListModel listModel ) {
      // The model's own change events are forwarded through fireStateChanged.
      setList ( listModel );
   }

   /** 
    * Create a new auto-completion support model using the provided list.
    * Later changes in the list contents will not cause
    * this model to fire change events.  If you anticipate the list to
    * change, use {@link #ListCompletionModel(ListModel)} instead.
    * @param list the list of objects to add to this completion model
    */
   public ListCompletionModel ( List list ) {
      // The wrapper reads through to the list, so later edits show up in lookups but fire no
      // event.
      setList ( list );
   }

   /** 
    * Create a new auto-completion support model using the provided array of
    * objects.  Later changes in the array's
    * contents will not cause this model to fire change events.  If you
    * intend to dynamically change the contents of this array, use 
    * {@link #ListCompletionModel(ListModel)} instead and back it with a
    * dynamic list model.
    * @param values the array of values to use in this model
    */
   public ListCompletionModel ( Object[] values ) {
      // Arrays.asList is a view of the array, so later writes to the array also show up in
      // lookups.
      this ( Arrays.asList(values));
   }


  /** 
   * Set the list model from which to retrieve information for completion.
   * Changes in this model will be automatically fired through this 
   * auto-completion model as well.
   * @param listModel the model from which to pull model information
   */
   public void setList ( ListModel listModel ) {
      // Passing the current model again does nothing. Otherwise the old model stops notifying and
      // a state change fires, even when the new model is null.
      if ( listModel != this.listModel ) {
         ListModel oldModel = this.listModel;
         if ( oldModel != null ) {
            oldModel.removeListDataListener( listDataListener );
         }
         if ( listModel != null ) {
            if ( listDataListener == null ) {
               // One listener is created and moved between models.
               listDataListener = createListDataListener ();
            }
            listModel.addListDataListener( listDataListener );
         }
         this.listModel = listModel;
         fireStateChanged();
      }
   }


  /** 
   * Set the list from which to retrieve information for completion.
   * Changes in this list will not cause this model itself to fire 
   * any change events.
   * @param list the model from which to take data
   */
   public void setList(List list) {
      // Every call builds a new wrapper, so a List argument always counts as a new model.
      setList(new AbstractListModel() {
         @Override
         public Object getElementAt(int index) {
            return list.get(index);
         }
         @Override
         public int getSize() { 
            return list.size();
         }
      });
   }


  /** 
   * Returns the first object in the list whose string value starts with
   * the given key (ignoring case unless the model is case sensitive).
   * @param key the partial string being sought in the list
   * @return the matching object or <code>null</code> if
   * not found in the list
   */
   public Object findMatch ( String key ) {
      int index = findMatchIndex(key);
      return index == -1 ? null : getValueAt(index);
   }



  /** 
   * Returns the item after the appropriate completion partial match
   * object from this model.  This determines the partial match
   * item currently in this list first and then returns the item
   * after that, wrapping to the start of the list.
   * This is used to implement circular matching.
   * @param key the partial string to complete upon
   * @return the object of the succeeding item in the list of this
   * match, or <code>null</code> if there is no match
   * @see #getEntryBefore(String)
   */
   public Object getEntryAfter(String key) {
      int index = findMatchIndex(key);
      int size = index == -1 ? 0 : listModel.getSize();
      // The last entry wraps to the first. In a one-entry list the match itself is returned.
      return index == -1 ? null : getValueAt(index == size - 1 ? 0 : index + 1);
   }


  /** 
   * Returns the item before the appropriate completion partial match
   * object from this model.  This determines the partial match
   * item currently in the list first and returns the item
   * before that, wrapping to the end of the list.
   * This is used to implement circular matching.
   * @param key the partial string to bracket upon
   * @return the object of the preceding item in the list of this
   * match, or <code>null</code> if there is no match
   * @see #getEntryAfter(String)
   */
   public Object getEntryBefore(String key){
      int index = findMatchIndex(key);
      int size = index == -1 ? 0 : listModel.getSize ();
      // The first entry wraps to the last.
      return index == -1 ? null : getValueAt(index == 0 ? size - 1 : index - 1);
   }


  /** 
   * Returns the list index of the first entry whose comparison value
   * starts with the key.  This method will perform the 
   * needed case-checking as required by this model.  If no
   * entry in the list begins with the key, then
   * an index of <code>-1</code> is returned.
   * @param key the partial string to match
   * @return the zero-relative index of the match or <code>-1</code>
   * @see #getComparisonValueAt(int)
   */
   public int findMatchIndex(String key) {
      // A null key throws NullPointerException when the list has entries. An empty key matches the
      // first non-null entry.
      int index = -1;
      if ( listModel != null ) {
         isCaseSensitive();
         // The inherited isCaseSensitive field decides this. Both sides are upper-cased in the
         // default locale.
         if ( ! isCaseSensitive ) {
            key = key.toUpperCase();
         }
         int size = listModel.getSize ();
         for (int i = 0; i < size; i++) {
            String targetValue = getComparisonValueAt(i);
            // Null elements, or elements whose comparison value is null, are skipped.
            if ( targetValue != null ) {
               // the string comparison will barf with nulls, so check
            if ( ! isCaseSensitive ) {
               targetValue = targetValue.toUpperCase();
            }
               if (targetValue.startsWith(key)) {
               // A linear scan where the first match in list order wins, not the shortest or an
               // exact match.
               return index = i;
            }
         }         
      }
      }
      return ( index );
   }


  /**
   * Convenience method to get the object for this list model
   * @param index the zero-relative index of the element in the list to retrieve
   * @return the specified list element
   */
   protected Object getValueAt ( int index ) {
      return ( listModel.getElementAt( index ));
   }


  /** 
   * Returns the string used for comparing the value of the specified
   * list position.  By default, this is the toString() of the object
   * stored in the list model, but subclasses can override this method to
   * apply additional manipulation on the value in the list.
   * @param index the zero-relative index of the list position
   * @return the String value of the object at the specified list position
   * @see #getValueAt(int)
   */
   protected String getComparisonValueAt(int index) {
      Object obj = getValueAt(index);
      return obj == null ? null : obj.toString();
   }

   @Override
   public String getStringValue(Object obj) {
      // For display, null becomes "", while comparison treats null as no value.
      return obj == null ? "" : obj.toString();
   }


  /** 
   * Creates the listener that checks the list for state updates.
   * @return a new list data listener
   */
   protected ListDataListener createListDataListener() {
      // Every kind of list change is reported the same way, without the changed range.
      return new ListDataListener() {
         public void contentsChanged ( ListDataEvent evt ) {
            fireStateChanged ();
         }
         public void intervalAdded ( ListDataEvent evt ) {
            fireStateChanged ();
         }
         public void intervalRemoved ( ListDataEvent evt ) {
            fireStateChanged ();
         }
      };
   }	
}
