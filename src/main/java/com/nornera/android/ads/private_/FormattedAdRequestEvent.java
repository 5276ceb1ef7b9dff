/*
 * Formats an ad request as "ad_request". It combines the request's duration and target id with the
 * ad's creative id, campaign id (stored under "ad_id"), unit type and content type. The session id
 * comes from the event identifier.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedAdRequestEvent extends BaseAdEvent
{

    private AdRequestEvent event;

    private FormattedAdRequestEvent( Builder builder )
    {
        super( builder );
        this.event = builder.event;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put( "load_duration", event.getDuration() );
        // Unlike FormattedAdLoadEvent, this reads ad without a null check, so the source event
        // must carry an ad.
        map.put( "cr_id", ad.getCreativeId() );
        map.put( "ad_id", ad.getCampaignId() );
        map.put( "req_target_id", event.getTargetId() );
        map.put( "ad_unit_type", ad.getUnitType() );
        map.put( "ad_content_type", ad.getContentType() );
        return map;
    }

    protected String getCategory()
    {
        return "ad_request";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private AdRequestEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( AdRequestEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            setSessionId( event.getIdentifier() );
            return self();
        }


        public FormattedAdRequestEvent build()
        {
            return new FormattedAdRequestEvent( this );
        }

    }

}
