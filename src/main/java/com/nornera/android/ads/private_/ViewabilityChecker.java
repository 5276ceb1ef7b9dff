package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdContentView;

/**
 * Evaluates the viewable state of an ad view, taking into account whether an
 * {@link AdContentView} is playing its ad.
 */

class ViewabilityChecker
{

    // ************************************************
    // ======================= API ======================
    // ************************************************


    int getVisibilityState(@Nullable View adContentView, int visibilityPercent)
    {
        // When the view is an AdContentView whose ad is not playing, returns 1 without measuring
        // visibility.
        return isAdPlaying(adContentView) ? ViewUtils.getVisibilityState(adContentView, visibilityPercent) : 1;
    }

    /**
     * The long is compared with a widened int, so values above the int range are still handled.
     */
    boolean isAtLeast(long actual, int expected)
    {
        return actual >= expected;
    }

    // ************************************************
    // =================== INTERNAL ===================
    // ************************************************

    /**
     * Checks if the provided view is a {@link AdContentView} to determine its
     * {@link AdContentView#isAdPlaying()} playing status.
     *
     * @param adContentView to check
     *
     * @return true if it is not a {@link AdContentView} or if its ad is playing.
     */
    @VisibleForTesting
    protected boolean isAdPlaying(View adContentView)
    {
        // Any other view, including null, counts as playing, so visibility is computed for it.
        return !(adContentView instanceof AdContentView) ||
               ((AdContentView) adContentView).isAdPlaying();
    }
}
