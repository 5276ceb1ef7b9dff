/*
 * Holds the settings for placing native ads in a list, namely item interval, initial position, ad
 * count limit, exhibition type and refresh rate, as a CacheableResponse. Reading and writing JSON
 * first run the base class and then NativeListAdConfigJson for these fields.
 * getValidExhibitionType returns the exhibition type only if it is one of the two accepted values.
 */
package com.nornera.android.ads.nativeads;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

import com.nornera.android.ads.core.CacheableResponse;

public class NativeListAdConfig extends CacheableResponse
{

    @VisibleForTesting
    public int itemsInterval;

    @VisibleForTesting
    public int initialPosition;

    @VisibleForTesting
    public int adsCountLimit;

    @VisibleForTesting
    public String exhibitionType;

    @VisibleForTesting
    protected long refreshRate;

    public NativeListAdConfig()
    {
        // Passes the same value, 1, to the base class as the JSON constructor does.
        super(1);
    }

    public NativeListAdConfig(JSONObject json)
            throws ParseFailure
    {
        super(1, json);
    }

    public int getItemsInterval()
    {
        return itemsInterval;
    }

    public int getInitialPosition()
    {
        return initialPosition;
    }

    public int getAdsCountLimit()
    {
        return adsCountLimit;
    }

    /**
     * Only "immediately" and "after_scrolling" pass through; for example, "after_scrolling" is
     * returned as is, while a null or any other string gives null.
     */
    public String getValidExhibitionType()
    {
        if (!"immediately".equals(exhibitionType) && !"after_scrolling".equals(exhibitionType))
        {
            return null;
        }
        return exhibitionType;
    }

    /**
     * Returns the same constant for every instance.
     */
    public String getUniqueName()
    {
        return "nativeListAdConfigFileUniqueNameFmDU0pFECo4CqmIKrEB0pFECo4Q";
    }

    protected void onUpgrade(int oldVersion, String oldModel)
    {
    }

    protected void onDowngrade(int oldVersion, String oldModel)
    {
    }

    @Override
    public void parseFromJSON(JSONObject json)
            throws ParseFailure
    {
        // The base fields are parsed first; keys that are missing here leave these fields at their
        // current values.
        super.parseFromJSON(json);

        NativeListAdConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON()
            throws ParseFailure
    {
        JSONObject json = super.parseToJSON();

        // Combines the fields from NativeListAdConfigJson.toJson with the base object and returns
        // the base object.
        JsonUtils.merge(NativeListAdConfigJson.toJson(this), json);

        return json;
    }

}
