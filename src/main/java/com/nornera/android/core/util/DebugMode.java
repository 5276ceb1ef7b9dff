/*
 * The SDK's debug switch, set by a build-time branch of the settings.
 */
package com.nornera.android.core.util;

public class DebugMode
{

  private static volatile boolean enabled;

  /**
   * Turns debug mode on or off.
   */
  public static void setEnabled(boolean enabled)
  {
    DebugMode.enabled = enabled;
  }
}
