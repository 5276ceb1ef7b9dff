/*
 * Times a load from the moment it is created: the wall-clock start serves as a timestamp, and the
 * duration is measured on the monotonic clock.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

public class LoadTimer
{

  private final long startTime;

  private final long startElapsed;

  /**
   * Starts timing now.
   */
  public LoadTimer()
  {
    startTime = System.currentTimeMillis();
    startElapsed = SystemClock.elapsedRealtime();
  }

  /**
   * @return the milliseconds elapsed since the timer was created
   */
  public long getDuration()
  {
    return SystemClock.elapsedRealtime() - startElapsed;
  }

  /**
   * @return the wall-clock time the timer was created at, in milliseconds
   */
  public long getStartTime()
  {
    return startTime;
  }
}
