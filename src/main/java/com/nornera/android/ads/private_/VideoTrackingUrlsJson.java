package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.ParseFailure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON mapping for the fifteen simple URL lists of VideoTrackingUrls; every key used in toJson
 * must match the one read in fromJson or that list is lost on a round trip.
 */
public final class VideoTrackingUrlsJson
{

    /**
     * A null list writes no key; an empty list writes an empty array. Both read back differently:
     * absent stays null, empty becomes an empty list.
     */
    public static JSONObject toJson( VideoTrackingUrls nativeAdVideo )
      throws ParseFailure
    {
        try
        {
            JSONObject json = new JSONObject();

            // Each block below follows the same pattern, differing only in the field and the key.
            if ( nativeAdVideo.clickThruUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.clickThruUrls )
                {
                    // Null entries are dropped, so a list of three with one null writes an array
                    // of two and indices shift.
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                // Written even when every entry was null, giving an empty array.
                json.put( "video_click_thru_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.impressionUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.impressionUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_impression_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.startedUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.startedUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_started_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.firstQuartileUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.firstQuartileUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_first_quartile_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.midpointUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.midpointUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_midpoint_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.thirdQuartileUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.thirdQuartileUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_third_quartile_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.completedUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.completedUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_completed_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.playingUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.playingUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_playing_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.pausedUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.pausedUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_paused_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.errorUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.errorUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_error_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.muteUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.muteUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_mute_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.unmuteUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.unmuteUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_unmute_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.skipUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.skipUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_skip_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.restartUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.restartUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_restart_urls", nameAsJsonArray );
            }

            if ( nativeAdVideo.timeSpentViewingUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : nativeAdVideo.timeSpentViewingUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_time_spent_viewing_urls", nameAsJsonArray );
            }

            return json;
        }
        catch ( JSONException e )
        {
            // Wraps the library exception so callers only handle ParseFailure.
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    /**
     * Only keys present and non-null overwrite a list, so parsing into a filled instance keeps
     * lists for absent keys.
     */
    public static void fromJson( VideoTrackingUrls nativeAdVideo, JSONObject json )
      throws ParseFailure
    {
        try
        {
            // isNull covers both a missing key and an explicit JSON null.
            if ( !json.isNull( "video_click_thru_urls" ) )
            {
                // The list is replaced before the value type is checked, so a present non-array
                // value still resets it.
                nativeAdVideo.clickThruUrls = new ArrayList<>();
                // optJSONArray returns null when the value is not an array, such as a string or
                // number, leaving an empty list.
                JSONArray nameAsJsonArray = json.optJSONArray( "video_click_thru_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        // getString coerces numbers and booleans to text; a null element throws
                        // and aborts the whole parse.
                        nativeAdVideo.clickThruUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_impression_urls" ) )
            {
                nativeAdVideo.impressionUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_impression_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.impressionUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_started_urls" ) )
            {
                nativeAdVideo.startedUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_started_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.startedUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_first_quartile_urls" ) )
            {
                nativeAdVideo.firstQuartileUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_first_quartile_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.firstQuartileUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_midpoint_urls" ) )
            {
                nativeAdVideo.midpointUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_midpoint_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.midpointUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_third_quartile_urls" ) )
            {
                nativeAdVideo.thirdQuartileUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_third_quartile_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.thirdQuartileUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_completed_urls" ) )
            {
                nativeAdVideo.completedUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_completed_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.completedUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_playing_urls" ) )
            {
                nativeAdVideo.playingUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_playing_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.playingUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_paused_urls" ) )
            {
                nativeAdVideo.pausedUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_paused_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.pausedUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_error_urls" ) )
            {
                nativeAdVideo.errorUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_error_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.errorUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_mute_urls" ) )
            {
                nativeAdVideo.muteUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_mute_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.muteUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_unmute_urls" ) )
            {
                nativeAdVideo.unmuteUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_unmute_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.unmuteUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_skip_urls" ) )
            {
                nativeAdVideo.skipUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_skip_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.skipUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_restart_urls" ) )
            {
                nativeAdVideo.restartUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_restart_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.restartUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_time_spent_viewing_urls" ) )
            {
                nativeAdVideo.timeSpentViewingUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_time_spent_viewing_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        nativeAdVideo.timeSpentViewingUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

        }
        catch ( JSONException e )
        {
            // Lists parsed before the failure are already assigned, so a failed parse leaves the
            // instance partly updated.
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
