package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording that the click URL of an ad could not be sent. Equality compares the error
 * with equals, so only the same throwable, or a type defining equals, matches.
 */
public class ClickErrorEvent implements StreamEvent
{

    private Advertisement ad;
    private Throwable error;

    /**
     * Instantiates a new click error event.
     *
     * @param ad    the clicked ad
     * @param error why the request failed
     */
    public ClickErrorEvent( @NonNull Advertisement ad, Throwable error )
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

        ClickErrorEvent that = (ClickErrorEvent) o;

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
        return "ClickErrorEvent{" +
                "ad=" + ad +
                ", error=" + error +
                '}';
    }
}
