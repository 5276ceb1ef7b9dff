package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.common.private_.StreamEvent;

/**
 * Represents an error that occurred on an ad's page view.
 */
public class PageViewErrorEvent implements StreamEvent
{

    /**
     * Optional cause kept with the ad. Equality compares it with equals, so two events holding
     * separate but equal-looking throwables count as equal only if the throwable type defines
     * equals.
     */
    private Advertisement ad;
    private Throwable error;

    /**
     * Instantiates a new Page view error event.
     *
     * @param ad    the ad
     * @param error the error
     */
    public PageViewErrorEvent( @NonNull Advertisement ad, Throwable error )
    {
        this.ad = ad;
        this.error = error;
    }

    /**
     * Gets ad.
     *
     * @return the ad
     */
    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * Gets error.
     *
     * @return the error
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

        PageViewErrorEvent that = (PageViewErrorEvent) o;

        // Null ads compare equal to each other, even though the constructor asks for a non-null
        // ad.
        if ( ad != null ? !ad.equals( that.ad ) : that.ad != null ) return false;
        return error != null ? error.equals( that.error ) : that.error == null;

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
        return "PageViewErrorEvent{" +
                "ad=" + ad +
                ", error=" + error +
                '}';
    }
}
