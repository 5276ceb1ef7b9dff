/*
 * Stream event holding an ad, a VideoEvent and a map of extra parameters, built through Builder.
 * equals, hashCode and toString cover all three fields with null-safe checks. EventFormatter
 * formats it through FormattedVideoTrackingEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.common.private_.StreamEvent;

import java.util.Map;

/**
 * Generic Video Event
 */
public class VideoTrackingEvent implements StreamEvent
{

    private Advertisement ad;
    private VideoEvent videoEvent;
    /**
     * Holds the same map object that was passed to setParams, not a copy. Later changes to that
     * map show through getParams and alter equals, hashCode and toString.
     */
    private Map<String, Object> params;

    private VideoTrackingEvent( Builder builder )
    {
        ad = builder.ad;
        videoEvent = builder.videoEvent;
        // Building several events from one builder makes them share this one map.
        params = builder.params;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public VideoEvent getVideoEvent()
    {
        return videoEvent;
    }

    public Map<String, Object> getParams()
    {
        // Returns the internal map itself, so a caller that changes it also changes this event.
        return params;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        VideoTrackingEvent that = (VideoTrackingEvent) o;

        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        // Unlike VideoErrorEvent, this compares videoEvent with equals, so distinct but equal
        // VideoEvent objects match.
        if ( videoEvent != null ? !videoEvent.equals( that.videoEvent ) : that.videoEvent != null ) return false;
        // Follows java.util.Map equality: the same key-value pairs match regardless of map class
        // or insertion order.
        return params != null ? params.equals( that.params ) : that.params == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + ( videoEvent != null ? videoEvent.hashCode() : 0 );
        // A Map's hashCode is the sum of its entry hashes, so any two equal maps give the same
        // value. A null map contributes 0 here.
        result = 31 * result + ( params != null ? params.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "VideoTrackingEvent{" );
        sb.append( "ad=" ).append( ad );
        sb.append( ", videoEvent=" ).append( videoEvent );
        sb.append( ", params=" ).append( params );
        sb.append( '}' );
        return sb.toString();
    }

    /**
     * All three fields default to null until their setters are called.
     */
    public static class Builder
    {
        private Advertisement ad;
        private VideoEvent videoEvent;
        private Map<String, Object> params;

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
         * Sets the videoEvent.
         *
         * @param videoEvent the videoEvent.
         * @return the builder
         */
        public Builder setVideoEvent( VideoEvent videoEvent )
        {
            this.videoEvent = videoEvent;
            return this;
        }

        /**
         * Sets the params.
         *
         * @param params the params.
         * @return the builder
         */
        public Builder setParams( Map<String, Object> params )
        {
            this.params = params;
            return this;
        }

        /**
         * Builds the video event.
         *
         * @return the video event
         */
        public VideoTrackingEvent build()
        {
            return new VideoTrackingEvent( this );
        }

    }
}
