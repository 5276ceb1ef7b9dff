/*
 * Compares times on the monotonic clock.
 */
package com.nornera.android.core.util;

public class TimeComparator
{

  /**
   * @return true if at least interval milliseconds have passed from start to now
   */
  public static boolean hasElapsed(long start, long now, long interval)
  {
    return now - start >= interval;
  }
}
