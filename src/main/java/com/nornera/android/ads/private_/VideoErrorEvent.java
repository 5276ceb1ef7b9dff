/*
 * Immutable stream event holding an ad, a VideoEvent and an error string, built through Builder.
 * equals, hashCode and toString cover all three fields. EventFormatter formats it through
 * VideoEventErrorEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.common.private_.StreamEvent;

public class VideoErrorEvent implements StreamEvent
{

    private Advertisement ad;
    private VideoEvent videoEvent;
    /**
     * Has package access, unlike the other two fields, which are private.
     */
    String error;

    private VideoErrorEvent( Builder builder )
    {
        ad = builder.ad;
        videoEvent = builder.videoEvent;
        error = builder.error;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public VideoEvent getVideoEvent()
    {
        return videoEvent;
    }

    public String getError()
    {
        return error;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        VideoErrorEvent that = (VideoErrorEvent) o;

        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        // videoEvent is compared by reference, so two events are equal only when they hold the
        // same VideoEvent instance. Reference equality implies equal hashCode, so the equals and
        // hashCode contract still holds.
        if ( videoEvent != that.videoEvent ) return false;
        return error != null ? error.equals( that.error ) : that.error == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the three field hashes as 31 * (31 * a + v) + e, using 0 for a null field.
        // Example: a null ad, a video hash of 4 and an error hash of 9 give 31 * 4 + 9 = 133.
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + ( videoEvent != null ? videoEvent.hashCode() : 0 );
        result = 31 * result + ( error != null ? error.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "VideoErrorEvent{" );
        sb.append( "ad=" ).append( ad );
        sb.append( ", videoEvent=" ).append( videoEvent );
        // The error is wrapped in single quotes, so a null error prints as 'null'.
        sb.append( ", error='" ).append( error ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

    /**
     * Every field defaults to null, and build copies the current values, so one builder can
     * produce several events; a later setter call does not change events already built.
     */
    public static final class Builder
    {
        private Advertisement ad;
        private VideoEvent videoEvent;
        String error;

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
         * Sets the video event.
         *
         * @param videoEvent the videoEvent
         * @return the builder
         */
        public Builder setVideoEvent( VideoEvent videoEvent )
        {
            this.videoEvent = videoEvent;
            return this;
        }

        /**
         * Sets the error.
         *
         * @param error the error
         * @return the builder
         */
        public Builder setError( String error )
        {
            this.error = error;
            return this;
        }

        /**
         * Builds the video error event.
         *
         * @return the video error event
         */
        public VideoErrorEvent build()
        {
            return new VideoErrorEvent( this );
        }

    }
}
