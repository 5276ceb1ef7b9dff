/*
 * Holds one reward's item name, amount and reporting URL, filled from the reward object of an ad
 * response. JSON conversion in both directions is handed to RewardInfoJson, which reads and sets
 * the package-private fields directly.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.private_.JsonParseable;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONObject;

public class RewardInfo implements JsonParseable
{
    String item;
    int amount;
    String rewardUrl;

    public RewardInfo()
    {

    }

    public RewardInfo(JSONObject json) throws ParseFailure
    {
        parseFromJSON(json);
    }

    public String getItem() {
        return item;
    }

    public int getAmount() {
        return amount;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws ParseFailure
    {
        RewardInfoJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws ParseFailure
    {
        return RewardInfoJson.toJson(this);
    }
}
