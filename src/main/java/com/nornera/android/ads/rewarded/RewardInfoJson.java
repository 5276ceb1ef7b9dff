/*
 * Maps RewardInfo to and from JSON using the keys item, amount and reward_url. Any JSONException
 * is wrapped in a ParseFailure that carries the original message and cause.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardInfoJson
{
    public static JSONObject toJson(RewardInfo rewardInfo) throws ParseFailure
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put("item", rewardInfo.item);
            json.put("amount", rewardInfo.amount);
            json.put("reward_url", rewardInfo.rewardUrl);

            return json;
        }
        catch(JSONException e)
        {
            throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(RewardInfo rewardInfo, JSONObject json) throws ParseFailure
    {
        try
        {
            // Each key is read only when present and non-null, so a missing key leaves the field
            // as it was: 0 or null on a fresh object.
            if(!json.isNull("item"))
            {
                rewardInfo.item = json.getString("item");
            }


            if(!json.isNull("amount"))
            {
                // A value that cannot be read as an int throws JSONException, which becomes a
                // ParseFailure below.
                rewardInfo.amount = json.getInt("amount");
            }


            if(!json.isNull("reward_url"))
            {
                rewardInfo.rewardUrl = json.getString("reward_url");
            }

        }
        catch(JSONException e)
        {
            throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
