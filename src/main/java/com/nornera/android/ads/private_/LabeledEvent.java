/*
 * Immutable stream event carrying an ad, a duration and a label, created only through Builder
 * because the constructor is private. Two instances are equal when all three fields match, with
 * null-safe comparisons for ad and label. EventFormatter formats it through
 * WebViewLoadingErrorEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

public class LabeledEvent implements StreamEvent
{

    private Advertisement ad;
    private long duration;
    private String label;

    /**
     * Copies the builder's values, so later builder calls do not affect this event.
     */
    private LabeledEvent( Builder builder )
    {
        ad = builder.ad;
        duration = builder.duration;
        label = builder.label;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final LabeledEvent that = (LabeledEvent) o;

        if ( duration != that.duration ) return false;
        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        return label != null ? label.equals( that.label ) : that.label == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        // Folds the 64-bit duration into 32 bits by XORing its high half into its low half, the
        // same form as Long.hashCode. For a duration of 5000 the high half is 0, so the term is
        // 5000.
        result = 31 * result + (int) ( duration ^ ( duration >>> 32 ) );
        result = 31 * result + ( label != null ? label.hashCode() : 0 );
        return result;
    }

    public static class Builder
    {
        private Advertisement ad;
        private long duration;
        private String label;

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
         * Sets the label.
         *
         * @param label the label
         * @return the builder
         */
        public Builder setLabel( String label )
        {
            this.label = label;
            return this;
        }


        /**
         * Build labeled event.
         *
         * @return the labeled event
         */
        public LabeledEvent build()
        {
            return new LabeledEvent( this );
        }

    }

}
