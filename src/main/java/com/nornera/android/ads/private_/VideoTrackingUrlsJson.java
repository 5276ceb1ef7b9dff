/*
 * Converts the fifteen plain URL lists of VideoTrackingUrls to and from JSON, one array per list
 * under a video_..._urls key. toJson writes only non-null lists and drops null entries inside
 * them; fromJson sets a list only when its key is present and non-null, leaving other fields as
 * they were. Both walk the lists in the same fixed order and turn any JSONException into
 * ParseFailure, so a failure stops the work at the list where it occurred. Progress URLs are left
 * to VideoTrackingUrls itself.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.ParseFailure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoTrackingUrlsJson
{

    /**
     * Builds a fresh JSONObject from the target's package-visible fields; the target is only read.
     * A null list produces no key, an empty list produces an empty array, and a list holding only
     * null entries also produces an empty array. Example: clickThruUrls of ["a", null, "b"] is
     * written as video_click_thru_urls: ["a", "b"], so a later fromJson yields a two-element list.
     */
    public static JSONObject toJson( VideoTrackingUrls trackingUrls )
      throws ParseFailure
    {
        try
        {
            JSONObject json = new JSONObject();

            // Null entries are skipped here and in every block below, so an array may be shorter
            // than the list it came from.
            if ( trackingUrls.clickThruUrls != null )
            {
                // Each block builds its own array, so no array object is shared between keys.
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.clickThruUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                // The key must match the one fromJson reads for clickThruUrls, otherwise the
                // values are lost when the JSON is parsed back.
                json.put( "video_click_thru_urls", nameAsJsonArray );
            }

            // A null impression list leaves video_impression_urls absent, which fromJson treats
            // the same as an explicit null.
            if ( trackingUrls.impressionUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.impressionUrls )
                {
                    if ( url != null )
                    {
                        // Duplicate URLs are not merged; each occurrence is written in list order.
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_impression_urls", nameAsJsonArray );
            }

            if ( trackingUrls.startedUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.startedUrls )
                {
                    if ( url != null )
                    {
                        // Array order follows the list's iteration order, which fromJson
                        // reproduces index by index.
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_started_urls", nameAsJsonArray );
            }

            if ( trackingUrls.firstQuartileUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.firstQuartileUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                // An empty firstQuartileUrls list still writes the key with an empty array, unlike
                // a null list.
                json.put( "video_first_quartile_urls", nameAsJsonArray );
            }

            if ( trackingUrls.midpointUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.midpointUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_midpoint_urls", nameAsJsonArray );
            }

            if ( trackingUrls.thirdQuartileUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.thirdQuartileUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_third_quartile_urls", nameAsJsonArray );
            }

            if ( trackingUrls.completedUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.completedUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                // Keys are written independently, so a null completedUrls does not affect the
                // blocks after it.
                json.put( "video_completed_urls", nameAsJsonArray );
            }

            if ( trackingUrls.playingUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.playingUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_playing_urls", nameAsJsonArray );
            }

            if ( trackingUrls.pausedUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.pausedUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_paused_urls", nameAsJsonArray );
            }

            if ( trackingUrls.errorUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.errorUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                // Error URLs follow the same rule: omitted when the list is null, filtered of null
                // entries otherwise.
                json.put( "video_error_urls", nameAsJsonArray );
            }

            if ( trackingUrls.muteUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.muteUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_mute_urls", nameAsJsonArray );
            }

            if ( trackingUrls.unmuteUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.unmuteUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_unmute_urls", nameAsJsonArray );
            }

            if ( trackingUrls.skipUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.skipUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_skip_urls", nameAsJsonArray );
            }

            if ( trackingUrls.restartUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.restartUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_restart_urls", nameAsJsonArray );
            }

            if ( trackingUrls.timeSpentViewingUrls != null )
            {
                JSONArray nameAsJsonArray = new JSONArray();
                for ( String url : trackingUrls.timeSpentViewingUrls )
                {
                    if ( url != null )
                    {
                        nameAsJsonArray.put( url );
                    }
                }
                json.put( "video_time_spent_viewing_urls", nameAsJsonArray );
            }

            // All fifteen keys are optional in the result; an instance with every list null yields
            // an empty object.
            return json;
        }
        catch ( JSONException e )
        {
            // JSONException is rethrown as ParseFailure carrying its message and cause, so no
            // partly built object is returned.
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }

    /**
     * Fills the target's lists from json in place, key by key. A key that is missing or JSON null
     * leaves its field unchanged; a key holding an array replaces the field with a new list of
     * that array's strings; a key holding a non-array value replaces the field with an empty list,
     * because optJSONArray returns null for it. Example: {"video_skip_urls": "x"} sets skipUrls to
     * [], while {"video_mute_urls": null} keeps muteUrls as it was.
     */
    public static void fromJson( VideoTrackingUrls trackingUrls, JSONObject json )
      throws ParseFailure
    {
        try
        {
            // isNull is true both for an absent key and for an explicit JSON null, so only a
            // present, non-null value enters this block.
            if ( !json.isNull( "video_click_thru_urls" ) )
            {
                // The list is created before the array is checked, so a prior list is replaced
                // even when the value turns out not to be an array.
                trackingUrls.clickThruUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_click_thru_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        // A JSONException from getString aborts the whole parse through the catch
                        // below, leaving this list partly filled and the later keys unread.
                        trackingUrls.clickThruUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // Impression URLs follow the same three cases: absent or null keeps the field, an
            // array fills a new list, anything else gives an empty list.
            if ( !json.isNull( "video_impression_urls" ) )
            {
                trackingUrls.impressionUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_impression_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        // Elements are appended in array index order, so list positions match the
                        // JSON array.
                        trackingUrls.impressionUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // Each key is checked on its own; a missing started key does not stop the blocks after
            // it.
            if ( !json.isNull( "video_started_urls" ) )
            {
                trackingUrls.startedUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_started_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.startedUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // This reads the key toJson writes for firstQuartileUrls, so a round trip restores the
            // list minus any null entries dropped on output.
            if ( !json.isNull( "video_first_quartile_urls" ) )
            {
                trackingUrls.firstQuartileUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_first_quartile_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.firstQuartileUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // A non-array value such as a number or an object still replaces midpointUrls with an
            // empty list.
            if ( !json.isNull( "video_midpoint_urls" ) )
            {
                trackingUrls.midpointUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_midpoint_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.midpointUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // An empty JSON array gives an empty list, the same result as a non-array value.
            if ( !json.isNull( "video_third_quartile_urls" ) )
            {
                trackingUrls.thirdQuartileUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_third_quartile_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.thirdQuartileUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // Fields already set by earlier blocks keep their new values even if this or a later
            // block throws.
            if ( !json.isNull( "video_completed_urls" ) )
            {
                trackingUrls.completedUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_completed_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.completedUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // Duplicate URLs in the JSON are kept as separate entries.
            if ( !json.isNull( "video_playing_urls" ) )
            {
                trackingUrls.playingUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_playing_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.playingUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // After this call the new lists are plain ArrayLists held only by the target; no
            // reference to them is kept here.
            if ( !json.isNull( "video_paused_urls" ) )
            {
                trackingUrls.pausedUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_paused_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.pausedUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // Parsing the same JSON twice gives equal lists, since each present key replaces its
            // list rather than appending to it.
            if ( !json.isNull( "video_error_urls" ) )
            {
                trackingUrls.errorUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_error_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.errorUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // Mute and unmute URLs are independent keys; one can be present without the other.
            if ( !json.isNull( "video_mute_urls" ) )
            {
                trackingUrls.muteUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_mute_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.muteUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_unmute_urls" ) )
            {
                trackingUrls.unmuteUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_unmute_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.unmuteUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            if ( !json.isNull( "video_skip_urls" ) )
            {
                trackingUrls.skipUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_skip_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.skipUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // A failure here leaves skipUrls and every earlier list already replaced on the
            // target.
            if ( !json.isNull( "video_restart_urls" ) )
            {
                trackingUrls.restartUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_restart_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.restartUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

            // This is the last key read; when it parses, each of the fifteen fields has been
            // visited once.
            if ( !json.isNull( "video_time_spent_viewing_urls" ) )
            {
                trackingUrls.timeSpentViewingUrls = new ArrayList<>();
                JSONArray nameAsJsonArray = json.optJSONArray( "video_time_spent_viewing_urls" );
                if ( nameAsJsonArray != null )
                {
                    for ( int i = 0; i < nameAsJsonArray.length(); i++ )
                    {
                        trackingUrls.timeSpentViewingUrls.add( nameAsJsonArray.getString( i ) );
                    }
                }
            }

        }
        catch ( JSONException e )
        {
            // Wrapped with the JSONException message and cause, matching toJson, so callers handle
            // one exception type in both directions.
            throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
        }
    }
}
