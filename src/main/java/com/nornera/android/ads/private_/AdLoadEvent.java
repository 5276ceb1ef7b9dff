package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;

import com.nornera.android.common.private_.StreamEvent;
import com.nornera.android.core.util.IdGenerator;

/**
 * Stream event recording how long an ad load took and whether it succeeded. The ad is null when
 * the load failed. Ad, duration and outcome together decide equality.
 */
public class AdLoadEvent implements StreamEvent
{

    private Advertisement ad;
    private long loadDuration;
    private boolean success;

    /**
     * Fields left unset in the builder come through as null for the ad, 0 for the duration and
     * false for the outcome.
     */
    private AdLoadEvent( Builder builder )
    {
        ad = builder.ad;
        loadDuration = builder.loadDuration;
        success = builder.success;
    }

    @Nullable
    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * Milliseconds from the start of the load to its end, measured since boot.
     */
    public long getLoadDuration()
    {
        return loadDuration;
    }

    public boolean getSuccess()
    {
        return success;
    }

    /**
     * The request id of the loaded ad. A failed load has no ad, so it gets a new id of its own and
     * its event still carries a session.
     */
    @Nullable
    public String getIdentifier()
    {
        return ad != null ? ad.getAdRequestId() : IdGenerator.generate();
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        AdLoadEvent that = (AdLoadEvent) o;

        if ( loadDuration != that.loadDuration ) return false;
        if ( success != that.success ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + (int) ( loadDuration ^ ( loadDuration >>> 32 ) );
        result = 31 * result + ( success ? 1 : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "AdLoadEvent{" +
                "ad=" + ad +
                ", loadDuration=" + loadDuration +
                ", success=" + success +
                '}';
    }

    /**
     * Chainable setters; build copies the values set so far.
     */
    public static class Builder
    {
        private Advertisement ad;
        private long loadDuration;
        private boolean success;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Empty
        }

        /**
         * Sets the loaded ad, or null when the load failed.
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
         * Sets the load duration.
         *
         * @param loadDuration the duration in milliseconds
         * @return the builder
         */
        public Builder setLoadDuration( long loadDuration )
        {
            this.loadDuration = loadDuration;
            return this;
        }

        /**
         * Sets whether the load succeeded.
         *
         * @param success the outcome
         * @return the builder
         */
        public Builder setSuccess( boolean success )
        {
            this.success = success;
            return this;
        }

        /**
         * Build ad load event.
         *
         * @return the ad load event
         */
        public AdLoadEvent build()
        {
            return new AdLoadEvent( this );
        }

    }

}
