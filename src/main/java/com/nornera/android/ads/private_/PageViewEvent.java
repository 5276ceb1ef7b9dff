/*
 * Value event pairing an ad with a long delay, with equals, hashCode and toString over both.
 * EventFormatter formats it through FormattedPageViewEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

public class PageViewEvent implements StreamEvent
{

    private Advertisement ad;
    private long delay;

    public PageViewEvent( @NonNull Advertisement ad, long delay )
    {
        this.ad = ad;
        this.delay = delay;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public long getDelay()
    {
        return delay;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        PageViewEvent that = (PageViewEvent) o;

        if ( delay != that.delay ) return false;
        return ad != null ? ad.equals( that.ad ) : that.ad == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        // XORing the high and low halves folds delay into an int. A delay of 1500 contributes
        // 1500, so an ad hash of 2 gives 31 * 2 + 1500 = 1562.
        result = 31 * result + (int) ( delay ^ ( delay >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "PageViewEvent{" +
                "ad=" + ad +
                ", delay=" + delay +
                '}';
    }
}
