package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;

/**
 * Tells whether the SDK's developer logs are switched off in the stored options.
 */
class LogPolicy
{
  /**
   * True when logging is disabled in NorneRaOptions, so optional developer logs can be skipped.
   */
  static boolean isDisabled(Context context)
  {
    return !NorneRaOptions.getInstance(context).isLogEnabled();
  }
}
