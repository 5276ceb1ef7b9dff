/*
 * Bit flag helpers.
 */
package com.nornera.android.core.util;

public class FlagUtils
{

  /**
   * @return true if every bit of flag is set in flags
   */
  public static boolean hasFlag(int flags, int flag)
  {
    return (flags & flag) == flag;
  }
}
