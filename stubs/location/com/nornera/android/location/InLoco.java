/*
 * Stand-in for the separate location SDK, written for this build. It keeps only the members the
 * ads code calls.
 */
package com.nornera.android.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Static entry point of the location SDK: tracking flag, privacy consent and location permission
 * requests.
 */
public final class InLoco
{

  private static final String PREFS_NAME = InLoco.class.getName();

  private static final String PREFS_ASKED_PREFIX = PREFS_NAME + "#ASKED#";

  private static final int PERMISSION_REQUEST_CODE = 0x1C0;

  private InLoco()
  {
  }

  /**
   * Stores the tracking flag in {@link InLocoOptions}.
   */
  public static void setLocationTrackingEnabled(Context context, boolean enabled)
  {
    InLocoOptions.getInstance(context.getApplicationContext())
        .setLocationTrackingEnabled(enabled);
  }

  /**
   * True when tracking is on and privacy consent was given or is not required.
   */
  public static boolean isLocationTrackingEnabled(Context context)
  {
    InLocoOptions options = InLocoOptions.getInstance(context.getApplicationContext());
    return options.isLocationTrackingEnabled() && options.hasPrivacyConsent();
  }

  /**
   * Records the user's privacy consent in {@link InLocoOptions}.
   */
  public static void givePrivacyConsent(Context context, boolean consent)
  {
    InLocoOptions.getInstance(context.getApplicationContext())
        .givePrivacyConsent(consent);
  }

  /**
   * Asks for ACCESS_FINE_LOCATION unless it is granted. Once asked, it asks again only when
   * askIfDenied is true.
   */
  public static void requestLocationPermission(Activity activity, boolean askIfDenied)
  {
    requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, askIfDenied);
  }

  /**
   * Same as {@link #requestLocationPermission(Activity, boolean)}, for ACCESS_COARSE_LOCATION.
   */
  public static void requestCoarseLocationPermission(Activity activity, boolean askIfDenied)
  {
    requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, askIfDenied);
  }

  private static void requestPermission(Activity activity, String permission, boolean askIfDenied)
  {
    // Before Android 6 permissions are granted at install time, so there is nothing to ask.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || InLocoPrivate.isGranted(activity, permission))
    {
      return;
    }

    // A permission asked before and still not granted counts as refused.
    SharedPreferences prefs = activity.getApplicationContext()
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs.getBoolean(PREFS_ASKED_PREFIX + permission, false) && !askIfDenied)
    {
      return;
    }

    prefs.edit().putBoolean(PREFS_ASKED_PREFIX + permission, true).apply();
    activity.requestPermissions(new String[] { permission }, PERMISSION_REQUEST_CODE);
  }
}
