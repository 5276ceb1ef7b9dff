/*
 * Empty callback methods for the rewarded ad lifecycle, so subclasses override only the events
 * they need; each receives the RewardedAd that raised it.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class RewardedAdListener
{
    public void onAdReady(RewardedAd ad) {}

    public void onAdOpened(RewardedAd ad) {}

    public void onRewarded(RewardedAd ad, Reward reward) {}

    public void onAdLeftApplication(RewardedAd ad) {}

    public void onAdClosed(RewardedAd ad) {}

    public void onAdError(RewardedAd ad, AdError adError) {}
}
