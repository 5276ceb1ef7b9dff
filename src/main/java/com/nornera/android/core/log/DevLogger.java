/*
 * Developer-facing log lines: what an integrator should see about the SDK (start-up, wrong setup,
 * failed requests). Every line is written under LogConfig.TAG, and only while LogConfig's log
 * switch is on. It may be called from any thread.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.LogConfig;

public class DevLogger
{

  /**
   * Writes an information line.
   */
  public static void i(String msg)
  {
    if(LogConfig.isLogEnabled())
    {
      Log.i(LogConfig.TAG, msg);
    }
  }

  /**
   * Writes an information line; the same as i(msg).
   */
  public static void i(Context context, String msg)
  {
    i(msg);
  }

  /**
   * Writes a warning line.
   */
  public static void w(String msg)
  {
    if(LogConfig.isLogEnabled())
    {
      Log.w(LogConfig.TAG, msg);
    }
  }

  /**
   * Writes an error line.
   */
  public static void e(String msg)
  {
    if(LogConfig.isLogEnabled())
    {
      Log.e(LogConfig.TAG, msg);
    }
  }
}
