package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.FatalException;
import com.nornera.android.core.private_.ResponseCallback;

/**
 * Registers the visualization (the impression) of one ad by sending its viewability URLs. Requests
 * run in the background and failures are reported, never thrown.
 */
public class AdRegistrationManager
{

    private static final String TAG = LogTags.forClass( AdRegistrationManager.class );

    private final Advertisement ad;

    public AdRegistrationManager( @NonNull Advertisement ad )
    {
        this.ad = ad;
    }

    /**
     * Sends the ad's viewability URL and each of its extra viewability URLs, skipping those the ad
     * lacks. Every call sends them again; callers decide when the ad counts as seen.
     *
     * @param context unused, the requests need no context
     */
    public void register( Context context )
    {
        try
        {
            AdRequestClient client = AdsServices.getAdRequestClient();
            ResponseCallback<Void> callback = new ResponseCallback<Void>()
            {
                @Override
                public void onSuccess( Void unused )
                {
                }

                @Override
                public void onError( ApiError error )
                {
                    // Network and server failures are expected; only fatal ones are reported.
                    if ( error instanceof FatalException )
                    {
                        CommonServices.getErrorNotifier().notifyError( TAG, error, AdsModules.adsModule );
                    }
                }
            };

            if ( ad.getViewabilityUrl() != null )
            {
                client.sendRequest( ad.getViewabilityUrl(), callback );
            }

            if ( ad.getViewabilityUrls() != null )
            {
                client.sendRequests( ad.getViewabilityUrls(), callback );
            }
        }
        catch ( Throwable t )
        {
            CommonServices.getErrorNotifier().notifyError( TAG, t, AdsModules.adsModule );
        }
    }
}
