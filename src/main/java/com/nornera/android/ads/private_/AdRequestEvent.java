package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording an answered ad request: its identifier, the network round trip, the ad
 * unit it targeted and the ad it returned. All four fields decide equality.
 */
public class AdRequestEvent implements StreamEvent
{

    private String identifier;
    private long duration;
    private String targetId;
    private Advertisement ad;

    /**
     * Fields left unset in the builder come through as null, and 0 for the duration.
     */
    private AdRequestEvent( Builder builder )
    {
        identifier = builder.identifier;
        duration = builder.duration;
        targetId = builder.targetId;
        ad = builder.ad;
    }

    @Nullable
    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * Milliseconds the request took on the network, parsing left out.
     */
    public long getDuration()
    {
        return duration;
    }

    /**
     * The ad unit id the request was made for.
     */
    public String getTargetId()
    {
        return targetId;
    }

    /**
     * The request id, the server's ad request id when the response carried one.
     */
    public String getIdentifier()
    {
        return identifier;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        AdRequestEvent that = (AdRequestEvent) o;

        if ( duration != that.duration ) return false;
        if ( identifier != null ? !identifier.equals( that.identifier ) : that.identifier != null ) return false;
        if ( targetId != null ? !targetId.equals( that.targetId ) : that.targetId != null ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (int) ( duration ^ ( duration >>> 32 ) );
        result = 31 * result + ( targetId != null ? targetId.hashCode() : 0 );
        result = 31 * result + ( ad != null ? ad.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "AdRequestEvent{" +
                "identifier='" + identifier + '\'' +
                ", duration=" + duration +
                ", targetId='" + targetId + '\'' +
                ", ad=" + ad +
                '}';
    }

    /**
     * Chainable setters; build copies the values set so far.
     */
    public static class Builder
    {
        private String identifier;
        private long duration;
        private String targetId;
        private Advertisement ad;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Empty
        }

        /**
         * Sets the request identifier.
         *
         * @param requestId the request id
         * @return the builder
         */
        public Builder setIdentifier( String requestId )
        {
            this.identifier = requestId;
            return this;
        }

        /**
         * Sets the request duration.
         *
         * @param duration the duration in milliseconds
         * @return the builder
         */
        public Builder setDuration( long duration )
        {
            this.duration = duration;
            return this;
        }

        /**
         * Sets the ad unit id the request was made for.
         *
         * @param adUnitId the ad unit id
         * @return the builder
         */
        public Builder setTargetId( String adUnitId )
        {
            this.targetId = adUnitId;
            return this;
        }

        /**
         * Sets the ad the response carried.
         *
         * @param ad the ad
         * @return the builder
         */
        public Builder setAd( @Nullable Advertisement ad )
        {
            this.ad = ad;
            return this;
        }

        /**
         * Build ad request event.
         *
         * @return the ad request event
         */
        public AdRequestEvent build()
        {
            return new AdRequestEvent( this );
        }

    }

}
