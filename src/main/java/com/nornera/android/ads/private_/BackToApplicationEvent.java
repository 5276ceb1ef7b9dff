package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Stream event recording that the user came back to the application after an ad click, once the
 * back-to-application URL was sent. The ad and the duration together decide equality.
 */
public class BackToApplicationEvent implements StreamEvent
{

    private Advertisement ad;
    private long duration;

    /**
     * Instantiates a new back to application event.
     *
     * @param ad       the clicked ad
     * @param duration milliseconds from the click to the return, measured since boot
     */
    public BackToApplicationEvent( @NonNull Advertisement ad, long duration )
    {
        this.ad = ad;
        this.duration = duration;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * Milliseconds between the click and the user's return to the application.
     */
    public long getDuration()
    {
        return duration;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        BackToApplicationEvent that = (BackToApplicationEvent) o;

        if ( duration != that.duration ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + (int) ( duration ^ ( duration >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "BackToApplicationEvent{" +
                "ad=" + ad +
                ", duration=" + duration +
                '}';
    }
}
