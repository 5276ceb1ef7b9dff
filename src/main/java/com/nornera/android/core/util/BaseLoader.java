/*
 * Base of a loader that does its work off the main thread and delivers results on the main
 * thread. execute runs onStart and then load on a background worker; postCallback hands a result
 * back to the main thread, where listeners may touch views.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.private_.ThreadPools;

public abstract class BaseLoader
{

  /**
   * Nothing cancels a loader yet, so this stays false.
   */
  private volatile boolean cancelled;

  /**
   * Starts the loader: runs onStart and then load on a background worker, so that a call from the
   * main thread never blocks it.
   */
  public void execute()
  {
    ThreadPools.backgroundQueue().execute(new Runnable()
    {
      @Override
      public void run()
      {
        onStart();
        load();
      }
    });
  }

  /**
   * Does the work of the loader. Runs on a background worker.
   */
  public abstract void load();

  /**
   * Called before load, on the same worker. Does nothing by default.
   */
  protected void onStart()
  {
  }

  /**
   * Runs the given callback on the main thread.
   */
  protected void postCallback(Runnable r)
  {
    ThreadPools.mainQueue().execute(r);
  }

  /**
   * @return true once the loader has been cancelled
   */
  public boolean isCancelled()
  {
    return cancelled;
  }
}
