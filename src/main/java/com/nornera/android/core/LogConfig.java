/*
 * The SDK's developer log settings: the tag every developer-facing line is written under, and the
 * switch DevLogger obeys. The switch is on by default and is set from the options at set-up.
 */
package com.nornera.android.core;

public class LogConfig
{

  public static final String TAG = "NorneRa";

  private static volatile boolean logEnabled = true;

  /**
   * Turns developer logging on or off.
   */
  public static void setLogEnabled(boolean enabled)
  {
    logEnabled = enabled;
  }

  /**
   * @return true while developer logging is on; read by DevLogger before each line
   */
  public static boolean isLogEnabled()
  {
    return logEnabled;
  }
}
