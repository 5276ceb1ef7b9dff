/*
 * Stand-in for the separate location SDK, written for this build. The ads code looks this class up
 * by name to tell whether the location SDK is present, so its name must not change.
 */
package com.nornera.android.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

/**
 * Location refresh for the ads code: one LocationManager fix, kept in its own SharedPreferences
 * file.
 */
public class InLocoPrivate
{

  private static final String PREFS_NAME = InLocoPrivate.class.getName();

  private static final String PREFS_PAUSED = PREFS_NAME + "#PAUSED";

  private static final String PREFS_LATITUDE = PREFS_NAME + "#LATITUDE";

  private static final String PREFS_LONGITUDE = PREFS_NAME + "#LONGITUDE";

  private static final String PREFS_ACCURACY = PREFS_NAME + "#ACCURACY";

  private static final String PREFS_TIME = PREFS_NAME + "#TIME";

  /**
   * Asks for one location fix and stores it when it arrives; returns at once. Does nothing while
   * tracking is off, consent is missing, updates are paused or no location permission is granted.
   * Safe on any thread; it never throws.
   */
  public static void requestLocalizationRefresh(Context appContext)
  {
    try
    {
      final Context context = appContext.getApplicationContext();
      final SharedPreferences prefs = getPrefs(context);
      if (!InLoco.isLocationTrackingEnabled(context) || prefs.getBoolean(PREFS_PAUSED, false)
          || !(isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
              || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)))
      {
        return;
      }

      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      String provider = manager == null ? null : manager.getBestProvider(new Criteria(), true);
      if (provider == null)
      {
        return;
      }

      // The callback runs on the main looper, so the calling thread needs no looper of its own.
      manager.requestSingleUpdate(provider, new LocationListener()
      {
        @Override
        public void onLocationChanged(Location location)
        {
          prefs.edit()
              .putString(PREFS_LATITUDE, String.valueOf(location.getLatitude()))
              .putString(PREFS_LONGITUDE, String.valueOf(location.getLongitude()))
              .putFloat(PREFS_ACCURACY, location.getAccuracy())
              .putLong(PREFS_TIME, location.getTime())
              .apply();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
      }, Looper.getMainLooper());
    }
    catch (RuntimeException e)
    {
      // Fire-and-forget: a refresh that cannot start (for example a revoked permission) is
      // dropped.
    }
  }

  /**
   * Pauses or resumes refreshes; used by {@link LocationReceiver} on battery changes.
   */
  static void setPaused(Context context, boolean paused)
  {
    getPrefs(context).edit().putBoolean(PREFS_PAUSED, paused).apply();
  }

  /**
   * Whether the app holds the permission; also used by {@link InLoco}.
   */
  static boolean isGranted(Context context, String permission)
  {
    return context.checkPermission(permission, Process.myPid(), Process.myUid())
        == PackageManager.PERMISSION_GRANTED;
  }

  private static SharedPreferences getPrefs(Context context)
  {
    return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
