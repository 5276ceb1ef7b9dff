package com.nornera.android.ads.private_;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.FatalException;
import com.nornera.android.core.private_.ResponseCallback;

import java.util.Collections;
import java.util.Set;

/**
 * Reports the page view and the load time of the landing page an ad opened in the in-app browser.
 * Failures are tracked and reported, never thrown.
 */
public class AdRegistrationTracker
{

    private static final String TAG = LogTags.forClass( AdRegistrationTracker.class );

    private Advertisement ad;

    public AdRegistrationTracker( @NonNull Advertisement ad )
    {
        this.ad = ad;
    }

    /**
     * Sends the ad's page view URLs and tracks the outcome as a page view event, or a page view
     * error event. An ad without page view URLs sends and tracks nothing.
     *
     * @param delay milliseconds from the start of the page load to the page view
     */
    public void register( final long delay )
    {
        try
        {
            Set<String> pageViewUrls = ad.getPageViewUrls();
            AdsServices.getAdRequestClient().sendRequests(
                    pageViewUrls != null ? pageViewUrls : Collections.<String>emptySet(),
                    new ResponseCallback<Void>()
                    {
                        @Override
                        public void onSuccess( Void unused )
                        {
                            CommonServices.getEventTracker().track( new PageViewEvent( ad, delay ) );
                        }

                        @Override
                        public void onError( ApiError error )
                        {
                            if ( error instanceof FatalException )
                            {
                                CommonServices.getErrorNotifier().notifyError( TAG, error, AdsModules.adsModule );
                            }
                            CommonServices.getEventTracker().track( new PageViewErrorEvent( ad, error ) );
                        }
                    } );
        }
        catch ( Throwable t )
        {
            CommonServices.getErrorNotifier().notifyError( TAG, t, AdsModules.adsModule );
        }
    }

    /**
     * Tracks how long the page took to load; nothing is sent to the server.
     *
     * @param duration milliseconds from the first page start to the page finish
     */
    public void trackDuration( long duration )
    {
        CommonServices.getEventTracker().track( new PageLoadEvent( ad, duration ) );
    }

    public void saveState( @NonNull Bundle state )
    {
        state.putSerializable( "Advertisement", ad );
    }

    /**
     * Restores the ad only when the bundle holds one, so a partial bundle keeps the current ad.
     */
    public void restoreState( @Nullable Bundle state )
    {
        if ( state != null && state.containsKey( "Advertisement" ) )
        {
            ad = (Advertisement) state.getSerializable( "Advertisement" );
        }
    }
}
