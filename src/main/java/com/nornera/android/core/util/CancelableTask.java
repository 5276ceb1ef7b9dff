/*
 * A task that can be called off before it runs. The task runner checks isCancelled before it runs
 * the action, so a cancelled task that has not started never runs.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.private_.TaskAction;

public abstract class CancelableTask implements TaskAction
{

  private volatile boolean cancelled;

  /**
   * The body of the task.
   */
  @Override
  public abstract void run();

  /**
   * Marks the task cancelled. May be called from any thread while the task waits on its delay.
   */
  public void cancel()
  {
    cancelled = true;
  }

  /**
   * @return true once cancel has been called
   */
  public boolean isCancelled()
  {
    return cancelled;
  }
}
