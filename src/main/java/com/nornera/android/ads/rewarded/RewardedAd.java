/*
 * Wraps a generic fullscreen ad engine set up for the "rewarded" placement and turns its lifecycle
 * callbacks into RewardedAdListener events. Loading goes through the engine with a
 * RewardedAdParser. The loaded result hands over reward details, which are kept in rewardInfo.
 * When the engine reports the ad was shown, those details become a Reward that is reported to the
 * server through the reward URL and then delivered to the listener. Every listener call is posted
 * to the main queue. Callers load an ad, wait for onAdReady or isLoaded, then call show.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.UrlUtils;

import java.util.HashMap;

@ApiAccess
public class RewardedAd
{
    /**
     * Engine that does the loading, display and ready-state tracking; every public method below
     * delegates to it.
     */
    @VisibleForTesting
    FullscreenAd fullscreenAdManager;
    /**
     * Starts as a no-op listener, so callbacks do nothing until one is set. It may be replaced
     * with null, which every callback checks for.
     */
    @VisibleForTesting
    public RewardedAdListener rewardedAdListener = new RewardedAdListener();
    /**
     * Reward details from the most recently loaded ad, read when the ad is shown.
     */
    @VisibleForTesting
    public RewardInfo rewardInfo;

    /**
     * Used in this class only to send the reward event request.
     */
    private AdRequestClient adsRequestApi;

    public RewardedAd(Context context)
    {
        adsRequestApi = AdsServices.getAdRequestClient();
        fullscreenAdManager = new FullscreenAd<RewardedAdData>(context, "rewarded",
                new RewardedAdParser()){

            @Override
            public void onAdLoaded(RewardedAdData data)
            {
                // Only stores the reward details; the listener learns the ad is ready separately,
                // through onAdReady.
                rewardInfo = data.getRewardInfo();
            }

            @Override
            public void onAdViewCreated()
            {
                ThreadPools.mainQueue().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The null check runs inside the posted task rather than before posting,
                        // so a listener cleared after posting is not called.
                        if(rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdOpened(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdReady()
            {
                ThreadPools.mainQueue().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdReady(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdError(final AdError adError)
            {
                ThreadPools.mainQueue().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdError(RewardedAd.this, adError);
                        }
                    }
                });
            }

            @Override
            public void onAdClicked()
            {
                // A click on the ad is reported to the listener as leaving the application.
                ThreadPools.mainQueue().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdLeftApplication(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdClosed()
            {
                ThreadPools.mainQueue().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdClosed(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdShown()
            {
                // Built from the details stored at load time, so the reward is whatever the last
                // successful load provided.
                final Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());
                // The server event is sent on the calling thread, before the listener hears of the
                // reward.
                registerRewardEvent(reward, rewardInfo.getRewardUrl());

                ThreadPools.mainQueue().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(rewardedAdListener != null)
                        {
                            rewardedAdListener.onRewarded(RewardedAd.this, reward);
                        }
                    }
                });
            }
        };

    }

    /**
     * Passing null silences all callbacks; the default no-op instance is not restored.
     */
    public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    public void loadAd(String adUnitId)
    {
        fullscreenAdManager.loadAd(adUnitId);
    }

    public void loadAd(String adUnitId, AdRequest adRequest)
    {
        fullscreenAdManager.loadAd(adUnitId, adRequest);
    }

    public void show()
    {
        fullscreenAdManager.show();
    }

    public void setRequestTimeout(int seconds)
    {
        fullscreenAdManager.setTimeout(seconds);
    }

    /**
     * True once the engine reports the loaded ad is ready to show.
     */
    public boolean isLoaded()
    {
        return fullscreenAdManager.isReady();
    }

    public Advertisement getAd()
    {
        return fullscreenAdManager.getAdData();
    }

    public int getScreenOrientation()
    {
        return fullscreenAdManager.getOrientation();
    }

    public void setScreenOrientation(int orientation)
    {
        fullscreenAdManager.setOrientation(orientation);
    }

    /**
     * Adds the reward's item and amount as query parameters to the reward URL and fires a request
     * with no callback. For example, item "coins" and amount 10 give the reward URL with
     * item=coins and amount=10 added.
     */
    private void registerRewardEvent(Reward reward, String rewardUrl)
    {
        //params
        HashMap<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("item", reward.getItem());
        valuesMap.put("amount", reward.getAmount());

        String url = UrlUtils.appendQueryParameters(rewardUrl, valuesMap);

        adsRequestApi.sendRequest(url, null);
    }
}
