/*
 * Value event pairing an ad with a long duration, with equals, hashCode and toString over both.
 * AdEventTracker subscribes to it, and EventFormatter formats it through FormattedPageLoadEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

public class PageLoadEvent implements StreamEvent
{

    private Advertisement ad;
    private long duration;

    public PageLoadEvent( @NonNull Advertisement ad, long duration )
    {
        this.ad = ad;
        this.duration = duration;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public long getDuration()
    {
        return duration;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        PageLoadEvent that = (PageLoadEvent) o;

        if ( duration != that.duration ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        // Example: an ad hash of 7 and a duration of 3 give 31 * 7 + 3 = 220, since the high half
        // of a small duration is 0.
        result = 31 * result + (int) ( duration ^ ( duration >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "PageLoadEvent{" +
                "ad=" + ad +
                ", duration=" + duration +
                '}';
    }
}
