/*
 * Formats a click error as "click_error", carrying only the error message. As with the back-to-app
 * formatters, fromEvent sets no session id, so BaseAdEvent resolves it from the ad.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedClickErrorEvent extends BaseAdEvent
{


    private ClickErrorEvent event;

    private FormattedClickErrorEvent( Builder builder )
    {
        super( builder );
        this.event = builder.event;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        // Requires a source event with a non-null error. A null message is stored as a null value.
        map.put( "error_msg", event.getError().getMessage() );
        return map;
    }

    protected String getCategory()
    {
        return "click_error";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private ClickErrorEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( ClickErrorEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            return self();
        }


        public FormattedClickErrorEvent build()
        {
            return new FormattedClickErrorEvent( this );
        }

    }

}
