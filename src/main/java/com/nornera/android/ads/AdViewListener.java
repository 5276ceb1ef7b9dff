package com.nornera.android.ads;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Workable callbacks for your {@link AdView} object.
 */
@ApiAccess
public class AdViewListener
{

    /**
     * <p>
     * Called when the {@link AdView} is populated with an {@link Advertisement} and
     * ready to be displayed.
     * </p>
     */
    public void onAdViewReady(AdView adView)
    {
        // Noop
    }

    /**
     * <p>
     * This method is triggered when an error to load the {@link Advertisement} occurred.
     * For more details @see {@link AdError}.
     * </p>
     *
     * @see AdError
     */
    public void onAdError(AdView adView, AdError error)
    {
        // Noop
    }

    /**
     * <p>
     * Called when the {@link AdView} makes the user leave the application.
     * </p>
     */
    public void onAdLeftApplication(AdView adView)
    {
        // Noop
    }

}
