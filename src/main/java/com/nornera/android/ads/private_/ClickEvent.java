package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording that an ad click was registered, once its click URL was sent. The ad and
 * the timestamp together decide equality.
 */
public class ClickEvent implements StreamEvent
{

    private Advertisement ad;
    private long timestamp;

    /**
     * Instantiates a new click event.
     *
     * @param ad        the clicked ad
     * @param timestamp wall-clock time in milliseconds at which the click was registered
     */
    public ClickEvent( @NonNull Advertisement ad, long timestamp )
    {
        this.ad = ad;
        this.timestamp = timestamp;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * Wall-clock time in milliseconds at which the click was registered.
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

        ClickEvent that = (ClickEvent) o;

        if ( timestamp != that.timestamp ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "ClickEvent{" +
                "ad=" + ad +
                ", timestamp=" + timestamp +
                '}';
    }
}
