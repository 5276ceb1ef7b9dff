/*
 * Base listener with empty methods, so callers override only the events they need; FullscreenAd,
 * FullscreenAdView and the fragment each supply an anonymous subclass, and events they do not
 * override are ignored.
 */
package com.nornera.android.ads.fullscreen;

import com.nornera.android.ads.AdError;

class FullscreenAdListener
{
    /**
     * The Full Screen ad is ready to be shown.
     */
    public void onAdReady(FullscreenAdView ad)
    {

    }

    /**
     * The fullscreen ad has been shown.
     */
    public void onAdShown()
    {

    }

    /**
     * The fullscreen ad has been closed.
     */
    public void onAdClosed(FullscreenAdView ad)
    {

    }

    public void onAdClicked(FullscreenAdView ad)
    {

    }

    /**
     * Indicate an error to be taken care of.
     */
    public void onAdError(FullscreenAdView fullscreenAdView, AdError error)
    {

    }

}
