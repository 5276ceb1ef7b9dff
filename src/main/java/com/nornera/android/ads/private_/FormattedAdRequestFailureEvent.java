/*
 * Formats an ad request failure into a map holding the error message, the duration and the request
 * target id. It uses the same fromEvent-then-build builder as the other ad formatters.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Formatted "ad_request_failure" event. A failed request has no ad, so the request identifier is
 * the session id.
 */
public class FormattedAdRequestFailureEvent extends BaseAdEvent
{

    private AdRequestFailureEvent event;

    private FormattedAdRequestFailureEvent( Builder builder )
    {
        super( builder );
        this.event = builder.event;
    }

    /**
     * Reads only the source event and never ad, so an absent ad does not affect this map.
     */
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put( "error_msg", event.getMessage() );
        map.put( "load_duration", event.getDuration() );
        map.put( "req_target_id", event.getTargetId() );
        return map;
    }

    protected String getCategory()
    {
        return "ad_request_failure";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private AdRequestFailureEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( AdRequestFailureEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            // With a non-null identifier set here, BaseAdEvent never needs the ad to resolve the
            // session id.
            setSessionId( event.getIdentifier() );
            return self();
        }


        public FormattedAdRequestFailureEvent build()
        {
            return new FormattedAdRequestFailureEvent( this );
        }

    }

}
