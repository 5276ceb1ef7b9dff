package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording that the back-to-application URL of an ad could not be sent. Equality
 * compares the error with equals, so only the same throwable, or a type defining equals, matches.
 */
public class BackToApplicationErrorEvent implements StreamEvent
{

    private Advertisement ad;
    private Throwable error;

    /**
     * Instantiates a new back to application error event.
     *
     * @param ad    the clicked ad
     * @param error why the request failed
     */
    public BackToApplicationErrorEvent( @NonNull Advertisement ad, Throwable error )
    {
        this.ad = ad;
        this.error = error;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * The failure; its message is what gets reported.
     */
    public Throwable getError()
    {
        return error;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        BackToApplicationErrorEvent that = (BackToApplicationErrorEvent) o;

        if ( error != null ? !error.equals( that.error ) : that.error != null ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + ( error != null ? error.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "BackToApplicationErrorEvent{" +
                "ad=" + ad +
                ", error=" + error +
                '}';
    }
}
