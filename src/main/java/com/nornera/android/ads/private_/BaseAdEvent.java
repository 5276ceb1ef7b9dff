/*
 * Common base for formatted ad events. It holds the ad and an optional session id taken from the
 * typed builder, and it can write a resolved session id into a parameter map.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.common.private_.BaseEvent;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.IdGenerator;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseAdEvent extends BaseEvent
{

    private static final String LOG_TAG = LogTags.forClass( BaseAdEvent.class );
    protected Advertisement ad;
    private String sessionId;

    protected BaseAdEvent( BaseAdEvent.Builder builder )
    {
        super( builder );
        ad = builder.ad;
        sessionId = builder.sessionId;
    }

    protected String getCategory()
    {
        return "ads";
    }

    /**
     * Resolves the id once and caches it in sessionId. A builder-supplied id wins, then the ad's
     * request id, and otherwise a generated id that is also written back to the ad. Example: the
     * first event for an ad with no request id generates an id and stores it, and a later event
     * for the same ad reads that id from the ad. When no id was set, ad must be non-null.
     */
    protected void addSessionId( Map<String, Serializable> params )
    {
        if ( sessionId == null )
        {
            sessionId = ad.getAdRequestId();
            if ( sessionId == null )
            {
                sessionId = IdGenerator.generate();
                ad.setAdRequestId( sessionId );
            }
        }
        params.put( "session_id", sessionId );
    }


    /**
     * T is the concrete builder type. Because self() returns T, chained calls stay typed as the
     * subclass builder, so its fromEvent and build remain callable after setAd or the base-class
     * setters.
     */
    public static abstract class Builder<T> extends BaseEvent.Builder<T>
    {

        private Advertisement ad;
        private String sessionId;

        public T setAd( Advertisement ad )
        {
            this.ad = ad;
            return self();
        }

        public T setSessionId( String sessionId )
        {
            this.sessionId = sessionId;
            return self();
        }

    }
}
