/*
 * Formats a back-to-application event as "back_to_app", with the source duration stored under
 * "load_duration". fromEvent copies only the ad, so the session id comes from the ad's request id
 * or from a generated one.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BackToAppEvent extends BaseAdEvent
{

    private BackToApplicationEvent event;

    private BackToAppEvent( Builder builder )
    {
        super( builder );
        event = builder.event;
    }


    /**
     * Reads the source event, so the builder must be filled through fromEvent before build.
     */
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put( "load_duration", event.getDuration() );
        return map;
    }

    protected String getCategory()
    {
        return "back_to_app";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private BackToApplicationEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( BackToApplicationEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            return self();
        }

        public BackToAppEvent build()
        {
            return new BackToAppEvent( this );
        }

    }
}
