/*
 * A HashMap that wraps each value in a SoftReference on put and unwraps it on get, remove and the
 * return of put, so the garbage collector may reclaim values under memory pressure. A read that
 * finds a cleared reference drops that entry. size walks every entry to prune cleared ones, so
 * isEmpty and containsKey agree with get. main is a demonstration that prints the map while
 * requesting collections.
 */
package com.peltalor.util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map implementation that has soft valued references
 */
public class SoftValuedHashMap extends HashMap
{
   public SoftValuedHashMap()
   {
      super();
   }

   public SoftValuedHashMap(int initialCapacity)
   {
      super(initialCapacity);
   }

   public SoftValuedHashMap(int initialCapacity, float loadFactor)
   {
      super(initialCapacity, loadFactor);
   }

   public SoftValuedHashMap(Map map)
   {
      super();
      // Goes through the overridden putAll, so every copied value is wrapped.
      putAll(map);
   }

   public void putAll(Map map)
   {
      // Keys are copied into a list first, so the loop never iterates the source's live key set
      // while put runs, even when the source is this map.
      Iterator iter = new ArrayList(map.keySet()).iterator();
      while (iter.hasNext())
      {
         Object key = iter.next();
         put(key, map.get(key));
      }
   }

   public boolean containsKey(Object key)
   {
      // A key whose value was collected counts as absent, and get removes it as a side effect.
      if (super.containsKey(key))
         return get(key) != null;
      return false;
   }

   public Object get(Object key)
   {
      Object o = super.get(key);
      // A cleared reference reads as null and its entry is removed; a value stored as null is
      // wrapped the same way, so it also disappears on its first read.
      if (o instanceof SoftReference)
      {
         o = ((SoftReference) o).get();
         if (o == null)
            super.remove(key);
      }
      return o;
   }

   public boolean isEmpty()
   {
      // Goes through size, so cleared entries are pruned before the check.
      return size() == 0;
   }

   public Object put(Object key, Object value)
   {
      // Returns the previous value unwrapped, which is null if it had already been collected.
      Object o = super.put(key, new SoftReference(value));
      if (o instanceof SoftReference)
         o = ((SoftReference) o).get();
      return o;
   }

   public Object remove(Object key)
   {
      Object o = super.remove(key);
      if (o instanceof SoftReference)
         o = ((SoftReference) o).get();
      return o;
   }

   public int size()
   {
      // Entries whose soft reference has been cleared are removed
      // and not counted.
      Iterator iter = keySet().iterator();
      int size = 0;
      while(iter.hasNext())
      {
        Object o = iter.next();
        Object value = super.get(o);
        if(value instanceof SoftReference && ((SoftReference)value).get()==null)
        {
          iter.remove();
        }
        else
          size++;
      }
      return size;
   }

   /**
   * Test code
   * @param args CLI argumets
    * @noinspection UnnecessarySemicolon
    */
    static public void main(String [] args)
    {
      String hello = "HELLO";

      // The first loop runs while hello still refers to the value stored under "C", and the second
      // runs after it is set to null; each pass prints the map and then requests a collection.
      SoftValuedHashMap m = setup(hello);
      System.out.println("After load: " + m);
      for(int i=0;i<10;i++)
      {
        try
        {
          Thread.sleep(10000);
          System.out.println("========");
          System.out.println("B is " + m.get("B"));
          System.out.println("Size is " + m.size());
          System.out.println("Empty? " + m.isEmpty());
          System.out.println(m);
          System.gc();
          System.runFinalization();
        }
        catch(Throwable t) { t.printStackTrace(); };
      }

      hello = null;

      System.out.println("After nullify");
      for(int i=0; i<1000000;i++)
      {
        try
        {
          Thread.sleep(10000);
          System.out.println("========");
          System.out.println("B is " + m.get("B"));
          System.out.println("Size is " + m.size());
          System.out.println("Empty? " + m.isEmpty());
          System.out.println(m);
          System.gc();
          System.runFinalization();
        }
        catch(Throwable t) { t.printStackTrace(); };
      }
    }

    public static SoftValuedHashMap setup(String hello)
    {
      SoftValuedHashMap m = new SoftValuedHashMap();
      System.out.println("Initial: " + m);
      m.put("A", "1");
      m.put("B", "2");
      m.put("C", hello);

      return m;
    }
}
