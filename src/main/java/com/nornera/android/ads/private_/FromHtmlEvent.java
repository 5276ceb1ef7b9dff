package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;

import com.nornera.android.common.private_.StreamEvent;

import java.util.Map;

/**
 * Stream event raised by an html_event link clicked in ad markup: the link's host is the event type
 * and its decoded query the parameters. The params map is held as given, not copied. All fields
 * decide equality.
 */
public class FromHtmlEvent implements StreamEvent
{

    private Advertisement ad;
    private String eventType;
    private Map<String, Object> params;

    /**
     * Fields left unset in the builder come through as null.
     */
    private FromHtmlEvent( Builder builder )
    {
        ad = builder.ad;
        eventType = builder.eventType;
        params = builder.params;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * The event type named by the link.
     */
    public String getEventType()
    {
        return eventType;
    }

    /**
     * The link's query parameters, values kept as parsed.
     */
    @Nullable
    public Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        FromHtmlEvent that = (FromHtmlEvent) o;

        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        if ( eventType != null ? !eventType.equals( that.eventType ) : that.eventType != null ) return false;
        return params != null ? params.equals( that.params ) : that.params == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + ( eventType != null ? eventType.hashCode() : 0 );
        result = 31 * result + ( params != null ? params.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "FromHtmlEvent{" +
                "ad=" + ad +
                ", eventType='" + eventType + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Chainable setters; build copies the values set so far.
     */
    public static class Builder
    {
        private Advertisement ad;
        private String eventType;
        private Map<String, Object> params;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Empty
        }

        /**
         * Sets the ad whose markup raised the event.
         *
         * @param ad the ad
         * @return the builder
         */
        public Builder setAd( Advertisement ad )
        {
            this.ad = ad;
            return this;
        }

        /**
         * Sets the event type.
         *
         * @param eventType the event type
         * @return the builder
         */
        public Builder setEventType( String eventType )
        {
            this.eventType = eventType;
            return this;
        }

        /**
         * Sets the event parameters.
         *
         * @param params the parameters
         * @return the builder
         */
        public Builder setParams( Map<String, Object> params )
        {
            this.params = params;
            return this;
        }

        /**
         * Build from html event.
         *
         * @return the from html event
         */
        public FromHtmlEvent build()
        {
            return new FromHtmlEvent( this );
        }

    }

}
