/*
 * Formats a back-to-application error as a "back_to_app_error" event whose only data is the
 * error's message. The builder takes the ad from the source event and sets no session id, so
 * BaseAdEvent resolves one from the ad.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BackToAppErrorEvent extends BaseAdEvent
{

    private BackToApplicationErrorEvent event;

    private BackToAppErrorEvent( Builder builder )
    {
        super( builder );
        this.event = builder.event;
    }

    /**
     * fromEvent must have run before build, because both event and its error are dereferenced
     * here.
     */
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put( "error_msg", event.getError().getMessage() );
        return map;
    }

    protected String getCategory()
    {
        return "back_to_app_error";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private BackToApplicationErrorEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( BackToApplicationErrorEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            return self();
        }

        public BackToAppErrorEvent build()
        {
            return new BackToAppErrorEvent( this );
        }

    }

}
