/*
 * Stream event pairing an ad with its AdViewTimer entry. Equality and hashing delegate,
 * null-safely, to both objects' equals and hashCode. EventFormatter formats it through
 * ScreenImpressionInfoEvent.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

public class ScreenImpressionEvent implements StreamEvent
{
    private Advertisement ad;
    private AdViewTimer viewabilityEntry;

    public ScreenImpressionEvent( @NonNull Advertisement ad, AdViewTimer viewabilityEntry )
    {
        this.ad = ad;
        // The timer is stored by reference, not copied, so equals and hashCode read its current
        // state.
        this.viewabilityEntry = viewabilityEntry;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public AdViewTimer getViewabilityEntry()
    {
        return viewabilityEntry;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        ScreenImpressionEvent that = (ScreenImpressionEvent) o;

        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        // Events holding separate timer objects are equal only if AdViewTimer.equals says so. With
        // Object's default equals, that requires the same instance.
        return viewabilityEntry != null ? viewabilityEntry.equals( that.viewabilityEntry ) : that.viewabilityEntry == null;

    }

    @Override
    public int hashCode()
    {
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + ( viewabilityEntry != null ? viewabilityEntry.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "ScreenImpressionEvent{" +
                "ad=" + ad +
                ", viewabilityEntry=" + viewabilityEntry +
                '}';
    }
}
