package com.nornera.android.ads.private_;

import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording where an ad was touched, whether the click could be carried out, which
 * element was clicked and which URL it opened. All fields decide equality.
 */
public class ClickCoordinatesEvent implements StreamEvent
{

    private Advertisement ad;
    private PointF coordinate;
    private boolean accepted;
    private String origin;
    private String destination;
    private long timestamp;

    /**
     * Fields left unset in the builder come through as null, false and 0.
     */
    private ClickCoordinatesEvent( Builder builder )
    {
        ad = builder.ad;
        coordinate = builder.coordinate;
        accepted = builder.accepted;
        origin = builder.origin;
        destination = builder.destination;
        timestamp = builder.timestamp;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * The touch point, or null when none was recorded.
     */
    @Nullable
    public PointF getCoordinate()
    {
        return coordinate;
    }

    /**
     * False when the click could not be shown or launched.
     */
    public boolean getAccepted()
    {
        return accepted;
    }

    /**
     * The key of the clicked element, such as "title" or "call_to_action".
     */
    @Nullable
    public String getOrigin()
    {
        return origin;
    }

    /**
     * The URL the click opened.
     */
    @Nullable
    public String getDestination()
    {
        return destination;
    }

    /**
     * Wall-clock time of the click in milliseconds.
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        ClickCoordinatesEvent that = (ClickCoordinatesEvent) o;

        if ( accepted != that.accepted ) return false;
        if ( timestamp != that.timestamp ) return false;
        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        if ( coordinate != null ? !coordinate.equals( that.coordinate ) : that.coordinate != null ) return false;
        if ( origin != null ? !origin.equals( that.origin ) : that.origin != null ) return false;
        return destination != null ? destination.equals( that.destination ) : that.destination == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + ( coordinate != null ? coordinate.hashCode() : 0 );
        result = 31 * result + ( accepted ? 1 : 0 );
        result = 31 * result + ( origin != null ? origin.hashCode() : 0 );
        result = 31 * result + ( destination != null ? destination.hashCode() : 0 );
        result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "ClickCoordinatesEvent{" +
                "ad=" + ad +
                ", coordinate=" + coordinate +
                ", accepted=" + accepted +
                ", origin='" + origin + '\'' +
                ", destination='" + destination + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Chainable setters; build copies the values set so far.
     */
    public static class Builder
    {
        private Advertisement ad;
        private PointF coordinate;
        private boolean accepted;
        private String origin;
        private String destination;
        private long timestamp;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Empty
        }

        /**
         * Sets the clicked ad.
         *
         * @param ad the ad
         * @return the builder
         */
        public Builder advertisement( Advertisement ad )
        {
            this.ad = ad;
            return this;
        }

        /**
         * Sets where the ad was touched.
         *
         * @param touchPoint the touch point, or null
         * @return the builder
         */
        public Builder touchPoint( @Nullable PointF touchPoint )
        {
            this.coordinate = touchPoint;
            return this;
        }

        /**
         * Sets whether the click was carried out.
         *
         * @param success the outcome
         * @return the builder
         */
        public Builder success( boolean success )
        {
            this.accepted = success;
            return this;
        }

        /**
         * Sets the key of the clicked element.
         *
         * @param queryKey the element key
         * @return the builder
         */
        public Builder queryKey( @Nullable String queryKey )
        {
            this.origin = queryKey;
            return this;
        }

        /**
         * Sets the URL the click opened.
         *
         * @param clickKey the URL
         * @return the builder
         */
        public Builder clickKey( @Nullable String clickKey )
        {
            this.destination = clickKey;
            return this;
        }

        /**
         * Sets the time of the click.
         *
         * @param timestamp wall-clock time in milliseconds
         * @return the builder
         */
        public Builder timestamp( long timestamp )
        {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Build click coordinates event.
         *
         * @return the click coordinates event
         */
        public ClickCoordinatesEvent build()
        {
            return new ClickCoordinatesEvent( this );
        }

    }

}
