/*
 * Formats an ad-load event as "ad_load" with its duration and success flag. When an ad is present,
 * it also adds the ad's unit and content type. Unlike the click and back-to-app formatters,
 * fromEvent also sets the session id from the event identifier.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedAdLoadEvent extends BaseAdEvent
{

    private AdLoadEvent event;

    private FormattedAdLoadEvent( Builder builder )
    {
        super( builder );
        this.event = builder.event;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put( "load_duration", event.getLoadDuration() );
        map.put( "success", event.getSuccess() );
        // When the source event has no ad, the two ad fields are omitted; duration and success are
        // always present.
        if ( ad != null )
        {
            map.put( "ad_unit_type", ad.getUnitType() );
            map.put( "ad_content_type", ad.getContentType() );
        }

        return map;
    }

    protected String getCategory()
    {
        return "ad_load";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {

        private AdLoadEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( AdLoadEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            setSessionId( event.getIdentifier() );
            return self();
        }


        public FormattedAdLoadEvent build()
        {
            return new FormattedAdLoadEvent( this );
        }

    }

}
