package com.nornera.android.ads.nativeads;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * AdAdapter item interface is the bridge between the ad adapter and the item view.
 */
@ApiAccess
public interface AdAdapterItemInterface
{
    /**
     * Verify if ad visualization is already registered
     *
     * @param ad to verify
     *
     * @return true if is already registered, false otherwise;
     */
    boolean isAdVisualizationRegistered(com.nornera.android.ads.private_.Advertisement ad);

    /**
     * Triggered when the ads are clicked.
     *
     * @param adView the view representing the ad.
     */
    boolean onAdClick(AdAdapterItemView adView);
}
