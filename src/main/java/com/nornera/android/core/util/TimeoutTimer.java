/*
 * A one-shot timeout. Once scheduled it runs its action when the time is up, unless it was
 * cancelled or finished first. The fire happens on a timer thread while cancel and finish come
 * from the main thread, so every state change is made under one lock.
 */
package com.nornera.android.core.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimeoutTimer
{

  private static final ScheduledExecutorService scheduler =
      Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
      {
        @Override
        public Thread newThread(Runnable runnable)
        {
          Thread thread = new Thread(runnable, "NorneRaTimeoutTimer");
          thread.setDaemon(true);
          return thread;
        }
      });

  private final Object lock = new Object();

  /**
   * The pending timeout; null while the timer is idle.
   */
  private ScheduledFuture<?> pending;

  private boolean timedOut;

  /**
   * Arms the timer: after the timeout, unless cancelled or finished before, it is marked timed
   * out and then runs onTimeout once, on the timer thread.
   */
  public void schedule(final Runnable onTimeout, long timeout, TimeUnit unit)
  {
    synchronized(lock)
    {
      cancelPending();

      final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];

      Runnable fire = new Runnable()
      {
        @Override
        public void run()
        {
          synchronized(lock)
          {
            // A cancel, finish or newer schedule has replaced this timeout.
            if(pending != self[0])
            {
              return;
            }

            pending = null;
            timedOut = true;
          }

          onTimeout.run();
        }
      };

      // Held under the lock, so the fire cannot read self before it is set.
      self[0] = scheduler.schedule(fire, timeout, unit);
      pending = self[0];
    }
  }

  /**
   * @return true while the timer is armed and has not fired, been cancelled or finished
   */
  public boolean isRunning()
  {
    synchronized(lock)
    {
      return pending != null;
    }
  }

  /**
   * @return true once the timeout has fired, until reset
   */
  public boolean isTimedOut()
  {
    synchronized(lock)
    {
      return timedOut;
    }
  }

  /**
   * Stops a running timer.
   *
   * @return true if the timer had not timed out
   */
  public boolean finish()
  {
    synchronized(lock)
    {
      cancelPending();
      return !timedOut;
    }
  }

  /**
   * Stops a pending timeout without marking it timed out. Safe at any time, from any thread.
   */
  public void cancel()
  {
    synchronized(lock)
    {
      cancelPending();
    }
  }

  /**
   * Cancels the timer and clears its timed-out state, so it can be scheduled again.
   */
  public void reset()
  {
    synchronized(lock)
    {
      cancelPending();
      timedOut = false;
    }
  }

  private void cancelPending()
  {
    if(pending != null)
    {
      pending.cancel(false);
      pending = null;
    }
  }
}
