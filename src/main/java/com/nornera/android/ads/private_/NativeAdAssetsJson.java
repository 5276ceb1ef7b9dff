/*
 * Maps NativeAdAssets fields to the keys title, description, icon_url and call_to_action, wrapping
 * any JSONException in ParseFailure.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdAssetsJson
{

    public static JSONObject toJson( NativeAdAssets nativeAdAssets )
      throws ParseFailure
    {
        try
        {
            // org.json removes a key when put is given null, so null fields are left out of the
            // output object.
            JSONObject json = new JSONObject();

            json.put( "title", nativeAdAssets.title );
            json.put( "description", nativeAdAssets.description );
            json.put( "icon_url", nativeAdAssets.iconUrl );
            json.put( "call_to_action", nativeAdAssets.callToAction );

            return json;
        }
        catch ( JSONException e )
        {
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    public static void fromJson( NativeAdAssets nativeAdAssets, JSONObject json )
      throws ParseFailure
    {
        try
        {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the current field value in place.
            if ( !json.isNull( "title" ) )
            {
                nativeAdAssets.title = json.getString( "title" );
            }

            if ( !json.isNull( "description" ) )
            {
                nativeAdAssets.description = json.getString( "description" );
            }

            if ( !json.isNull( "icon_url" ) )
            {
                nativeAdAssets.iconUrl = json.getString( "icon_url" );
            }

            if ( !json.isNull( "call_to_action" ) )
            {
                nativeAdAssets.callToAction = json.getString( "call_to_action" );
            }
        }
        catch ( JSONException e )
        {
            // A failure on a later key still leaves the earlier fields already assigned on the
            // target object.
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
