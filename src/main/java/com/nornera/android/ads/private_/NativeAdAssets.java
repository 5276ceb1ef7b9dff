/*
 * Holds the four text assets of a native ad and converts them to and from JSON by delegating to
 * NativeAdAssetsJson, which reads and writes the fields directly.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.JsonMappable;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONObject;

public class NativeAdAssets implements JsonMappable
{
    @VisibleForTesting
    public String title;
    @VisibleForTesting
    public String description;
    @VisibleForTesting
    public String iconUrl;
    @VisibleForTesting
    public String callToAction;

    public NativeAdAssets()
    {
    }

    /**
     * Fields that are absent or null in the JSON stay null, and a malformed field raises
     * ParseFailure from the constructor.
     */
    public NativeAdAssets( JSONObject json ) throws ParseFailure
    {
        parseFromJSON(json);
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ParseFailure
    {
        // Parsing into an existing instance only overwrites fields whose keys are present and
        // non-null.
        NativeAdAssetsJson.fromJson(this,json);
    }

    @Override
    public JSONObject parseToJSON() throws ParseFailure
    {
        return NativeAdAssetsJson.toJson(this);
    }
}
