/*
 * Stand-in for the separate location SDK, written for this build. It keeps only the members the
 * ads code calls, stored in a SharedPreferences file of its own.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Options of the location SDK, stored in their own SharedPreferences file. Values never set read
 * as -1 for sizes and false for flags.
 */
public class InLocoOptions
{

  private static final String PREFS_NAME = InLocoOptions.class.getName();

  private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";

  private static final String PREFS_GENERAL_CACHE_SIZE = PREFS_NAME + "#GENERAL_CACHE_SIZE";

  private static final String PREFS_FILES_CACHE_SIZE = PREFS_NAME + "#FILES_CACHE_SIZE";

  private static final String PREFS_LOG_ENABLED = PREFS_NAME + "#LOG_ENABLED";

  private static final String PREFS_FOREGROUND_SERVICE_ENABLED = PREFS_NAME + "#FOREGROUND_SERVICE_ENABLED";

  private static final String PREFS_BACKGROUND_WAKEUP_ENABLED = PREFS_NAME + "#BACKGROUND_WAKEUP_ENABLED";

  private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";

  private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = PREFS_NAME + "#USER_PRIVACY_CONSENT_GIVEN";

  private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = PREFS_NAME + "#REQUIRES_USER_PRIVACY_CONSENT";

  private static final String PREFS_DEVELOPMENT_DEVICES = PREFS_NAME + "#DEVELOPMENT_DEVICES";

  private static InLocoOptions sInstance;

  private final SharedPreferences mPrefs;

  /**
   * Returns the shared instance, creating it on the first call with the application context.
   */
  public static synchronized InLocoOptions getInstance(Context context)
  {
    if (sInstance == null)
    {
      sInstance = new InLocoOptions(context.getApplicationContext());
    }
    return sInstance;
  }

  /**
   * Wipes the stored options and drops the shared instance, so the next getInstance starts over.
   */
  public static synchronized void reset(Context context)
  {
    getPrefs(context).edit().clear().apply();
    sInstance = null;
  }

  private InLocoOptions(Context appContext)
  {
    mPrefs = getPrefs(appContext);
  }

  private static SharedPreferences getPrefs(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Wipes every stored option, including privacy consent.
   */
  public void clear()
  {
    mPrefs.edit().clear().apply();
  }

  /**
   * Stores the key the location SDK identifies the app with.
   */
  public void setLocationKey(String key)
  {
    mPrefs.edit().putString(PREFS_LOCATION_KEY, key).apply();
  }

  public void setGeneralCacheSize(long size)
  {
    mPrefs.edit().putLong(PREFS_GENERAL_CACHE_SIZE, size).apply();
  }

  public long getGeneralCacheSize()
  {
    return mPrefs.getLong(PREFS_GENERAL_CACHE_SIZE, -1);
  }

  public void setFilesCacheSize(long size)
  {
    mPrefs.edit().putLong(PREFS_FILES_CACHE_SIZE, size).apply();
  }

  public long getFilesCacheSize()
  {
    return mPrefs.getLong(PREFS_FILES_CACHE_SIZE, -1);
  }

  public void setLogEnabled(boolean enabled)
  {
    mPrefs.edit().putBoolean(PREFS_LOG_ENABLED, enabled).apply();
  }

  public void setForegroundServiceEnabled(boolean enabled)
  {
    mPrefs.edit().putBoolean(PREFS_FOREGROUND_SERVICE_ENABLED, enabled).apply();
  }

  public boolean isForegroundServiceEnabled()
  {
    return mPrefs.getBoolean(PREFS_FOREGROUND_SERVICE_ENABLED, false);
  }

  public void setBackgroundWakeupEnabled(boolean enabled)
  {
    mPrefs.edit().putBoolean(PREFS_BACKGROUND_WAKEUP_ENABLED, enabled).apply();
  }

  public boolean isBackgroundWakeupEnabled()
  {
    return mPrefs.getBoolean(PREFS_BACKGROUND_WAKEUP_ENABLED, false);
  }

  /**
   * Stores the tracking flag; the same value InLoco's static setter writes.
   */
  public void setLocationTrackingEnabled(boolean enabled)
  {
    mPrefs.edit().putBoolean(PREFS_LOCATION_TRACKING_ENABLED, enabled).apply();
  }

  /**
   * Returns the stored tracking flag as is, without looking at consent.
   */
  public boolean isLocationTrackingEnabled()
  {
    return mPrefs.getBoolean(PREFS_LOCATION_TRACKING_ENABLED, false);
  }

  /**
   * Stores the user's answer; storing the same answer twice changes nothing.
   */
  public void givePrivacyConsent(boolean consent)
  {
    mPrefs.edit().putBoolean(PREFS_USER_PRIVACY_CONSENT_GIVEN, consent).apply();
  }

  public void setRequiresUserPrivacyConsent(boolean required)
  {
    mPrefs.edit().putBoolean(PREFS_REQUIRES_USER_PRIVACY_CONSENT, required).apply();
  }

  /**
   * Stores the development device ids; null entries are skipped, and a null list removes them.
   */
  public void setDevelopmentDevices(String... ids)
  {
    if (ids == null)
    {
      mPrefs.edit().remove(PREFS_DEVELOPMENT_DEVICES).apply();
      return;
    }

    Set<String> devices = new HashSet<>();
    for (String id : ids)
    {
      if (id != null)
      {
        devices.add(id);
      }
    }
    mPrefs.edit().putStringSet(PREFS_DEVELOPMENT_DEVICES, devices).apply();
  }

  /**
   * True when consent was given, or when no consent is required.
   */
  boolean hasPrivacyConsent()
  {
    return mPrefs.getBoolean(PREFS_USER_PRIVACY_CONSENT_GIVEN, false)
        || !mPrefs.getBoolean(PREFS_REQUIRES_USER_PRIVACY_CONSENT, false);
  }
}
