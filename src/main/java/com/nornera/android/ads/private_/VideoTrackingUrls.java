/*
 * Holds lists of video tracking URLs, one per playback event, plus progress URLs paired with a
 * time, and maps them to and from JSON. The plain lists are package-visible so
 * VideoTrackingUrlsJson can fill and read them directly, while this class handles the
 * video_progress_urls array itself. Parsing runs VideoTrackingUrlsJson first and the progress
 * array second. Serialisation builds the base object first and then adds the progress entries.
 */
package com.nornera.android.ads.private_;

import android.util.Log;

import com.nornera.android.core.private_.JsonMappable;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTrackingUrls
    implements JsonMappable
{
    /**
     * Each list stays null unless parsing met its key with a non-null value; VideoTrackingUrlsJson
     * reads and writes these fields directly, and null lists are left out of the output.
     */
    List<String> clickThruUrls;
    List<String> impressionUrls;
    List<String> startedUrls;
    List<String> firstQuartileUrls;
    List<String> midpointUrls;
    List<String> thirdQuartileUrls;
    List<String> completedUrls;
    List<String> playingUrls;
    List<String> pausedUrls;
    List<String> errorUrls;
    List<String> muteUrls;
    List<String> unmuteUrls;
    List<String> skipUrls;
    List<String> restartUrls;
    List<String> timeSpentViewingUrls;

    /**
     * Each pair holds a progress URL first and its progress time second, both kept as strings; the
     * list is null until parsing meets the key.
     */
    private List<Pair<String,String>> progressUrls;

    public VideoTrackingUrls()
    {
    }

    public VideoTrackingUrls( JSONObject json ) throws ParseFailure
    {
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ParseFailure
    {
        // If this throws, the progress array is not read at all.
        VideoTrackingUrlsJson.fromJson(this, json);
        try
        {
            // Only presence is checked, so a key holding JSON null or a non-array reaches
            // getJSONArray, whose JSONException becomes ParseFailure.
            if ( json.has( "video_progress_urls" ) )
            {
                parseProgressUrls( json.getJSONArray( "video_progress_urls" ) );
            }
        }
        catch (JSONException e)
        {
            throw new ParseFailure("Invalid JsonMapping for VideoTrackingUrls", e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws ParseFailure
    {
        // A ParseFailure from the base fields propagates to the caller, unlike a failure in the
        // progress part below.
        JSONObject json = VideoTrackingUrlsJson.toJson(this);

        try
        {
            // The array is built completely before put, so a failure leaves the key out and the
            // rest of the JSON is still returned.
            if ( progressUrls != null )
            {
                json.put( "video_progress_urls", progressUrlsToJson() );
            }
        }
        catch ( JSONException e )
        {
            // Errors building the progress urls are only logged
            Log.w( "VideoTrackingUrls", "VideoTrackingUrls JsonMapping has failed", e );
        }

        return json;
    }

    private void parseProgressUrls( JSONArray jsonProgressUrls )
      throws JSONException
    {
        // The list is replaced, not appended to; if an entry fails midway, the entries read before
        // it remain and the exception propagates.
        progressUrls = new ArrayList<>();

        for ( int i = 0; i < jsonProgressUrls.length(); i++ )
        {
            JSONObject progressUrlObject = jsonProgressUrls.getJSONObject( i );

            // Example: {"video_progress_url": "u", "video_progress_time": "5"} becomes the pair
            // ("u", "5"); each object must carry both keys.
            progressUrls.add( new Pair<>(
                progressUrlObject.getString( "video_progress_url" ),
                progressUrlObject.getString( "video_progress_time" ) ) );
        }
    }

    private JSONArray progressUrlsToJson()
      throws JSONException
    {
        JSONArray jsonProgressUrls = new JSONArray();

        // Entries are written in list order, one object per pair, using the same two keys that
        // parsing reads.
        for ( Pair<String,String> progressUrl : progressUrls )
        {
            JSONObject progressUrlsObject = new JSONObject();
            progressUrlsObject.put( "video_progress_url", progressUrl.getFirst() );
            progressUrlsObject.put( "video_progress_time", progressUrl.getSecond() );

            jsonProgressUrls.put( progressUrlsObject );
        }

        return jsonProgressUrls;
    }

    /**
     * These getters return the stored lists themselves, so changes made by a caller are visible in
     * this object.
     */
    public List<String> getClickThruUrls()
    {
        return clickThruUrls;
    }

    public List<String> getImpressionUrls()
    {
        return impressionUrls;
    }

    public List<String> getStartedUrls()
    {
        return startedUrls;
    }

    public List<String> getFirstQuartileUrls()
    {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls()
    {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls()
    {
        return thirdQuartileUrls;
    }

    public List<String> getCompletedUrls()
    {
        return completedUrls;
    }

    public List<String> getPlayingUrls()
    {
        return playingUrls;
    }

    public List<String> getPausedUrls()
    {
        return pausedUrls;
    }

    public List<String> getErrorUrls()
    {
        return errorUrls;
    }

    public List<String> getMuteUrls()
    {
        return muteUrls;
    }

    public List<String> getUnmuteUrls()
    {
        return unmuteUrls;
    }

    public List<String> getSkipUrls()
    {
        return skipUrls;
    }

    public List<String> getRestartUrls()
    {
        return restartUrls;
    }

    public List<String> getTimeSpentViewingUrls()
    {
        return timeSpentViewingUrls;
    }

    public List<Pair<String, String>> getProgressUrls()
    {
        return progressUrls;
    }
}
