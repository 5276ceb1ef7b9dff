/*
 * Counts pending steps down to zero and then calls onComplete once. The count may come down from
 * several threads, and onComplete may set a new count to start the next cycle.
 */
package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class StepCounter
{

  private final AtomicInteger count = new AtomicInteger();

  /**
   * Sets the number of steps still pending.
   */
  public void setCount(int count)
  {
    this.count.set(count);
  }

  /**
   * Marks one step done. The step that brings the count to zero calls onComplete, on the calling
   * thread.
   */
  public void countDown()
  {
    if(count.decrementAndGet() == 0)
    {
      onComplete();
    }
  }

  /**
   * Called once all pending steps are done.
   */
  protected abstract void onComplete();
}
