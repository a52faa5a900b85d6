package com.peltalor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * 
 * A list model that is ordered according to an internal comparator.
 * 
 * 
 */
public class OrderedListModel extends AbstractListModel {

   /**
    * Kept in comparator order only while isOrdered is true and a comparator is set. Otherwise new
    * elements are appended at the end.
    */
   protected ArrayList objects;

   protected Comparator comparator;

   /**
    * Turning this off lets addElement append without comparing. Turning it back on through
    * setOrdered re-sorts the whole list once.
    */
   protected boolean isOrdered = true;

   protected static Comparator defaultComparator;

   static {
      // Used by every constructor that takes no comparator.
      defaultComparator = new AlphabeticComparator();
   }

   public OrderedListModel() {
      this(defaultComparator);
   }

   public OrderedListModel(Comparator comparator) {
      objects = new ArrayList();
      this.comparator = comparator;
   }

   /**
    * The source array is copied before sorting, so the caller's array keeps its order.
    */
   public OrderedListModel(Object[] items, Comparator comparator) {
      this.comparator = comparator;
      installItems(items);
   }

   public OrderedListModel(Object[] items) {
      this(items, defaultComparator);
   }

   /**
    * The Vector is copied into an array so that installItems can sort it without changing the
    * Vector.
    */
   public OrderedListModel(Vector v, Comparator comparator) {
      this.comparator = comparator;

      int count = v.size();
      Object[] items = new Object[count];
      v.copyInto(items);
      installItems(items);
   }

   public OrderedListModel(Vector v) {
      this(v, defaultComparator);
   }

   public OrderedListModel(Collection coll, Comparator comparator) {
      this(coll.toArray(), comparator);
   }

   public OrderedListModel(Collection coll) {
      this(coll, defaultComparator);
   }

   public int getSize() {
      return objects.size();
   }

   /**
    * Returns the value at the specified index in the List of Objects.
    * 
    * @param index :
    *           the requested index
    */
   public Object getElementAt(int index) {
      // An out-of-range index returns null instead of throwing.
      return index >= 0 && index < objects.size() ? objects.get(index) : null;
   }

   /**
    * Returns the index of the specified Object in the ListModel.
    * 
    * @param anObject :
    *           the Object to be located
    */
   public int getIndexOf(Object anObject) {
      return objects.indexOf(anObject);
   }

   /**
    * Adds the specified item to the ListModel.
    * 
    * @param obj :
    *           the Object to be added
    */
   public void addElement(Object obj) {
      // Binary insertion. An element that compares equal to the first one goes to the front, and
      // one that is not less than the last one is appended. Example: inserting 35 into
      // [10,20,30,40,50] probes 30, 50 and 40, then inserts at index 3.
      int entryIndex = 0;
      if (objects.isEmpty() || !isOrdered || comparator == null) {
         objects.add(obj);
         entryIndex = objects.size() - 1;
      } else if (comparator.compare(obj, objects.get(0)) <= 0) {
         objects.add(0, obj);
      } else {
         int upperBound = objects.size();
         if (comparator.compare(obj, objects.get(upperBound - 1)) < 0) {
            int lowerBound = 0;
            int midPoint = -1;
            int newMidPoint = (upperBound + lowerBound) / 2;
            // The loop ends when the midpoint stops moving, and entryIndex holds the slot from the
            // last probe.
            while (midPoint != newMidPoint) {
               midPoint = newMidPoint;
               int result = comparator.compare(obj, objects.get(midPoint));
               if (result == 0) {
                  entryIndex = midPoint;
                  break;
               } else if (result > 0) {
                  newMidPoint = (midPoint + upperBound + 1) / 2;
                  lowerBound = entryIndex = midPoint + 1;
               } else {
                  newMidPoint = (lowerBound + midPoint) / 2;
                  upperBound = midPoint - 1;
                  entryIndex = midPoint;
               }
            }
            objects.add(entryIndex, obj);
         } else {
            entryIndex = upperBound;
            objects.add(obj);
         }
      }
      // Listeners get the single index where the element landed. In the front-insert case
      // entryIndex stays 0.
      fireIntervalAdded(this, entryIndex, entryIndex);
   }

   /**
    * Removes the Object at the specified index from this list.
    * 
    * @param index :
    *           the index of object to be removed
    */
   public void removeElementAt(int index) {
      // A bad index throws from the ArrayList before any event is fired.
      objects.remove(index);
      fireIntervalRemoved(this, index, index);
   }

   /**
    * Removes an Object from the ListModel.The first matching Object is removed.
    * If the value is null or cannot be found, nothing happens.
    * 
    * @param obj :
    *           the Object to be removed
    */
   public void removeElement(Object obj) {
      int index = objects.indexOf(obj);
      if (index != -1) {
         removeElementAt(index);
      }
   }

   /**
    * Removes all of the elements from this list.
    */
   public void removeAllElements() {
      int firstIndex = 0;
      int lastIndex = objects.size() - 1;
      // An empty list fires no event.
      if (lastIndex >= 0) {
         objects.clear();
         fireIntervalRemoved(this, firstIndex, lastIndex);
      }
   }

   /**
    * This is equivalent to addElement.
    * 
    * @param obj :
    *           the Object to be added
    */
   public void add(Object obj) {
      addElement(obj);
   }

   /**
    * Adds all of the elements in the specified Collection to this list, one
    * by one through addElement.
    * 
    * @param c :
    *           the Collection whose elements are to be added to this list
    */
   public boolean addAll(Collection c) {
      // An empty collection changes nothing and fires nothing.
      if (c.isEmpty()) {
         return false;
      } else if (isEmpty()) {
         return setAll(c);
      }
      for (Iterator it = c.iterator(); it.hasNext(); ) {
         addElement(it.next());
      }
      return true;
   }

   /**
    * Removes all of the elements from this list.
    */
   public void clear() {
      removeAllElements();
   }

   /**
    * Tests whether the specified object reference is an element in this list.
    * 
    * @param obj :
    *           the desired Object
    */
   public boolean contains(Object obj) {
      return objects.contains(obj);
   }

   /**
    * Returns true if this list contains every element of the specified
    * Collection.
    * 
    * @param c :
    *           a Collection to be checked for containment in this list
    */
   public boolean containsAll(Collection c) {
      for (Iterator it = c.iterator(); it.hasNext(); ) {
         if (!objects.contains(it.next())) {
            return false;
         }
      }
      return true;
   }

   /**
    * Increases the capacity of the List instance.
    * 
    * @param minCapacity :
    *           the desired minimum capacity
    */
   public void ensureCapacity(int minCapacity) {
      objects.ensureCapacity(minCapacity);
   }

   /**
    * Returns the index of the first occurrence of the specified object in this
    * list. Note that this method uses the equals() method to compare elements
    * of this list.
    * 
    * @param elem :
    *           an Object
    */
   public int indexOf(Object elem) {
      return objects.indexOf(elem);
   }

   /**
    * Returns the element at the specified position in this list.
    * 
    * @param index :
    *           the desired index
    */
   public Object get(int index) {
      return getElementAt(index);
   }

   /**
    * Returns true if this list is empty
    */
   public boolean isEmpty() {
      return objects.isEmpty();
   }

   /**
    * Returns an iterator of the elements in this list (in proper sequence).
    */
   public Iterator iterator() {
      return objects.iterator();
   }

   /**
    * Returns the index of the last occurrence of the specified object in this
    * list. Note that this method uses the equals() method to compare elements
    * of this list.
    * 
    * @param elem :
    *           an Object
    */
   public int lastIndexOf(Object elem) {
      return objects.lastIndexOf(elem);
   }

   /**
    * Removes the element at the specified position in this list.
    * 
    * @param index :
    *           the element to be removed
    */
   public Object remove(int index) {
      // The element is read first so it can be returned. A bad index throws here.
      Object rv = objects.get(index);
      removeElementAt(index);
      return rv;
   }

   /**
    * Removes a single instance of the specified element from this collection.
    * 
    * @param obj :
    *           Object element to be removed
    */
   public boolean remove(Object obj) {
      int index = indexOf(obj);
      if (index >= 0) {
         removeElementAt(index);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Removes from this collection all the elements which fall within the
    * specified range of indices.
    * 
    * @param fromIndex
    * @param toIndex
    */
   public void removeRange(int fromIndex, int toIndex) {
      // Removes from the top down so lower indices don't shift. Both ends are inclusive.
      for (int i = toIndex; i >= fromIndex; i--) {
         objects.remove(i);
      }
      fireIntervalRemoved(this, fromIndex, toIndex);
   }

   /**
    * Replaces the entire model with the specified collection.
    * 
    * @param c
    */
   public boolean setAll(Collection c) {
      // An empty collection leaves the model as it is, so this cannot be used to clear it.
      if (c.isEmpty()) {
         return false;
      } else {
         int oldSize = size();
         int newSize = c.size();
         Object[] items = new Object[newSize];
         c.toArray(items);
         installItems(items);
         // Rows that were removed are reported before the new rows are added.
         if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
         }
         if (newSize > 0) {
            fireIntervalAdded(this, 0, newSize - 1);
         }
         return true;
      }
   }

   /**
    * This method performs the same way as the setAll(Collection c) method.
    * 
    * @param objs :
    *           an array of Objects to be set in the ListModel
    */
   public boolean setAll(Object[] objs) {
      if (objs.length == 0) {
         return false;
      } else {
         int oldSize = size();
         int newSize = objs.length;
         Object[] items = new Object[newSize];
         System.arraycopy(objs, 0, items, 0, newSize);
         installItems(items);
         if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
         }
         if (newSize > 0) {
            fireIntervalAdded(this, 0, newSize - 1);
         }
         return true;
      }
   }

   /**
    * Returns the number of elements in this collection. If the collection
    * contains more than Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.
    */
   public int size() {
      return objects.size();
   }

   /**
    * Returns an array containing all of the elements in this list.
    */
   public Object[] toArray() {
      return objects.toArray();
   }

   /**
    * Returns an array containing all of the elements in this list; the runtime
    * type of the returned array is that of the specified array.
    * 
    * @param a :
    *           the array into which elements of this list are to be stored.
    */
   public Object[] toArray(Object[] a) {
      return objects.toArray(a);
   }

   /**
    * Returns the String representation of the objects ArrayList.
    */
   public String toString() {
      return objects.toString();
   }

   /**
    * Sets the ordered condition of the list. If true is passed as a parameter,
    * the comparator is used to sort the list. If there is no comparator and the
    * list is ordered, a ClassCastException is thrown.
    * 
    * @param cond -
    *           boolean true or false
    */
   public void setOrdered(boolean cond) {
      // A sort happens only when switching from unordered to ordered, and listeners are told
      // that the whole list changed. While ordered, addElement keeps the order.
      if (cond && !isOrdered) {
         Collections.sort(objects, comparator);
         if (!objects.isEmpty()) {
            fireContentsChanged(this, 0, objects.size() - 1);
         }
      }
      isOrdered = cond;
   }

   /**
    * Returns the ordered condition
    * 
    * @return boolean
    */
   public boolean isOrdered() {
      return isOrdered;
   }

   /**
    * Sets the Comparator that determines how the ListModel is sorted.
    * 
    * @param comparator :
    *           the Comparator
    */
   public void setComparator(Comparator comparator) {
      // Existing elements are not re-sorted. Only later insertions and installItems use the new
      // comparator.
      this.comparator = comparator;
   }

   /**
    * Returns the Comparator that determines how the ListModel is sorted.
    * 
    */
   public Comparator getComparator() {
      return this.comparator;
   }

   ////////////
   // Protected Methods
   ////////////

   protected void installItems(Object[] items) {
      // Replaces the backing list with a sorted copy of items, or keeps their order when the
      // comparator is null. No events are fired here, so callers must fire them.
      int count = items.length;
      Object[] sortedItems = new Object[count];

      System.arraycopy(items, 0, sortedItems, 0, count);

      if (comparator != null) {
         Arrays.sort(sortedItems, comparator);
      }

      objects = new ArrayList();
      objects.ensureCapacity(count);
      for (int i = 0; i < count; i++) {
         objects.add(sortedItems[i]);
      }
   }

}
