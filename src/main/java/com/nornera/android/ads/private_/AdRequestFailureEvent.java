package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording a failed ad request: its identifier, how long it ran, why it failed and
 * the ad unit it targeted. A failed request carries no ad. All four fields decide equality.
 */
public class AdRequestFailureEvent implements StreamEvent
{

    private String identifier;
    private long duration;
    private String message;
    private String targetId;

    /**
     * Fields left unset in the builder come through as null, and 0 for the duration.
     */
    private AdRequestFailureEvent( Builder builder )
    {
        identifier = builder.identifier;
        duration = builder.duration;
        message = builder.message;
        targetId = builder.targetId;
    }

    /**
     * Always null: a failed request has no ad.
     */
    @Nullable
    public Advertisement getAd()
    {
        return null;
    }

    /**
     * The failure text, such as a described exception or a fixed reason.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Milliseconds from the start of the request to the failure.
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
     * The id the loader gave the request.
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

        AdRequestFailureEvent that = (AdRequestFailureEvent) o;

        if ( duration != that.duration ) return false;
        if ( identifier != null ? !identifier.equals( that.identifier ) : that.identifier != null ) return false;
        if ( message != null ? !message.equals( that.message ) : that.message != null ) return false;
        return targetId != null ? targetId.equals( that.targetId ) : that.targetId == null;

    }

    @Override
    public int hashCode()
    {
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (int) ( duration ^ ( duration >>> 32 ) );
        result = 31 * result + ( message != null ? message.hashCode() : 0 );
        result = 31 * result + ( targetId != null ? targetId.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "AdRequestFailureEvent{" +
                "identifier='" + identifier + '\'' +
                ", duration=" + duration +
                ", message='" + message + '\'' +
                ", targetId='" + targetId + '\'' +
                '}';
    }

    /**
     * Chainable setters; build copies the values set so far.
     */
    public static class Builder
    {
        private String identifier;
        private long duration;
        private String message;
        private String targetId;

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
         * Sets how long the request ran.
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
         * Sets the failure text.
         *
         * @param message the message
         * @return the builder
         */
        public Builder setMessage( String message )
        {
            this.message = message;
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
         * Build ad request failure event.
         *
         * @return the ad request failure event
         */
        public AdRequestFailureEvent build()
        {
            return new AdRequestFailureEvent( this );
        }

    }

}
