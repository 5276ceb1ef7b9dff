/*
 * Parses an ad server response into RewardedAdData. It reads the content type, the ad object and
 * the reward object. Only video content is accepted: the video is validated first, and then the
 * reward object is required. Any other content type, or a video without a reward, raises an
 * AdvertisementException.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.ResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser implements ResponseParser
{

    public RewardedAdData parseAd(Context context, @NonNull JSONObject jsonResponseObject)
            throws ParseFailure, AdvertisementException
    {
        //Get ad content type field
        String adContentType = jsonResponseObject.optString("ad_content_type");

        //Get ad json
        JSONObject videoAdJson = jsonResponseObject.optJSONObject("ad");

        //Get reward infos json
        JSONObject rewardInfoJson = jsonResponseObject.optJSONObject("reward");

        VideoAd videoAd = null;
        RewardInfo rewardInfo = null;

        // With no ad object the switch is skipped, and the result carries a null ad and null
        // reward info.
        if(videoAdJson != null)
        {
            switch (adContentType)
            {
                case "video":
                    videoAd = new VideoAd(videoAdJson, "rewarded");
                    // Validation runs before the reward check, so an invalid video fails first
                    // even when the reward is also missing.
                    AdValidator.validateVideoAd(context, videoAd);
                    if(rewardInfoJson == null)
                    {
                        throw new AdvertisementException("Expected reward info was not received");
                    }
                    rewardInfo = new RewardInfo(rewardInfoJson);
                    break;
                default:
                    throw new AdvertisementException("Unsupported AdContentType received: " + adContentType);
            }
        }

        return new RewardedAdData(videoAd, rewardInfo);
    }

    /**
     * Interface entry point; it only forwards to parseAd, whose narrower return type callers can
     * use directly.
     */
    @Override
    public AdResult parse(Context context, @NonNull JSONObject jsonResponseObject) throws JSONException, ParseFailure, AdvertisementException
    {
        return parseAd(context, jsonResponseObject);
    }
}
