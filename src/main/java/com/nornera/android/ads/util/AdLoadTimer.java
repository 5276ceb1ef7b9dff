/*
 * Measures how long an ad load takes and reports it: start records a monotonic timestamp, and stop
 * builds an AdLoadEvent with the ad, the elapsed milliseconds and the outcome, then sends it to
 * the event reporter.
 */
package com.nornera.android.ads.util;

import android.os.SystemClock;

import com.nornera.android.ads.private_.AdLoadEvent;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.common.private_.CommonServices;

public class AdLoadTimer
{

  private boolean start;

  private long startTime;

  public void start()
  {
    start = true;
    startTime = SystemClock.elapsedRealtime();
  }

  public void stop(Advertisement ad, boolean success)
  {
    if(start)
    {
      // Cleared first so a second stop without a new start reports nothing.
      start = false;

      final long loadDuration = SystemClock.elapsedRealtime() - startTime;

      final AdLoadEvent event = new AdLoadEvent.Builder()
          .setAd(ad)
          .setLoadDuration(loadDuration)
          .setSuccess(success)
          .build();

      CommonServices.getEventTracker().track(event);
    }
  }
}
