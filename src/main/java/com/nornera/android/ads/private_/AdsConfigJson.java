/*
 * Reads and writes the two optional sections of AdsConfig directly on its fields. Each section's
 * body is delegated to that section's own parser, and JSONException is wrapped as ParseFailure.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.common.private_.AnalyticsConfig;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdsConfigJson
{
  public static JSONObject serialize(AdsConfig config) throws ParseFailure
  {
    try
    {
      JSONObject json = new JSONObject();

      // Null sections are left out, so reading the output back leaves them null.
      if (config.viewability != null)
      {
        json.put("viewability", config.viewability.parseToJSON());
      }

      if (config.analytics != null)
      {
        json.put("analytics", config.analytics.parseToJSON());
      }

      return json;
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void deserialize(AdsConfig config, JSONObject json) throws ParseFailure
  {
    try
    {
      // isNull is true both for a missing key and for an explicit JSON null, so either case leaves
      // the section unset.
      if (!json.isNull("viewability"))
      {
        config.viewability = new ParsedViewabilityConfig();
        config.viewability.parseFromJSON(json.getJSONObject("viewability"));
      }

      if (!json.isNull("analytics"))
      {
        config.analytics = new AnalyticsConfig();
        config.analytics.parseFromJSON(json.getJSONObject("analytics"));
      }
    }
    catch (JSONException e)
    {
      throw new ParseFailure("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
