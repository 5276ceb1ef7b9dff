/*
 * Immutable stream event holding an ad, a duration and a caller-supplied timestamp, built through
 * Builder. All three fields take part in equals, hashCode and toString. EventFormatter formats it
 * through WebViewLoadingEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

public class WebViewRequestEvent implements StreamEvent
{

    private Advertisement ad;
    private long duration;
    /**
     * Supplied by the caller through the builder, and 0 when it is never set.
     */
    private long timestamp;

    private WebViewRequestEvent( Builder builder )
    {
        ad = builder.ad;
        duration = builder.duration;
        timestamp = builder.timestamp;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public long getDuration()
    {
        return duration;
    }

    public long getTimestamp()
    {
        return timestamp;
    }


    @Override
    public boolean equals( final Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final WebViewRequestEvent that = (WebViewRequestEvent) o;

        // Two events for the same ad with the same duration but different timestamps are not
        // equal.
        if ( duration != that.duration ) return false;
        if ( timestamp != that.timestamp ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + (int) ( duration ^ ( duration >>> 32 ) );
        // Each long is folded by XORing its high 32 bits into its low 32 bits before the int cast.
        // Example: timestamp 4294967301 has a high half of 1 and a low half of 5, and becomes 5
        // XOR 1 = 4.
        result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "WebViewRequestEvent{" +
                "ad=" + ad +
                ", duration=" + duration +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Every field has a default (a null ad, a duration of 0 and a timestamp of 0), and build
     * copies the current values, so a skipped setter yields that default rather than an error.
     */
    public static class Builder
    {
        private Advertisement ad;
        private long duration;
        private long timestamp;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Empty
        }

        /**
         * Sets the ad.
         *
         * @param ad the ad
         * @return the builder
         */
        public Builder setAd( @NonNull Advertisement ad )
        {
            this.ad = ad;
            return this;
        }

        /**
         * Sets the duration.
         *
         * @param duration the duration
         * @return the builder
         */
        public Builder setDuration( long duration )
        {
            this.duration = duration;
            return this;
        }

        /**
         * Sets the timestamp.
         *
         * @param timestamp the timestamp
         * @return the builder
         */
        public Builder setTimestamp( long timestamp )
        {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Build web view request event.
         *
         * @return the web view request event
         */
        public WebViewRequestEvent build()
        {
            return new WebViewRequestEvent( this );
        }

    }

}
