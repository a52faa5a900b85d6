package com.peltalor.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Creates daemon threads, all named after the name given, so they never keep the VM alive.
 */
public class DaemonThreadFactory implements ThreadFactory
{
   private final String name;

   public DaemonThreadFactory(String name)
   {
      this.name = name;
   }

   public Thread newThread(Runnable r)
   {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
   }

   /**
    * Runs the task on one daemon thread at a fixed rate; the delay and period are in
    * milliseconds. shutdownNow() on the result stops it.
    */
   public static ScheduledExecutorService newTimer(Runnable task, String threadName, long initialDelay, long period)
   {
      ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(threadName));
      timer.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
      return timer;
   }
}
