/*
 * Maps the three viewability fields to and from the keys ad_view_time, video_time and view_ratio.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewabilityConfigJson
{
  public static JSONObject serialize(ParsedViewabilityConfig config) throws ParseFailure
  {
    try
    {
      JSONObject json = new JSONObject();

      // The boxed values go through put(String, Object), which in org.json removes the key for
      // null, so unset fields are left out of the output.
      json.put("ad_view_time", config.adViewTime);
      json.put("video_time", config.videoTime);
      json.put("view_ratio", config.viewRatio);

      return json;
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void deserialize(ParsedViewabilityConfig config, JSONObject json) throws ParseFailure
  {
    try
    {
      // A missing or null key leaves the field untouched. Deserializing into a config that already
      // holds values therefore keeps them.
      if (!json.isNull("ad_view_time"))
      {
        config.adViewTime = json.getInt("ad_view_time");
      }

      if (!json.isNull("video_time"))
      {
        config.videoTime = json.getInt("video_time");
      }

      if (!json.isNull("view_ratio"))
      {
        // The double is narrowed to float, so any precision beyond float is lost.
        config.viewRatio = (float) json.getDouble("view_ratio");
      }
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
