/*
 * Keeps a queue of runnables per key, created on first request and kept for the life of the class;
 * execute runs the queued tasks once on the calling thread and empties the queue.
 */
package com.peltalor.util.interconnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scheduler
{
   private static Map<Object, Scheduler> schedulers = new HashMap<Object, Scheduler>();
   
   public static Scheduler getScheduler(Object key)
   {
      synchronized (schedulers)
      {
         Scheduler s = schedulers.get(key);
         if (s == null)
         {
            s = new Scheduler();
            schedulers.put(key, s);
         }

         return s;
      }
   }
   
   List<Runnable> tasks = new ArrayList<Runnable>();
   
   public Scheduler add(Runnable r)
   {
      synchronized (tasks)
      {
         tasks.add(r);
      }
      
      return this;
   }
   
   public Scheduler remove(Runnable r)
   {
      synchronized (tasks)
      {
         tasks.remove(r);
      }
      
      return this;
   }

   public Scheduler execute()
   {
      Runnable[] all = null;
      synchronized(tasks)
      {
         // Snapshot and clear under the lock, then run outside it, so a task added during
         // execution waits for the next execute call.
         all = tasks.toArray(new Runnable[0]);
         tasks.clear();
      }
      
      for (Runnable r: all)
         r.run();
      
      return this;
   }
}
