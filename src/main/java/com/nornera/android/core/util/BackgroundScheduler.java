/*
 * Runs delayed tasks on one named daemon worker thread. Tasks may be scheduled before the worker
 * is started and from inside a running task; start may be called any number of times.
 */
package com.nornera.android.core.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BackgroundScheduler
{

  private final ScheduledThreadPoolExecutor executor;

  /**
   * Creates a scheduler whose worker thread is named after the given name.
   */
  public BackgroundScheduler(final String name)
  {
    executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
    {
      @Override
      public Thread newThread(Runnable runnable)
      {
        Thread thread = new Thread(runnable, name);
        // The scheduler is never shut down, so its thread must not keep the process alive.
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  /**
   * Runs the task once on the worker after the delay. Tasks scheduled before start are kept and
   * run once the worker exists.
   */
  public void schedule(Runnable task, long delay, TimeUnit unit)
  {
    executor.schedule(task, delay, unit);
  }

  /**
   * Starts the worker thread if it is not running yet.
   */
  public void start()
  {
    executor.prestartCoreThread();
  }
}
