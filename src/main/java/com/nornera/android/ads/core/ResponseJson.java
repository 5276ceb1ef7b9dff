/*
 * Converts a CacheableResponse to and from JSON. Only its timestamp field is covered, and any
 * JSONException is wrapped in ParseFailure.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseJson
{


  public static JSONObject toJson(CacheableResponse response) throws ParseFailure
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("timestamp", response.timestamp);
      return json;
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void fromJson(CacheableResponse response, JSONObject json) throws ParseFailure
  {
    try
    {
      // A missing or null timestamp leaves the current value untouched, so a new response keeps 0.
      if (!json.isNull("timestamp"))
      {
        response.timestamp = json.getLong("timestamp");
      }
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
    }
  }


}
