/*
 * Looks up the shared AdEnvironment in ServiceRegistry under one fixed key and exposes its
 * services through static getters. Each getter asks the registered environment for one service. If
 * the lookup yields null, the resulting NullPointerException is caught and the call goes to
 * requireService, which passes the service class, this class's log tag and a not-initiated message
 * to ServiceChecks.onMissingService and returns its result. registerInstance must therefore run
 * before the getters for them to reach the real services.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.util.ImageCache;
import com.nornera.android.common.private_.Trackable;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.ServiceChecks;

public class AdsServices
{

    private static final String logTag = LogTags.forClass( AdsServices.class );


    /**
     * The key must match the one getInstance reads, or every getter falls back to requireService.
     */
    public static void registerInstance( AdEnvironment instance )
    {
        ServiceRegistry.register( "K6H24J55:009DNSGAS", instance );
    }


    public static ImageCache getImageCache()
    {
        try
        {
            // A NullPointerException thrown inside getImageCache itself is also caught and treated
            // as an uninitialised SDK.
            return getInstance().getImageCache();
        }
        catch ( NullPointerException e )
        {
            return requireService( ImageCache.class );
        }
    }


    public static ConnectivityChecker getConnectivityChecker()
    {
        try
        {
            // The checker is reached through the environment's CoreConfig, so either a null
            // environment or a null config ends in the fallback.
            return getCoreConfig().getConnectivityChecker();
        }
        catch ( NullPointerException e )
        {
            return requireService( ConnectivityChecker.class );
        }
    }


    public static Trackable getAdEventTracker()
    {
        try
        {
            return getInstance().getAdEventTracker();
        }
        catch ( NullPointerException e )
        {
            return requireService( Trackable.class );
        }
    }


    /**
     * Returns the environment's configuration controller, typed as AdSession.
     */
    public static AdSession getConfigController()
    {
        try
        {
            // The controller is returned as an AdSession, so the fallback asks for AdSession as
            // well.
            return getInstance().getConfigController();
        }
        catch ( NullPointerException e )
        {
            return requireService( AdSession.class );
        }
    }


    public static AdStateHolder getAdStateHolder()
    {
        try
        {
            return getInstance().getAdStateHolder();
        }
        catch ( NullPointerException e )
        {
            return requireService( AdStateHolder.class );
        }
    }


    public static AdRequestClient getAdRequestClient()
    {
        try
        {
            return getInstance().getAdRequestClient();
        }
        catch ( NullPointerException e )
        {
            return requireService( AdRequestClient.class );
        }
    }

    // ************************************************
    // =================== INTERNAL ===================
    // ************************************************

    private static AdEnvironment getInstance()
    {
        // A null result here makes the chained call in each getter throw NullPointerException,
        // which is the case the getters catch.
        return (AdEnvironment) ServiceRegistry.get( "K6H24J55:009DNSGAS" );
    }


    private static CoreConfig getCoreConfig() throws NullPointerException
    {
        return getInstance().getConfig();
    }

    // ******************************************************************************
    // =================================== HELPERS ==================================
    // ******************************************************************************

    /**
     * Used when a service is accessed before the SDK was initiated, alerting the user.
     *
     * @param clazz the interface/class of the service we want to access.
     */
    private static <T> T requireService( Class<T> clazz )
    {
        // Whatever onMissingService returns for the class is cast to T and handed back to the
        // getter as its result.
        return (T) ServiceChecks.onMissingService( clazz, logTag, "The SDK must be initiated before calling this method." );
    }
}
