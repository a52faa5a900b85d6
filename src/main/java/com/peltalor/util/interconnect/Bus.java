/*
 * Two process-wide accessors route posted values to listeners: the default one matches a key by
 * equals and hashCode, the typed one by class, delivering to every listener registered on the
 * key's class or any of its supertypes. Both deliver synchronously on the posting thread from a
 * snapshot taken under the map lock, so listeners can add or remove listeners while being called.
 * The static setters replace an accessor for all later callers.
 */
package com.peltalor.util.interconnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Bus class attempts to simplify inter-class interactions by allowing
 * Objects to post values to a globally accessible area - which then resolves
 * subscriptions to these same values, and notifies all interested parties.
 *
 */
public class Bus
{
   public interface Accessor
   {
      /**
       * Post the value using the value itself as the key.
       * @param value
       */
      public void post(Object value);
      /**
       * Post the value using the given key.
       * @param key
       * @param value
       */
      public void post(Object key, Object value);
      /**
       * Add a listener for instances of the given key (in the case of generic
       * Accessor), or subclasses of the given key (in the case of typed acessor)
       * @param key
       * @param listener
       */
      public void addListener(Object key, Listener listener);
      /**
       * Remove the given listener from the bus.
       * @param listener
       */
      public void removeListener(Listener listener);
   }
   
   /**
    * Shared String keys for common selection commands; with the default accessor a listener added
    * under one of these receives posts made with an equal String.
    */
   public final static String STD_MOVE_UP = "standard.move.selection.up";
   public final static String STD_MOVE_DOWN = "standard.move.selection.down";
   public final static String STD_DELETE = "standard.delete.selection";
   public final static String STD_DELETE_ALL = "standard.delete.all";
   
   public interface Listener
   {
      public void grab(Object key, Object value);
   }
   
   private static Accessor createDefaultAccessor()
   {
      return new Accessor() {
         // One list per key; listeners are called in the order they were added.
         Map<Object,List<Listener>> keyMap = new HashMap<Object, List<Listener>>();
         public void post(Object value)
         {
            post(value,value);
         }
         public void post(Object key, Object value)
         {
            // Copied inside the lock and called outside it, so a listener that adds or removes
            // listeners does not disturb this delivery or run while holding the lock.
            Listener[] listeners = null;
            synchronized (keyMap)
            {
               if (keyMap.get(key) != null)
                  listeners = (keyMap.get(key).toArray(new Listener[0]));
            }
            
            if (listeners != null)
            {
                for (Listener l: listeners)
                   l.grab(key, value);
            }
         }
         public void addListener(Object key, Listener listener)
         {
            synchronized (keyMap)
            {
               List<Listener> list = keyMap.get(key);
               if (list == null) 
               { 
                  list = new ArrayList<Listener>(); 
                  keyMap.put(key, list); 
               }
               // A listener is kept at most once per key, so adding it twice still delivers once.
               if ( !list.contains(listener) ) list.add(listener);
            }
         }
         public void removeListener(Listener listener)
         {
            synchronized (keyMap)
            {
               // Removes the listener under every key; emptied lists stay in the map.
               for (List<Listener> list: keyMap.values())
                  list.remove(listener);
            }
         }
      };
   }

   private static Accessor createTypedAccessor()
   {
      return new Accessor() {
         Map<Class,List<Listener>> classMap = new HashMap<Class, List<Listener>>();
         public void post(Object value)
         {
            post(value,value);
         }
         public void post(Object key, Object value)
         {
            // A Class key is used as is, any other key by its runtime class; a null key throws
            // NullPointerException here.
            Class keyClass = key instanceof Class ? (Class)key : key.getClass();
            List<Listener> matched = new ArrayList<Listener>();
            synchronized (classMap)
            {
               // Every registered class that is keyClass or a supertype contributes, in HashMap
               // order rather than most specific first; a Double key reaches both Double and
               // Number listeners.
               for (Class c: classMap.keySet())
               {
                  if (c.isAssignableFrom(keyClass))
                     matched.addAll(classMap.get(c));
               }
            }
            for (Listener l: matched)
               l.grab(key, value);
         }
         public void addListener(Object keyClass, Listener listener)
         {
            // Keys that are not Class objects are silently ignored, so nothing is registered.
            if (keyClass instanceof Class == false)
               return;
            synchronized (classMap)
            {
               List<Listener> list = classMap.get(keyClass);
               if (list == null) 
               { 
                  list = new ArrayList<Listener>(); 
                  classMap.put((Class)keyClass, list); 
               }
               // Unlike the default accessor, duplicates are not filtered, so the same listener
               // added twice is called twice.
               list.add(listener);
            }
         }
         public void removeListener(Listener listener)
         {
            synchronized (classMap)
            {
               for (List<Listener> list: classMap.values())
                  list.remove(listener);
            }
         }
      };
   }
   
   /**
    * Replacing an accessor through a setter does not carry over listeners registered on the old
    * one.
    */
   private static Accessor accessor = Bus.createDefaultAccessor();
   private static Accessor typedAccessor = Bus.createTypedAccessor();
   
   public static Accessor getAccessor()
   {
      return accessor;
   }
   public static Accessor getTypedAccessor()
   {
      return typedAccessor;
   }
   public static void setAccessor(Accessor accessor)
   {
      Bus.accessor = accessor;
   }
   public static void setTypedAccessor(Accessor accessor)
   {
      Bus.typedAccessor = accessor;
   }
   
   public static void main(String[] args)
   {
      Bus.getAccessor().addListener("Hello", new Listener () {
         public void grab(Object key, Object value)
         {
            System.out.println(value);
         }
      });

      Bus.getTypedAccessor().addListener(Double.class, new Listener ()
      {
         public void grab(Object key, Object value)
         {
            System.out.println("Here's a Double key with value "+key.toString()+" for: "+value);
         }
      });
      Bus.getTypedAccessor().addListener(String.class, new Listener ()
      {
         public void grab(Object key, Object value)
         {
            System.out.println("Here's a String key for: "+value);
         }
      });
      Bus.getTypedAccessor().addListener(Float.class, new Listener ()
      {
         public void grab(Object key, Object value)
         {
            System.out.println("Here's a Float key for: "+value);
         }
      });
      Bus.getTypedAccessor().addListener(Number.class, new Listener ()
      {
         public void grab(Object key, Object value)
         {
            System.out.println("Here's a Number key ("+key+") for: "+value);
         }
      });
      
      // No listener uses a Float key on the default accessor, so nothing prints; the next post
      // hits the Hello listener and prints pi.
      Bus.getAccessor().post(new Float(Math.E), "e");
      Bus.getAccessor().post("Hello", new Double(Math.PI));
      // Double key: both the Double and Number listeners run.
      Bus.getTypedAccessor().post(new Double(Math.PI), "Hello");

      Bus.getTypedAccessor().post(new Double(Math.E), "World");
      // Float key reaches the Float and Number listeners, the String key only the String listener,
      // and post(17) uses the Integer 17 as key, so only the Number listener prints.
      Bus.getTypedAccessor().post(new Float(Math.E), Math.E);
      Bus.getTypedAccessor().post("String key!", 23);
      Bus.getTypedAccessor().post(17);
   }
   
}
