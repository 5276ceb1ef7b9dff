/*
 * Stand-in for the separate location SDK, written for this build. It keeps only the members the
 * ads code calls.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the power and boot broadcasts the ads receiver forwards. It is called directly on a
 * background task, not by the system, so it uses no pending result.
 */
public class LocationReceiver extends BroadcastReceiver
{

  /**
   * Pauses location refreshes on low battery and resumes them when the battery is okay or power is
   * connected. After a resume or a boot it asks for a fresh location, which happens only if
   * tracking is enabled.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    switch (intent.getAction())
    {
      case Intent.ACTION_BATTERY_LOW:
        InLocoPrivate.setPaused(context, true);
        break;
      case Intent.ACTION_BATTERY_OKAY:
      case Intent.ACTION_POWER_CONNECTED:
        InLocoPrivate.setPaused(context, false);
        InLocoPrivate.requestLocalizationRefresh(context);
        break;
      case Intent.ACTION_BOOT_COMPLETED:
        InLocoPrivate.requestLocalizationRefresh(context);
        break;
      default:
        // ACTION_POWER_DISCONNECTED changes nothing.
        break;
    }
  }
}
