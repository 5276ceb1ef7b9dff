package com.nornera.android;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.ads.c;

/**
 * This class allows initialization of SDK-related options (such as production key, cache size and a
 * few others).
 */
@SuppressLint("CommitPrefEdits")
public class NorneRaOptions
{

    /**
     * Singleton instance reference.
     */
    private static NorneRaOptions sInstance;

    /**
     * The global application context.
     */
    private final Context mContext;

    /**
     * Creates a new singleton instance, clearing the previously stored options.
     *
     * @param context The {@link Context} context
     * @return The new {@link NorneRaOptions} instance.
     */
    public static synchronized NorneRaOptions newInstance(Context context)
    {
        // Replaces any existing instance and clears stored options, so earlier settings are lost
        // even if other code still holds the old instance.
        sInstance = new NorneRaOptions(context, true);
        return sInstance;
    }

    /**
     * Internal singleton instance getter method to ensure multiple instances of this class are never
     * created.
     *
     * @param context The {@link Context} context
     * @return The existing instance of {@link NorneRaOptions}, or a new one if one has not
     * been created.
     */
    public static synchronized NorneRaOptions getInstance(Context context)
    {
        // Reuses the existing instance without clearing; only newInstance clears. Synchronized so
        // two callers cannot both create one.
        if (sInstance == null)
        {
            sInstance = new NorneRaOptions(context, false);
        }
        return sInstance;
    }

    /**
     * Private constructor to ensure multiple instances of this class are never created.
     *
     * @param context The {@link Context} context
     * @param clear A boolean indicating whether the instance clear its previous data
     * @see #newInstance(Context)
     */
    private NorneRaOptions(Context context, boolean clear)
    {
        // Keeps the application context so the singleton does not hold an Activity alive.
        mContext = context.getApplicationContext();
        if (clear)
        {
            clear();
        }
    }

    /**
     * Resets all Maps and Ads options to default values.
     */
    public void clear()
    {
        // Every accessor goes through c.a(mContext) on each call instead of caching a reference in
        // this class.
        c.a(mContext).a();
    }

    /**
     * Gets current key value for Maps.
     *
     * @return The current key value for Maps.
     */
    public String getMapsKey()
    {
        return c.a(mContext).b();
    }

    /**
     * Gets current secret value for Maps.
     *
     * @return The current secret value for Maps.
     */
    public String getMapsSecret()
    {
        return c.a(mContext).c();
    }

    /**
     * Sets the production key and secret for Maps.
     *
     * @param productionKey Key to be used in production environment.
     * @param productionSecret Secret to be used in production environment.
     */
    public void setMapsKey(String productionKey, String productionSecret)
    {
        c.a(mContext).a(productionKey, productionSecret);
    }

    /**
     * Gets the current key value for Ads.
     *
     * @return The current key value for Ads.
     */
    public String getAdsKey()
    {
        return c.a(mContext).d();
    }

    /**
     * Sets the production key for Ads.
     *
     * @param productionKey Key to be used in production environment.
     */
    public void setAdsKey(String productionKey)
    {
        c.a(mContext).a(productionKey);
    }

    /**
     * Defines the cache size.
     *
     * @param cacheSize The maximum cache size.
     */
    public void setCacheSize(long cacheSize)
    {
        c.a(mContext).a(cacheSize);
    }

    /**
     * Gets the current cache size.
     *
     * @return The maximum cache size.
     */
    public long getCacheSize()
    {
        return c.a(mContext).e();
    }

    /**
     * Sets the log state.
     *
     * @param logEnabled {@code True} for enable logs, {@code false} for disable.
     */
    public void setLogEnabled(boolean logEnabled)
    {
        c.a(mContext).a(logEnabled);
    }

    /**
     * Gets current status of the log
     *
     * @return {@code True} if log is enabled, {@code false} if it is not.
     */
    public boolean isLogEnabled()
    {
        return c.a(mContext).f();
    }

    /**
     * Defines if we are using the development or production version of the SDK.
     *
     * @param developmentEnv {@code True} for development version, {@code false} for production
     * version.
     */
    @Deprecated
    public void setDevelopmentEnvironment(boolean developmentEnv)
    {
        // Deprecated, but the value is still stored and read back through
        // isDevelopmentEnvironment.
        c.a(mContext).c(developmentEnv);
    }

    /**
     * Gets the current development environment state (see {@link
     * #setDevelopmentEnvironment(boolean)})
     *
     * @return {@code true} if last development environment's saved state was {@code true}; {@code
     * false} otherwise.
     */
    public boolean isDevelopmentEnvironment()
    {
        return c.a(mContext).h();
    }

    /**
     * Defines this device (or a list of devices) to be a development device.
     *
     * @param deviceIdMd5 The identifiers of the development devices.
     */
    public void setDevelopmentDevices(String... deviceIdMd5)
    {
        c.a(mContext).a(deviceIdMd5);
    }

    /**
     * Reset the internal repository, clearing all defined options and freeing up any storage used
     * by them.
     */
    public static void reset(Context context)
    {
        // Not synchronized, unlike newInstance and getInstance; the next getInstance builds a new
        // instance without clearing.
        c.b(context);
        // Dropping the reference forces the next getInstance to create a fresh instance.
        sInstance = null;
    }

    /**
     * Defines if the app is permitted to track location.
     *
     * @param permittedAppTrackLoc {@code true} to allow location tracking.
     * @see #isLocationTrackingEnabled()
     */
    public void setLocationTrackingEnabled(boolean permittedAppTrackLoc)
    {
        c.a(mContext).b(permittedAppTrackLoc);

    }

    /**
     * Gets current state for permitted app to track location
     *
     * @return {@code true} if it was set to {@code true}, {@code false} if not.
     * @see #setLocationTrackingEnabled(boolean)
     */
    public boolean isLocationTrackingEnabled()
    {
        return c.a(mContext).g();
    }

}
