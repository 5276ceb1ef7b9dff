/*
 * Implements ErrorHandler by handing each Throwable to an ErrorNotifier along with the tag and
 * module captured at construction; nothing is logged or rethrown here.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.private_.ErrorHandler;

/**
 * Forwards errors to the notifier, tagged with the module and a log tag.
 */
public class AdErrorHandler
    implements ErrorHandler
{
    private ErrorNotifier reporter;
    private AdsModules.Module module;
    private String tag;

    public AdErrorHandler( ErrorNotifier reporter, AdsModules.Module module, String tag )
    {
        this.reporter = reporter;
        this.module = module;
        this.tag = tag;
    }

    public void onError( Throwable t )
    {
        // A null reporter makes onError a no-op, so the handler can be built without a notifier
        // and errors are then dropped.
        if ( reporter != null )
        {
            reporter.notifyError( tag, t, module );
        }
    }
}
