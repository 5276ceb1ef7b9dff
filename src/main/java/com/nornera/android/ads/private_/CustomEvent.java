/*
 * Ad event whose category is the event type of the wrapped FromHtmlEvent and whose data copies
 * each of its params. The Builder's fromEvent stores the source event and sets the ad from it.
 * build then creates the event. Each param value is cast to Serializable, so a value that is not
 * Serializable makes getData throw ClassCastException.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomEvent extends BaseAdEvent
{
    private FromHtmlEvent eventData;

    private CustomEvent(Builder builder)
    {
        super(builder);
        eventData = builder.eventData;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<String, Serializable>();

        Map<String, ?> params = eventData.getParams();

        // With no params the data map is empty.
        if (params != null)
        {
            for (String param : params.keySet())
            {
                data.put(param, (Serializable) params.get(param));
            }
        }

        return data;
    }

    @Override
    protected String getCategory()
    {
        return eventData.getEventType();
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private FromHtmlEvent eventData;

        /**
         * Returns this typed as the subclass builder, so inherited setters can chain.
         */
        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(FromHtmlEvent eventData)
        {
            this.eventData = eventData;
            // fromEvent must run before build. getData and getCategory read the stored event
            // without a null check.
            setAd(eventData.getAd());
            return self();
        }

        public CustomEvent build()
        {
            return new CustomEvent(this);
        }
    }
}
