/*
 * Ad result for a rewarded ad: the parsed video advertisement plus the reward details that come
 * with it.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.private_.Advertisement;

public class RewardedAdData extends AdResult{

    private RewardInfo rewardInfo;

    public RewardedAdData(Advertisement adData, RewardInfo rewardInfo)
    {
        super(adData, null);
        this.rewardInfo = rewardInfo;
    }

    public RewardInfo getRewardInfo()
    {
        return rewardInfo;
    }
}
