/*
 * Converts the refresh_rate field of an AdViewConfig to and from JSON, wrapping any JSONException
 * in a ParseFailure that keeps its message and cause.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdViewConfigJson
{
    public static JSONObject toJson(AdViewConfig adViewConfig) throws ParseFailure
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put( "refresh_rate", adViewConfig.refreshRate );

            return jsonObject;
        }
        catch( JSONException e )
        {
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    public static void fromJson(AdViewConfig adViewConfig, JSONObject jsonObject) throws ParseFailure
    {
        try
        {

            // A missing or JSON-null key leaves the current value, for example 0 on a fresh
            // instance; a non-numeric value makes getLong throw, which ends in ParseFailure.
            if( !jsonObject.isNull( "refresh_rate" ) )
            {
                adViewConfig.refreshRate = jsonObject.getLong( "refresh_rate" );
            }
        }
        catch( JSONException e )
        {
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
