/*
 * Cacheable configuration model that holds the ad view refresh rate, versioned by the
 * MODEL_VERSION passed to CacheableResponse. Reading and writing JSON run the superclass step
 * first, then hand the refresh_rate field to AdViewConfigJson.
 */
package com.nornera.android.ads.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

public class AdViewConfig
    extends CacheableResponse
{
    private static final int MODEL_VERSION = 1;

    @VisibleForTesting( otherwise = VisibleForTesting.PRIVATE )
    public long refreshRate;

    public AdViewConfig()
    {
        super( MODEL_VERSION );
    }

    public AdViewConfig(JSONObject jsonObject) throws ParseFailure
    {
        super( MODEL_VERSION, jsonObject );
    }

    public long getRefreshRate() {
        return refreshRate;
    }

    /**
     * Neither version hook reads the previous contents.
     */
    @Override
    protected void onUpgrade( int previousVersion, String previousVersionContents )
    {
    }

    @Override
    protected void onDowngrade( int previousVersion, String previousVersionContents )
    {

    }

    @Override
    public String getUniqueName()
    {
        // The same constant is returned for every instance, so all AdViewConfig objects share one
        // name.
        return "adViewConfigFileUniqueName0pFECo4CqmIKrEBFmDUQ";
    }

	@Override
	public void parseFromJSON( JSONObject jsonObject )
		throws ParseFailure
	{
		super.parseFromJSON( jsonObject );

		AdViewConfigJson.fromJson( this, jsonObject );
	}

	@Override
	public JSONObject parseToJSON()
		throws ParseFailure
	{
		JSONObject jsonObject = super.parseToJSON();

		// Combines the refresh_rate object from AdViewConfigJson with the superclass output; the
		// superclass object is what gets returned.
		JsonUtils.merge( AdViewConfigJson.toJson( this ), jsonObject );

		return jsonObject;
	}
}
