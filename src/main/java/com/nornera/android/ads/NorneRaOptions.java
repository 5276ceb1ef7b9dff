/*
 * Keeps SDK settings under one preferences entry named after this class, and holds a single shared
 * instance in sInstance. getInstance creates that instance lazily and leaves stored values alone,
 * while newInstance replaces it and wipes both this store and InLocoOptions. Cache sizes,
 * foreground service, wakeup and location tracking are kept only in InLocoOptions, so they read as
 * -1 or false without the location SDK. Consent is derived from two stored flags: whether consent
 * was given and whether it is required.
 */
package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.ads.util.AdsDebugFlags;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.PreferencesStore;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoOptions;

/**
 * Options stored in one SharedPreferences-backed file, mirrored into InLocoOptions when
 * AdsDebugFlags.isPrivateModuleAvailable() holds.
 */
@SuppressLint("CommitPrefEdits") @ApiAccess public class NorneRaOptions
{

  /**
   * Keys are the fully qualified class name plus a '#' suffix, for example PREFS_NAME +
   * "#ADS_KEY".
   */
  private final static String PREFS_NAME = NorneRaOptions.class.getName();

  private final static String PREFS_DEVELOPMENT_ENABLED = NorneRaOptions.class.getName() + "#DEVELOPMENT";

  private static final String PREFS_ADS_KEY = NorneRaOptions.class.getName() + "#ADS_KEY";

  private static final String PREFS_LOGS_ENABLED = NorneRaOptions.class.getName() + "#LOGS_ENABLED";

  private static final String PREFS_USER_PRIVACY_CONSENT_GIVEN = NorneRaOptions.class.getName() + "#USER_PRIVACY_CONSENT_GIVEN";

  private static final String PREFS_REQUIRES_USER_PRIVACY_CONSENT = NorneRaOptions.class.getName() + "#REQUIRES_USER_PRIVACY_CONSENT";

  /* Instances */

  private static NorneRaOptions sInstance;

  /**
   * Instance {@link Context}.
   */
  private final Context mContext;

  /**
   * Wipes this store and, when available, InLocoOptions before returning, so every earlier setting
   * is lost.
   */
  @ApiAccess public static synchronized NorneRaOptions newInstance(Context context)
  {
    sInstance = new NorneRaOptions(context, true);
    return sInstance;
  }

  /**
   * The context is used only when the instance is first created; later calls ignore it.
   */
  @ApiAccess public static synchronized NorneRaOptions getInstance(Context context)
  {
    if (sInstance == null)
    {
      sInstance = new NorneRaOptions(context, false);
    }
    return sInstance;
  }

  private NorneRaOptions(Context context, boolean clearPrefs)
  {
    // Only the application context is retained by the shared instance.
    mContext = context.getApplicationContext();

    if (clearPrefs)
    {
      clear();
    }
  }

  /* Methods */

  public void clear()
  {
    // Unlike reset, this keeps sInstance in place.
    getPrefsEntry(mContext).clear();
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .clear();
    }
  }

  public String getAdsKey()
  {
    return getPrefsEntry(mContext).get(PREFS_ADS_KEY, null);
  }

  @ApiAccess public void setAdsKey(String adsProductionKey)
  {
    // Writes are committed synchronously. The same key also becomes InLoco's location key.
    getPrefsEntry(mContext).put(PREFS_ADS_KEY, adsProductionKey).commit();

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setLocationKey(adsProductionKey);
    }
  }

  /**
   * Nothing is written to the local store, so this value exists only in InLocoOptions.
   */
  @ApiAccess public void setGeneralCacheSize(long cacheSize)
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setGeneralCacheSize(cacheSize);
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
    }
  }

  public long getGeneralCacheSize()
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      return InLocoOptions.getInstance(mContext)
          .getGeneralCacheSize();
    }
    else
    {
      // This is reached whenever the location SDK is absent, so the -1 below is returned and
      // nothing is read.
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
      // -1 marks that there is no value because the location SDK is absent.
      return -1;
    }
  }

  @ApiAccess public void setFilesCacheSize(long cacheSize)
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setFilesCacheSize(cacheSize);
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
    }
  }

  public long getFilesCacheSize()
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      return InLocoOptions.getInstance(mContext)
          .getFilesCacheSize();
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
      return -1;
    }
  }

  @ApiAccess public void setLogEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).put(PREFS_LOGS_ENABLED, enabled).commit();

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setLogEnabled(enabled);
    }
  }

  public boolean isLogEnabled()
  {
    // Defaults to true when no value has been stored.
    return getPrefsEntry(mContext).get(PREFS_LOGS_ENABLED, true);
  }

  public void setForegroundServiceEnabled(boolean enabled)
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setForegroundServiceEnabled(enabled);
    }
  }

  public boolean isForegroundServiceEnabled()
  {
    // Short-circuits, so InLocoOptions is never touched when the module is absent.
    return AdsDebugFlags.isPrivateModuleAvailable() && InLocoOptions.getInstance(mContext)
        .isForegroundServiceEnabled();
  }

  public void setBackgroundWakeupEnabled(boolean enabled)
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setBackgroundWakeupEnabled(enabled);
    }
  }

  public boolean isBackgroundWakeupEnabled()
  {
    return AdsDebugFlags.isPrivateModuleAvailable() && InLocoOptions.getInstance(mContext)
        .isBackgroundWakeupEnabled();
  }

  public void setLocationTrackingEnabled(boolean enabled)
  {
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setLocationTrackingEnabled(enabled);
    }
  }

  public boolean isLocationTrackingEnabled()
  {
    // Consent is also required. For example, tracking enabled in InLoco with consent required and
    // not given returns false.
    return AdsDebugFlags.isPrivateModuleAvailable() && InLocoOptions.getInstance(mContext)
        .isLocationTrackingEnabled() && hasGivenPrivacyConsent();
  }

  public void givePrivacyConsent(boolean consent)
  {
    // Consent is committed locally first, so hasGivenPrivacyConsent and
    // isWaitingUserPrivacyConsent see the new value at once.
    getPrefsEntry(mContext).put(PREFS_USER_PRIVACY_CONSENT_GIVEN, consent).commit();

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .givePrivacyConsent(consent);
    }
  }

  public boolean hasGivenPrivacyConsent()
  {
    // A stored true wins. Otherwise, with nothing stored and consent not required, the result is
    // still true.
    return getPrefsEntry(mContext).get(PREFS_USER_PRIVACY_CONSENT_GIVEN, false) || (
        !isUserPrivacyConsentRequired());
  }

  public boolean isUserPrivacyConsentRequired()
  {
    return getPrefsEntry(mContext).get(PREFS_REQUIRES_USER_PRIVACY_CONSENT, false);
  }

  public void setRequiresUserPrivacyConsent(boolean enabled)
  {
    getPrefsEntry(mContext).put(PREFS_REQUIRES_USER_PRIVACY_CONSENT, enabled).commit();

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.getInstance(mContext)
          .setRequiresUserPrivacyConsent(enabled);
    }
  }

  public boolean isWaitingUserPrivacyConsent()
  {
    // Tests whether the key exists, not its value. After givePrivacyConsent(false) with consent
    // required, this returns false while hasGivenPrivacyConsent also returns false.
    return !getPrefsEntry(mContext).contains(PREFS_USER_PRIVACY_CONSENT_GIVEN) && isUserPrivacyConsentRequired();
  }

  @ApiAccess public boolean isDevelopmentEnvironment()
  {
    // Set only by setDevelopmentDevices; false until then.
    return getPrefsEntry(mContext).get(PREFS_DEVELOPMENT_ENABLED, false);
  }

  @ApiAccess public void setDevelopmentDevices(String... developmentDevices)
  {
    // Stays false when the device id is null or empty, the array is null, or no entry matches. A
    // false result overwrites any earlier true.
    boolean found = false;

    String developmentDeviceId = Device.getDevelopmentDeviceId(mContext);
    if (!Validator.isNullOrEmpty(developmentDeviceId))
    {
      if (developmentDevices != null)
      {
        for (String device : developmentDevices)
        {
          if (developmentDeviceId.equals(device))
          {
            found = true;
            break;
          }
        }
      }
    }

    getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, found).commit();

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      // The full list is forwarded whether or not this device matched.
      InLocoOptions.getInstance(mContext)
          .setDevelopmentDevices(developmentDevices);
    }
  }

  private static PreferencesStore.Entry getPrefsEntry(Context context)
  {
    return PreferencesStore.getInstance(context)
        .getEntry(PREFS_NAME);
  }

  public static void reset(Context context)
  {
    // Clears storage and drops the shared instance, so the next getInstance builds a fresh one
    // without clearing again.
    getPrefsEntry(context).clear();
    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLocoOptions.reset(context);
    }
    sInstance = null;
  }
}
