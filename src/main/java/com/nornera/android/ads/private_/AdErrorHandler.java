package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.private_.ErrorHandler;

/**
 * Forwards errors for one request to the notifier, tagged with the module and request id.
 */
public class AdErrorHandler
    implements ErrorHandler
{
    private ErrorNotifier reporter;
    private AdsModules.Module request;
    private String requestId;

    public AdErrorHandler( ErrorNotifier reporter, AdsModules.Module request, String requestId )
    {
        this.reporter = reporter;
        this.request = request;
        this.requestId = requestId;
    }

    public void onError( Throwable t )
    {
        // A null reporter makes errors silently dropped.
        if ( reporter != null )
        {
            reporter.notifyError( requestId, t, request );
        }
    }
}
